/*
 * Card for Notes rows that uses the general field as a decimal Price, with ordering and color on
 * and rights under card_notes.
 */
package com.taldavik.accapp;

import android.text.InputType;
import android.widget.EditText;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbstandard.ArbConvert;

public class CardNotes extends ArbDbCardGeneral {
	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_notes);
			tableName = "Notes";
			isAdd = User.isAdd("card_notes");
			isModified = User.isModified("card_notes");
			isDelete = User.isDelete("card_notes");
			isOrderCard = true;
			isColorCard = true;
			fieldGeneral = "Price";
			((EditText) findViewById(R.id.editField)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} catch (Exception e) {
			Global.addError("1307", e);
		}
		super.startSetting();
	}

	// Price is a DOUBLE column (added to the line price)
	@Override
	public String setfieldGeneral() {
		// The typed text goes through StrToDouble and back through Double.toString, so the stored
		// value is the number's Java form, for example 3.0 for a parsed 3.
		return Double.toString(ArbConvert.StrToDouble(editField.getText().toString()));
	}
}
