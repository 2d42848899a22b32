/*
 * Backs a ListView of order lines on a point-of-sale screen: it loads the stored lines of one
 * parent record from PosItems, appends new lines, lets the user change quantity, price and notes,
 * and writes the lines back. Each load or append raises numberOrder. Rows stamped with the current
 * value, or flagged isModify, are the editable current round; older rows show blue while their
 * printer count is zero and green after. Deletion is only a mark by GUID, and totals, saving,
 * sending and drawing all skip or paint marked rows. Every change goes through refresh, which
 * redraws on the first non-null screen's UI thread and asks that screen to reload its totals.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * Works on state held by DetailsMaterialAdapter: the row array with rowCount, sqlCount (how many
 * leading rows came from the last database load), selectRow (-1 when nothing is selected) and the
 * delete-mark array with its last-used index.
 */
public class PosAdapter extends DetailsMaterialAdapter {
    /**
     * Every query, delete and insert here targets this table, and loading joins it to Materials.
     */
    private String tableName = "PosItems";
    /**
     * Layout resource that getView inflates for each list row.
     */
    private int detailsID = 0;
    private boolean isEditRow = false;
    /**
     * Current order round. Each excute call raises it after loading and stamps the new value on
     * every row it appends; a row whose round equals it counts as part of the current, editable
     * round.
     */
    private int numberOrder = 0;

    /**
     * The three screens this adapter can serve; callers pass null for the ones not in use, and
     * every method checks them in this order.
     */
    private POS posRest;
    private PosWaiter posHost;
    private PosMenu posMenu;

    /**
     * Loads the stored rows of parentGUID and appends none, because excute gets a count of zero.
     * excute still raises numberOrder past the highest stored round, so every loaded row starts as
     * an older round. A load failure is logged, and the click listener is attached anyway.
     */
    public PosAdapter(POS pos, PosWaiter waiter, PosMenu menu, ListView list_order, TListRow[] row_source, String parentGUID, int detailsID, boolean isEditRow, boolean isShowUnity) {
        super();
        this.isEditRow = isEditRow;
        try {
            // Starts with no selection and no delete marks, so none of the base class state
            // carries over into the freshly loaded rows.
            this.selectRow = -1;
            clearDeleteDetails();
            this.detailsID = detailsID;
            list = list_order;
            posRest = pos;
            posHost = waiter;
            posMenu = menu;
            // act is the first non-null of the three screens. getView and refresh pick their
            // screen in the same order.
            if (posRest != null) {
                act = posRest;
            } else if (posHost != null) {
                act = posHost;
            } else {
                act = posMenu;
            }
            this.isShowUnity = isShowUnity;
            priceField = Global.getPriceFieldPOS();
            rowColor = Global.getRowDefaultColor();
            selectColor = Global.getRowSelectColor();

            // Reset before loading: fillSQL lifts it to the highest stored round and excute adds
            // one, so stored rounds 1 and 2 leave numberOrder at 3.
            numberOrder = 0;
            excute(row_source, 0, parentGUID, true);
        } catch(Exception ex) {
            Global.addError("477", ex);
        }

        // Two-tap behaviour: the first tap on a row selects it and redraws, and a second tap on
        // the already selected row opens the editor.
        list_order.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (selectRow != position) {
                    selectRow = position;
                    refresh();
                } else {
                    // Editing is allowed when the setting permits changes after printing, when the
                    // row is in the current round or flagged isModify, or when it has never been
                    // printed. position equals selectRow in this branch, so both index the same
                    // row.
                    if (isEditRow &&
                            (
                                    Setting.isAllowModifyAfterPrinting
                                            || row[selectRow].numberOrder == numberOrder
                                            || row[selectRow].isModify
                                            || row[position].printer == 0
                            )
                    ) {
                        editRow();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the row array and appends rowCountSource rows from row_source after any stored
     * rows. With isReset true the stored rows are re-read from the database; otherwise the first
     * sqlCount rows already in memory are kept. Example: with 3 stored rows and 2 source rows, the
     * array holds 5, k returns as 2, and the new rows land at indexes 3 and 4 with numbers 4 and
     * 5.
     */
    public void excute(TListRow[] row_source, int rowCountSource, String parentGUID, boolean isReset) {
        try {
            int k = -1;
            // Only a parent GUID that differs from the zero-GUID literal loads stored rows. For
            // that literal, the array is sized to the source rows alone and k stays -1, so
            // appending starts at index 0.
            if (!parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (isReset)
                    k = fillSQL(parentGUID, rowCountSource);
                else
                    k = fillHOLD(rowCountSource);
            } else {
                // Every row held before this call is discarded here.
                rowCount = rowCountSource;
                row = new TListRow[rowCount];
            }

            // Raised before stamping, so the appended rows form a round newer than any loaded row.
            numberOrder++ ;
            for (int i=0; i<rowCountSource; i++) {
                k++;
                // Stores the caller's own TListRow objects, so the number, round and isNew written
                // below also show up in row_source.
                row[k] = row_source[i];
                row[k].number = k+1;
                row[k].numberOrder = numberOrder;
                row[k].isNew = true;
            }
        } catch(Exception ex) {
            Global.addError("040", ex);
        }
    }

    /**
     * Reads every stored line of the parent, ordered by Number then NumberOrder, into a new array
     * sized for those lines plus rowCountSource appended slots. It sets sqlCount for later
     * fillHOLD calls and returns the index of the last row it filled, or -1 when there are none.
     */
    public int fillSQL(String parentGUID, int rowCountSource) {
        int k = -1;
        try {
            // Unity picks the unit: 1 takes Unit2 and its factor, 2 takes Unit3 and its factor,
            // and any other value takes the base unit with factor 1. parentGUID goes through
            // sqlText, so its quotes are doubled.
            String sql = " select it.Number as Number, it.NumberOrder as NumberOrder, it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID" +
                    ", Materials." + Global.getFieldName() + " as MaterialName" +
                    ", it.Price as Price, it.Qty as Qty, it.Notes as Notes " +

                    " ,it.Unity as UnityID " +

                    " ,case it.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   else Materials.Unity " +
                    " end as UnityName " +

                    " ,case it.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   else 1 " +
                    " end as Fact " +

                    " from " + tableName + " as it " +
                    " inner join Materials on Materials.GUID = MaterialGUID " +
                    " where it.ParentGUID = " + sqlText(parentGUID) + " " +
                    " order by it.Number, it.NumberOrder ";
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                // Remembered so fillHOLD knows how many leading rows came from the database.
                sqlCount = c.getCountRow();
                rowCount = sqlCount + rowCountSource;
                row = new TListRow[rowCount];
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    k++;
                    row[k] = new TListRow();
                    row[k].number = k+1;
                    row[k].numberOrder = c.getInt("NumberOrder");
                    row[k].guid = c.getGuid("GUID");
                    row[k].matGUID = c.getGuid("MaterialGUID");
                    row[k].matName = c.getStr("MaterialName");

                    double fact = c.getDouble("Fact");
                    // A zero factor is treated as 1, which keeps the division below from producing
                    // infinity or NaN.
                    if (fact == 0)
                        fact = 1;

                    // Stored quantities are in the base unit and are shown in the chosen unit: a
                    // stored Qty of 24 with a factor of 12 becomes 2, and saveDetails multiplies
                    // it back to 24.
                    row[k].qty = c.getDouble("Qty") / fact;
                    row[k].fact = fact;

                    row[k].price = c.getDouble("Price");
                    row[k].notes = c.getStr("Notes");
                    row[k].printer = c.getInt("Printer");
                    row[k].unityID = c.getInt("UnityID");
                    row[k].unityName = c.getStr("UnityName");

                    // Tracks the highest stored round, so excute can place new rows one round
                    // above it.
                    if (row[k].numberOrder > numberOrder)
                        numberOrder = row[k].numberOrder;

                    // With this setting on, every loaded row is flagged isModify, which makes it
                    // editable and removable like a current-round row.
                    if (Setting.isAllowModifyAfterPrinting)
                        row[k].isModify = true;

                    c.moveToNext();
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch(Exception ex) {
            Global.addError("215", ex);
        }
        return k;
    }

    /**
     * Keeps the first sqlCount rows already in memory and reallocates the array with room for
     * rowCountSource more. Rows appended by earlier calls after those sqlCount rows are dropped.
     * Returns sqlCount - 1, or -1 when sqlCount is zero.
     */
    public int fillHOLD(int rowCountSource) {
        int k = -1;
        try {
            // The rows are copied out first because row is about to be replaced by a new array.
            // isNew is not among the copied fields.
            TListRow[] row_sql = new TListRow[sqlCount];
            for (int i=0; i<sqlCount; i++) {
                row_sql[i] = new TListRow();
                row_sql[i].number = row[i].number;
                row_sql[i].numberOrder = row[i].numberOrder;
                row_sql[i].isModify = row[i].isModify;
                row_sql[i].guid = row[i].guid;
                row_sql[i].matGUID = row[i].matGUID;
                row_sql[i].matName = row[i].matName;
                row_sql[i].qty = row[i].qty;
                row_sql[i].fact = row[i].fact;
                row_sql[i].price = row[i].price;
                row_sql[i].notes = row[i].notes;
                row_sql[i].printer = row[i].printer;
                row_sql[i].unityID = row[i].unityID;
                row_sql[i].unityName = row[i].unityName;
                row_sql[i].taxName = row[i].taxName;
                row_sql[i].taxPrice = row[i].taxPrice;
            }

            rowCount = sqlCount + rowCountSource;
            row = new TListRow[rowCount];
            for (int i=0; i<sqlCount; i++) {
                k++;
                row[k] = new TListRow();
                row[k].number = row_sql[i].number;
                row[k].numberOrder = row_sql[i].numberOrder;
                row[k].isModify = row_sql[i].isModify;
                row[k].guid = row_sql[i].guid;
                row[k].matGUID = row_sql[i].matGUID;
                row[k].matName = row_sql[i].matName;
                row[k].qty = row_sql[i].qty;
                row[k].fact = row_sql[i].fact;
                row[k].price = row_sql[i].price;
                row[k].notes = row_sql[i].notes;
                row[k].printer = row_sql[i].printer;
                row[k].unityID = row_sql[i].unityID;
                row[k].unityName = row_sql[i].unityName;
                row[k].taxName = row_sql[i].taxName;
                row[k].taxPrice = row_sql[i].taxPrice;
            }
        } catch(Exception ex) {
            Global.addError("215", ex);
        }
        return k;
    }


    /**
     * Adds one to the printer count of the first row with this GUID, which moves an older-round
     * row from blue to green on the next draw. It does not call refresh.
     */
    public void setPrinter(String itemGUID) {
        try {
            for (int i=0; i<rowCount; i++) {
                if (row[i].guid.equals(itemGUID)) {
                    row[i].printer++;
                    return;
                }
            }
        } catch(Exception ex) {
            Global.addError("215", ex);
        }
    }

    /**
     * Selects and scrolls to the first row with this GUID. An unknown GUID leaves the selection
     * unchanged, and no redraw is requested.
     */
    public void setSelect(String guid) {
        try {
            for (int i=0; i<rowCount; i++) {
                if (row[i].guid.equals(guid)) {
                    selectRow = i;
                    list.setSelection(i);
                    return;
                }
            }
        } catch(Exception ex) {
            Global.addError("215", ex);
        }
    }

    /**
     * Replaces the parent's stored lines: it deletes them all, then inserts every row that is not
     * marked deleted. A failure is logged and the loop stops, so any rows inserted before it stay
     * stored.
     */
    public void saveDetails(String invoiceGUID) {
        try {
            String sqlDel = "delete from " + tableName + " where ParentGUID = " + sqlText(invoiceGUID);
            Global.con.execute(sqlDel);

            String sql = " insert into " + tableName +
                    "  (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID) " +
                    " values " +
                    " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            for (int i=0; i<rowCount; i++) {
                // Marked rows are left out of the insert, so the delete above removes them from
                // storage.
                if (isDeleteDetails(row[i].guid) == -1) {
                    // Every save gives each kept row a new GUID and writes it back into memory.
                    // GUIDs captured before the save no longer match for setPrinter, setSelect or
                    // the delete marks.
                    row[i].guid = Global.newGuid();

                    // A new statement is compiled for each row, and the parameters are bound 1 to
                    // 12 in the order of the column list above.
                    ArbDbStatement insert = Global.con.compileStatement(sql);
                    int index = 1;
                    insert.bindInt(index, row[i].number);
                    index++;
                    insert.bindInt(index, row[i].numberOrder);
                    index++;
                    insert.bindGuid(index, row[i].guid);
                    index++;
                    insert.bindGuid(index, row[i].matGUID);
                    index++;
                    insert.bindDouble(index, row[i].price);
                    index++;
                    // quantity is stored in the base unit
                    insert.bindDouble(index, row[i].qty * row[i].fact);
                    index++;
                    insert.bindStr(index, row[i].notes);
                    index++;
                    insert.bindInt(index, row[i].printer);
                    index++;
                    insert.bindInt(index, row[i].unityID);
                    index++;
                    insert.bindDateTime(index, Global.getDateTimeNow());
                    index++;
                    insert.bindGuid(index, Global.userGUID);
                    index++;
                    insert.bindGuid(index, invoiceGUID);
                    insert.executeInsert();
                }
            }
        } catch(Exception ex) {
            Global.addError("501", ex);
        }
    }

    /**
     * Builds a flat text payload: a header of "tableGUID,customerGuid,notes,;" followed by
     * "matGUID,qty,notes,;" for each unmarked row of the current round. Example: "T,C,,;M,2.0,,;".
     * Returns false if the send reports failure or an exception occurs.
     */
    public boolean sendDetails(String tableGUID, String customerGuid, String notes) {
        boolean result = false;
        try {
            String data = "";
            data = data + tableGUID + ",";
            data = data + customerGuid + ",";
            data = data + notes + ",";
            data = data + ";";

            // Older rounds are left out, so only the lines added since the last load or append are
            // sent.
            for (int i=0; i<rowCount; i++) {
                if (isDeleteDetails(row[i].guid) == -1) {
                    if (row[i].numberOrder == numberOrder) {
                        data = data + row[i].matGUID + ",";
                        // qty is sent in the row's chosen unit, not the base unit, and formatted
                        // with Double.toString, so 2 becomes "2.0".
                        data = data + Double.toString(row[i].qty) + ",";
                        data = data + row[i].notes + ",";
                        data = data + ";";
                    }
                }
            }

            result = Global.act.sendOrder(data);
        } catch(Exception ex) {
            Global.addError("502", ex);
        }
        return result;
    }

    /**
     * Counts the rows that are not marked deleted; the result is returned as a double.
     */
    public double getTotalRows() {
        double r = 0;
        try {
            for (int i=0; i<rowCount; i++) {
                if (isDeleteDetails(row[i].guid) == -1) {
                    r++;
                }
            }
        } catch(Exception ex) {
            Global.addError("506", ex);
        }
        return r;
    }

    /**
     * Includes rows marked deleted; getTotalRows gives the count without them.
     */
    public int getCountRow() {
        return rowCount;
    }

    /**
     * Sums price times qty over unmarked rows, with both in the row's chosen unit. Example: 2
     * units at 3.5 plus 1 unit at 4 gives 11.
     */
    public double getTotal() {
        double r = 0;
        try {
            for (int i=0; i<rowCount; i++) {
                if (isDeleteDetails(row[i].guid) == -1) {
                    r = r + (row[i].price * row[i].qty);
                }
            }
        } catch(Exception ex) {
            Global.addError("503", ex);
        }
        return r;
    }

    /**
     * Adds up raw qty across unmarked rows without converting units, so rows in different units
     * are summed as plain numbers.
     */
    public double getTotalMats() {
        double r = 0;
        try {
            for (int i=0; i<rowCount; i++) {
                if (isDeleteDetails(row[i].guid) == -1) {
                    r = r + row[i].qty;
                }
            }
        } catch(Exception ex) {
            Global.addError("504", ex);
        }
        return r;
    }

    /**
     * Adds Setting.numberAddQty to the selected row, but only for a current-round or isModify row;
     * other rows are left unchanged and no redraw happens.
     */
    public void setAddQty() {
        if (selectRow == -1)
            return;

        try {
            if ((row[selectRow].numberOrder == numberOrder) || (row[selectRow].isModify)) {
                row[selectRow].qty = row[selectRow].qty + Setting.numberAddQty;
                refresh();
            }
        } catch(Exception ex) {
            Global.addError("504", ex);
        }
    }

    /**
     * Sets the selected row's price to zero. Unlike the other editors, it does not check the round
     * or isModify.
     */
    public void setGiftQty() {
        if (selectRow == -1)
            return;

        try {
            row[selectRow].price = 0;
            refresh();
        } catch(Exception ex) {
            Global.addError("504", ex);
        }
    }

    /**
     * Subtracts Setting.numberAddQty under the same round check as setAddQty. No lower bound is
     * applied, so repeated presses can take qty to zero or below.
     */
    public void setMinusQty() {
        if (selectRow == -1)
            return;

        try {
            if ((row[selectRow].numberOrder == numberOrder) || (row[selectRow].isModify)) {
                row[selectRow].qty = row[selectRow].qty - Setting.numberAddQty;
                refresh();
            }
        } catch(Exception ex) {
            Global.addError("504", ex);
        }
    }

    /**
     * Appends a note to the selected editable row, joining notes with " / ". "no salt" followed by
     * "spicy" becomes "no salt / spicy". An empty note is ignored.
     */
    public void setNotes(String notes) {
        if (selectRow == -1)
            return;

        try {
            if (!notes.equals("")) {
                if ((row[selectRow].numberOrder == numberOrder) || (row[selectRow].isModify)) {
                    if (row[selectRow].notes.equals(""))
                        row[selectRow].notes = notes;
                    else
                        row[selectRow].notes += " / " + notes;
                    refresh();
                }
            }
        } catch(Exception ex) {
            Global.addError("504", ex);
        }
    }

    /**
     * Adds number to the selected editable row's price; a zero amount returns before anything is
     * touched.
     */
    public void addPrice(double number) {
        if ((selectRow == -1) || (number == 0))
            return;

        try {
            if ((row[selectRow].numberOrder == numberOrder) || (row[selectRow].isModify)) {
                row[selectRow].price += number;
                refresh();
            }
        } catch(Exception ex) {
            Global.addError("504", ex);
        }
    }

    /**
     * Sets qty so that price times qty equals number. Example: a price of 2.5 and a total of 10
     * give qty 4. With a zero price, qty is left as is, but the row is still redrawn.
     */
    public void setTotal(double number) {
        if (selectRow == -1)
            return;

        try {
            if ((row[selectRow].numberOrder == numberOrder) || (row[selectRow].isModify)) {
                if (row[selectRow].price != 0)
                    row[selectRow].qty = number / row[selectRow].price;
                refresh();
            }
        } catch(Exception ex) {
            Global.addError("504", ex);
        }
    }

    /**
     * Removes the parent's stored lines and leaves the in-memory rows untouched. Unlike the other
     * methods, it has no try/catch, so a database error reaches the caller.
     */
    public void deleteDetails(String invoiceGUID) {
        String sqlDel = "delete from " + tableName + " where ParentGUID = " + sqlText(invoiceGUID);
        Global.con.execute(sqlDel);
    }

    /**
     * Quotes a value for inline SQL by doubling each single quote: O'Neil becomes 'O''Neil'.
     * Through String.valueOf, a null becomes the text 'null'.
     */
    private static String sqlText(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself as the item.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row using the view-holder pattern. Texts and remove listeners depend on the row's
     * round and printer count, and the background depends on its delete mark, the selection and
     * whether the position is even or odd.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater;
        LayoutView holder;
        try {
            // Picks the inflater in the same screen order as act and refresh.
            if (posRest != null)
                inflater = posRest.getLayoutInflater();
            else if (posHost != null)
                inflater = posHost.getLayoutInflater();
            else
                inflater = posMenu.getLayoutInflater();

            // Only a fresh view looks up its child views; a recycled view gets its holder back
            // from the tag.
            if (convertView == null) {
                holder = new LayoutView();
                convertView = inflater.inflate(detailsID, null);

                holder.textNumber = (TextView)convertView.findViewById(R.id.textNumber);Global.setSizeTextView(holder.textNumber);
                holder.textName = (TextView)convertView.findViewById(R.id.textName);Global.setSizeTextView(holder.textName);
                holder.textQty = (TextView)convertView.findViewById(R.id.textQty);Global.setSizeTextView(holder.textQty);
                holder.textPrice = (TextView)convertView.findViewById(R.id.textPrice);Global.setSizeTextView(holder.textPrice);
                holder.textUnity = (TextView)convertView.findViewById(R.id.textUnity);Global.setSizeTextView(holder.textUnity);
                holder.textTotal = (TextView)convertView.findViewById(R.id.textTotal);Global.setSizeTextView(holder.textTotal);
                holder.textNotes = (TextView)convertView.findViewById(R.id.textNotes);Global.setSizeTextView(holder.textNotes);
                holder.imageRemove = (ImageView) convertView.findViewById(R.id.imageRemove);


                holder.layoutName = (LinearLayout)convertView.findViewById(R.id.layoutName);
                holder.layoutQty = (LinearLayout)convertView.findViewById(R.id.layoutQty);
                holder.layoutPrice = (LinearLayout)convertView.findViewById(R.id.layoutPrice);
                holder.layoutTotal = (LinearLayout)convertView.findViewById(R.id.layoutTotal);
                holder.layoutUnity = (LinearLayout)convertView.findViewById(R.id.layoutUnity);
                holder.layoutNotes = (LinearLayout)convertView.findViewById(R.id.layoutNotes);

                // The unit column is hidden only when the view is first inflated, so recycled
                // views keep whatever visibility they were created with.
                if (!isShowUnity) {
                    LinearLayout layoutUnity = (LinearLayout)convertView.findViewById(R.id.layoutUnity);
                    layoutUnity.setVisibility(View.GONE);
                }

                holder.linearRemove = (LinearLayout)convertView.findViewById(R.id.linearRemove);

                holder.imageRemove.setVisibility(View.VISIBLE);

                convertView.setTag(holder);
            } else {
                holder = (LayoutView) convertView.getTag();
            }

            if (row[position] != null) {
                holder.textNumber.setText(Integer.toString(row[position].number));
                holder.textName.setText(row[position].matName);
                holder.textQty.setText(ArbDbFormat.qty(row[position].qty));
                holder.textPrice.setText(ArbDbFormat.price(row[position].price));
                holder.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
                holder.textUnity.setText(row[position].unityName);
                holder.textNotes.setText(row[position].notes);
                // Positions are stored as tags, so the shared listener classes can find their row
                // when clicked.
                holder.linearRemove.setTag(position);
                holder.imageRemove.setTag(position);
                // Cell-level listeners are set only outside edit mode. In edit mode, the list's
                // item listener from the constructor handles selecting and editing.
                if (!isEditRow) {
                    holder.layoutName.setTag(position);
                    holder.layoutName.setOnClickListener(new edit_click());
                    holder.layoutQty.setTag(position);
                    holder.layoutQty.setOnClickListener(new qty_click());
                    holder.layoutPrice.setTag(position);
                    holder.layoutPrice.setOnClickListener(new price_click());
                    holder.layoutTotal.setTag(position);
                    holder.layoutTotal.setOnClickListener(new edit_click());
                    holder.layoutUnity.setTag(position);
                    holder.layoutUnity.setOnClickListener(new edit_click());
                    holder.layoutNotes.setTag(position);
                    holder.layoutNotes.setOnClickListener(new edit_click());
                }
                // Current-round or isModify rows show black and can be removed. Older rows can
                // still be removed while their printer count is zero, and are locked once printed.
                if ((row[position].numberOrder == numberOrder) || (row[position].isModify)) {
                    //اذا صنف جديد
                    holder.setTextColor(Color.BLACK);

                    //RemoveRow
                    holder.imageRemove.setVisibility(View.VISIBLE);
                    holder.imageRemove.setOnClickListener(new remove_click());
                    holder.linearRemove.setOnClickListener(new remove_click());
                } else {
                    //اذا صنف قديم
                    if (row[position].printer == 0) {
                        //اذا قديم ولكن لم يطبع
                        holder.setTextColor(Color.BLUE);

                        //RemoveRow
                        holder.imageRemove.setVisibility(View.VISIBLE);
                        holder.imageRemove.setOnClickListener(new remove_click());
                        holder.linearRemove.setOnClickListener(new remove_click());

                    } else {
                        //اذا قديم وتم طباعته
                        holder.setTextColor(Color.rgb(0, 150, 64));
                        holder.imageRemove.setVisibility(View.INVISIBLE);
                        // A recycled view may still carry an editable row's remove listener.
                        holder.linearRemove.setOnClickListener(null);
                        holder.linearRemove.setClickable(false);
                    }
                }
            } else {
                // A null slot is drawn blank; its remove handler then returns early at its null
                // check.
                holder.textNumber.setText("");
                holder.textName.setText("");
                holder.textQty.setText("");
                holder.textPrice.setText("");
                holder.textTotal.setText("");
                holder.textUnity.setText("");
                holder.textNotes.setText("");
                holder.linearRemove.setTag(position);
                holder.linearRemove.setOnClickListener(new remove_click());
                holder.imageRemove.setTag(position);
                holder.imageRemove.setOnClickListener(new remove_click());
            }

            // A deletion mark takes precedence over the selection colour, so a selected deleted
            // row stays red.
            if (this.isDeleteDetails(row[position].guid) != -1) {
                holder.setBackgroundColor(Color.RED);
            } else {
                if (selectRow == position) {
                    holder.setBackgroundColor(selectColor);
                } else {
                    // Rows that are neither deleted nor selected alternate colours: position 4 is
                    // white and position 3 gets rowColor.
                    if ((position % 2) == 0)
                        holder.setBackgroundColor(Color.WHITE);
                    else
                        holder.setBackgroundColor(rowColor);
                }
            }

        } catch(Exception ex) {
            Global.addError("216", ex);
        }
        return convertView;
    }

    /**
     * A non-zero calculator value replaces the clicked row's qty outright, without selecting the
     * row and without the round check. A zero value falls back to the two-tap select-then-edit
     * handling.
     */
    private class qty_click implements View.OnClickListener {
        public void onClick(View v) {
            double number = 0;
            try {
                // posMenu has no calculator here, so on that screen number stays 0 and every tap
                // goes to clickEdit.
                if (posRest != null)
                    number = posRest.getNumberCal();
                else if (posHost != null)
                    number = posHost.getNumberCal();

                if (number != 0) {
                    int position = (Integer) v.getTag();
                    // Skips negative positions and rows that are null or have an empty GUID.
                    if ((position >= 0) && (row[position] != null) && (!row[position].guid.equals(""))) {
                        row[position].qty = number;
                        refresh();
                    }
                } else
                    clickEdit(v);
            } catch(Exception ex) {
                Global.addError("069", ex);
            }
        }
    }

    /**
     * A non-zero calculator value becomes the row's price. Otherwise the price picker opens for
     * the row's material.
     */
    private class price_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                if ((position >= 0) && (row[position] != null) && (!row[position].guid.equals(""))) {
                    // Set without a redraw, because clicker_price later writes to row[selectRow]
                    // and needs this index to be the clicked row.
                    selectRow = position;

                    double number = 0;
                    if (posRest != null)
                        number = posRest.getNumberCal();
                    else if (posHost != null)
                        number = posHost.getNumberCal();

                    if (number != 0) {
                        row[position].price = number;
                        refresh();
                    } else {
                        editPrice(row[position].matGUID);
                    }
                }
            } catch(Exception ex) {
                Global.addError("219", ex);
            }
        }
    }

    private class edit_click implements View.OnClickListener {
        public void onClick(View v) {
            clickEdit(v);
        }
    }

    /**
     * Toggles the clicked row's deletion mark, so a second click on a red row unmarks it, and then
     * redraws so totals reflect the change.
     */
    private class remove_click implements View.OnClickListener {
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                if ((position >= 0) && (row[position] != null) && (!row[position].guid.equals(""))) {
                    addDeleteDetails(row[position].guid);
                    refresh();
                    if (posRest != null)
                        posRest.reloadTotal();
                }
            } catch(Exception ex) {
                Global.addError("217", ex);
            }
        }
    }

    /**
     * Holds the looked-up child views of one list row, attached to that row's view as its tag.
     */
    private class LayoutView {
        TextView textNumber;
        TextView textName;
        TextView textQty;
        TextView textPrice;
        TextView textTotal;
        TextView textUnity;
        TextView textNotes;
        ImageView imageRemove;

        LinearLayout layoutName;
        LinearLayout layoutQty;
        LinearLayout layoutPrice;
        LinearLayout layoutTotal;
        LinearLayout layoutUnity;
        LinearLayout layoutNotes;

        LinearLayout linearRemove;

        /**
         * Paints the remove column and every text cell. The layout wrappers are not painted.
         */
        public void setBackgroundColor(int color) {
            linearRemove.setBackgroundColor(color);
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textPrice.setBackgroundColor(color);
            textTotal.setBackgroundColor(color);
            textUnity.setBackgroundColor(color);
            textNotes.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textNumber.setTextColor(color);
            textName.setTextColor(color);
            textQty.setTextColor(color);
            textPrice.setTextColor(color);
            textTotal.setTextColor(color);
            textUnity.setTextColor(color);
            textNotes.setTextColor(color);
        }
    }

    /**
     * Only posRest has a totals display to reload; on the other screens this does nothing.
     */
    @Override
    public void reloadTotal() {
        if (posRest != null)
            posRest.reloadTotal();
    }

    /**
     * Posts the redraw to the UI thread of the first non-null screen, then has posRest reload its
     * totals and run startChange, or has posHost reload its totals. posMenu only gets the redraw,
     * and with no screen set nothing happens.
     */
    @Override
    public void refresh() {
        try {
            if ((posRest != null) || (posHost != null) || (posMenu != null)) {
                ArbDbStyleActivity clientActivity;
                if (posRest != null)
                    clientActivity = posRest;
                else if (posHost != null)
                    clientActivity = posHost;
                else
                    clientActivity = posMenu;

                clientActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            notifyDataSetChanged();
                            if (posRest != null) {
                                posRest.reloadTotal();
                                posRest.startChange();
                            }
                            else if (posHost != null)
                                posHost.reloadTotal();
                        } catch(Exception ex) {
                            Global.addError("345", ex);
                        }
                    }
                });
            }
        } catch(Exception ex) {
            Global.addError("218", ex);
        }
    }

    /**
     * The first tap on a row selects it; a second tap on the already selected row calls editRow.
     */
    public void clickEdit(View v) {
        try {
            int position = (Integer) v.getTag();
            if ((position >= 0) && (row[position] != null) && (!row[position].guid.equals(""))) {
                if (selectRow != position) {
                    selectRow = position;
                    refresh();
                } else {
                    editRow();
                }
            }
        } catch(Exception ex) {
            Global.addError("069", ex);
        }
    }

    /**
     * Empties the mark list by resetting its index. The array entries stay, but scans stop before
     * them.
     */
    public void clearDeleteDetails() {
        indexDeleteDetails = -1;
    }

    /**
     * Linear scan over the used slots 0..indexDeleteDetails. Returns the slot holding guid, or -1
     * when it is not marked or when the list is empty.
     */
    public int isDeleteDetails(String guid) {
        try {
            for (int i=0; i<=indexDeleteDetails; i++) {
                if (deleteDetailsRow[i].equals(guid))
                    return i;
            }
        } catch(Exception ex) {
            Global.addError("220", ex);
        }
        return -1;
    }

    /**
     * Marks an unmarked GUID in the next slot. For a marked GUID it overwrites that slot, so the
     * scan no longer matches it. Slots are never reused, so the used range only grows until
     * clearDeleteDetails, and overflowing the array is caught and logged.
     */
    public void addDeleteDetails(String guid) {
        try {
            int k = isDeleteDetails(guid);
            if (k != -1) {
                deleteDetailsRow[k] = "00000000-0000-0000-0000-000000000000";
            } else {
                indexDeleteDetails++;
                deleteDetailsRow[indexDeleteDetails] = guid;
            }
        } catch(Exception ex) {
            Global.addError("221", ex);
        }
    }

    /**
     * Reused only to detect a dialog that is still open; a new dialog is built each time one is
     * needed.
     */
    private Dialog dialogPrice;
    /**
     * Shows a picker of stored prices for a material: six price columns from Materials plus the
     * last purchase cost. Each button carries its price as a Double tag, which clicker_price
     * applies. While a picker is already showing, the call does nothing; an unknown material shows
     * every price as zero.
     */
    private void editPrice(String matGUID) {
        try {
            double priceWholesale = 0;
            double priceWholesaleHalf = 0;
            double priceDistributor = 0;
            double priceExport = 0;
            double priceMafraq = 0;
            double priceConsumer = 0;
            double priceLast = 0;

            if ((dialogPrice == null) || (!dialogPrice.isShowing())) {
                dialogPrice = new Dialog(act);
                dialogPrice.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogPrice.setContentView(R.layout.edit_price);

                Global.setLayoutLang(dialogPrice, R.id.layout_main);
                Global.setColorLayout(null, dialogPrice, R.id.layout_main, true);

                TextView textTitle = (TextView) dialogPrice.findViewById(R.id.textTitle);
                textTitle.setText(Global.getLang(R.string.price));

                String sql = " select Wholesale, WholesaleHalf, Distributor, Export, Mafraq, Consumer, Last from Materials " +
                        " where GUID = " + sqlText(matGUID) + " ";
                ArbDbCursor c = null;
                try {
                    c = Global.con.rawQuery(sql);
                    c.moveToFirst();
                    if (!c.isAfterLast()){
                        priceWholesale = c.getDouble("Wholesale");
                        priceWholesaleHalf = c.getDouble("WholesaleHalf");
                        priceDistributor = c.getDouble("Distributor");
                        priceExport = c.getDouble("Export");
                        priceMafraq = c.getDouble("Mafraq");
                        priceConsumer = c.getDouble("Consumer");
                        // The last purchase cost comes from Materials rather than from this query,
                        // and it is only read when the material row exists.
                        priceLast = Materials.getCostLastPurchase(matGUID, 0);
                    }
                } finally {
                    if (c != null)
                        c.close();
                }

                Button buttonWholesale = (Button) dialogPrice.findViewById(R.id.buttonWholesale);
                // The double is autoboxed to a Double, which clicker_price unboxes with a cast.
                buttonWholesale.setTag(priceWholesale);
                buttonWholesale.setText(Global.getLang(R.string.wholesale) + ": " + ArbDbFormat.priceNone(priceWholesale, true));
                buttonWholesale.setOnClickListener(new clicker_price());

                Button buttonWholesaleHalf = (Button) dialogPrice.findViewById(R.id.buttonWholesaleHalf);
                buttonWholesaleHalf.setTag(priceWholesaleHalf);
                buttonWholesaleHalf.setText(Global.getLang(R.string.wholesale_half) + ": " + ArbDbFormat.priceNone(priceWholesaleHalf, true));
                buttonWholesaleHalf.setOnClickListener(new clicker_price());

                Button buttonDistributor = (Button) dialogPrice.findViewById(R.id.buttonDistributor);
                buttonDistributor.setTag(priceDistributor);
                buttonDistributor.setText(Global.getLang(R.string.distributor) + ": " + ArbDbFormat.priceNone(priceDistributor, true));
                buttonDistributor.setOnClickListener(new clicker_price());

                Button buttonExport = (Button) dialogPrice.findViewById(R.id.buttonExport);
                buttonExport.setTag(priceExport);
                buttonExport.setText(Global.getLang(R.string.export) + ": " + ArbDbFormat.priceNone(priceExport, true));
                buttonExport.setOnClickListener(new clicker_price());

                Button buttonMafraq = (Button) dialogPrice.findViewById(R.id.buttonMafraq);
                buttonMafraq.setTag(priceMafraq);
                buttonMafraq.setText(Global.getLang(R.string.mafraq) + ": " + ArbDbFormat.priceNone(priceMafraq, true));
                buttonMafraq.setOnClickListener(new clicker_price());

                Button buttonConsumer = (Button) dialogPrice.findViewById(R.id.buttonConsumer);
                buttonConsumer.setTag(priceConsumer);
                buttonConsumer.setText(Global.getLang(R.string.consumer) + ": " + ArbDbFormat.priceNone(priceConsumer, true));
                buttonConsumer.setOnClickListener(new clicker_price());

                Button buttonLast = (Button) dialogPrice.findViewById(R.id.buttonLast);
                buttonLast.setTag(priceLast);
                buttonLast.setText(Global.getLang(R.string.the_last) + ": " + ArbDbFormat.priceNone(priceLast, true));
                buttonLast.setOnClickListener(new clicker_price());

                // -1 marks the cancel button
                Button buttonCancel = (Button) dialogPrice.findViewById(R.id.buttonCancel);
                buttonCancel.setTag((double) -1);
                buttonCancel.setOnClickListener(new clicker_price());

                // Tapping outside closes the dialog without changing the price, just like cancel.
                dialogPrice.setCanceledOnTouchOutside(true);
                dialogPrice.show();
            }
        } catch(Exception ex) {
            Global.addError("483", ex);
        }
    }

    /**
     * Shared by every button in the price picker. Any value other than -1 becomes the price of
     * row[selectRow]; no round or isModify check is made, and each button closes the dialog.
     */
    private class clicker_price implements View.OnClickListener {
        public void onClick(View v) {
            try {
                double price = (Double)v.getTag();
                if (price != -1) {
                    // selectRow was set by price_click before the dialog opened, so this writes to
                    // the row whose price cell was clicked.
                    row[selectRow].price = price;
                    refresh();
                }
                dialogPrice.dismiss();
            } catch(Exception ex) {
                Global.addError("488", ex);
            }
        }
    }
}
