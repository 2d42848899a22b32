/*
 * Card for Prices rows holding twelve decimal prices, Price0 to Price11, each shown in its own
 * box. editPrice[i], the i-th id in ids and the column "Price" + i all refer to the same price.
 * Loading reads each column as a string into its box, and saving parses each box with StrToDouble
 * and binds all twelve after the base fields.
 */
package com.taldavik.accapp;

import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class CardPrices extends ArbDbCardGeneral {
	/**
	 * The size 12 is repeated in every loop and in ids, so changing the count means changing all
	 * of them.
	 */
	private final EditText[] editPrice = new EditText[12];

	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_prices);
			tableName = "Prices";
			isAdd = User.isAdd("card_prices");
			isModified = User.isModified("card_prices");
			isDelete = User.isDelete("card_prices");
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Materials");
			ViewGroup g = (ViewGroup) findViewById(R.id.layoutNotes).getParent();
			g.addView(getLayoutInflater().inflate(R.layout.card_prices_fields, g, false), g.indexOfChild(findViewById(R.id.layoutNotes)));
			int[] ids = {R.id.editPrice0, R.id.editPrice1, R.id.editPrice2, R.id.editPrice3, R.id.editPrice4, R.id.editPrice5,
					R.id.editPrice6, R.id.editPrice7, R.id.editPrice8, R.id.editPrice9, R.id.editPrice10, R.id.editPrice11};
			for (int i = 0; i < 12; i++) {
				editPrice[i] = (EditText) findViewById(ids[i]);
			}
		} catch (Exception e) {
			Global.addError("1308", e);
		}
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		for (int i = 0; i < 12; i++) {
			addField("Price" + i, TTypeField.Double);
		}
	}

	@Override
	public void clearRow(boolean isReload) {
		super.clearRow(isReload);
		try {
			for (int i = 0; i < 12; i++) {
				editPrice[i].setText("");
			}
		} catch (Exception e) {
			Global.addError("1309", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			for (int i = 0; i < 12; i++) {
				editPrice[i].setText(c.getStr("Price" + i));
			}
		} catch (Exception e) {
			Global.addError("1310", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
		try {
			for (int i = 0; i < 12; i++) {
				// The prices are bound in ascending i, the same order in which setStartFields
				// declares the columns.
				st.bindDouble(++index, ArbConvert.StrToDouble(editPrice[i].getText().toString()));
			}
		} catch (Exception e) {
			Global.addError("1311", e);
		}
		return index;
	}
}
