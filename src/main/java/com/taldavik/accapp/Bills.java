/*
 * Sets up a bill entry screen from one bill pattern whose GUID arrives in the intent extra
 * PatternsGUID. onCreate sets the layout, then reloadSettingBill loads that pattern's flags, name,
 * price field, default accounts and default store into inherited fields. It also hides the
 * customer layout for one bill type and runs startSetting, which sets the table and a filter on
 * this pattern before the inherited setup runs.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class Bills extends BillsGeneral {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.bills);

        reloadSettingBill();

    }

    /**
     * Only the first row of the pattern query is read; if none matches, the inherited fields keep
     * their earlier values. A missing extras bundle throws and is logged, which skips the rest of
     * the setup.
     */
    private void reloadSettingBill() {

        try {

            Bundle extras = getIntent().getExtras();

            billsPatternsGUID = extras.getString("PatternsGUID");

            String sql = " select GUID, " + Global.getFieldName() + " as Name" +
                    ", IsInput, IsAutoEntry, IsUnity, IsPrice, IsNotes, DefPrice, DefCashAccGUID, DefStoreGUID, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, Type from BillsPatterns " +
                    " where GUID = '" + sqlText(billsPatternsGUID) + "' " +
                    " order by Ord ";
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    int index = c.getInt("DefPrice");
                    isInput = c.getBool("IsInput");
                    isUnity = c.getBool("IsUnity");
                    isPrice = c.getBool("IsPrice");
                    isNotes = c.getBool("IsNotes");
                    billName = c.getStr("Name");
                    isAutoBonds = c.getBool("IsAutoEntry");
                    defCashAccGUID = c.getGuid("DefCashAccGUID");
                    defBillAccGUID = c.getGuid("DefBillAccGUID");
                    defDiscAccGUID = c.getGuid("DefDiscAccGUID");
                    defExtraAccGUID = c.getGuid("DefExtraAccGUID");
                    // DefPrice is passed as an index to Global.getPriceField to choose priceField.
                    priceField = Global.getPriceField(index);
                    defStoreGUID = c.getGuid("DefStoreGUID");
                    billType = c.getInt("Type");
                }
            } finally {
                if (c != null)
                    c.close();
            }

            maxDemo = Const.maxCountDemo();
            titleText = billName;

            // Bill type 2 has no customer
            if (billType == Const.typeBillStander)
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);

            // Runs after the pattern fields are loaded and reaches the override below.
            startSetting();

            gravityTextView(R.id.layoutCards1);
            gravityTextView(R.id.layoutCards2);
            gravityTextView(R.id.layoutCards3);
        } catch (Exception ex) {
            Global.addError("160", ex);
        }
    }

    @Override
    public void startSetting() {
        tableName = "Bills";
        // Both fields are set before super.startSetting(), so any use of them there sees this
        // pattern's filter.
        whereField = "BillsPatternsGUID = '" + sqlText(billsPatternsGUID) + "'";

        super.startSetting();
    }

    /**
     * Doubles each single quote so the value stays inside one SQL string literal, e.g. a'b becomes
     * a''b; null is returned as null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
