/*
 * Search field for the Prices table. execute sets the search settings and hands Global.con to the
 * inherited execute. openCard returns CardPrices, and getBoxAdapter builds a PricesAdapter for box
 * display. No Latin name field or sort field is set.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrices;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricesEdit extends ArbDbSearchEdit {

	public PricesEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PricesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PricesEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		isRight = Setting.isUseRightLang;
		tableName = "Prices";
		nameField = Global.getFieldName();
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		// The settings are assigned first so they are in place when the inherited execute runs.
		execute(activity, Global.con, 0);
	}
	
	@Override
	public Class<?> openCard() {
		return CardPrices.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// Passes no activity and an empty default path, but does forward the current isShowCode.
		return new PricesAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
