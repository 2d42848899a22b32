/*
 * Search field for picking a TypeApp row. execute fills the base class settings for table, name
 * fields, code display and Ord order, then starts the base execute with Global.con. openCard hands
 * the CardTypeAppointments class to the base, and getBoxAdapter supplies the list with its image.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTypeAppointments;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeAppointmentsEdit extends ArbDbSearchEdit {

	public TypeAppointmentsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TypeAppointmentsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TypeAppointmentsEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		// The settings are filled here rather than in the constructors, so execute must run before
		// the field is used.
		isRight = Setting.isUseRightLang;
		tableName = "TypeApp";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		orderField = "Ord";
		execute(activity, Global.con, 0);
	}

	@Override
	public Class<?> openCard() {
		return CardTypeAppointments.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		// No activity and an empty path are passed, so the adapter gets only the dialog and
		// connection.
		return new TypeAppointmentsAdapter(null, dlg, con, sql, isShowCode, "");
	}
}
