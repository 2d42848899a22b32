/*
 * Card for Stores rows with a demo cap of maxStoreDemo, ordering on and rights under card_stores.
 * Bills, and BillsPatterns by DefStoreGUID, are registered as related tables.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;

public class CardStores extends ArbDbCardGeneral {
	@Override
	public void startSetting() {
		try {
			maxDemo = ArbDbConst.maxStoreDemo;
			titleText = Global.lang.getLang(R.string.card_stores);
			tableName = "Stores";
			isAdd = User.isAdd("card_stores");
			isModified = User.isModified("card_stores");
			isDelete = User.isDelete("card_stores");
			isOrderCard = true;
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0, "Bills");
			addDeleteTable(1, "BillsPatterns", "DefStoreGUID");
		} catch (Exception e) {
			Global.addError("1301", e);
		}
		super.startSetting();
	}
}
