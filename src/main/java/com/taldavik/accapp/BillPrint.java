/*
 * Renders one bill, chosen by its GUID, as a bitmap image. Excute sizes the page and then draws
 * the sections from the top down. Each draw method takes the current y position and returns the y
 * just below what it drew, so the sections must run in this order and pass top along. drawBill
 * reads the bill header, drawDetails reads the item lines with their taxes, and drawTotal reads
 * the discount, extra, tax and totals; each runs its own query on Global.con. Each of those three
 * catches its own errors, logs them and moves top down by one row, so later sections still draw.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class BillPrint extends PaperBillPrint {

    /**
     * Flags and preview size are stored on the inherited fields before any drawing, and the bitmap
     * is allocated from pageWidth and pageHeight as left by setPageHeight. Returns null if any
     * step throws, including the final crop.
     */
    public Bitmap Excute(String guid, int size, boolean isBold, boolean isLatinName, boolean isbigSize) {
        try {
            if (isbigSize)
                setBigSize();

            this.isBold = isBold;
            previewSize = size;
            this.isLatinName = isLatinName;
            setPageHeight("BillItems", guid);

            Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            // The canvas is filled white first, since a new ARGB_8888 bitmap starts fully
            // transparent.
            canvas.drawColor(Color.WHITE);
            int top = 0;
            top = drawLogo(canvas, top);
            top = drawInformationTop(canvas, top);
            top = drawBill(guid, canvas, top);
            top = drawDetails(guid, canvas, top);
            top = drawTotal(guid, canvas, top);
            top = drawInformationBottom(canvas, top);
            top = drawSpace(canvas, top);
            // The closing line under the last section is drawn only in big size.
            if (isbigSize)
                drawLine(canvas, 0, top);

            Global.addMes("PageHeight top: " + Integer.toString(top));
            // Crops the page to the height actually used; Bitmap.createBitmap throws if top is 0
            // or larger than the page height, which lands in the catch and returns null.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);
            return bmp;
        } catch (Exception ex) {
            Global.addError("150", ex);
        }
        return null;
    }

    /**
     * Draws the bill title and a grid of header fields: number, payment type, customer, date and,
     * when present, notes. With no matching bill the fields stay empty and the layout is still
     * drawn.
     */
    public int drawBill(String guid, Canvas canvas, int top) {
        try {
            boolean isBorder = false;
            String bill = "";
            String number = "";
            String payType = "";
            String date = "";
            String customer = "";
            String notes = "";

            String where = " where Bills.GUID = '" + guid + "'";
            // Customers is left-joined and coalesced, so a bill without a customer shows an empty
            // name.
            String sql = " select Bills.Number, Bills.PayType, BillsPatterns." + getFieldName() + " as BillName" +
                         ", coalesce(Customers." + getFieldName() + ", '') as CustomerName" +
                         ", Bills.Date" +
                         ", Bills.Notes" +
                         " from Bills " +
                         " inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID " +
                         " left join Customers on Customers.GUID = Bills.CustGUID ";
            sql += where;
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    bill = c.getStr("BillName");
                    number = c.getStr("Number");
                    int pay = c.getInt("PayType");
                    // PayType is an index into Const.itemsPayment; a value outside the array
                    // throws, and the whole header then ends in the outer catch with one row of
                    // advance.
                    payType = Const.itemsPayment[pay];
                    // Keeps the first 10 characters of the date text; a shorter value throws.
                    date = c.getDate("Date").substring(0, 10);
                    customer = c.getStr("CustomerName");
                    notes = c.getStr("Notes");
                }

                // The two branches place the same labels in mirrored positions. For a
                // right-to-left language, payment and customer sit in the left half and number and
                // date in the right, all right-aligned. Otherwise number and date go left and
                // payment and customer go right, left-aligned.
                if (isUseRightLang()) {
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextCenter(canvas, rect, bill, isBorder, 2);
                    // top is an int, so the 1.5 row step is truncated: with top 100 and
                    // pageRowHeight 25 it becomes 137.
                    top += pageRowHeight * 1.5;

                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.payment) + ": " + payType, isBorder);

                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.number) + ": " + number, isBorder);
                    top += pageRowHeight;

                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.customer) + ": " + customer, isBorder);

                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextRight(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);

                    // The notes row is added only for non-empty notes, so a bill without notes
                    // takes one row less.
                    if (!notes.equals("")) {
                        top += pageRowHeight;
                        rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                        rectTextRight(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder);
                    }
                } else {
                    Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextCenter(canvas, rect, bill, isBorder, 2);
                    top += pageRowHeight * 1.5;

                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.number) + ": " + number, isBorder);

                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.payment) + ": " + payType, isBorder);
                    top += pageRowHeight;

                    rect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);

                    rect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
                    rectTextLeft(canvas, rect, getLangName(R.string.customer) + ": " + customer, isBorder);

                    if (!notes.equals("")) {
                        top += pageRowHeight;
                        rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                        rectTextLeft(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder);
                    }
                }
                // Moves past the last drawn row, which the branches above have not yet counted.
                top += pageRowHeight;
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            Global.addError("459", ex);
            top += pageRowHeight;
        }
        return top;
    }

    /**
     * Reads the bill's money fields and passes them as text to the inherited drawTotal overload,
     * whose result is returned; if the bill is not found, the '0' defaults are drawn.
     */
    public int drawTotal(String guid, Canvas canvas, int top) {
        try {
            String disc = "0";
            String extra = "0";
            String tax = "0";
            String total = "0";
            String totalNet = "0";
            String where = " where Bills.GUID = '" + guid + "'";
            // Disc and Tax each show a percentage when their Celsius column is non-zero and the
            // plain amount otherwise: DiscCelsius 5 gives '5%', while DiscCelsius 0 with Disc 12.5
            // gives 12.5. Coalesce makes missing values count as 0.
            String sql = " select Extra, Total, TotalNet " +
                         ", Case Coalesce(Bills.DiscCelsius, 0)" +
                         "    When 0 then Coalesce(Bills.Disc, 0)" +
                         "    else Coalesce(Bills.DiscCelsius, 0) || '%'" +
                         "   end as Disc " +
                         ", Case Coalesce(Bills.TaxCelsius, 0)" +
                         "    When 0 then Coalesce(Bills.Tax, 0)" +
                         "    else Coalesce(Bills.TaxCelsius, 0) || '%'" +
                         "   end as Tax " +
                         " from Bills ";
            sql += where;
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    disc = c.getStr("Disc");
                    extra= c.getStr("Extra");
                    tax = c.getStr("Tax");
                    total = c.getStr("Total");
                    totalNet = c.getStr("TotalNet");
                }
            } finally {
                if (c != null)
                    c.close();
            }
            return drawTotal(canvas, top, disc, extra, tax, total, totalNet);
        } catch (Exception ex) {
            Global.addError("413", ex);
            top += pageRowHeight;
        }
        return top;
    }

    /**
     * Draws the item table: a header row at the given top, one row per item below it, then the tax
     * summary from drawTax. The cursor is walked twice; the first pass only decides whether the
     * notes and tax columns are needed, so the header and every row share one column set.
     */
    public int drawDetails(String guid, Canvas canvas, int top) {
        try {
            startTax();
            boolean isBorder = true;
            String MaterialName = "";
            double Qty;
            double Price;
            double Fact;
            String Notes;
            String UnityName;
            String TaxName;
            double TaxPrice;
            boolean isEnableNotes = false;
            boolean isEnableTax = false;

            startTax();
            String where = " where BillItems.ParentGUID = '" + guid + "'";
            String sql = " select Materials." + getFieldName() + " as MaterialName" +
                         ", BillItems.Qty, BillItems.Price, BillItems.Notes " +
                         " ,BillItems.Unity as UnityID " +
                         " ,case BillItems.Unity " +
                         "   When 1 then Materials.Unit2 " +
                         "   When 2 then Materials.Unit3 " +
                         "   else '' " +
                         " end as UnityName " +
                         " ,case BillItems.Unity " +
                         "   When 1 then Materials.Unit2Fact " +
                         "   When 2 then Materials.Unit3Fact " +
                         "   else 1 " +
                         " end as Fact " +
                         " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName " + 
                         " , Coalesce(Taxes.Price, 0) as TaxPrice " +
                         " from BillItems " +
                         " inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                         " left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
            sql += where;
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // A unit name alone is enough to enable the notes column, because the unit
                    // name is shown there.
                    if (!c.getStr("Notes").equals("") || !c.getStr("UnityName").equals(""))
                        isEnableNotes = true;

                    if (c.getDouble("TaxPrice") != 0)
                        isEnableTax = true;

                    c.moveToNext();
                }
                
                // The header is drawn at the current top without advancing it; each item row below
                // first adds a row height, so the first item lands one row under the header.
                drawDetails(canvas, top, isBorder, getLangName(R.string.name), getLangName(R.string.qty),
                        getLangName(R.string.price), getLangName(R.string.total), getLangName(R.string.tax), getLangName(R.string.notes), isEnableNotes, isEnableTax, false);
                
                // Rewinds the same cursor for the drawing pass.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    MaterialName = c.getStr("MaterialName");
                    Fact = c.getDouble("Fact");
                    // A zero factor is treated as 1, so the division below is never by zero.
                    if (Fact == 0)
                        Fact = 1;

                    // The stored quantity is divided by the unit factor while the price is used as
                    // stored. Example: Qty 24 with Unity 1, Unit2Fact 12 and Price 120 shows
                    // quantity 2 and line total 2 * 120 = 240.
                    Qty = c.getDouble("Qty") / Fact;
                    Price = c.getDouble("Price");
                    Notes = c.getStr("Notes");
                    UnityName = c.getStr("UnityName");
                    TaxName = c.getStr("TaxName");
                    TaxPrice = c.getDouble("TaxPrice");
                    // Each item's price, quantity and tax go to addTax before its row is drawn;
                    // drawTax runs once after the last row.
                    addTax(Price, Qty, TaxPrice, TaxName);
                    
                    // The unit name is merged into the notes text. With empty notes it becomes the
                    // localized unit label plus the name; otherwise it is put in front of the
                    // notes with ' / '.
                    if (!UnityName.equals("")) {
                        if (Notes.equals(""))
                            Notes = getLangName(R.string.unity) + ": " + UnityName;
                        else
                            Notes = UnityName + " / " + Notes;
                    }
                    
                    top += pageRowHeight;

                    drawDetails(canvas, top, isBorder, MaterialName, Qty, Price, Qty * Price, TaxName, Notes, isEnableNotes, isEnableTax, false);
                    c.moveToNext();
                }
                
                // The top returned by drawTax becomes the result; the cursor is closed in finally
                // either way.
                top = drawTax(canvas, top);
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            Global.addError("412", ex);
            top += pageRowHeight;
        }
        
        return top;
    }    
}
