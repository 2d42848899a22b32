/*
 * Builds a menu as titled blocks of buttons or check boxes laid out in rows, from parallel arrays
 * of GUIDs, labels and optional icon resources. Each button is kept in buttonMain, and a click on
 * it calls clickPart with the entry's index. startPart and clickPart do nothing here, so a
 * subclass supplies the behaviour. The row width follows ArbDbSetting.typeSize, and checkPartMain
 * lets a caller skip a block that would show nothing.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbactivity.ArbStyleActivity;

import java.util.ArrayList;

public class ArbDbPartActivity extends ArbDbStyleActivity {

	// A part button: opens the screen of guid, or (isButton false) a check box for an option
	public static class TButton extends CompoundButton {
		public String guid = "";
		public boolean isButton = true;

		public TButton(Context context, boolean isButton) {
			// The style attribute alone gives the push-button look or the check-box look.
			super(context, null, isButton ? android.R.attr.buttonStyle : android.R.attr.checkboxStyle);
			this.isButton = isButton;
		}

		@Override
		public void toggle() {
			if (!isButton) {
				super.toggle();
			}
		}
	}

	// Every button of the parts built since the last restartButtonMain
	public ArrayList<TButton> buttonMain = new ArrayList<TButton>();

	public void startPart() {
	}

	public void clickPart(TButton but, int id) {
	}

	/**
	 * Call this before building a fresh set of blocks, or buttonMain will still hold the buttons
	 * of earlier views.
	 */
	public void restartButtonMain() {
		buttonMain.clear();
	}

	// True when one entry at least is shown ("" is hidden, "-" separates)
	public boolean checkPartMain(String[] guids) {
		// A null entry counts as hidden too; for example {"", "-", null} gives false and {"-",
		// "a"} gives true.
		for (int i = 0; i < guids.length; i++) {
			if (guids[i] != null && !guids[i].equals("") && !guids[i].equals("-")) {
				return true;
			}
		}
		return false;
	}

	public View getPartMain(String title, String[] guids, String[] names) {
		return getPartMain(title, guids, names, null, true);
	}

	public View getPartMain(String title, String[] guids, String[] names, int[] images) {
		return getPartMain(title, guids, names, images, true);
	}

	public View getPartMain(String title, String[] guids, String[] names, boolean isButton) {
		return getPartMain(title, guids, names, null, isButton);
	}

	// A titled block of buttons in rows; "-" starts a new row, "" is left out
	private View getPartMain(String title, String[] guids, String[] names, int[] images, boolean isButton) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		try {
			TextView textTitle = new TextView(this);
			textTitle.setText(title);
			textTitle.setTypeface(null, Typeface.BOLD);
			textTitle.setPadding(8, 16, 8, 8);
			ArbDbGlobal.setSizeTextView(textTitle);
			layout.addView(textTitle);
			// Larger text gets more columns: Medium gives 4, Large gives 5, and Small or any other
			// size gives 3.
			int columns = 3;
			if (ArbDbSetting.typeSize == ArbStyleActivity.TypeSize.Medium) {
				columns = 4;
			} else if (ArbDbSetting.typeSize == ArbStyleActivity.TypeSize.Large) {
				columns = 5;
			}
			LinearLayout row = null;
			for (int i = 0; i < guids.length; i++) {
				if (guids[i] == null || guids[i].equals("")) {
					continue;
				}
				if (guids[i].equals("-")) {
					row = null;
					continue;
				}
				// With 3 columns, seven shown entries make rows of 3, 3 and 1. A "-" entry has set
				// row to null, so the next button starts a new row even when the current row is
				// not full.
				if (row == null || row.getChildCount() == columns) {
					row = new LinearLayout(this);
					// Each button gets width 0 and weight 1 out of a sum equal to columns, so a
					// short last row keeps the button width of a full row instead of stretching
					// its buttons.
					row.setWeightSum(columns);
					layout.addView(row);
				}
				final TButton but = new TButton(this, isButton);
				// This is the index into the arrays, with skipped entries counted: for guids {"a",
				// "", "b"} the button of "b" gets id 2.
				final int id = i;
				but.guid = guids[i];
				but.setText(names[i]);
				ArbDbGlobal.setSizeTextView(but);
				if (images != null) {
					but.setCompoundDrawablesWithIntrinsicBounds(0, images[i], 0, 0);
				}
				but.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// A failure in clickPart is logged and goes no further, so the screen
						// stays up.
						try {
							clickPart(but, id);
						} catch (Exception e) {
							ArbDbGlobal.addError("0371", e);
						}
					}
				});
				row.addView(but, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				buttonMain.add(but);
			}
		} catch (Exception e) {
			// An exception stops the building, and the layout is returned with the rows made so
			// far.
			ArbDbGlobal.addError("0370", e);
		}
		return layout;
	}

}
