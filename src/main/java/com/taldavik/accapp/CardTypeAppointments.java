/*
 * Card for TypeApp rows with rights under card_type_appointments, and Appointments by TypeGUID
 * registered as the related table.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;

public class CardTypeAppointments extends ArbDbCardGeneral {
	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.types_appointments);
			tableName = "TypeApp";
			isAdd = User.isAdd("card_type_appointments");
			isModified = User.isModified("card_type_appointments");
			isDelete = User.isDelete("card_type_appointments");
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Appointments", "TypeGUID");
		} catch (Exception e) {
			Global.addError("1303", e);
		}
		super.startSetting();
	}
}
