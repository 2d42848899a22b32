/*
 * Collects filters for a report on Pos bills, builds a listing SQL query from them and opens
 * ReportPreview with that query. onCreate wires the date, table, customer, waiter and user
 * selectors and the state spinner, then restores the option check boxes. clickOK reads every
 * control and builds three things: the listing query, a column list from the checked boxes, and a
 * totals query that reuses the same where clause. It passes all of them to the preview through one
 * Intent. A normal click on OK uses the default name column, and a long press runs the same path
 * with the latin name column.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.UsersEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class BillsReport extends GeneralReport {
    private EditText editBillNum;
    private CalendarEdit editStartDate;
    private CalendarEdit editEndDate;
    private Spinner spinnerState;
    private TablesEdit editTables;
    private CustomersEdit editCustomers;
    private WaitersEdit editWaiters;
    private UsersEdit editUsers;

    /**
     * Shown as the screen header and passed to Setting.settingCheckBox twice: with false in
     * onCreate and with true after the preview starts.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bills_report);

        try {
            title = getString(R.string.bills_report);
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(title);
            
            editBillNum = (EditText) findViewById(R.id.editBillNum);

            editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
            // Only the start date gets startYearReport; the end date keeps whatever its own
            // execute call leaves in it.
            editStartDate.execute(this);
            editStartDate.startYearReport();

            editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
            editEndDate.execute(this);

            editTables = (TablesEdit) findViewById(R.id.editTables);
            editTables.execute(this);

            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.execute(this);

            editWaiters = (WaitersEdit) findViewById(R.id.editWaiters);
            editWaiters.execute(this);

            editUsers = (UsersEdit) findViewById(R.id.editUsers);
            editUsers.execute(this);

            spinnerState = (Spinner) findViewById(R.id.spinnerState);
            // Fills the state spinner; its selected index is later read through Global.indexState,
            // where -1 means no state filter.
            Global.reloadState(this, spinnerState, true);

            startSeting();
            Setting.settingCheckBox(this, R.id.layout_option, title, false);

            Button butOK = (Button) findViewById(R.id.arb_db_buttonOK);
            // A long press on OK routes to clickOK(true), so the report uses the latin name
            // column; the plain click goes through the View overload.
            butOK.setOnLongClickListener(new latin_clicker());
        }
        catch (Exception e) {
            // Any failure during setup is logged under code 306, and the screen stays open with
            // whichever controls were wired before the throw.
            Global.addError("306", e);
        }
    }


    public void clickOK(View v){
        clickOK(false);
    }
    
    /**
     * isLatin only changes which name column is read for customers, tables, hosts and users; the
     * filters, amounts and totals are built the same way either way.
     */
    public void clickOK(boolean isLatin){
        try{
            String fieldName = Global.getFieldName();
            if (isLatin == true)
                fieldName = Global.getFieldLatinName();

            // A bill number of 0 adds no number filter further down, so only a non-zero entry
            // narrows the report to one bill.
            int billNum = ArbConvert.StrToInt(editBillNum.getText().toString());
            String startDate = editStartDate.getDate();
            // The upper bound comes from getDateEnd rather than getDate and is compared with <=,
            // while the lower bound uses getDate with >=.
            String endDate = editEndDate.getDateEnd();
            String tableGUID = editTables.getGUID();
            String customerGUID = editCustomers.getGUID();
            String userGUID = editUsers.getGUID();
            String hostGUID = editWaiters.getGUID();
            int stateBill = Global.indexState(spinnerState);

            // Left joins keep bills that have no customer, table, host or user, and Coalesce turns
            // their names into '' and null amounts into 0. StateBill codes 1 to 3 map to
            // itemsState1[1..3], and any other code, including null, maps to itemsState1[0]. The
            // two ? marks in the TypeBill case are filled in order: the first for TypeBill 1, the
            // second for every other value.
            String sql = " select Pos.Number, Pos.NumberDay, Pos.Date, "
                    + "Coalesce(Customers."+ fieldName +", '') as CustomerName, "
                    + "Coalesce(Tables."+ fieldName +", '') as TableName, "
                    + "Coalesce(Hosts."+ fieldName +", '') as HostName "
                    + ", Coalesce(Pos.Total, 0) as Total"
                    + ", Coalesce(Pos.Disc, 0) as Disc "
                    + ", Coalesce(Pos.Extra, 0) as Extra "
                    + ", Coalesce(Pos.Tax, 0) as Tax "
                    + ", Coalesce(Pos.TotalNet, 0) as TotalNet "
                    + ", Pos.Notes "
                    +", Case Pos.StateBill "
                        +"    When 1 then '"+ Const.itemsState1[1] +"'"
                        +"    When 2 then '"+ Const.itemsState1[2] +"'"
                        +"    When 3 then '"+ Const.itemsState1[3] +"'"
                        +"    else '"+ Const.itemsState1[0] +"'"
                        +"  end as StateBill "
                    +", Case Pos.TypeBill "
                        +"    When 1 then ?"
                        +"    else ?"
                        +"  end as TypeBill "
                    + ", Coalesce(Users."+ fieldName +", '') as UserName "
                    + " from Pos "
                    +" left join Customers on Customers.Guid = Pos.CustomerGUID "
                    +" left join Tables on Tables.Guid = Pos.TableGUID "
                    +" left join Hosts on Hosts.Guid = Pos.HostGUID "
                    +" left join Users on Users.Guid = Pos.UserGUID "
                    ;
            // The where clause is kept apart from the select so the totals query below can reuse
            // it and sum exactly the rows that are listed.
            String where = " where Pos.Date >= '"+ startDate +"' ";
            where += " and Pos.Date <= '"+ endDate +"'";
            // Each selector adds an equality filter only when its GUID differs from the constant
            // it is compared with; otherwise that dimension is left unfiltered.
            if (!tableGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Pos.TableGUID = '"+ tableGUID +"' ";
            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Pos.CustomerGUID = '"+ customerGUID +"' ";
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Pos.UserGUID = '"+ userGUID +"' ";
            if (!hostGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Pos.HostGUID = '"+ hostGUID +"' ";
            if (stateBill != -1)
                where += " and Pos.StateBill = "+ Integer.toString(stateBill);
            if (billNum != 0)
                where += " and Pos.Number = "+ Integer.toString(billNum);
            sql += where;
            sql += " order by Pos.Number, Pos.NumberDay, Pos.Date ";

            // The list starts with ";" and each name is followed by ";", so every chosen column
            // appears wrapped as ";Name;". For example, checking Number and Total gives
            // ";Number;Total;". Each name must match a column alias in the select above.
            String fields = ";";
            CheckBox checkNumber = (CheckBox) findViewById(R.id.checkNumber);
            if (checkNumber.isChecked())
                fields += "Number;";

            CheckBox checkNoDaily = (CheckBox) findViewById(R.id.checkNoDaily);
            if (checkNoDaily.isChecked())
                fields += "NumberDay;";

            CheckBox checkDate = (CheckBox) findViewById(R.id.checkDate);
            if (checkDate.isChecked())
                fields += "Date;";

            CheckBox checkCustomers = (CheckBox) findViewById(R.id.checkCustomers);
            if (checkCustomers.isChecked())
                fields +=  "CustomerName;";
            
            CheckBox checkTables = (CheckBox) findViewById(R.id.checkTables);
            if (checkTables.isChecked())
                fields +=  "TableName;";

            CheckBox checkWaiter = (CheckBox) findViewById(R.id.checkWaiter);
            if (checkWaiter.isChecked())
                fields +=  "HostName;";

            CheckBox checkTotal = (CheckBox) findViewById(R.id.checkTotal);
            if (checkTotal.isChecked())
                fields += "Total;";

            CheckBox checkDiscount = (CheckBox) findViewById(R.id.checkDiscount);
            if (checkDiscount.isChecked())
                fields += "Disc;";

            CheckBox checkExtra = (CheckBox) findViewById(R.id.checkExtra);
            if (checkExtra.isChecked())
                fields += "Extra;";

            CheckBox checkTax = (CheckBox) findViewById(R.id.checkTax);
            if (checkTax.isChecked())
                fields += "Tax;";

            CheckBox checkTotalNet = (CheckBox) findViewById(R.id.checkTotalNet);
            if (checkTotalNet.isChecked())
                fields += "TotalNet;";

            CheckBox checkNotes = (CheckBox) findViewById(R.id.checkNotes);
            if (checkNotes.isChecked())
                fields +=  "Notes;";

            CheckBox checkState = (CheckBox) findViewById(R.id.checkState);
            if (checkState.isChecked())
                fields +=  "StateBill;";

            CheckBox checkTypeBill = (CheckBox) findViewById(R.id.checkTypeBill);
            if (checkTypeBill.isChecked())
                fields +=  "TypeBill;";

            CheckBox checkUsers = (CheckBox) findViewById(R.id.checkUsers);
            if (checkUsers.isChecked())
                fields += "UserName;";

            
            // The preview receives the layouts, title, date range text, query, placeholder values
            // and column list as extras; the totals lines are added below only if their query
            // returns a row.
            Intent intent = new Intent(BillsReport.this, ReportPreview.class);
            intent.putExtra("layout", R.layout.bills_preview);
            intent.putExtra("previewID", R.layout.box_bills_preview);
            intent.putExtra("title", Global.getLang(R.string.bills_preview));
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("sql", sql);
            // the values of the type labels' ? marks
            intent.putExtra("args", new String[] {Global.getLang(R.string.sales), Global.getRestaurantName()});
            intent.putExtra("fields", fields);

            // Sums are taken over Pos alone, with no joins, so name columns don't affect them.
            // Coalesce inside sum counts a null amount as 0.
            sql = " select sum(Coalesce(Pos.Disc, 0)) as Disc, sum(Coalesce(Pos.Extra, 0)) as Extra, "
                    + "sum(Coalesce(Pos.Tax, 0)) as Tax, sum(Coalesce(Total, 0)) as Total"
                    + ", sum(Coalesce(TotalNet, 0)) as TotalNet from Pos "
                    ;
            sql += where;

            ArbDbCursor cursor = null;
            try{
                cursor = Global.con.rawQuery(sql);
                cursor.moveToFirst();
                // An aggregate with no group by returns one row, so Total00 to Total04 are
                // normally set. Each holds a localized label followed by the formatted amount.
                if (! cursor.isAfterLast())
                {
                    intent.putExtra("Total00", Global.lang.getLang(R.string.total) +": "+ ArbDbFormat.price(cursor.getDouble(cursor.getColumnIndex("Total"))));
                    intent.putExtra("Total01", Global.lang.getLang(R.string.discount) +": "+ ArbDbFormat.price(cursor.getDouble(cursor.getColumnIndex("Disc"))));
                    intent.putExtra("Total02", Global.lang.getLang(R.string.acc_extra) +": "+ ArbDbFormat.price(cursor.getDouble(cursor.getColumnIndex("Extra"))));
                    intent.putExtra("Total03", Global.lang.getLang(R.string.tax) +": "+ ArbDbFormat.price(cursor.getDouble(cursor.getColumnIndex("Tax"))));
                    intent.putExtra("Total04", Global.lang.getLang(R.string.net) +": "+ ArbDbFormat.price(cursor.getDouble(cursor.getColumnIndex("TotalNet"))));
                }
            } finally{
                if (cursor != null)
                    cursor.close();
            }

            startActivity(intent);
            // Runs only after startActivity returns, with true, unlike the false call in onCreate.
            Setting.settingCheckBox(this, R.id.layout_option, title, true);
        }
        catch (Exception e) {
            // Any failure while building or launching is logged under code 307, and the screen
            // stays as it was.
            Global.addError("307", e);
        }
    }

    @Override
    public void clickCancel(View v){
        finish();
    }

    /**
     * Returning true consumes the long press, so the normal click handler does not also fire after
     * it.
     */
    private class latin_clicker implements View.OnLongClickListener{
      @Override
      public boolean onLongClick(View v) {
        clickOK(true);
        return true;
      }
    }

}
