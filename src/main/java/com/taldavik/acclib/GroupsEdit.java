/*
 * Configures the shared ArbDbSearchEdit search box for the Groups table, ordered by its Ord
 * column, and opens CardGroups as its card. execute sets the base fields before calling
 * super.execute on Global.con. It assigns no latinNameField or whereField, so those keep their
 * prior values. A GroupsAdapter with an empty default path draws the list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardGroups;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class GroupsEdit extends ArbDbSearchEdit {

    public GroupsEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GroupsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupsEdit(Context context) {
        super(context);
    }

    public void execute(ArbDbStyleActivity act) {
        super.isRight = Setting.isUseRightLang;
        super.tableName = "Groups";
        super.nameField = Global.getFieldName();
        super.isShowCode = Setting.isShowCode;
        super.isAutoBox = true;
        super.orderField = "Ord";
        super.execute(act, Global.con, 0);
    }

    @Override
    public Class<?> openCard() { return CardGroups.class; }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog box, ArbDbSQL con, String Sql) {
        return new GroupsAdapter(null, box, con, Sql, isShowCode, "");
    }

}
