/*
 * Builds the list of up to three selling units for one material and shows them as single-line
 * rows, with the default unit in blue. The constructor reads the material's unit names, factors,
 * prices and barcodes in one query. It then packs the named units into row so that an empty second
 * or third unit leaves no gap, and moves rowDef to match the packed positions. getView renders
 * row[position].name through a recycled holder. getPrice, getFact, getName and getID look up a
 * packed position and return a fallback value when it is out of range or the lookup fails.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class UnitsAdapter extends BaseAdapter {

    /**
     * View holder stored in each row view's tag, so getView finds the TextView without calling
     * findViewById again when a view is recycled.
     */
    private class LayoutView
    {
        TextView textName;

        public void setTextColor(int color)
        {
            textName.setTextColor(color);
        }
    }

    /**
     * One packed unit row. id keeps the unit's index in the material record (0, 1 or 2) even after
     * packing: with an empty second unit, the third unit sits at position 1 but still has id 2.
     */
    public static class TListRow
    {
        public int number = 0;
        public String name = "";
        public String barcode = "";
        public int id = 0;
        /**
         * 1 for the first unit, and the material's Unit2Fact or Unit3Fact for the others.
         */
        public double fact = 0;
        public double price = 0;
    }

    /**
     * Number of rows actually built. getCount returns it, so the list never asks getView for more
     * rows than the constructor filled.
     */
    public int rowCount = 0;
    /**
     * Left null when the constructor skips the query, which getFact, getName and getID check for.
     */
    public TListRow[] row;
    /**
     * Position of the row drawn as the default. It is 0 when the material's default unit has no row.
     */
    public int rowDef = 0;
    /**
     * Used only to get the layout inflater in getView.
     */
    private ArbDbStyleActivity act;

    /**
     * priceField names the price column for the first unit; the second and third units read the
     * same name with 2 and 3 appended, for example Price, Price2 and Price3. The value is inserted
     * into the SQL text as given, and any exception in the constructor is logged under code 494.
     */
    public UnitsAdapter(ArbDbStyleActivity activity, String matGuid, String priceField)
    {
        super();

        try
        {
            Global.addMes("UnitsAdapter: " + priceField);

            this.act = activity;

            // For this GUID no query runs: rowCount stays 0 and row stays null.
            if (matGuid.equals("00000000-0000-0000-0000-000000000000")) {
                rowCount = 0;
            }
            else
            {
                // Single quotes in the GUID are doubled so the value stays one SQL string literal.
                String sqlMat = " select Unity, Unit2, Unit3, Unit2Fact, Unit3Fact, DefUnit, " +
                                   priceField + " as Price1, " +
                                   priceField + "2 as Price2, " +
                                   priceField + "3 as Price3, " +
                                   "Barcode, " +
                                   "Barcode2, " +
                                   "Barcode3 " +
                               " from Materials " +
                               " where GUID = '" + matGuid.replace("'", "''") + "' ";

                String unit1 = "",
                       unit2 = "",
                       unit3 = "",
                       barcode1 = "",
                       barcode2 = "",
                       barcode3 = "";

                int numRow = 0,
                    unitCount = 0;

                double fact2 = 0,
                       fact3 = 0;

                double price1 = 0,
                       price2 = 0,
                       price3 = 0;

                ArbDbCursor c = null;

                try {
                    c = Global.con.rawQuery(sqlMat);
                    c.moveToFirst();

                    if (!c.isAfterLast()) {
                        rowDef   = c.getInt(c.getColumnIndex("DefUnit"));
                        unit1    = c.getStr(c.getColumnIndex("Unity"));
                        unit2    = c.getStr(c.getColumnIndex("Unit2"));
                        unit3    = c.getStr(c.getColumnIndex("Unit3"));
                        fact2    = c.getDouble(c.getColumnIndex("Unit2Fact"));
                        fact3    = c.getDouble(c.getColumnIndex("Unit3Fact"));
                        price1   = c.getDouble(c.getColumnIndex("Price1"));
                        price2   = c.getDouble(c.getColumnIndex("Price2"));
                        price3   = c.getDouble(c.getColumnIndex("Price3"));
                        barcode1 = c.getStr(c.getColumnIndex("Barcode"));
                        barcode2 = c.getStr(c.getColumnIndex("Barcode2"));
                        barcode3 = c.getStr(c.getColumnIndex("Barcode3"));

                        // For priceField LAST in any letter case, the prices read from the query
                        // are replaced by Materials.getCostLastPurchase for unit indexes 0, 1 and
                        // 2.
                        if (priceField.toUpperCase().equals("LAST")){
                            price1 = Materials.getCostLastPurchase(matGuid, 0);
                            price2 = Materials.getCostLastPurchase(matGuid, 1);
                            price3 = Materials.getCostLastPurchase(matGuid, 2);
                        }

                        // Counting starts at 1 because the first unit always gets a row below,
                        // named or not; unit names A, empty, C give unitCount 2.
                        unitCount = 1;
                        if (!unit2.equals("")) {
                            unitCount++;
                        }
                        if (!unit3.equals("")) {
                            unitCount++;
                        }
                    }
                }
                finally{
                    // Closed in finally, so the cursor is released even when one of the getters
                    // throws.
                    if (c!=null) c.close();
                }

                // rowDef is a position in the packed rows below: the first unit when the default
                // one has no name, position 1 for the third unit when the second has none
                if ((rowDef == 1 && unit2.equals("")) || (rowDef == 2 && unit3.equals("")) || rowDef > 2) {
                    // DefUnit values above 2 also fall back to the first row.
                    rowDef = 0;
                } else if (rowDef == 2 && unit2.equals("")) {
                    rowDef = 1;
                }

                // Sized by unitCount, which matches the rows written below: one for the first unit
                // plus one per named second or third unit.
                row = new TListRow[unitCount];

                if (!unit1.equals("")) {
                    row[numRow] = new TListRow();
                    row[numRow].name = unit1;
                    row[numRow].id = 0;
                    row[numRow].fact = 1;
                    row[numRow].price = price1;
                    row[numRow].barcode = barcode1;
                    numRow++;
                }
                else {
                    // An unnamed first unit still takes position 0, so ids and rowDef stay
                    // aligned. It shows the first_unit label only when other units follow;
                    // otherwise the name is empty.
                    row[numRow] = new TListRow();

                    if (unitCount>1) { row[numRow].name = Global.getLang(R.string.first_unit); }
                    else { row[numRow].name = ""; }

                    row[numRow].id = 0;
                    row[numRow].fact = 1;
                    row[numRow].price = price1;
                    row[numRow].barcode = barcode1;
                    numRow++;
                }

                if (!unit2.equals("")) {
                    row[numRow] = new TListRow();
                    row[numRow].name = unit2;
                    row[numRow].id = 1;
                    row[numRow].fact = fact2;
                    row[numRow].price = price2;
                    row[numRow].barcode = barcode2;
                    numRow++;
                }

                if (!unit3.equals("")) {
                    row[numRow] = new TListRow();
                    row[numRow].name = unit3;
                    row[numRow].id = 2;
                    row[numRow].fact = fact3;
                    row[numRow].price = price3;
                    row[numRow].barcode = barcode3;
                    numRow++;
                }

                // Assigned last, so an exception while building rows leaves rowCount at 0.
                this.rowCount = numRow;
            }
        } catch (Exception e) {
            Global.addError("494", e);
        }
    }

    public int getCountRow() {
        return this.rowCount;
    }

    /**
     * Same value as getCountRow, returned as a double.
     */
    public double getTotalRows() {
        return this.rowCount;
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself, boxed as an Integer, not the TListRow; row data is read through
     * the get helpers.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates box_units once per new view and reuses the tagged LayoutView for recycled ones; a
     * null entry shows an empty name. Any exception is logged with the position under code 146,
     * and the view is returned as it stands.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            LayoutInflater in = act.getLayoutInflater();

            LayoutView v;
            if (convertView == null)
            {
                v = new LayoutView();
                convertView = in.inflate(R.layout.box_units, null);

                v.textName = (TextView)convertView.findViewById(R.id.textName);
                Global.setSizeTextView(v.textName);

                convertView.setTag(v);
            } else
                v = (LayoutView) convertView.getTag();

            if (row[position]!=null) {
                v.textName.setText(row[position].name);
            }
            else {
                v.textName.setText("");
            }

            // Only the row at rowDef is blue. The else branch turns a recycled view that once
            // showed the default row back to black.
            if (rowDef==position){
                v.setTextColor(Color.BLUE);
            }
            else{
                v.setTextColor(Color.BLACK);
            }

        } catch (Exception ex) {
            Global.addMes("position: " + Integer.toString(position));
            Global.addError("146", ex);
        }
        return convertView;
    }

    /**
     * Errors from notifyDataSetChanged are logged under 029 instead of propagating.
     */
    public void refresh()
    {
        try
        {
            this.notifyDataSetChanged();
        }
        catch (Exception e) { Global.addError("029", e); }
    }

    /**
     * Positions at or past row.length give 0. A negative position or a null row throws inside the
     * try; that is logged under 030 and also gives 0.
     */
    public double getPrice(int pos)
    {
        try
        {
            double val = 0;
            if (pos < row.length) { val = row[pos].price; }

            return val;
        }
        catch (Exception e)
        {
            Global.addError("030", e);
        }
        return 0;
    }

    /**
     * A null row gives 0 and a position past the end gives 1. Other exceptions, such as a negative
     * position, are logged under 031 and give 1.
     */
    public double getFact(int pos)
    {
        try
        {
            double val = 1;
            if (row == null) {
                return 0;
            }
            if (pos < row.length) { val = row[pos].fact; }

            return val;
        }
        catch (Exception e)
        {
            Global.addError("031", e);
        }
        return 1;
    }

    /**
     * A null row or a position past the end gives an empty string; exceptions are logged under
     * 032.
     */
    public String getName(int pos)
    {
        try
        {
            String val = "";
            if (row == null) {
                return val;
            }
            if (pos < row.length) { val = row[pos].name; }

            return val;
        }
        catch (Exception e)
        {
            Global.addError("032", e);
        }
        return "";
    }

    /**
     * Returns the unit's original index (0, 1 or 2), not its packed position. A null row, a
     * position past the end or an exception gives 0, which is also the first unit's id.
     */
    public int getID(int pos)
    {
        try
        {
            int val = 0;
            if (row != null)
            {
                if (pos < row.length) { val = row[pos].id; }
            }

            return val;
        }
        catch (Exception e)
        {
            Global.addError("033", e);
        }
        return 0;
    }
}
