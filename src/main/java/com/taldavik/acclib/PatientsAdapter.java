/*
 * Box-list adapter used by PatientsEdit: it passes every constructor argument to ArbDbBoxAdapter
 * unchanged and only sets imageID to the patients drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PatientsAdapter extends ArbDbBoxAdapter {

    public PatientsAdapter(ArbDbStyleActivity act, Dialog box,
                         ArbDbSQL con, String sql, boolean isShowCode, String defPath)
    {
        super(act, box, con, sql, isShowCode, defPath);

        imageID = R.drawable.patients;
    }

}
