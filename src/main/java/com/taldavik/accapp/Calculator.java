/*
 * Shows a small dialog with a bill total, a payment box and a remaining line, and recomputes that
 * line on every edit of the payment. OK or a touch outside closes it. All the work is in the
 * constructor, and any failure is logged under code 1621 instead of thrown.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

// The change to give back after a print: the amount paid minus the bill total.
public class Calculator {

	/**
	 * total is final so that the text watcher below can still read it after the constructor
	 * returns.
	 */
	public Calculator(ArbDbStyleActivity act, final double total) {
		try {
			final Dialog dialog = new Dialog(act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.pos_calculator);
			Global.setLayoutLang(dialog, R.id.layout_main);
			Global.setColorLayout(null, dialog, R.id.layout_main, true);

			((TextView) dialog.findViewById(R.id.textTotal)).setText(Global.getLang(R.string.total) + ": " + ArbDbFormat.price(total, true));
			((TextView) dialog.findViewById(R.id.textPayment)).setText(Global.getLang(R.string.payment));
			final TextView textRemaining = (TextView) dialog.findViewById(R.id.textRemaining);
			// Until the first edit the line shows zero, not the negative of the total.
			textRemaining.setText(Global.getLang(R.string.remaining_amount) + ": " + ArbDbFormat.price(0, true));
			EditText editPayment = (EditText) dialog.findViewById(R.id.editPayment);
			editPayment.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void afterTextChanged(Editable s) {
					// Example: with total 80, typing 100 gives 20, and typing 50 gives -30 for a
					// payment that falls short.
					double paid = ArbConvert.StrToDouble(s.toString());
					textRemaining.setText(Global.getLang(R.string.remaining_amount) + ": " + ArbDbFormat.price(paid - total, true));
				}
			});
			dialog.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			Global.addError("1621", e);
		}
	}
}
