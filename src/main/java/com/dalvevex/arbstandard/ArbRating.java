package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.R;

// Asks to rate the program on its store page; setTranslation lets a subclass localise the dialog
public class ArbRating {

	public ArbRating(final Activity act) {
		try {
			final Dialog dialog = new Dialog(act);
			dialog.setContentView(R.layout.main_rating);
			((TextView) dialog.findViewById(R.id.textMes)).setText(ArbDbGlobal.getLang(R.string.main_rating_text));
			TextView butRate = (TextView) dialog.findViewById(R.id.buttonOK);
			butRate.setText(ArbDbGlobal.getLang(R.string.main_rate_now));
			butRate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					try {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + act.getPackageName())));
					} catch (Exception e) {
						ArbDbGlobal.addError("0542", e);
					}
				}
			});
			TextView butLater = (TextView) dialog.findViewById(R.id.buttonCancel);
			butLater.setText(ArbDbGlobal.getLang(R.string.main_later));
			butLater.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			setTranslation(dialog);
			dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0541", e);
		}
	}

	public void setTranslation(Dialog dialog) {
	}
}
