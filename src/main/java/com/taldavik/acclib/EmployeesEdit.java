/*
 * Configures the shared ArbDbSearchEdit search box for the Employees table and opens CardEmployees
 * as its card. The name column is the fixed Name field and the latin name field is empty, rather
 * than the columns chosen by Global. The two-argument execute sets the base fields, including the
 * caller's where clause, before calling super.execute on Global.con; the one-argument form passes
 * an empty where clause. An EmployeesAdapter draws the list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardEmployees;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class EmployeesEdit extends ArbDbSearchEdit {

    public EmployeesEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmployeesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmployeesEdit(Context context) {
        super(context);
    }

    public void execute(ArbDbStyleActivity act, String where) {
        super.isRight = Setting.isUseRightLang;
        super.tableName = "Employees";
        super.nameField = "Name";
        super.latinNameField = "";
        super.isShowCode = Setting.isShowCode;
        super.whereField = where;
        super.isAutoBox = true;
        super.execute(act, Global.con, 0);
    }

    public void execute(ArbDbStyleActivity act) {
        String where = "";
        this.execute(act, where);
    }

    @Override
    public Class<?> openCard() { return CardEmployees.class; }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog box, ArbDbSQL con, String Sql) {
        return new EmployeesAdapter(null, box, con, Sql, isShowCode, "");
    }

}
