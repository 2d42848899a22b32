/*
 * Search field for picking a BillsPatterns row. execute fills the base class settings for table,
 * name fields, code display and order, then starts the base execute with Global.con. getBoxAdapter
 * supplies the list that shows the bills image.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

// No openCard: CardBillsPatterns needs the "Type" extra, which the picker cannot give.
public class BillsPatternsEdit extends ArbDbSearchEdit {

	public BillsPatternsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BillsPatternsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BillsPatternsEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		// The settings are filled here rather than in the constructors, so execute must run before
		// the field is used.
		isRight = Setting.isUseRightLang;
		tableName = "BillsPatterns";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		// Entries are listed in the Ord column's order.
		orderField = "Ord";
		execute(activity, Global.con, 0);
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// No activity and an empty path are passed, so the adapter gets only the dialog and
		// connection.
		return new BillsPatternsAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
