/*
 * Base activity of the database screens, adding to ArbStyleActivity the app's language lookup, an
 * orientation code, keyboard hiding and tab text sizing from the shared settings.
 */
package com.dalvevex.arbdatabase;

import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;

public class ArbDbStyleActivity extends ArbStyleActivity {

	public String getLang(int id) {
		return ArbDbGlobal.getLang(id);
	}

	public void startSetting() {
	}

	// 1 for landscape, 2 otherwise (PosWaiter takes 1 as landscape, MainApp takes 2 as portrait)
	public int getOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return 1;
		}
		return 2;
	}

	public void hideKeyboard() {
		try {
			View view = getCurrentFocus();
			// With no focused view the window's decor view supplies the token, so the keyboard is
			// hidden even when nothing has focus.
			if (view == null) {
				view = getWindow().getDecorView();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			ArbDbGlobal.addError("0350", e);
		}
	}

	/**
	 * Sizes the title of each tab indicator by ArbDbSetting.typeSize; a tab without an
	 * android.R.id.title view is skipped.
	 */
	public void setElement(TabWidget tab) {
		try {
			for (int i = 0; i < tab.getChildCount(); i++) {
				TextView text = (TextView) tab.getChildAt(i).findViewById(android.R.id.title);
				if (text != null) {
					ArbDbGlobal.setSizeTextView(text);
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0351", e);
		}
	}

}
