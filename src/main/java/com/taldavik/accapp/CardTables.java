/*
 * Card screen for the "Tables" table, with rights read under "card_tables". It sets Persons as the
 * general field and puts Pos in its single delete-table slot. It then calls the base startSetting,
 * even after a logged error.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;

public class CardTables extends ArbDbCardGeneral {
    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_tables));

            tableName = "Tables";
            isAdd = User.isAdd("card_tables");
            isModified = User.isModified("card_tables");
            isDelete = User.isDelete("card_tables");
            isOrderCard=true;
            fieldGeneral="Persons";
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Pos");
        } catch (Exception e) {
            Global.addError("189", e);
        }
        super.startSetting();
    }

}
