/*
 * Fills the spinner from the names and maps the selected position back to the value at the same
 * index.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

// Spinner over names shown to the user, each with a value of its own (values[i] for names[i]).
public class ArbDbSpinner extends Spinner {

	public class TAdapter extends ArrayAdapter<String> {
		private int colorText = Color.BLACK;

		public TAdapter(Context context, String[] names) {
			super(context, android.R.layout.simple_spinner_item, names);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}

		public void setColorText(int color) {
			colorText = color;
			// Redraws the shown item in the new colour.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Only the item shown in the closed spinner gets the colour and text size; the
			// dropdown rows keep the platform layout.
			if (view instanceof TextView) {
				((TextView) view).setTextColor(colorText);
				ArbDbGlobal.setSizeTextView((TextView) view);
			}
			return view;
		}
	}

	public TAdapter adapter;
	private String[] values = new String[0];

	public ArbDbSpinner(Context context) {
		super(context);
	}

	public ArbDbSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity act, String[] names, String[] values) {
		try {
			this.values = values;
			adapter = new TAdapter(act, names);
			setAdapter(adapter);
		} catch (Exception e) {
			ArbDbGlobal.addError("0914", e);
		}
	}

	public int getIndex() {
		return getSelectedItemPosition();
	}

	// The value of the chosen name; "" when nothing is chosen.
	public String getGUID() {
		int i = getIndex();
		// Position -1 (nothing chosen) or a position past the end of values gives ""; for example,
		// three names with two values and the third one chosen.
		return i >= 0 && i < values.length ? values[i] : "";
	}
}
