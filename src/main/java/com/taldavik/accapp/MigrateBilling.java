/*
 * Merges closed, not yet exported point-of-sale rows into generated bills. The constructor shows a
 * confirmation dialog whose buttons choose between all bills and only bills dated before today.
 * Either choice starts a background thread that calls migrateBills. migrateBills groups the
 * qualifying Pos rows by customer and user, reads the user's bill pattern defaults, and walks each
 * group's dates in ascending order, calling migrateBillDate once per date plus once for the day
 * before the first date. migrateBillDate sums one day window into a Bills header and BillItems
 * rows, can create an accounting entry, stamps the source Pos rows as exported and returns a
 * running bill count.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbSecurity;

/**
 * Holds only the activity it was created with; all work starts from the constructor, so creating
 * an instance shows the dialog at once.
 */
public class MigrateBilling {

    /**
     * Owner of the progress dialog, and used to post the balance reload back to the UI thread.
     */
    private ArbDbStyleActivity act;

    /**
     * Builds and shows a non-cancelable three-button dialog; no migration runs until a button is
     * pressed. Errors while building are logged through Global.addError rather than thrown, so the
     * caller gets an instance either way.
     */
    public MigrateBilling(ArbDbStyleActivity activity) {
        try {
            act = activity;
            boolean isDeveloper = false;
            if (ArbSecurity.isDeveloper(Global.act)) isDeveloper = true;

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(Global.getLang(R.string.meg_merge_closed_bills));
            builder.setCancelable(false);

            // all bills
            final String langAllBills = ArbDbGlobal.getLang(R.string.all_bills);
            // Positive button: merges every closed, unexported bill, whatever its date.
            builder.setPositiveButton(langAllBills, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    boolean isWithoutToday = false;
                    migrateInBackground(isWithoutToday);
                }
            });

            // cancel
            final String actCancel = ArbDbGlobal.getLang(R.string.acc_cancel);
            // Neutral button only closes the dialog; no migration runs.
            builder.setNeutralButton(actCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // without today
            final String langWithoutToday = ArbDbGlobal.getLang(R.string.without_today);
            // Negative button: limits the group query and every per-group filter to rows whose
            // Date is earlier than Global.getDateNow().
            builder.setNegativeButton(langWithoutToday, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    boolean isWithoutToday = true;
                    migrateInBackground(isWithoutToday);
                    // Logged right after the worker thread is started, so it may appear before or
                    // after the migration work begins.
                    Global.addMes("without_today");
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            Global.addError("346", e);
        }
    }

    /**
     * Runs migrateBills off the UI thread behind an indeterminate progress dialog, so the button
     * handler returns at once.
     */
    private void migrateInBackground(final boolean isWithoutToday) {
        try {
            final ProgressDialog dialog = ProgressDialog.show(act, "", "Loading. Please wait...", true);
            Thread thread = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1);
                        migrateBills(isWithoutToday);
                        // The progress dialog is dismissed from the worker thread once
                        // migrateBills returns.
                        dialog.cancel();

                    } catch (Exception e) {
                        Global.addError("346", e);
                    }
                }
            };
            thread.start();

        } catch (Exception e) {
            Global.addError("346", e);
        }
    }

    /**
     * Finds each customer and user group of closed, unexported Pos rows and merges it date by
     * date. count adds up the bills inserted across all groups through migrateBillDate's return
     * value and decides the final message. If an exception escapes, it is logged and the method
     * returns before any message is shown.
     */
    private void migrateBills(boolean isWithoutToday) {
        ArbDbCursor posCursor = null;
        int count = 0;
        boolean isNotExport = false;
        try {
            // These pattern defaults are declared outside the group loop. When a user's bill
            // pattern has no BillsPatterns row, the values read for the previous group are passed
            // on unchanged, or these initial ones for the first group.
            String StoreGuid_Old = "00000000-0000-0000-0000-000000000000";
            String CashAccGuid_Old = "00000000-0000-0000-0000-000000000000";
            boolean IsAutoEntry_Old = true;
            String sql_StoreGuid = "";
            String sql = "";
            String billsPatternsGUID = Setting.billsPatternsPOS;

            // Rows stored with the all-zero CustomerGUID are moved to Setting.cashCustomersDef
            // before grouping, so they group under that customer. The update has no IsExport
            // condition, so it touches such rows whether or not they are exported.
            String executePOS = "";
            executePOS = "update Pos";
            executePOS += " set CustomerGUID = " + "'" + Setting.cashCustomersDef + "'";
            executePOS += " where CustomerGUID = " + "'00000000-0000-0000-0000-000000000000'";
            Global.con.execute(executePOS);

            // Yields one row per distinct CustomerGUID and UserGUID pair among rows that are
            // unexported and whose StateBill equals Const.stateBillClose.
            sql = " select Date, CustomerGUID, UserGUID from Pos ";
            sql += " where (IsExport = 0) and (StateBill = " + Integer.toString(Const.stateBillClose) + ") ";

            if (isWithoutToday){
                String today = Global.getDateNow();
                sql = sql + " and (Date < '" + today + "') ";
            }

            sql += " group by CustomerGUID, UserGUID ";
            posCursor = Global.con.rawQuery(sql);
            posCursor.moveToFirst();
            while (!posCursor.isAfterLast()) {
                String customerGuid = posCursor.getGuid("CustomerGUID");
                String userGuid = posCursor.getGuid("UserGUID");
                // custAccGuid falls back to the default cash customer when the group's customer is
                // the all-zero GUID.
                String custAccGuid = customerGuid;
                if (custAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    custAccGuid = Setting.cashCustomersDef;
                }

                // Payment type is monetary for the all-zero GUID and for the default cash
                // customer, and futures for any other customer. For example, a group whose
                // customer equals Setting.cashCustomersDef gets Const.paymentMonetaryID.
                int payType = Const.paymentMonetaryID;
                if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    if (!customerGuid.equals(Setting.cashCustomersDef)) {
                        payType = Const.paymentFuturesID;
                    }
                }

                // This group filter is reused by the date list below and by every query and the
                // final update in migrateBillDate, so the today restriction has to be appended
                // here as well.
                String sql_where = " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(Const.stateBillClose) + ")  and (Pos.CustomerGUID = '" + customerGuid + "')" + " and (Pos.UserGUID = '" + userGuid + "') ";
                if (isWithoutToday){
                    String today = Global.getDateNow();
                    sql_where = sql_where + " and (Date < '" + today + "') ";
                }
                // Lists the group's distinct dates in ascending order; the first one returned also
                // triggers the extra previous-day pass.
                String sql_posdate = " select Date from Pos ";
                sql_posdate += sql_where;
                sql_posdate += " group by Date ";
                sql_posdate += " order by Date ";

                ArbDbCursor posDate_Cursor = null;
                // Each user maps to a bill pattern. It supplies the store, cash account and
                // auto-entry flag for this group's bills, and it is the numbering scope in
                // migrateBillDate.
                billsPatternsGUID = Setting.getBillsPatternsPOS(userGuid);
                sql_StoreGuid = " select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns ";
                sql_StoreGuid += " where GUID = '" + billsPatternsGUID + "'";

                ArbDbCursor storeGuid_Cursor = null;
                try {
                    storeGuid_Cursor = Global.con.rawQuery(sql_StoreGuid);
                    storeGuid_Cursor.moveToFirst();
                    // Only the first matching row is read; the break ends the loop after it.
                    while (!storeGuid_Cursor.isAfterLast()) {
                        StoreGuid_Old = storeGuid_Cursor.getGuid("DefStoreGUID");
                        CashAccGuid_Old = storeGuid_Cursor.getGuid("DefCashAccGUID");
                        IsAutoEntry_Old = storeGuid_Cursor.getBool("IsAutoEntry");
                        break;
                    }
                } finally {
                    if (storeGuid_Cursor != null) {
                        storeGuid_Cursor.close();
                    }
                }

                // Resets for every group, so each group gets its own previous-day pass.
                boolean first = true;
                try {
                    posDate_Cursor = Global.con.rawQuery(sql_posdate);
                    posDate_Cursor.moveToFirst();
                    while (!posDate_Cursor.isAfterLast()) {
                        String posDate = posDate_Cursor.getDate(posDate_Cursor.getColumnIndex("Date"));
                        if (first) {
                            first = false;
                            // also migrate the day before the first bill date
                            String prevDate = ArbDateTime.incDay(posDate, -1);
                            String custGuid = customerGuid;
                            if (custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                custGuid = Setting.cashCustomersDef;
                            }
                            // The prior day is processed with the same group filter, so its window
                            // only picks up this group's unexported rows whose DateTime falls into
                            // it. If the earliest Date is day N, day N-1 is processed before day
                            // N.
                            count = migrateBillDate(prevDate, sql_where, userGuid, payType, custGuid, CashAccGuid_Old, StoreGuid_Old, customerGuid, IsAutoEntry_Old, count, billsPatternsGUID);
                        }

                        // count is passed into each call and replaced by its result, so the total
                        // grows across dates and groups.
                        count = migrateBillDate(posDate, sql_where, userGuid, payType, custAccGuid, CashAccGuid_Old, StoreGuid_Old, customerGuid, IsAutoEntry_Old, count, billsPatternsGUID);
                        posDate_Cursor.moveToNext();
                    }

                } finally {
                    if (posDate_Cursor != null) {
                        posDate_Cursor.close();
                    }
                }

                posCursor.moveToNext();
            }

        } catch (Exception e) {
            Global.addError("408", e);
            return;

        } finally {
            if (posCursor != null) {
                posCursor.close();
            }
        }

        // With isNotExport false, a positive count shows the export-success message and zero shows
        // the not-found message.
        if (count > 0) {
            if (isNotExport){
                Global.showMes(R.string.meg_some_bills_not_merge);
            } else {
                Global.showMes(R.string.meg_export_success);
            }

        } else {
            if (isNotExport){
                Global.showMes(R.string.meg_some_bills_not_merge);
            } else {
                Global.showMes(R.string.meg_not_found_bills);
            }
        }
    }

    /**
     * Merges one day window of a group into at most one Bills row. It returns count plus one when
     * that row is inserted, and count unchanged otherwise. Exceptions are logged and the count
     * reached so far is returned, so a header inserted before a later failure is still counted.
     */
    private int migrateBillDate(String posDate, String sql_where, String userGuid, int payType,
                                String custAccGuid, String CashAccGuid_Old, String StoreGuid_Old, String customerGuid,
                                boolean IsAutoEntry_Old, int count, String billsPatternsGUID) {

        try {
            String FIELD_DATE = "DateTime";
            // The window runs from the start that Global.getStartDateMigrate computes for posDate
            // to exactly one day later, excluding the end. It is matched against Pos.DateTime, not
            // the Date column used for grouping.
            String DateStart = Global.getStartDateMigrate(posDate);
            String DateEnd = ArbDateTime.incDay(DateStart, 1);

            Global.addMes("-------------migrateBillDate: " + posDate);
            Global.addMes("dateStart: " + DateStart);
            Global.addMes("dateEnd: " + DateEnd);

            double Total = 0;
            double Disc = 0;
            double Extra = 0;
            double Tax = 0;
            // The Celsius amounts are never read from the database here and are written to the
            // bill as 0.
            double DiscCelsius = 0;
            double ExtraCelsius = 0;
            double TaxCelsius = 0;
            double TotalNet = 0;

            // Header totals are summed over the same rows the item query uses: the group filter
            // plus the DateTime window.
            String sql_Total = " select  sum(Pos.Total) as Total, sum(Pos.Disc) as Disc, sum(Pos.Extra) as Extra, sum(Pos.Tax) as Tax, sum(Pos.TotalNet) as TotalNet  from Pos as Pos ";
            sql_Total += sql_where;
            sql_Total += " and (Pos." + FIELD_DATE + " >= " + "'" + DateStart + "') ";
            sql_Total += " and (Pos." + FIELD_DATE + " < " + "'" + DateEnd + "') ";

            ArbDbCursor total_Cursor = null;
            try {
                total_Cursor = Global.con.rawQuery(sql_Total);
                total_Cursor.moveToFirst();
                // Only the first row is read; an aggregate without GROUP BY yields a single row.
                while (!total_Cursor.isAfterLast()) {
                    Total = total_Cursor.getDouble("Total");
                    Disc = total_Cursor.getDouble("Disc");
                    Extra = total_Cursor.getDouble("Extra");
                    Tax = total_Cursor.getDouble("Tax");
                    TotalNet = total_Cursor.getDouble("TotalNet");
                    break;
                }
            } finally {
                if (total_Cursor != null) {
                    total_Cursor.close();
                }
            }

            String sql = "";
            // Items are summed per material and unit, adding up quantity and quantity times price,
            // so several sales lines collapse into one bill line.
            sql = " select MaterialGUID as MatGuid, sum(PosItems.Qty) as Qty , sum(PosItems.Qty * PosItems.Price) as Total, PosItems.Unity as Unity ";
            // Fact maps unit 2 to Unit3Fact, unit 1 to Unit2Fact and any other unit to 1.
            sql += " ,Case PosItems.Unity    When 2 then Materials.Unit3Fact    When 1 then Materials.Unit2Fact  else 1  end as Fact ";
            sql += " from Pos as Pos  inner join PosItems on PosItems.ParentGUID = Pos.GUID  inner join Materials on MaterialGUID = Materials.GUID ";
            sql += sql_where;
            sql += " and (Pos." + FIELD_DATE + " >= " + "'" + DateStart + "') ";
            sql += " and (Pos." + FIELD_DATE + " < " + "'" + DateEnd + "') ";
            sql += " group by MaterialGUID, PosItems.Unity ";
            // Unless prices are merged, lines with different prices stay separate. With merging,
            // each material and unit gets one line whose price is averaged below.
            if (!Setting.isMergePrice){
                sql += " , PosItems.Price ";
            }

            sql += " order by Materials." + Global.getFieldName();

            String notes = Global.getLang(R.string.integrate_user_bills) + ": ";
            notes += Global.con.getValueStr("Users", Global.getFieldName(), " GUID = " + "'" + userGuid + "' ", "");

            int countItem = 0;
            // One GUID ties together the bill header, its items through ParentGUID, the entry
            // update and the ExportGUID stamped on the source Pos rows.
            String guid = Global.newGuid();
            ArbDbCursor posItems_Cursor = null;
            try {
                posItems_Cursor = Global.con.rawQuery(sql);
                posItems_Cursor.moveToFirst();

                while (!posItems_Cursor.isAfterLast()) {

                    double qty = posItems_Cursor.getDouble("Qty");
                    // Lines whose quantities net to zero are skipped, which also keeps the price
                    // division below from dividing by zero.
                    if (qty != 0) {

                        // The header is inserted on the first line with nonzero quantity, so a
                        // window without such a line creates no bill.
                        if (countItem == 0) {
                            // InvoiceHead
                            int Number = 0;
                            // Numbers are kept per bill pattern: the next number is that pattern's
                            // current maximum plus one, so a maximum of 41 gives 42.
                            int MaxNumber = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = " + "'" + billsPatternsGUID + "'");
                            Number = MaxNumber + 1;
                            Global.addMes("createBills: " + Integer.toString(Number));

                            String modifiedDate = Global.getDateTimeNow();

                            sql = " insert into " + "Bills";
                            // Values are bound by position, 22 in all, so the bind calls below
                            // must follow this column order exactly.
                            sql += "  (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, IsPrinted, IsImport, EntryGUID, GUID, ModifiedDate, UserGUID) ";
                            sql += " values ";
                            sql += "  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                            ArbDbStatement insert = Global.con.compileStatement(sql);
                            int index = 1;
                            insert.bindInt(index, Number);
                            index++;
                            insert.bindDate(index, posDate);
                            index++;
                            insert.bindStr(index, notes);
                            index++;
                            insert.bindGuid(index, billsPatternsGUID);
                            index++;
                            insert.bindInt(index, payType);
                            index++;
                            // CustGUID gets custAccGuid, while CustAccGUID gets the pattern's
                            // default cash account.
                            insert.bindGuid(index, custAccGuid);
                            index++;
                            insert.bindGuid(index, CashAccGuid_Old);
                            index++;
                            insert.bindGuid(index, StoreGuid_Old);
                            index++;
                            insert.bindDouble(index, Total);
                            index++;
                            insert.bindDouble(index, TotalNet);
                            index++;
                            insert.bindDouble(index, Disc);
                            index++;
                            insert.bindDouble(index, DiscCelsius);
                            index++;
                            insert.bindDouble(index, Extra);
                            index++;
                            insert.bindDouble(index, ExtraCelsius);
                            index++;
                            insert.bindDouble(index, Tax);
                            index++;
                            insert.bindDouble(index, TaxCelsius);
                            index++;
                            // IsPrinted starts at 0 and IsImport at 1. EntryGUID starts as the
                            // all-zero GUID and is replaced below when an entry is created.
                            insert.bindInt(index, 0);
                            index++;
                            int isImport = 1;
                            insert.bindInt(index, isImport);
                            index++;
                            insert.bindGuid(index, "00000000-0000-0000-0000-000000000000");
                            index++;
                            insert.bindGuid(index, guid);
                            index++;
                            insert.bindDateTime(index, modifiedDate);
                            index++;
                            insert.bindGuid(index, userGuid);
                            insert.executeInsert();

                            // Incremented once per inserted header.
                            count++;
                        }


                        String itemGuid = posItems_Cursor.getGuid("MatGuid");
                        double fact = posItems_Cursor.getDouble("Fact");
                        double total = posItems_Cursor.getDouble("Total");
                        int mainU = posItems_Cursor.getInt("Unity");
                        double mainQty = qty;
                        // Unit price is recovered as summed value over summed quantity; 4 units
                        // worth 10 in total give 2.5.
                        double mainPrice = total/mainQty;

                        countItem++;

                        sql = " insert into " + "BillItems";
                        sql += "  (Number, GUID, MaterialGUID, Price, Qty, Unity, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) ";
                        sql += " values ";
                        sql += "  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

                        ArbDbStatement insert = Global.con.compileStatement(sql);
                        int index = 1;
                        // Line numbers run 1, 2, 3 in the query's material order, counting only
                        // lines with nonzero quantity.
                        insert.bindInt(index, countItem);
                        index++;
                        insert.bindGuid(index, Global.newGuid());
                        index++;
                        insert.bindGuid(index, itemGuid);
                        index++;
                        insert.bindDouble(index, mainPrice);
                        index++;
                        insert.bindDouble(index, mainQty);
                        index++;
                        insert.bindInt(index, mainU);
                        index++;
                        insert.bindStr(index, "");
                        index++;
                        int isPrinted = 0;
                        insert.bindInt(index, isPrinted);
                        index++;
                        insert.bindDateTime(index, Global.getDateTimeNow());
                        index++;
                        insert.bindGuid(index, userGuid);
                        index++;
                        insert.bindGuid(index, guid);
                        insert.executeInsert();
                    }

                    posItems_Cursor.moveToNext();
                }

                // An accounting entry is created only when the pattern enables auto entries and a
                // bill was actually inserted.
                if ((IsAutoEntry_Old) && (countItem != 0)){

                    // EntryBonds
                    String num = "";
                    String entryBondGUID = ArbDbEntryBonds.addEntryBonds(posDate, num, userGuid);
                    // Only a result other than the all-zero GUID is linked to the bill and
                    // followed by filling the entry items.
                    if (!entryBondGUID.equals("00000000-0000-0000-0000-000000000000")){

                        Global.con.compileStatement(sql);
                        sql = " update " + "Bills";
                        sql += " set ";
                        sql += "  EntryGUID = ?";
                        sql += " where GUID = ? ";
                        ArbDbStatement update = Global.con.compileStatement(sql);
                        update.bindGuid(1, entryBondGUID);
                        update.bindGuid(2, guid);
                        update.executeUpdate();

                        ArbDbEntryBondItems entry = new ArbDbEntryBondItems();
                        entry.execute(guid);
                    }
                }

                // Stamps every Pos row in the window as exported with the bill GUID. This runs
                // even when no line had nonzero quantity, so those rows are flagged under a GUID
                // that has no Bills row.
                String WhereMigrate = sql_where;
                WhereMigrate += " and (Pos." + FIELD_DATE + " >= " + "'" + DateStart + "') ";
                WhereMigrate += " and (Pos." + FIELD_DATE + " < " + "'" + DateEnd + "') ";
                sql = " update " + "Pos";
                sql += " set ";
                sql += "   IsExport = " + 1;
                sql += "  ,ExportGUID = " + "'" + guid + "' ";
                sql += WhereMigrate;
                Global.con.execute(sql);

                // Counts the source rows stamped with this bill GUID; the count feeds demo
                // tracking and decides whether to print.
                int countMigrate = Global.con.getCount("Pos", " ExportGUID = '" + guid + "'");
                if (ArbDbSecurity.isDemo || ArbDbSecurity.isDemoBill){
                    ArbDbSecurity.saveMigrateBill(countMigrate);
                }

                //print Migrate
                if ((Setting.isMigrateBill) && (countMigrate > 0)){
                    boolean isLatinName = false;
                    Global.printerGlobal.printMigrate(guid, isLatinName);
                    // The bill is printed once with isLatinName false and, when Latin output
                    // is enabled, a second time with it true.
                    if (Setting.isMigrateBillLatin){
                        isLatinName = true;
                        Global.printerGlobal.printMigrate(guid, isLatinName);
                    }
                }

                // This method runs on the worker thread, so the balance refresh is posted to the
                // UI thread.
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        Global.act.reloadBalance();
                    }
                });

            } finally {
                if (posItems_Cursor != null) {
                    posItems_Cursor.close();
                }
            }

        } catch (Exception e) {
            Global.addError("408", e);
        }

        return count;
    }
}
