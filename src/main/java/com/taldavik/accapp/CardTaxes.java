/*
 * Card for Taxes rows that uses the general field as a decimal Price, with ordering on, rights
 * under card_taxes, and Materials by TaxGUID registered as the related table.
 */
package com.taldavik.accapp;

import android.text.InputType;
import android.widget.EditText;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbstandard.ArbConvert;

public class CardTaxes extends ArbDbCardGeneral {
	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_taxes);
			tableName = "Taxes";
			isAdd = User.isAdd("card_taxes");
			isModified = User.isModified("card_taxes");
			isDelete = User.isDelete("card_taxes");
			isOrderCard = true;
			fieldGeneral = "Price";
			((EditText) findViewById(R.id.editField)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Materials", "TaxGUID");
		} catch (Exception e) {
			Global.addError("1306", e);
		}
		super.startSetting();
	}

	// Price is a DOUBLE column (the rate in %)
	@Override
	public String setfieldGeneral() {
		// The typed text is parsed by StrToDouble and written back with Double.toString, so the
		// stored text is always in Java's double form.
		return Double.toString(ArbConvert.StrToDouble(editField.getText().toString()));
	}
}
