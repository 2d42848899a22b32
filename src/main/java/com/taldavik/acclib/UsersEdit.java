/*
 * Search field for the Users table. execute clears codeField and turns isShowCode off, so users
 * are found and shown by name or Latin name only. It then passes Global.con to the inherited
 * execute. openCard returns CardUsers, and getBoxAdapter builds a UsersAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardUsers;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class UsersEdit extends ArbDbSearchEdit {

	public UsersEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UsersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UsersEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		isRight = Setting.isUseRightLang;
		tableName = "Users";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		// An empty codeField, together with the false isShowCode below, means no code column is
		// set for this search.
		codeField = "";
		isShowCode = false;
		isAutoBox = true;
		execute(activity, Global.con, 0);
	}
	
	@Override
	public Class<?> openCard() {
		return CardUsers.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// isShowCode is always false here, because execute hard-codes it.
		return new UsersAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
