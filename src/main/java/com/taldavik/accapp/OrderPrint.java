/*
 * Builds a white bitmap for the record, draws a header block and then the item table onto it, and
 * crops the bitmap to the height actually drawn. Each draw method takes the current y offset in
 * pixels and returns the next free one, so the header must be drawn before the details.
 * drawDetails reads the unprinted items, increments the Printer counter of each one it draws, and
 * updates the POS screen when one is passed in. A later call for the same record and part lists
 * none of the items already drawn.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

/**
 * Renders a kitchen order for one Pos record as a bitmap. Only items of the part PartGuid that
 * have not been printed yet are included, and printing them marks them as printed.
 */
public class OrderPrint extends PaperBillPrint {
    //------------------------------------------------------------------------------
    public Bitmap Excute(String Guid, String PartGuid, String PartName, int PrintSize, boolean isBold, POS PosRest, boolean isLatinName, boolean isBigSize) {
        // Any exception is logged and null is returned, so callers must handle a null bitmap.
        try {
            // The options are stored in inherited fields instead of being passed as arguments, so
            // they stay in effect for every later draw call on this instance.
            this.isBold = isBold;
            this.previewSize = PrintSize;
            this.isLatinName = isLatinName;

            if(isBigSize) {

                // Must run before setPageHeight so the page size is computed with the larger
                // row sizing.
                setBigSize();
            }

            // Page size is computed before the bitmap is allocated from pageWidth and pageHeight;
            // the crop at the end needs the final offset to be no larger than pageHeight, or
            // createBitmap throws and null is returned.
            setPageHeight("PosItems", Guid);

            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Fills the background, because a new ARGB_8888 bitmap starts fully transparent.
            canvas.drawColor(Color.WHITE);
            int space = 0;

            //---Bill
            space = drawBill(canvas, Guid, PartName);

	    //---Details
            space = drawDetails(canvas, Guid, PartGuid, space, PosRest);

            space = drawSpace(canvas, space);

            if(isBigSize)
                drawLine(canvas,0, space);


            // Keeps the full width but only the rows above the final offset, so unused page height
            // is dropped.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), space);
        } catch (Exception ex) {
            Global.addError("150", ex);
            return null;
        }
    }
    //------------------------------------------------------------------------------
    public int drawBill(Canvas canvas, String Guid, String PartName) {
        // Returns the y offset just below the header, or 0 if anything throws, in which case the
        // details start at the top of the page.
        try {
            String whereQuery;
            String Sql;
            ArbDbCursor Rs = null;
            boolean isBorder = false;
            String NoDaily = "";
            String Date = "";
            String Time = "";
            String TableName = "";
            String HostName = "";
            int top = 0;
            int Yspace = 0;

             whereQuery = " where Pos.GUID = '" + Guid + "' ";

            // coalesce turns a missing table or waiter join into an empty string, which the checks
            // below rely on to skip those rows.
            Sql = " select Pos.NumberDay, Pos.DateTime, coalesce(Tables." + getFieldName() +", '') as TableName ";
            Sql += ", coalesce(Hosts." + getFieldName() +", '') as HostName ";
            Sql += " from Pos ";
            Sql += " left join Customers on Customers.GUID = Pos.CustomerGUID ";
            Sql += " left join Tables on Tables.GUID = Pos.TableGUID ";
            Sql += " left join Hosts on Hosts.GUID = Pos.HostGUID ";
            Sql += whereQuery;

            try {
                Rs = Global.con.rawQuery(Sql);
                Rs.moveToFirst();

                // With no matching Pos row every value stays empty, but the header rows are still
                // drawn.
                if (!Rs.isAfterLast()) {
                    NoDaily = Rs.getStr("NumberDay");
                    // The printed date and time come from the current clock at print time, not
                    // from the record.
                    Date = ArbDbFormat.date(Global.getDateNow());
                    Time = ArbDbFormat.time(Global.getDateTimeNow());
                    TableName = Rs.getStr("TableName");
                    HostName = Rs.getStr("HostName");
                }
            } finally
            {
                if (Rs != null) {
                    Rs.close();
                    Rs = null;
                }
            }

            // Right-to-left layout puts the table on the left half and the daily number on the
            // right half with right-aligned text; the other branch mirrors this with left-aligned
            // text.
            if(isUseRightLang()){
                top = 0;
                Rect partRect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                rectTextCenter(canvas, partRect, getLangName(R.string.part) + ": " + PartName, isBorder, 2);

                // Compound assignment truncates the product to int: with pageRowHeight 25, top
                // goes from 0 to 37, not 37.5.
                top += pageRowHeight * 1.5;

                if (!TableName.equals("")) {
                    Rect tableRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, tableRect, getLangName(R.string.table) + ": " + TableName, isBorder);
                }

                Rect dailyRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, dailyRect, getLangName(R.string.no_daily) + ": " + NoDaily, isBorder);

                top += pageRowHeight;
                Rect timeRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextRight(canvas, timeRect, getLangName(R.string.time) + ": " + Time, isBorder);

                Rect dateRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextRight(canvas, dateRect, getLangName(R.string.date) + ": " + Date, isBorder);

                // The waiter row is added only for a non-empty name, and it moves top down one
                // row.
                if(!HostName.equals("")) {
                    top += pageRowHeight;
                    Rect hostRect = new Rect(0, top,canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, hostRect, getLangName(R.string.waiter) + ": " + HostName, isBorder);
                }

                // Offset below the last row drawn: with pageRowHeight 30, rows start at 0, 45 and
                // 75, the waiter row at 105, giving 135, or 105 without a waiter.
                Yspace = top + pageRowHeight;
            }
            else{
                top = 0;
                Rect partRect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight * 2);
                rectTextCenter(canvas, partRect, getLangName(R.string.part) + ": " + PartName, isBorder, 2);

                top += pageRowHeight * 1.5;
                Rect dailyRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextLeft(canvas, dailyRect, getLangName(R.string.no_daily) + ": " + NoDaily, isBorder);
                if (!TableName.equals("")) {
                    Rect tableRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, tableRect, getLangName(R.string.table) + ": " + TableName, isBorder);
                }

                top += pageRowHeight;
                Rect dateRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                rectTextLeft(canvas, dateRect, getLangName(R.string.date) + ": " + Date, isBorder);

                Rect timeRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                rectTextLeft(canvas, timeRect, getLangName(R.string.time) + ": " + Time, isBorder);

                if(!HostName.equals("")) {
                    top += pageRowHeight;
                    Rect hostRect = new Rect(0, top,canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, hostRect, getLangName(R.string.waiter) + ": " + HostName, isBorder);
                }

                Yspace = top + pageRowHeight;
            }

            return Yspace;
        } catch (Exception ex) {
            Global.addError("050", ex);
            return 0;
        }
    }
    //------------------------------------------------------------------------------
    public int drawDetails(Canvas canvas, String Guid, String PartGuid, int Yspace, POS PosRest) {
        // Draws the column heading at the incoming offset and each item one row below the
        // previous, and returns one row below the last item drawn; on an exception it returns one
        // row below the last row reached.
        try {
            String GuitItems;
            String ItemName;
            double Qty;
            double Price;
            String Notes;
            String Sql;
            ArbDbCursor Rs = null;
            boolean isBorder = true;
            boolean isEnableNotes = false;
            boolean isEnableTax = false;
            String Tax = "";
            double Fact;
            String UnityName;
            String OrderNotes;
            String xSql;

            // Unity 1 and 2 pick the second and third unit name and factor; any other value gives
            // an empty unit name and a factor of 1.
            Sql = " select PosItems.GUID as GUID, Materials." + getFieldName() + " as MaterialName, ";
            Sql += "PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes ";
            Sql += " ,PosItems.Unity as UnityID ";
            Sql += " ,case PosItems.Unity ";
            Sql += "   When 1 then Materials.Unit2 ";
            Sql += "   When 2 then Materials.Unit3 ";
            Sql += "   else ''  end as UnityName ";
            Sql += " ,case PosItems.Unity ";
            Sql += "   When 1 then Materials.Unit2Fact ";
            Sql += "   When 2 then Materials.Unit3Fact ";
            Sql += "   else 1  end as Fact ";
            Sql += " from PosItems ";
            Sql += " inner join Materials on Materials.GUID = PosItems.MaterialGUID";
            Sql += " where PosItems.ParentGUID = '" + Guid + "'";
            Sql += " and Materials.PartGUID = '" + PartGuid + "' ";
            Sql += " and PosItems.Printer = 0 ";

            try {
                Rs = Global.con.rawQuery(Sql);

                Rs.moveToFirst();
                // This first pass only decides whether the notes column is shown, stopping at the
                // first row with notes or a unit name; the cursor is rewound afterwards for
                // drawing.
                while (!Rs.isAfterLast()) {
                    OrderNotes = Rs.getStr("Notes");
                    UnityName = Rs.getStr("UnityName");

                    if(!OrderNotes.equals("") || !UnityName.equals("")) {
                        isEnableNotes = true;
                        break;
                    }

                    Rs.moveToNext();
                }

                // The tax column stays off here, because isEnableTax is never set to true in this
                // method.
                drawDetails(canvas, Yspace, isBorder, getLangName(R.string.name), getLangName(R.string.qty)
                        , getLangName(R.string.price), getLangName(R.string.total), getLangName(R.string.tax), getLangName(R.string.notes), isEnableNotes,  isEnableTax, true);

                Rs.moveToFirst();
                while (!Rs.isAfterLast()) {
                    GuitItems = Rs.getGuid("GUID");
                    ItemName = Rs.getStr("MaterialName");

                    Fact = Rs.getDouble("Fact");
                    // A zero factor is treated as 1 so the division below cannot divide by zero.
                    Fact = Fact == 0 ? 1 : Fact;

                    // The stored quantity is divided by the unit factor, so 12 with factor 6 shows
                    // as 2; the price is not scaled, and the drawn total is Qty * Price.
                    Qty = Rs.getDouble("Qty") / Fact;
                    Price = Rs.getDouble("Price");
                    Notes = Rs.getStr("Notes");

                    UnityName = Rs.getStr("UnityName");
                    if(!UnityName.equals("")) {
                        // The unit name is merged into the notes: with empty notes it becomes the
                        // unit label and the name, otherwise "unit / notes".
                        Notes = Notes.equals("") ? getLangName(R.string.unity) + ": " + UnityName : UnityName + " / " + Notes;
                    }

                    // The offset advances before drawing, so the first item sits one row below the
                    // heading.
                    Yspace += pageRowHeight;
                    drawDetails(canvas, Yspace, isBorder, ItemName, Qty, Price, Qty * Price, Tax, Notes,  isEnableNotes, isEnableTax, true);

                    Rs.moveToNext();

                    // Incrementing Printer takes the item out of the Printer = 0 filter, so it is
                    // not listed again; the GUID was read before the cursor moved.
                    xSql = " update PosItems set ";
                    xSql += " Printer = Printer + 1 ";
                    xSql += " where GUID = '" + GuitItems + "'";
                    Global.con.execute(xSql);

                    if (PosRest != null)
                        PosRest.setOrderPrinter(GuitItems);
                }

            } finally
            {
                if (Rs != null) {
                    Rs.close();
                    Rs = null;
                }
            }

            // isHoldTotal is set only while the POS screen refreshes its details and restarts
            // change handling, and is cleared afterwards.
            if (PosRest != null) {
                PosRest.isHoldTotal = true;
                PosRest.refreshDetails();
                PosRest.startChange();
                PosRest.isHoldTotal = false;
            }

            // Leaves one blank row below the last item.
            return Yspace + pageRowHeight;
        } catch (Exception ex) {
            Global.addError("050", ex);
            return Yspace + pageRowHeight;
        }
    }

}
