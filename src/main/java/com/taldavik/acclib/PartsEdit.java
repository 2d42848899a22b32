/*
 * Configures the shared ArbDbSearchEdit search box for the Parts table, with name columns from
 * Global.getFieldName and getFieldLatinName and the code column governed by Setting.isShowCode.
 * execute assigns these base fields before calling super.execute on Global.con, setting no where
 * clause or order field. A PartsAdapter with an empty default path draws the list, and CardParts
 * is the card it opens.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardParts;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PartsEdit extends ArbDbSearchEdit {

    public PartsEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PartsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartsEdit(Context context) {
        super(context);
    }

    public void execute(ArbDbStyleActivity act) {
        super.isRight = Setting.isUseRightLang;
        super.tableName = "Parts";
        super.nameField = Global.getFieldName();
        super.latinNameField = Global.getFieldLatinName();
        super.isShowCode = Setting.isShowCode;
        super.isAutoBox = true;
        super.execute(act, Global.con, 0);
    }

    @Override
    public Class<?> openCard() { return CardParts.class; }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog box, ArbDbSQL con, String Sql) {
        return new PartsAdapter(null, box, con, Sql, isShowCode, "");
    }

}
