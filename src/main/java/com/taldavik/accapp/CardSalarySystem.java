/*
 * Card for SalarySystem rows with no extra fields or related tables; only the title, the table
 * name and the card_salary_system rights are set.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

public class CardSalarySystem extends ArbDbCardGeneral {
	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.calculating_salary_system);
			tableName = "SalarySystem";
			isAdd = User.isAdd("card_salary_system");
			isModified = User.isModified("card_salary_system");
			isDelete = User.isDelete("card_salary_system");
		} catch (Exception e) {
			Global.addError("1305", e);
		}
		super.startSetting();
	}
}
