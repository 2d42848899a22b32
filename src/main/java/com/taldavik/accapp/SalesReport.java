/*
 * Collects sales-report filters from the screen, turns them into a SQL query over Pos bills, and
 * opens SalesPreview with that query, its bind arguments, the chosen column list and formatted
 * grand totals. onCreate looks up and prepares the filter widgets and restores saved choices.
 * clickOK reads those widgets, so it depends on onCreate having assigned them; it is reached from
 * a View handler or a long press on OK. The report runs either per bill or, when daily is ticked,
 * as one summed row per date, and that choice shapes the SELECT list, grouping, ordering and
 * column list together.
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

public class SalesReport extends GeneralReport
{
    private EditText editBillNum;
    private CalendarEdit editStartDate;
    private CalendarEdit editEndDate;
    private TablesEdit editTables;
    private CustomersEdit editCustomers;
    private WaitersEdit editWaiters;
    private UsersEdit editUsers;
    private Spinner spinnerState;
    private CheckBox checkShowDaily;
    private CheckBox checkShowIntegratedBills;
    private CheckBox checkDetailsBill;
    /**
     * Used both as the heading text and as the prefix of the keys under which checkbox and state
     * choices are saved and restored.
     */
    private String title = "";
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);	
	    // The layout must be set before any findViewById below, or every lookup returns null.
	    setContentView(R.layout.sales_report);
	    try
	    {
		    title = getString(R.string.sales_report);
		    TextView tv = (TextView)findViewById(R.id.textTitle);
		    tv.setText(title);		    
		    
		    editBillNum = (EditText)findViewById(R.id.editBillNum);
		    editStartDate = (CalendarEdit)findViewById(R.id.editStartDate);
		    // Each lookup widget is handed this activity through execute before it is used; only
		    // the start date also gets startYearReport.
		    editStartDate.execute(this);
		    editStartDate.startYearReport();
		    editEndDate = (CalendarEdit)findViewById(R.id.editEndDate);
		    editEndDate.execute(this);		    
		    
		    editTables = (TablesEdit)findViewById(R.id.editTables);
		    editTables.execute(this);
		    
		    editCustomers = (CustomersEdit)findViewById(R.id.editCustomers);
		    editCustomers.execute(this);
		    
		    editWaiters = (WaitersEdit)findViewById(R.id.editWaiters);
		    editWaiters.execute(this);

		    editUsers = (UsersEdit)findViewById(R.id.editUsers);
		    editUsers.execute(this);

		    spinnerState = (Spinner)findViewById(R.id.spinnerState);
		    // The spinner is filled here so that the saved position selected at the end of
		    // onCreate refers to loaded entries.
		    Global.reloadState(this, spinnerState, true);

		    checkShowDaily = (CheckBox)findViewById(R.id.checkShowDaily);
		    checkShowIntegratedBills = (CheckBox)findViewById(R.id.checkShowIntegratedBills);
		    checkDetailsBill = (CheckBox)findViewById(R.id.checkDetailsBill);  
		    
		    Button butOK = (Button)findViewById(R.id.arb_db_buttonOK);        
		    // Only a long-click listener is attached in code; clickOK(View) has the signature of a
		    // View click handler.
		    butOK.setOnLongClickListener(new latin_clicker());
		    startSeting();
		    
		    Setting.settingCheckBox(this, R.id.layout_option, title, false);
		    // Falls back to position 0 when nothing was saved under this key.
		    spinnerState.setSelection(Setting.getInt(title + "_stateBill", 0));
    	}
	    catch(Exception e)
	    {
	    	// Setup failures are logged rather than thrown, so the activity stays open with
	    	// whichever widgets were already assigned.
	    	Global.addError("306", e);
	    }
	}
	
	// Long press on OK builds the report with latin names
	private class latin_clicker implements View.OnLongClickListener 
    {		
		public boolean onLongClick(View v)
	    {	        
			// Returning true consumes the long press, so it is not also treated as an ordinary
			// click.
			clickOK(true);
			return true;
	    }       
    }
    
	public void clickOK(View v)
	{
		clickOK(false);
	}
	
    @SuppressWarnings("deprecation")
	public void clickOK(boolean isLatin)
    {
    	try
    	{
    		// fieldName is the column read for customer, table, host and user names in the
    		// per-bill query; a latin report swaps in the latin-name column.
    		String fieldName = Global.getFieldName();
    		if(isLatin == true)
    		{
    			fieldName = Global.getFieldLatinName();
    		}
	    	// A value of 0 adds no bill-number condition further down.
	    	int billNum = ArbConvert.StrToInt(editBillNum.getText().toString());
	    	String startDate = editStartDate.getDate();
	    	// The end date comes from getDateEnd rather than getDate, unlike the start date.
	    	String endDate = editEndDate.getDateEnd();
	    	String tableGUID = editTables.getGUID();
	    	String customerGUID = editCustomers.getGUID();
	    	String userGUID = editUsers.getGUID();
	    	String hostGUID = editWaiters.getGUID();
	    	// -1 means no state condition is added to the where clause.
	    	int stateBill = Global.indexState(spinnerState);
	    	boolean isShowDaily = checkShowDaily.isChecked();
	    	boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();
	    	
	    	String sql = "";
	    	// the values of the per-bill query's ? marks (the type labels); the daily query has none
	    	String[] args = new String[0];
    		if(isShowDaily)
    		{	    	
		    	// The daily SELECT keeps the same column names as the per-bill one, with blanks
		    	// for per-bill columns and sums for the money columns, so the preview gets rows of
		    	// one shape in both modes.
		    	sql = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime" +
		    			", '' as CustomerName" +
		    			", '' as TableName" +
		    			", '' as HostName " +
		    			", sum(Coalesce(Pos.Total, 0)) as Total" +
		    			", sum(Coalesce(Pos.Disc, 0)) as Disc " +
		    			", sum(Coalesce(Pos.Extra, 0)) as Extra " +
		    			", sum(Coalesce(Pos.Tax, 0)) as Tax " +
		    			", sum(Coalesce(Pos.TotalNet, 0)) as TotalNet " +
		    			", '' as Notes " +
		    			", '' as StateBill " +
		    			", '' as TypeBill " +
		    			", '' as UserName " +
		    			", '00000000-0000-0000-0000-000000000000' as PosGUID " +
		    			" from Pos " + 
		    			" left join Customers on Customers.Guid = Pos.CustomerGUID " +
		    			" left join Tables on Tables.Guid = Pos.TableGUID " +
		    			" left join Hosts on Hosts.Guid = Pos.HostGUID " +
		    			" left join Users on Users.Guid = Pos.UserGUID ";
    		}
    		else
    		{
		    	// Coalesce turns the NULLs produced by the left joins for bills without a
		    	// customer, table, host or user into empty names, and NULL amounts into 0.
		    	// StateBill codes 1 to 3 map to entries 1 to 3 of Const.itemsState1, and any other
		    	// value to entry 0.
		    	sql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime" +
		    			", Coalesce(Customers." + fieldName + ", '') as CustomerName" +
		    			", Coalesce(Tables." + fieldName + ", '') as TableName" +
		    			", Coalesce(Hosts." + fieldName + ", '') as HostName " +
		    			", Coalesce(Pos.Total, 0) as Total" +
		    			", Coalesce(Pos.Disc, 0) as Disc " +
		    			", Coalesce(Pos.Extra, 0) as Extra " +
		    			", Coalesce(Pos.Tax, 0) as Tax " +
		    			", Coalesce(Pos.TotalNet, 0) as TotalNet " +
		    			", Pos.Notes " +
		    			", Case Pos.StateBill " +
		    			"    When 1 then '" + Const.itemsState1[1] + "'" +
		    			"    When 2 then '" + Const.itemsState1[2] + "'" +
		    			"    When 3 then '" + Const.itemsState1[3] + "'" +
		    			"    else '" + Const.itemsState1[0] + "'" +
		    			"  end as StateBill " +
		    			", Case Pos.TypeBill " +
		    			"    When 1 then ?" +
		    			"    else ?" +
		    			"  end as TypeBill " +
		    			", Coalesce(Users." + fieldName + ", '') as UserName " +
		    			", Pos.GUID as PosGUID " +
		    			" from Pos " + 
		    			" left join Customers on Customers.Guid = Pos.CustomerGUID " +
		    			" left join Tables on Tables.Guid = Pos.TableGUID " +
		    			" left join Hosts on Hosts.Guid = Pos.HostGUID " +
		    			" left join Users on Users.Guid = Pos.UserGUID ";
		    	// The first argument fills the ? used when TypeBill is 1, and the second fills the
		    	// one used for every other value.
		    	args = new String[] {Global.getLang(R.string.sales), Global.getRestaurantName()};
	    	}
	    	// Both date bounds are inclusive and are compared as quoted strings.
	    	String where = " where Pos.Date >= '" + startDate + "' ";
	    	where = where + " and Pos.Date <= '" + endDate + "'";
	    	// Each of these four lookup conditions is added only when the selected GUID differs
	    	// from the constant it is compared with.
	    	if(tableGUID.equals("00000000-0000-0000-0000-000000000000") == false)
	    	{
	    		where = where + " and Pos.TableGUID = '" + tableGUID + "' ";
	    	}
	    	if(customerGUID.equals("00000000-0000-0000-0000-000000000000") == false)
	    	{
	    		where = where + " and Pos.CustomerGUID = '" + customerGUID + "' ";
	    	}
	    	
	    	if(userGUID.equals("00000000-0000-0000-0000-000000000000") == false)
	    	{
	    		where = where + " and Pos.UserGUID = '" + userGUID + "' ";
	    	}
	    	
	    	if(hostGUID.equals("00000000-0000-0000-0000-000000000000") == false)
	    	{
	    		where = where + " and Pos.HostGUID = '" + hostGUID + "' ";
	    	}
	    	
	    	if(stateBill != -1)
	    	{
	    		where = where + " and Pos.StateBill = " + Integer.toString(stateBill);
	    	}
	    	
	    	if(billNum != 0)
	    	{
	    		where = where + " and Pos.Number = " + Integer.toString(billNum);
	    	}
	    	// Unless integrated bills are requested, only bills with IsExport 0 are included.
	    	if(isShowIntegratedBills == false)
	    	{
	    		where = where + " and Pos.IsExport = 0 ";
	    	}
	    	// where is kept as a separate string because the totals query below reuses it.
	    	sql = sql + where;
	    	if(isShowDaily)
    		{
    			// Grouping by date gives one summed row per day, which is why the daily SELECT
    			// aggregates every money column.
    			sql = sql + " group by Pos.Date ";
    			sql = sql + " order by Pos.Date ";
    		}
    		else
    		{
		    	sql = sql + " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
    		}
	    	
	    	// Builds a semicolon-delimited list of the columns to show. For example, ticking only
	    	// Date and Total in daily mode gives ";Date;Total;". Per-bill-only columns are skipped
	    	// in daily mode even when ticked, because the daily query leaves them blank.
	    	String fields = ";";
		    CheckBox checkNumber = (CheckBox)findViewById(R.id.checkNumber);
		    if(checkNumber.isChecked() && isShowDaily == false)
		    	fields = fields + "Number;";
		    
		    CheckBox checkNoDaily = (CheckBox)findViewById(R.id.checkNoDaily);
		    if(checkNoDaily.isChecked() && isShowDaily == false)
		    	fields = fields + "NumberDay;";
		    
		    CheckBox checkDate = (CheckBox)findViewById(R.id.checkDate);
		    if(checkDate.isChecked())
		    	fields = fields + "Date;";
		    
		    CheckBox checkTime = (CheckBox)findViewById(R.id.checkTime);
		    if(checkTime.isChecked() && isShowDaily == false)
		    	fields = fields + "DateTime;";
		    
		    CheckBox checkCustomers = (CheckBox)findViewById(R.id.checkCustomers);
		    if(checkCustomers.isChecked() && isShowDaily == false)
		    	fields = fields + "CustomerName;";
		    
		    CheckBox checkTables = (CheckBox)findViewById(R.id.checkTables);
		    if(checkTables.isChecked() && isShowDaily == false)
		    	fields = fields + "TableName;";
		    
		    CheckBox checkWaiter = (CheckBox)findViewById(R.id.checkWaiter);
		    if(checkWaiter.isChecked() && isShowDaily == false)
		    	fields = fields + "HostName;";
		    
		    CheckBox checkTotal = (CheckBox)findViewById(R.id.checkTotal);
		    if(checkTotal.isChecked())
		    	fields = fields + "Total;";
		    
		    CheckBox checkDiscount = (CheckBox)findViewById(R.id.checkDiscount);
		    if(checkDiscount.isChecked())
		    	fields = fields + "Disc;";
		    
		    CheckBox checkExtra = (CheckBox)findViewById(R.id.checkExtra);
		    if(checkExtra.isChecked())
		    	fields = fields + "Extra;";
		    
		    CheckBox checkTax = (CheckBox)findViewById(R.id.checkTax);
		    if(checkTax.isChecked())
		    	fields = fields + "Tax;";
		    
		    CheckBox checkTotalNet = (CheckBox)findViewById(R.id.checkTotalNet);
		    if(checkTotalNet.isChecked())
		    	fields = fields + "TotalNet;";
		    
		    CheckBox checkNotes = (CheckBox)findViewById(R.id.checkNotes);
		    if(checkNotes.isChecked() && isShowDaily == false)
		    	fields = fields + "Notes;";
		    
		    CheckBox checkState = (CheckBox)findViewById(R.id.checkState);
		    if(checkState.isChecked() && isShowDaily == false)
		    	fields = fields + "StateBill;";
		    
		    CheckBox checkTypeBill = (CheckBox)findViewById(R.id.checkTypeBill);
		    if(checkTypeBill.isChecked() && isShowDaily == false)
		    	fields = fields + "TypeBill;";
		    
		    CheckBox checkUsers = (CheckBox)findViewById(R.id.checkUsers);
		    if(checkUsers.isChecked() && isShowDaily == false)
		    	fields = fields + "UserName;";
		    
		    Intent intent;    	    

	    	intent = new Intent(this, SalesPreview.class);
	    	
	    	intent.putExtra("layout", R.layout.sales_preview);
	    	intent.putExtra("previewID", R.layout.box_sales_preview);
	    	intent.putExtra("title", Global.getLang(R.string.sales_preview));
	    	intent.putExtra("date", Global.getDateReport(startDate, endDate));
	    	intent.putExtra("sql", sql);
	    	// The per-bill query needs these two values for its ? marks; in daily mode args is
	    	// empty.
	    	intent.putExtra("args", args);
	    	intent.putExtra("fields", fields);
	    	
	    	// The totals query reads only Pos without joins. That works because every condition in
	    	// where names a Pos column. It has no grouping, so it returns one grand-total row
	    	// across all matching bills in either mode.
	    	sql = " select sum(Coalesce(Pos.Disc, 0)) as Disc, sum(Coalesce(Pos.Extra, 0)) as Extra, sum(Coalesce(Pos.Tax, 0)) as Tax, sum(Coalesce(Total, 0)) as Total, sum(Coalesce(TotalNet, 0)) as TotalNet from Pos ";
	    	sql = sql + where;
	    	ArbDbCursor c = null;
			try 
			{
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				// The Total00 to Total04 extras are added only when the cursor has a row.
				if(c.isAfterLast() == false)
				{
					intent.putExtra("Total00", Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(c.getDouble(c.getColumnIndex("Total")))); 
					intent.putExtra("Total01", Global.lang.getLang(R.string.discount) + ": " + ArbDbFormat.price(c.getDouble(c.getColumnIndex("Disc")))); 
					intent.putExtra("Total02", Global.lang.getLang(R.string.acc_extra) + ": " + ArbDbFormat.price(c.getDouble(c.getColumnIndex("Extra")))); 
					intent.putExtra("Total03", Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(c.getDouble(c.getColumnIndex("Tax")))); 
					intent.putExtra("Total04", Global.lang.getLang(R.string.net) + ": " + ArbDbFormat.price(c.getDouble(c.getColumnIndex("TotalNet")))); 
				}
			} 
			finally
			{
				// The cursor is closed even if reading a column throws.
				if(c != null)
					c.close();
			}
	    	
	    	startActivity(intent);
	    	
			Setting.settingCheckBox(this, R.id.layout_option, title, true);
	    	// Stored as stateBill + 1, so the -1 meaning no state filter is saved as 0, the value
	    	// onCreate passes straight to setSelection.
	    	Setting.setInt(title + "_stateBill", stateBill + 1);
    	}
    	catch(Exception e)
	    {
	    	// Any failure while building or launching the report is logged, and the screen stays
	    	// open.
	    	Global.addError("307", e);
	    }
    }

	public void clickCancel(View v)
    {    	  
		finish();
    }	
}
