/*
 * Box-list adapter for bills that tints each loaded row by its bill type. After the base
 * constructor has filled row and rowCountFull, the constructor calls getColor for every row, which
 * reads TypeBill from the Pos table by GUID, one query per row. A TypeBill equal to Const.typeRest
 * gives opaque green 0xff8ec89a; any other result gives light grey 0xffd2d2d2.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosBillsAdapter extends ArbDbBoxAdapter {

    public PosBillsAdapter(ArbDbStyleActivity act, Dialog box,
                           ArbDbSQL con, String sql, boolean isShowCode, String defPath)
    {
        super(act, box, con, sql, isShowCode, defPath);

        imageID = R.drawable.bills;
        for (int i=0; i<rowCountFull; i++)
        {
            row[i].color = getColor(row[i].getGuid());
        }
    }

    public int getColor(String guid) {
        int color;

        // Single quotes in the GUID are doubled so it stays one SQL string literal.
        int TypeBill = Global.con.getValueInt("Pos", "TypeBill", "GUID = '" + guid.replace("'", "''") + "'", -1);
        if (TypeBill == Const.typeRest) {
            color = 0xff8ec89a;
        }
        else {
            color = 0xffd2d2d2;
        }

        return color;
    }
}
