/*
 * Search field for the Printers table, sorted by Ord. The two-argument execute takes a where
 * filter from the caller, and the one-argument form passes an empty filter. openCard returns
 * CardPrinters, and getBoxAdapter builds a PrintersAdapter with a null activity and an empty path.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrinters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PrintersEdit extends ArbDbSearchEdit {
	public PrintersEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrintersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrintersEdit(Context context) {
		super(context);
	}
	public void execute(ArbDbStyleActivity activity, String where) {
		isRight = Setting.isUseRightLang;
		tableName = "Printers";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		// The caller's condition goes straight into whereField, which the inherited execute gets
		// through this object.
		whereField = where;
		orderField = "Ord";
		isAutoBox = true;
		execute(activity, Global.con, 0);
	}

	/**
	 * Same setup as above, with an empty where string.
	 */
	public void execute(ArbDbStyleActivity activity) {execute(activity, "");}
	
	@Override
	public Class<?> openCard() {
		return CardPrinters.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// isShowCode is the value execute took from Setting.
		return new PrintersAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
