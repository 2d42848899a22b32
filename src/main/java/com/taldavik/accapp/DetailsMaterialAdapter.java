/*
 * Holds the rows of a list of materials in a plain array for a ListView, and opens a dialog that
 * edits the selected row's quantity, price, notes and unit in place. The class is abstract and
 * leaves BaseAdapter's row methods to a subclass. editRow reads selectRow, rowCount and row,
 * writes the edited values back into the same TListRow object, and calls refresh to redraw the
 * list. Units come from a UnitsAdapter built on the row's material and priceField.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

public abstract class DetailsMaterialAdapter extends BaseAdapter {

    /**
     * One material line; fact is the unit's factor and starts at 1, and editRow never leaves it at
     * 0.
     */
    public static class TListRow {
        public int number = 0, numberOrder = 0, printer = 0, unityID = 0;
        public String guid = "", matGUID = "", matName = "", notes = "", unityName = "", taxName = "";
        public double qty = 0, price = 0, fact = 1, taxPrice = 0;
        public boolean isModify = false, isNew = false;
    }

    /**
     * Index into row of the line editRow edits; -1 or any index at or past rowCount makes editRow
     * do nothing.
     */
    public int selectRow = -1;
    public ListView list;
    public ArbDbStyleActivity act;
    public boolean isShowUnity = true;
    public String priceField = "";
    public int rowColor = 0;
    public int selectColor = 0;
    /**
     * Count of used entries in row; it must not exceed row.length, since editRow indexes
     * row[selectRow] after checking it only against rowCount.
     */
    public int rowCount = 0;
    public TListRow[] row = new TListRow[0];
    public int sqlCount = 0;
    public int indexDeleteDetails = -1;
    public String[] deleteDetailsRow = new String[10000];

    private Dialog dialogEdit;
    private UnitsAdapter unitsAdapter;
    /**
     * Position tapped in the unit list during the current dialog, -1 until a tap; editRow resets
     * it on each opening, so OK keeps the row's old unit unless one was tapped.
     */
    private int unitPos = -1;

    /**
     * Does nothing here; a subclass may override it.
     */
    public void reloadTotal() {
    }

    public void refresh() {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            Global.addError("1601", e);
        }
    }

    public void editRow() {
        try {
            if ((selectRow < 0) || (selectRow >= rowCount) || (row[selectRow] == null))
                return;
            // Only one edit dialog at a time: a second call while it shows returns at once.
            if ((dialogEdit != null) && dialogEdit.isShowing())
                return;
            final TListRow r = row[selectRow];
            dialogEdit = new Dialog(act);
            dialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogEdit.setContentView(R.layout.pos_edit_row);
            Global.setLayoutLang(dialogEdit, R.id.layout_main);
            Global.setColorLayout(null, dialogEdit, R.id.layout_main, true);

            ((TextView) dialogEdit.findViewById(R.id.textTitle)).setText(r.matName);
            final EditText editQty = (EditText) dialogEdit.findViewById(R.id.editQty);
            editQty.setText(ArbDbFormat.qty(r.qty));
            final EditText editPrice = (EditText) dialogEdit.findViewById(R.id.editPrice);
            editPrice.setText(ArbDbFormat.priceNone(r.price, false));
            final EditText editNotes = (EditText) dialogEdit.findViewById(R.id.editNotes);
            editNotes.setText(r.notes);

            // The unit list marks the row's unit; a tap takes that unit's factor and price.
            unitPos = -1;
            ListView listUnits = (ListView) dialogEdit.findViewById(R.id.listUnits);
            if (isShowUnity) {
                unitsAdapter = new UnitsAdapter(act, r.matGUID, priceField);
                // Marks the row's unit in the list by its ID; if several units share that ID, the
                // last one stays marked.
                for (int i = 0; i < unitsAdapter.getCountRow(); i++)
                    if (unitsAdapter.getID(i) == r.unityID)
                        unitsAdapter.rowDef = i;
                listUnits.setAdapter(unitsAdapter);
                listUnits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        unitPos = position;
                        unitsAdapter.rowDef = position;
                        unitsAdapter.refresh();
                        // With priceField "0" a tap changes the unit but leaves the price field as
                        // it is.
                        if (!priceField.equals("0"))
                            editPrice.setText(ArbDbFormat.priceNone(unitsAdapter.getPrice(position), false));
                    }
                });
            } else {
                dialogEdit.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
            }

            Button buttonOK = (Button) dialogEdit.findViewById(R.id.buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Qty and price take the field text as it stands at OK, so a price filled
                        // by a unit tap and then edited by hand is saved as edited.
                        r.qty = ArbConvert.StrToDouble(editQty.getText().toString());
                        r.price = ArbConvert.StrToDouble(editPrice.getText().toString());
                        r.notes = editNotes.getText().toString();
                        if (unitPos != -1) {
                            r.unityID = unitsAdapter.getID(unitPos);
                            r.unityName = unitsAdapter.getName(unitPos);
                            r.fact = unitsAdapter.getFact(unitPos);
                            // A unit whose factor reads 0 is stored with factor 1, so the row's
                            // fact stays nonzero.
                            if (r.fact == 0)
                                r.fact = 1;
                        }
                        dialogEdit.dismiss();
                        refresh();
                    } catch (Exception e) {
                        Global.addError("1602", e);
                    }
                }
            });
            // Cancel discards every change, including a tapped unit, since the row is written only
            // in the OK handler.
            dialogEdit.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogEdit.dismiss();
                }
            });

            dialogEdit.setCanceledOnTouchOutside(true);
            dialogEdit.show();
        } catch (Exception e) {
            Global.addError("1603", e);
        }
    }
}
