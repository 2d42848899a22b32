/*
 * Box list of tables, each box coloured by whether the table has an unclosed POS bill. After the
 * base constructor fills row, each of the first rowCountFull boxes gets its colour from getColor,
 * called with the box GUID.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TablesAdapter extends ArbDbBoxAdapter{

	public TablesAdapter(ArbDbStyleActivity activity, Dialog dialog,
			ArbDbSQL con, String sql, boolean isShowCode, String defPath) {
		super(activity, dialog, con, sql, isShowCode, defPath);
		this.imageID = R.drawable.tables;
		
		for (int i = 0; i < rowCountFull; i++) {
			row[i].color = getColor(row[i].getGuid());
		}
	}
	
    public int getColor(String guid) {
    	// Only Pos records for this table whose StateBill is numerically below
    	// Const.stateBillClose match, and -1 is the default. Open and hold get their own colours,
    	// and anything else keeps 0xffffffff.
    	int stateBill = Global.con.getValueInt("Pos", "StateBill", 
    			"TableGUID = '" + guid + "' and StateBill < " + Integer.toString(Const.stateBillClose), -1);
    	int retValue = 0xffffffff;
    	if (stateBill == Const.stateBillOpen) retValue = 0xFFED677A;
    	else if (stateBill == Const.stateBillHold) retValue = 0xFFB7D167;
    	return retValue;
    }
}
