/*
 * Renders a bond as a bitmap for printing. Excute applies the size, bold and language options,
 * then calls startSetting to decide whether the GUID names a Bonds row or an entry bond itself. It
 * then draws the logo, top information, bond header, items table, net total, bottom information
 * and spacing down one canvas, and crops the bitmap to the height used. Each draw step takes the
 * current y offset and returns the next one. isEntryBond, entryGUID and accountGUID are set by
 * startSetting and read by drawBond, drawDetails and drawTotal, so startSetting must run first.
 * For a Bonds row, items on the bond's own account are left out of both the table and the total.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class BondPrint extends PaperBillPrint {
    /**
     * If startSetting's query throws before assigning, these fields keep their values from the
     * previous call on this instance, or their initial ones on the first call.
     */
    private boolean isEntryBond = true;
    private String entryGUID = "00000000-0000-0000-0000-000000000000";
    private String accountGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Returns null when any step throws. size is stored as previewSize.
     */
    public Bitmap Excute(String guid, int size, boolean pisBold, boolean isLatinName, boolean isbigSize)
    {
        Bitmap bmp = null;
        try{
            // Big size is applied before any other step so the page dimensions used later reflect
            // it.
            if (isbigSize == true)
                setBigSize();

            isBold = pisBold;
            previewSize = size;
            this.isLatinName = isLatinName;

            startSetting(guid);

            setPageHeight("EntryBondsItems", guid);
            // The page height has already been computed at this point, because the bitmap is
            // allocated at full pageWidth by pageHeight and only cropped later.
            bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);

            // t is the running y offset: each step draws from t and returns where the next step
            // starts.
            int t = 0;
            t = drawLogo(canvas, t);
            t = drawInformationTop(canvas, t);
            t = drawBond(guid, canvas, t);
            t = drawDetails(canvas, t);
            t = drawTotal(canvas, t);
            t = drawInformationBottom(canvas, t);
            t = drawSpace(canvas, t);

            if (isbigSize == true)
                drawLine(canvas, 0, t);
            // Keeps the top t rows. Bitmap.createBitmap throws if t is 0 or above the page height,
            // and the catch then turns the result into null.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), t);
        }
        catch (Exception e){
            bmp = null;
            Global.addError("150", e);
        }
        return bmp;
    }

    /**
     * When the GUID matches a Bonds row, the bond is treated as linked to an entry: its EntryGUID
     * and AccountGUID are stored. Otherwise the GUID itself is taken as the entry bond's GUID.
     * accountGUID is not reset in that case, but it is only read when isEntryBond is false.
     */
    public void startSetting(String guid){
        String sql = " select AccountGUID, EntryGUID from Bonds where GUID = '"+ guid +"' ";
        ArbDbCursor cursor = null;
        try{
            cursor = Global.con.rawQuery(sql);
            cursor.moveToFirst();
            if (! cursor.isAfterLast()){
                isEntryBond = false;
                entryGUID = cursor.getGuid("EntryGUID");
                accountGUID = cursor.getGuid("AccountGUID");
            }
            else{
                entryGUID = guid;
                isEntryBond = true;
            }
        }
        catch (Exception e){
            Global.addError("459", e);
        }
        finally{
            if (cursor != null){
                // A failure while closing is swallowed, so it cannot replace an error already
                // logged under code 459.
                try {
                    cursor.close();
                }
                catch (Exception ex){
                }
            }
        }
    }

    /**
     * The query depends on the mode set by startSetting. With no matching row, all text fields
     * stay empty and the header still draws a ": " line. Any exception logs code 459 and returns
     * 0, resetting the caller's y offset to the top.
     */
    public int drawBond(String guid, Canvas canvas,int r) {
        try{
            boolean isBorder = false;
            String bondName = "";
            String billNum = "";
            String date = "";
            String account = "";
            String notes = "";

            String sql;
            if (isEntryBond == true)
            {
                // An entry bond takes a localized label as its name and '' as its account, so the
                // account text is skipped when drawing.
                sql = " select Number, '" + getLangName(R.string.entry_bonds) + "' as BondName, '' as AccountName, Date, Notes from EntryBonds ";
                sql += " where GUID = '" + entryGUID + "'";
            }
            else
            {
                // Inner joins mean a bond without a matching pattern or account yields no row,
                // leaving every field empty.
                sql = " select Bonds.Number, BondsPatterns."+ getFieldName()+" as BondName"
                        + ", Accounts."+ getFieldName() +" as AccountName, Bonds.Date, Bonds.Notes from Bonds "
                        + " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID "
                        + " inner join Accounts on Accounts.GUID = Bonds.AccountGUID "
                ;
                sql += " where Bonds.GUID = '" + guid + "' ";
            }

            ArbDbCursor cursor = null;
            try{
                cursor = Global.con.rawQuery(sql);
                cursor.moveToFirst();
                if (! cursor.isAfterLast()){
                    bondName = cursor.getStr("BondName");
                    billNum = cursor.getStr("Number");
                    // Only the first ten characters of the date are kept; a shorter date string
                    // throws here and ends in the catch.
                    date = cursor.getDate("Date").substring(0, 10);
                    account = cursor.getStr("AccountName");
                    notes = cursor.getStr("Notes");
                }

                // In the right-to-left layout the account sits on the left half and the date on
                // the right half, both right-aligned. The other layout swaps the halves and
                // left-aligns the text.
                if (isUseRightLang()){
                    Rect rect = new Rect(0, r, canvas.getWidth(), pageRowHeight + r);
                    rectTextCenter(canvas, rect, bondName +": "+ billNum, isBorder, 2);

                    // The compound assignment truncates to int: with pageRowHeight 30, the title
                    // row advances r by 45.
                    r += pageRowHeight * 1.5;

                    if (!account.equals("")) {
                        rect = new Rect(0, r, canvas.getWidth() / 2, pageRowHeight + r);
                        rectTextRight(canvas, rect, getLangName(R.string.account) + ": " + account, isBorder);
                    }

                    rect = new Rect(canvas.getWidth() / 2, r, canvas.getWidth(), pageRowHeight + r);
                    rectTextRight(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);

                    // The notes row is added only for non-empty notes, so the header takes 2.5
                    // rows without notes or 3.5 rows with them.
                    if ( ! notes.equals("")){
                        r += pageRowHeight;
                        rect = new Rect(0, r, canvas.getWidth(), pageRowHeight + r);
                        rectTextRight(canvas, rect, getLangName(R.string.notes) +": "+ notes, isBorder);
                    }
                    r += pageRowHeight;
                }
                else{
                    Rect rect = new Rect(0, r, canvas.getWidth(), pageRowHeight + r);
                    rectTextCenter(canvas, rect, bondName +": "+ billNum, isBorder, 2);

                    r += pageRowHeight * 1.5;

                    rect = new Rect(0, r, canvas.getWidth() / 2, pageRowHeight + r);
                    rectTextLeft(canvas, rect, getLangName(R.string.date) +": "+ date, isBorder);

                    if (!account.equals("")) {
                        rect = new Rect(canvas.getWidth() / 2, r, canvas.getWidth(), pageRowHeight + r);
                        rectTextLeft(canvas, rect, getLangName(R.string.account) +": "+ account, isBorder);
                    }

                    if ( ! notes.equals("")){
                        r += pageRowHeight;
                        rect = new Rect(0, r, canvas.getWidth(), pageRowHeight + r);
                        rectTextLeft(canvas, rect, getLangName(R.string.notes) +": "+ notes, isBorder);
                    }
                    r += pageRowHeight;
                }
            } finally{
                if (cursor != null)
                    cursor.close();
            }

            return r;
        }
        catch (Exception e){
            Global.addError("459", e);
        }
        return 0;
    }

    /**
     * Nets Debit minus Credit over the same items the table shows, and reads the sum with getStr,
     * so it is printed as the raw database value rather than formatted.
     */
    public int drawTotal(Canvas canvas, int r) {
        try{
            String total = "";
            boolean isBorder = true;

            String sql = " select sum(Debit - Credit) as TotalNet from EntryBondsItems ";
            sql += " where ParentGUID = '"+ entryGUID +"' ";
            if (isEntryBond == false)
                sql += " and AccountGUID <> '"+ accountGUID +"'";

            ArbDbCursor cursor = null;
            try{
                cursor = Global.con.rawQuery(sql);
                cursor.moveToFirst();
                if (! cursor.isAfterLast()){
                    total = cursor.getStr("TotalNet");
                }

                // Both language branches draw the same centred, bordered box.
                if (isUseRightLang()){
                    Rect rect = new Rect(0, r, canvas.getWidth(), (int)(pageRowHeight * 1.5) + r);
                    rectTextCenter(canvas, rect, getLangName(R.string.net) + ": " + total, isBorder);

                }
                else{
                    Rect rect = new Rect(0, r, canvas.getWidth(), (int)(pageRowHeight * 1.5) + r);
                    rectTextCenter(canvas, rect, getLangName(R.string.net) + ": " + total, isBorder);
                }
            } finally{
                if (cursor != null)
                    cursor.close();
            }

        }
        catch (Exception e){
            Global.addError("410", e);
        }
        // The return advances r by two rows even though the box is 1.5 rows tall, and it does so
        // even after an error. With pageRowHeight 30, the box is 45 high and r moves by 60.
        return r + pageRowHeight * 2;
    }

    /**
     * Reads the items in two passes over one cursor. The first pass sets isEnableNotes if any item
     * has notes, so the header and every row share one column layout. The second pass draws the
     * rows. The inner join drops items whose account is missing.
     */
    public int drawDetails(Canvas canvas, int r) {
        try{
            boolean isEnableNotes = false;
            boolean isBorder = true;

            String where = " where EntryBondsItems.ParentGUID = '"+ entryGUID +"'";
            if (isEntryBond == false)
                where += " and EntryBondsItems.AccountGUID <> '"+ accountGUID +"'";

            String sql = " select Accounts."+ getFieldName() + " as AccountName, "
                    + "EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes "
                    + " from EntryBondsItems "
                    + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                    ;
            sql += where;

            ArbDbCursor cursor = null;
            try{
                cursor = Global.con.rawQuery(sql);

                cursor.moveToFirst();
                while( ! cursor.isAfterLast())
                {
                    if (! cursor.getStr("Notes").equals(""))
                        isEnableNotes = true;
                    cursor.moveToNext();
                }
                // The header row is drawn at the incoming r, using the String overload with
                // localized column titles.
                drawDetails(canvas, r, isBorder, getLangName(R.string.name), getLangName(R.string.debit)
                        , getLangName(R.string.credit), getLangName(R.string.notes), isEnableNotes);

                cursor.moveToFirst();
                while( ! cursor.isAfterLast())
                {
                    String accountName = cursor.getStr("AccountName");
                    double debit = cursor.getDouble("Debit");
                    double credit = cursor.getDouble("Credit");
                    String notes = cursor.getStr("Notes");

                    // r is advanced before each item, so the first item sits one row below the
                    // header.
                    r += pageRowHeight;
                    drawDetails(canvas, r, isBorder, accountName, debit, credit, notes, isEnableNotes);
                    cursor.moveToNext();
                }
            } finally{
                if (cursor != null)
                    cursor.close();
            }

        }
        catch (Exception e){
            Global.addError("412", e);
        }
        // For example, with r=100, pageRowHeight 30 and 3 items, rows are drawn at 130, 160 and
        // 190, and the method returns 220.
        return r + pageRowHeight;
    }

    
}
