/*
 * Search field for the Tables table, sorted by Ord. execute switches on isShowBox and always hides
 * codes, whatever Setting says, then passes Global.con to the inherited execute. openCard returns
 * CardTables, and getBoxAdapter builds a TablesAdapter, whose boxes show table state by colour.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTables;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TablesEdit extends ArbDbSearchEdit {

	public TablesEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TablesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TablesEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		// isShowBox is set here, while the other search fields set isAutoBox instead.
		isShowBox = true;
		isRight = Setting.isUseRightLang;
		tableName = "Tables";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = false;
		orderField = "Ord";
		execute(activity, Global.con, 0);
	}
	
	@Override
	public Class<?> openCard() {
		return CardTables.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// isShowCode is always false here, because execute hard-codes it.
		return new TablesAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
