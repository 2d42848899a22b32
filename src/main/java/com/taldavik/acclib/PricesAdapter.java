/*
 * Box adapter for the Prices list: the base constructor loads the rows from the SQL, and this one
 * sets the group drawable as their image.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricesAdapter extends ArbDbBoxAdapter{

	public PricesAdapter(ArbDbStyleActivity activity, Dialog dialog,
			ArbDbSQL con, String sql, boolean isShowCode, String defPath) {
		super(activity, dialog, con, sql, isShowCode, defPath);
		this.imageID = R.drawable.group;
	}
}
