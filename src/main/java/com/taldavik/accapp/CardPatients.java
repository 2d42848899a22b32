/*
 * Card for Patients rows with no fields of its own. Rights come from card_patients, and
 * Appointments and Reviews are registered as related tables.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;

public class CardPatients extends ArbDbCardGeneral {
	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_patients);
			tableName = "Patients";
			isAdd = User.isAdd("card_patients");
			isModified = User.isModified("card_patients");
			isDelete = User.isDelete("card_patients");
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0, "Appointments");
			addDeleteTable(1, "Reviews");
		} catch (Exception e) {
			Global.addError("1302", e);
		}
		super.startSetting();
	}
}
