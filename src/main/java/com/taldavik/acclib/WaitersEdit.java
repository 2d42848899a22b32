/*
 * Search field for waiters, whose rows are kept in the Hosts table. execute sets the name and
 * Latin name fields, the code display from Setting and automatic boxes, then passes Global.con to
 * the inherited execute. openCard returns CardWaiters, and getBoxAdapter builds a WaitersAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardWaiters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class WaitersEdit extends ArbDbSearchEdit {

	public WaitersEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WaitersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaitersEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		isRight = Setting.isUseRightLang;
		// The table name is Hosts even though the class, card and adapter are all named Waiters.
		tableName = "Hosts";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		execute(activity, Global.con, 0);
	}
	
	@Override
	public Class<?> openCard() {
		return CardWaiters.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// Passes a null activity and an empty path, with the isShowCode set in execute.
		return new WaitersAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
