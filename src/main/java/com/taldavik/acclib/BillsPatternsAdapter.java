/*
 * Picker list for bill patterns. All behaviour comes from ArbDbBoxAdapter, and the constructor
 * only sets imageID to the bills drawable after the base setup.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class BillsPatternsAdapter extends ArbDbBoxAdapter{

	public BillsPatternsAdapter(ArbDbStyleActivity activity, Dialog dialog,
			ArbDbSQL con, String sql, boolean isShowCode, String defPath) {
		super(activity, dialog, con, sql, isShowCode, defPath);
		this.imageID = R.drawable.bills;
	}
}
