/*
 * Search field for the Stores table. execute sets the name and Latin name fields, the code display
 * from Setting, automatic boxes and the sort by Ord, then passes Global.con to the inherited
 * execute. openCard returns CardStores, and getBoxAdapter builds a StoresAdapter with a null
 * activity and an empty path.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardStores;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class StoresEdit extends ArbDbSearchEdit {

	public StoresEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StoresEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoresEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		isRight = Setting.isUseRightLang;
		tableName = "Stores";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		orderField = "Ord";
		// The fields must be assigned before this call, which runs on this object's settings.
		execute(activity, Global.con, 0);
	}
	
	@Override
	public Class<?> openCard() {
		return CardStores.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// Box display reuses the isShowCode set in execute.
		return new StoresAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
