/*
 * Activity that prints a barcode label on the global printer. The code field is filled from the
 * intent's "Barcode" extra, typed in, or replaced by the Barcode column of a material picked in
 * the search field. clickPrint sends that code to the printer together with the width, height and
 * copy count read from the other fields.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

// Barcode label screen: prints the code on the default bill printer (Setting.printerBillsDef)
public class BarcodePrinter extends ArbDbStyleActivity {

	private EditText editBarcode;
	private EditText editWidth;
	private EditText editHeight;
	private EditText editCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_barcode_printer);
		// Called after setContentView, because it looks up the views of that layout.
		startSetting();
		Global.setLayoutLang(this, R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main);
	}

	@Override
	public void startSetting() {
		super.startSetting();
		try {
			((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.barcode_printer));
			editBarcode = (EditText) findViewById(R.id.editBarcode);
			editWidth = (EditText) findViewById(R.id.editWidth);
			editHeight = (EditText) findViewById(R.id.editHeight);
			editCount = (EditText) findViewById(R.id.editCount);
			// CardMaterials sends the code it has just saved
			String barcode = getIntent().getStringExtra("Barcode");
			// Without the extra, the field keeps its layout value.
			if (barcode != null) {
				editBarcode.setText(barcode);
			}
			MaterialsEdit editMaterials = (MaterialsEdit) findViewById(R.id.editMaterials);
			editMaterials.execute(this);
			editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String find) {
					// The all-zero GUID is skipped, so the field keeps its text instead of being
					// overwritten by a lookup that matches no row.
					if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
						editBarcode.setText(Global.con.getValueStr("Materials", "Barcode", "GUID = ?", "", guid));
					}
				}
			});
		} catch (Exception e) {
			Global.addError("1332", e);
		}
	}

	public void clickPrint(View v) {
		try {
			// Trimmed so that an entry of only blanks counts as empty and is refused with a
			// message.
			String barcode = editBarcode.getText().toString().trim();
			if (barcode.equals("")) {
				Global.showMes(R.string.meg_check_code);
				return;
			}
			// Width and height are passed as parsed; the copy count is raised to at least 1, so a
			// 0 or negative count prints one label.
			Global.printerGlobal.printBarcode(barcode, ArbConvert.StrToInt(editWidth.getText().toString()),
					ArbConvert.StrToInt(editHeight.getText().toString()), Math.max(ArbConvert.StrToInt(editCount.getText().toString()), 1));
		} catch (Exception e) {
			// Parse and print failures are logged under this code, and no message is shown.
			Global.addError("1333", e);
		}
	}
}
