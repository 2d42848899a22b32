/*
 * Shows the sync help text, with the title, text and OK label all taken through getLang. It then
 * applies the language direction and colours to the layout. OK only closes the screen.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class HelpActivity extends ArbDbStyleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.sync_help);
			setTitle(getLang(R.string.help));
			((TextView) findViewById(R.id.textHelp)).setText(getLang(R.string.sync_help_text));
			Button button = (Button) findViewById(R.id.buttonOK);
			button.setText(getLang(R.string.acc_ok));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
		} catch (Exception e) {
			Global.addError("2851", e);
		}
	}
}
