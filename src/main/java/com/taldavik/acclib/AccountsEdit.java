/*
 * Configures the shared ArbDbSearchEdit search box for the Accounts table and opens CardAccounts
 * as its card. The one-argument execute limits the list to accounts with Type 1 that have no child
 * accounts; the two-argument form takes any where clause as given. Both set the base fields before
 * calling super.execute on Global.con, and an AccountsAdapter draws the list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardAccounts;
import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class AccountsEdit extends ArbDbSearchEdit {

    public AccountsEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccountsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountsEdit(Context context) {
        super(context);
    }

    public void execute(ArbDbStyleActivity act, String whereEx) {
        super.isRight = Setting.isUseRightLang;
        super.tableName = "Accounts";
        super.nameField = Global.getFieldName();
        super.latinNameField = Global.getFieldLatinName();
        super.isShowCode = Setting.isShowCode;
        super.whereField = whereEx;
        super.isAutoBox = true;
        super.execute(act, Global.con, 0);
    }

    public void execute(ArbDbStyleActivity act) {
        // The subquery counts accounts whose ParentGuid points at this row, so a count of 0 keeps
        // only leaf accounts.
        String where = " (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) ";
        this.execute(act, where);
    }

    @Override
    public Class<?> openCard() { return CardAccounts.class; }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog box, ArbDbSQL con, String Sql) {
        // Passes Const.defPath as the default path, where the other search boxes in this package
        // pass an empty string.
        return new AccountsAdapter(null, box, con, Sql, isShowCode, Const.defPath);
    }

}
