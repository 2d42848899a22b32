package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.util.ArrayList;

/**
 * Pop-up menu: startMenu fills the title (menu) and the rows (addRow); a tap closes it and calls
 * clickMenu with the tag of the row. isClose stays false while a menu is open.
 */
public class ArbMenu {

	public static boolean isClose = true;
	public String menu = "";
	private final ArrayList<Integer> tags = new ArrayList<Integer>();
	private final ArrayList<String> texts = new ArrayList<String>();

	public ArbMenu(Activity act) {
		try {
			isClose = false;
			startMenu();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, texts) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					setSizeTextView((TextView) view);
					return view;
				}
			};
			AlertDialog dialog = new AlertDialog.Builder(act).setTitle(menu).setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					clickMenu(tags.get(which));
				}
			}).create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					isClose = true;
				}
			});
			dialog.show();
		} catch (Exception e) {
			isClose = true;
			ArbDbGlobal.addError("0540", e);
		}
	}

	public void startMenu() {
	}

	public void addRow(int tag, String text) {
		tags.add(tag);
		texts.add(text);
	}

	public void clickMenu(int tag) {
	}

	public void setSizeTextView(TextView view) {
	}
}
