/*
 * Wraps one untitled list dialog. The constructor builds it with both search bars hidden, execute
 * puts an adapter on the list and shows the dialog, and close dismisses it.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

// Pop-up list of boxes: the dialog is made first so adapters can be built on it.
public class ArbDbSearchTable {

	public Dialog dialog;

	public ArbDbSearchTable(ArbDbStyleActivity act) {
		try {
			dialog = new Dialog(act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.arb_db_search_table);
			ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);
			// The bars are hidden by default; a caller that filters, as ArbDbSearchEdit does,
			// shows them again.
			dialog.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
			dialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
			dialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			ArbDbGlobal.addError("0901", e);
		}
	}

	public void execute(ArbDbBoxAdapter adapter) {
		try {
			((ListView) dialog.findViewById(R.id.listArbSearch)).setAdapter(adapter);
			// Calling execute again while the dialog is showing only swaps the adapter, which is
			// how the box's list is refreshed as the user types.
			if (!dialog.isShowing()) dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0902", e);
		}
	}

	public void close() {
		try {
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
		} catch (Exception e) {
			ArbDbGlobal.addError("0903", e);
		}
	}
}
