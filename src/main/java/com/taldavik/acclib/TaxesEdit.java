/*
 * Search field for the Taxes table. execute sets the name field, the code display from Setting,
 * the sort by Ord and automatic boxes, with no Latin name field. It then passes Global.con to the
 * inherited execute. openCard returns CardTaxes, and getBoxAdapter builds a TaxesAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTaxes;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TaxesEdit extends ArbDbSearchEdit {

	public TaxesEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TaxesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaxesEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		isRight = Setting.isUseRightLang;
		tableName = "Taxes";
		nameField = Global.getFieldName();
		isShowCode = Setting.isShowCode;
		orderField = "Ord";
		isAutoBox = true;
		// The fields are assigned before this call so that it uses them.
		execute(activity, Global.con, 0);
	}
	
	@Override
	public Class<?> openCard() {
		return CardTaxes.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// Passes a null activity and an empty path, with the isShowCode set in execute.
		return new TaxesAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
