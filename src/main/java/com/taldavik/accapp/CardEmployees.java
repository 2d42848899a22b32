/*
 * Card for Employees rows with no fields of its own. Rights come from the card_employees key, and
 * Appointments (by PatientGUID) and Permanences are registered as related tables.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;

public class CardEmployees extends ArbDbCardGeneral {
	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_employees);
			tableName = "Employees";
			isAdd = User.isAdd("card_employees");
			isModified = User.isModified("card_employees");
			isDelete = User.isDelete("card_employees");
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0, "Appointments", "PatientGUID");
			addDeleteTable(1, "Permanences");
		} catch (Exception e) {
			Global.addError("1304", e);
		}
		super.startSetting();
	}
}
