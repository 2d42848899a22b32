/*
 * Box list of POS bills, each box coloured by its bill's state. Once the base constructor has
 * filled row, each of the first rowCountFull entries is recoloured by getColor, which looks up the
 * Pos record whose GUID matches the box GUID.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosSearchAdapter extends ArbDbBoxAdapter{

	public PosSearchAdapter(ArbDbStyleActivity activity, Dialog dialog,
			ArbDbSQL con, String sql, boolean isShowCode, String defPath) {
		super(activity, dialog, con, sql, isShowCode, defPath);
		imageID = R.drawable.bills;
		
		for (int i = 0; i < rowCountFull; i++) {
			row[i].color = getColor(row[i].getGuid());
		}
	}
    /**
     * Passes -1 as the default for StateBill. Open, hold, close and delete each map to their own
     * colour, and any other value keeps 0xffffffff.
     */
    public int getColor(String guid) {
    	int stateBill = Global.con.getValueInt("Pos", "StateBill", "GUID = '" + guid + "'", -1);
    	int retValue = 0xffffffff;    	    
    	if (stateBill == Const.stateBillOpen) retValue = 0xFFFFFFFF;
    	else if (stateBill == Const.stateBillHold) retValue = 0xFFB7D167;
    	else if (stateBill == Const.stateBillClose) retValue = 0xFFACC8E1;
    	else if (stateBill == Const.stateBillDelete) retValue = 0xFFE77980;
    	return retValue;
    }
}
