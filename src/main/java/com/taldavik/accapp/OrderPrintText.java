/*
 * Produces the same kitchen order as a list of text lines that hold centred, left or right text or
 * a line flag. Excute fills a scratch array through drawBill and then drawDetails; each takes the
 * index of the last filled slot and returns the new last index, and Excute then copies out the
 * used prefix. drawDetails also increments the Printer counter of each listed item and notifies
 * the POS screen when one is passed in, so the items are left out of later calls for the same
 * record and part.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprint.ArbPrinterGlobal;

public class OrderPrintText extends PaperBillPrintText {
    //------------------------------------------------------------------------------
    public ArbPrinterGlobal.TBillText[] Excute(String Guid, String PartGuid, String PartName, int PrintSize, boolean isBold, POS PosRest) {
        try {
            // Fixed capacity of 1000 lines: a write past the end throws inside drawDetails after
            // space has already moved to 1000, so the copy below also throws and null is returned.
            ArbPrinterGlobal.TBillText[] billTexts = new ArbPrinterGlobal.TBillText[1000];
            // space holds the index of the last filled slot; -1 means none, so the first increment
            // writes slot 0.
            int space = -1;

            //---Bill
            space = drawBill(billTexts, Guid, PartName, space);

	        //---Details
            space = drawDetails(billTexts, Guid, PartGuid, space, PosRest);

            // Copies slots 0 to space: with no table and one item that has notes, the header fills
            // 0 to 3, the heading 4 and 5, and the item 6 to 8, giving a length of 9.
            ArbPrinterGlobal.TBillText[] retBillTexts = new ArbPrinterGlobal.TBillText[space + 1];

            for (int i = 0; i < retBillTexts.length; i++) {
                retBillTexts[i] = billTexts[i];
            }

            return retBillTexts;
        } catch (Exception ex) {
            Global.addError("150", ex);
            return null;
        }
    }
    //------------------------------------------------------------------------------
    public int drawBill(ArbPrinterGlobal.TBillText[] billTexts, String Guid, String PartName, int space) {
        try {
            String whereQuery;
            String Sql;
            ArbDbCursor Rs = null;
            String NoDaily = "";
            String Date = "";
            String Time = "";
            String TableName = "";

            whereQuery = " where Pos.GUID = '" + Guid + "' ";

            Sql = " select Pos.NumberDay, Pos.DateTime, coalesce(Tables." + Global.getFieldName() + ", '') as TableName ";
            Sql += " from Pos ";
            Sql += " left join Customers on Customers.GUID = Pos.CustomerGUID ";
            Sql += " left join Tables on Tables.GUID = Pos.TableGUID ";
            Sql += " left join Hosts on Hosts.GUID = Pos.HostGUID ";
            Sql += whereQuery;

            try {
                Rs = Global.con.rawQuery(Sql);
                Rs.moveToFirst();

                // With no matching Pos row the values stay empty, but every header line except the
                // table line is still added.
                if (!Rs.isAfterLast()) {
                    NoDaily = Rs.getStr(Rs.getColumnIndex("NumberDay"));
                    // Takes the first 10 characters as the date and characters 11 through 15 as
                    // hours and minutes. A shorter string throws, and the method then adds no lines.
                    Date = Rs.getDateTime(Rs.getColumnIndex("DateTime")).substring(0, 10);
                    Time = Rs.getDateTime(Rs.getColumnIndex("DateTime")).substring(11, 16);
                    TableName = Rs.getStr(Rs.getColumnIndex("TableName"));
                }
            } finally
            {
                if (Rs != null) {
                    Rs.close();
                    Rs = null;
                }
            }

            // Each line advances the index first and creates the slot before setting its text,
            // since the array starts with null entries.
            space++;
            billTexts[space] = new ArbPrinterGlobal.TBillText();
            billTexts[space].textCenter = Global.getLang(R.string.part) + ": " + PartName;
            space++;
            billTexts[space] = new ArbPrinterGlobal.TBillText();
            billTexts[space].textCenter = Global.getLang(R.string.no_daily) + ": " + NoDaily;

            if (!TableName.equals("")) {
                space++;
                billTexts[space] = new ArbPrinterGlobal.TBillText();
                billTexts[space].textCenter = Global.getLang(R.string.table) + ": " + TableName;
            }

            space++;
            billTexts[space] = new ArbPrinterGlobal.TBillText();
            billTexts[space].textCenter = Global.getLang(R.string.date) + ": " + Date;

            space++;
            billTexts[space] = new ArbPrinterGlobal.TBillText();
            billTexts[space].textCenter = Global.getLang(R.string.time) + ": " + Time;

            return space;
        } catch (Exception ex) {
            Global.addError("050", ex);
            return space;
        }
    }
    //------------------------------------------------------------------------------
    public int drawDetails(ArbPrinterGlobal.TBillText[] billTexts, String Guid, String PartGuid, int space, POS PosRest) {
        try {
            String GuitItems;
            String ItemName;
            double Qty;
            double Price;
            String Notes;
            String Sql;
            ArbDbCursor Rs = null;
            String UnityName;

            space++;
            billTexts[space] = new ArbPrinterGlobal.TBillText();
            billTexts[space].textLeft = Global.getLang(R.string.name);
            billTexts[space].textRight = Global.getLang(R.string.total);
            billTexts[space].isLine = true;

            space++;
            billTexts[space] = new ArbPrinterGlobal.TBillText();
            billTexts[space].isLine = true;

            Sql = " select PosItems.GUID as GUID, Materials." + Global.getFieldName() + " as MaterialName, ";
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
                while (!Rs.isAfterLast()) {
                    GuitItems = Rs.getGuid(Rs.getColumnIndex("GUID"));
                    ItemName = Rs.getStr(Rs.getColumnIndex("MaterialName"));

                    double Fact = Rs.getDouble(Rs.getColumnIndex("Fact"));
                    // A zero factor is treated as 1 so the quantity division cannot divide by
                    // zero.
                    Fact = Fact == 0 ? 1 : Fact;

                    Qty = Rs.getDouble(Rs.getColumnIndex("Qty")) / Fact;
                    Price = Rs.getDouble(Rs.getColumnIndex("Price"));
                    Notes = Rs.getStr(Rs.getColumnIndex("Notes"));
                    UnityName = Rs.getStr(Rs.getColumnIndex("UnityName"));
                    if(!UnityName.equals(""))
                        Notes = Notes.equals("") ? Global.getLang(R.string.unity) + ": " + UnityName : UnityName + " / " + Notes;

                    space++;
                    billTexts[space] = new ArbPrinterGlobal.TBillText();
                    billTexts[space].textLeft = ItemName;
                    // The right text is the line total in price format: for a quantity of 2 at a
                    // price of 5, it shows 10.
                    billTexts[space].textRight = ArbDbFormat.price(Price * Qty);

                    space++;
                    billTexts[space] = new ArbPrinterGlobal.TBillText();
                    // The second line shows the quantity and the unit price, formatted like "2 X
                    // 5".
                    billTexts[space].textLeft = ArbDbFormat.qty(Qty) + " X " + ArbDbFormat.price(Price);

                    // A notes line is added only when notes or a unit name exist, so each item
                    // takes two or three slots.
                    if(!Notes.equals("")) {
                        space++;
                        billTexts[space] = new ArbPrinterGlobal.TBillText();
                        billTexts[space].textLeft = Notes;
                    }

                    Rs.moveToNext();

                    String xSql = " update PosItems set ";
                    xSql += " Printer = Printer + 1 ";
                    xSql += " where GUID = '" + GuitItems + "'";
                    // Incrementing Printer takes the item out of the Printer = 0 filter so it is
                    // not listed again; the GUID was read before the cursor moved.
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

            // The POS screen is refreshed once after all items, while setOrderPrinter was called
            // for each item above.
            if (PosRest != null) {
                PosRest.refreshDetails();
                PosRest.startChange();
            }

            return space;
        } catch (Exception ex) {
            Global.addError("050", ex);
            return space;
        }
    }
}
