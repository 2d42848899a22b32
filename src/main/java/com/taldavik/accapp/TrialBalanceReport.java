/*
 * Lets the user pick a date range, an account, users and display options, then builds two SQL
 * strings and hands them to TrialBalancePreview. onCreate sets up the input views, builds the
 * pattern part through startPart, and restores checkbox states saved under the report title.
 * clickOK reads those views and adds the selected account and its whole subtree from
 * getTreeAcccount to both queries. It then starts the preview and saves the checkbox states again.
 * The first query sums debits and credits per account inside the range, and the second sums
 * everything before the start date. A long press on OK runs the same path with the Latin field
 * name.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;

public class TrialBalanceReport extends GeneralReport 
{
	//Edit focus
    private CalendarEdit  editStartDate;
    private CalendarEdit  editEndDate;
    private AccountsEdit  editAccounts;
    private CheckBox checkChilAaccounts;
    private CheckBox checkMainAccounts;
    private CheckBox checkEmptyAccounts;
    private UsersEdit     editUsers;
    
	//Variables
    public class BillsPatterns
    {
    	String GUID = "";
    	String Name = "";
    	int Type    = -1;
    }
    /**
     * Filled by startPart with one slot per query row; rows the user may not view keep their slot
     * with GUID and Name blanked and Type intact.
     */
    private BillsPatterns[]  billsPatternsID;
    /**
     * Same shape as billsPatternsID but read from BondsPatterns, without types 0 and 2.
     */
    private BillsPatterns[]  bondsPatternsID;
    /**
     * Set in onCreate from resources; it is also the prefix of the saved checkbox keys and the
     * option group name passed to Setting.
     */
    private String title = "";
    
    //Create
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_balance_report);
        try
        {
        	//Create
        	title = getString(R.string.trial_balance);
            ((TextView)findViewById(R.id.textTitle)).setText(title);
            editStartDate = (CalendarEdit)findViewById(R.id.editStartDate);
        	editStartDate.execute(this);
        	// Only the start date gets startYearReport; the end date keeps whatever execute gives
        	// it.
        	editStartDate.startYearReport();
            editEndDate = (CalendarEdit)findViewById(R.id.editEndDate);
        	editEndDate.execute(this);
            editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
        	editAccounts.execute(this,  " (Type = 1) ");
        	checkChilAaccounts = (CheckBox)findViewById(R.id.checkChilAaccounts);
        	checkMainAccounts = (CheckBox)findViewById(R.id.checkMainAccounts);
        	checkEmptyAccounts = (CheckBox)findViewById(R.id.checkEmptyAccounts);
            editUsers = (UsersEdit)findViewById(R.id.editUsers);
        	editUsers.execute(this);
        	
        	//Start
        	startPart();
        	startSeting();

        	Setting.settingCheckBox(this, R.id.layout_option, title, false);
        	// The key is title + "_" + the checkbox label, so changing the label or the title
        	// string loses the saved state; the current checked state is the default when no value
        	// is stored.
        	checkChilAaccounts.setChecked(Setting.getBool(title + "_" + checkChilAaccounts.getText().toString(), checkChilAaccounts.isChecked()));
            checkMainAccounts.setChecked(Setting.getBool(title + "_" + checkMainAccounts.getText().toString(), checkMainAccounts.isChecked()));
            checkEmptyAccounts.setChecked(Setting.getBool(title + "_" + checkEmptyAccounts.getText().toString(), checkEmptyAccounts.isChecked()));

            // Preselects the inherited accountGUID in the picker unless it holds the all-zero
            // GUID.
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
            {
            	editAccounts.setGUID(accountGUID);
            }

            // The long click sends the same report with Latin field names.
            Button butOK = (Button)findViewById(R.id.arb_db_buttonOK);
            butOK.setOnLongClickListener(new latin_clicker());
            	
    	}
       	catch (Exception e) 
    	{   
    		Global.addError("238", e);
    	}
    }
    
    //Click OK
    public void clickOK(View view)
    {
    	clickOK(false);
    }
    /**
     * isLatin picks the Latin field name from Global instead of the normal one.
     */
    public void clickOK(boolean isLatin)
    {
    	try
    	{
    		String fieldName = Global.getFieldName();
    		if (isLatin) fieldName = Global.getFieldLatinName();
    		
    		String startDate = editStartDate.getDate();
    		// The lower bound uses getDate with >= and the upper bound uses getDateEnd with an
    		// inclusive <=.
    		String endDate = editEndDate.getDateEnd();
    		String accountGUID = editAccounts.getGUID();
    		
    		// One row per account; AccName and the Previous and Last debit columns are
    		// empty-string placeholders, and the LastCredit column carries the account GUID.
    		String sql = " select " +
 				          		"''" + " as AccName, " +
 				          		"''" + " as PreviousDebit, " +
				          		"''" + " as PreviousCredit, " +
				          		"sum(EntryBondsItems.Credit)" + " as PeriodCredit, " +
				          		"sum(EntryBondsItems.Debit)" + " as PeriodDebit, " +
				          		"''" + " as LastDebit, " +
				          		"Accounts.GUID" + " as LastCredit " +
	        	          	" from EntryBonds " +
	        	          	" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
	        	          	" inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
    		
    		String where = " where EntryBonds.Date >= '" + startDate + "' ";
    		where += " and EntryBonds.Date <= '" + endDate + "' ";

    		String acc = "";
    		// The subtree is fetched once and reused by both WHERE clauses. Example: account P
    		// with children A and B, where A has child A1, gives " 'A', 'A1', 'B'", so the filter
    		// becomes in ('P',  'A', 'A1', 'B').
    		if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
    		{
    			acc = getTreeAcccount(accountGUID);
    		}
    		if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
    		{
    			// A leaf account yields an empty subtree, so the IN list holds only the account
    			// itself.
    			if (!acc.equals(""))
    				where += " and Accounts.GUID in ('" + accountGUID + "', " + acc + ") ";
    			else
    				where += " and Accounts.GUID in ('" + accountGUID + "') ";
    		}
    		
			sql += where;
    		sql += " group by Accounts.GUID ";

    		//Previous balance
    		String sql2 = " select " +
    		          		"Accounts.GUID, " +
			          		"sum(EntryBondsItems.Credit)" + " as PreviousCredit, " +
			          		"sum(EntryBondsItems.Debit)" + " as PreviousDebit " +
        	          	" from EntryBonds " +
        	          	" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
        	          	" inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
    		
    		where = " where EntryBonds.Date < '" + startDate + "' ";

    		// Same account filter as the period query, so both results cover the same accounts;
    		// only the date test differs, strictly before the start date, so no entry falls into
    		// both sums.
    		if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
    		{
    			if (!acc.equals(""))
    				where += " and Accounts.GUID in ('" + accountGUID + "', " + acc + ") ";
    			else
    				where += " and Accounts.GUID in ('" + accountGUID + "') ";
    		}
    		
    		sql2 += where;
    		sql2 += " group by Accounts.GUID ";
    		
    		//Fields
    		String fields = ";";
			// The leading and separating semicolons give a ';'-delimited list of seven columns in
			// preview order, with Debit before Credit in each pair.
			fields += "AccName;";
			fields += "PreviousDebit;";
			fields += "PreviousCredit;";
			fields += "PeriodDebit;";
			fields += "PeriodCredit;";
			fields += "LastDebit;";
			fields += "LastCredit;";
    		
    		//Send -> preview
            Intent intent = null;
            intent = new Intent(this, TrialBalancePreview.class);
            intent.putExtra("layout", R.layout.trial_balance_preview);
            intent.putExtra("previewID", R.layout.box_trial_balance_preview);
            intent.putExtra("title", getString(R.string.trial_balance_preview));
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            intent.putExtra("fields", fields);
            // Total00 to Total06 are column captions in the same order as the fields list.
            intent.putExtra("Total00", Global.lang.getLang(R.string.account));
            intent.putExtra("Total01", Global.lang.getLang(R.string.previous_balance_debtor));
            intent.putExtra("Total02", Global.lang.getLang(R.string.previous_balance_creditor));
            intent.putExtra("Total03", Global.lang.getLang(R.string.period_balance_debtor));
            intent.putExtra("Total04", Global.lang.getLang(R.string.period_balance_creditor));
            intent.putExtra("Total05", Global.lang.getLang(R.string.last_balance_debtor));
            intent.putExtra("Total06", Global.lang.getLang(R.string.last_balance_creditor));
            intent.putExtra("isChilAaccounts", checkChilAaccounts.isChecked());
            intent.putExtra("isMainAccounts", checkMainAccounts.isChecked());
            intent.putExtra("isEmptyAccounts", checkEmptyAccounts.isChecked());
            startActivity(intent);

        	// Saving happens only after the preview has been started, so an exception anywhere
        	// above skips it; true is passed here where onCreate passed false.
        	Setting.settingCheckBox(this, R.id.layout_option, title, true);
        	Setting.setBool(title + "_" + checkChilAaccounts.getText().toString(), checkChilAaccounts.isChecked());
            Setting.setBool(title + "_" + checkMainAccounts.getText().toString(), checkMainAccounts.isChecked());
            Setting.setBool(title + "_" + checkEmptyAccounts.getText().toString(), checkEmptyAccounts.isChecked());
        }
    	catch (Exception e)
    	{
    		Global.addError("239", e);
    	}
    }
    
    
    //startPart
    @Override 
    public void startPart()
    {
    	// Rebuilds the source selection part: it reads visible bill and bond patterns, puts them
    	// behind one entry-bond item and adds the part to layout_parts.
    	try
    	{
        	restartButtonMain();
            LinearLayout layout_parts = (LinearLayout)findViewById(R.id.layout_parts);
            
        	String sql = " select GUID, " +
			   	Global.getFieldName() + " as Name, Type " +
			   	" from BillsPatterns " +
		     	" where IsView = 1 " + 
        	 	" order by Type, Ord ";
	    	ArbDbCursor c = null;
	    	try
	    	{
		    	// i starts at -1 and is incremented first, so rows fill the array from index 0;
		    	// the array is sized by getCountRow, which must match the rows the loop walks.
		    	int i = -1;
		    	c = Global.con.rawQuery(sql);
		    	billsPatternsID = new BillsPatterns[c.getCountRow()];
		    	for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		    	{ 
		    		i++;
		    		billsPatternsID[i] = new BillsPatterns();
		    		billsPatternsID[i].GUID = c.getGuid(c.getColumnIndex("GUID"));
		    		billsPatternsID[i].Name = c.getStr(c.getColumnIndex("Name"));
		    		billsPatternsID[i].Type = c.getInt(c.getColumnIndex("Type"));
		    		// Patterns the user may not view keep their slot but lose GUID and Name, so
		    		// they still count in the array lengths below.
		    		if (!User.isView(billsPatternsID[i].GUID))
		    		{
		    			billsPatternsID[i].GUID = "";
		    			billsPatternsID[i].Name = "";
		    		}
		    	}
	    	}
	    	finally
	    	{
	        	if (c != null) c.close();
	    	}
	    	
	    	
        	sql = " select GUID, " +
			   	Global.getFieldName() + " as Name, Type " +
			   	" from BondsPatterns ";
	    	sql += " where IsView = 1 ";
	    	// Bond patterns of types 0 and 2 are left out of the list.
	    	sql += " and Type <> 0 and Type <> 2 ";
	    	sql += " order by Type, Ord ";
	    	c = null;
	    	try
	    	{
		    	int i = -1;
		    	c = Global.con.rawQuery(sql);
		    	bondsPatternsID = new BillsPatterns[c.getCountRow()];
		    	for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		    	{ 
		    		i++;
		    		bondsPatternsID[i] = new BillsPatterns();
		    		bondsPatternsID[i].GUID = c.getGuid(c.getColumnIndex("GUID"));
		    		bondsPatternsID[i].Name = c.getStr(c.getColumnIndex("Name"));
		    		bondsPatternsID[i].Type = c.getInt(c.getColumnIndex("Type"));
		    		if (!User.isView(bondsPatternsID[i].GUID))
		    		{
		    			bondsPatternsID[i].GUID = "";
		    			bondsPatternsID[i].Name = "";
		    		}
		    	}
	    	}
	    	finally
	    	{
	        	if (c != null) c.close();
	    	}

	    	
	    	// One extra slot holds the leading entry-bond item. Example: 3 bill patterns and 2
	    	// bond patterns give arrays of 6, with index 0 for entry bonds, 1–2 for bond patterns
	    	// and 3–5 for bill patterns.
	    	String[] billGUID = new String[billsPatternsID.length + bondsPatternsID.length + 1];
			String[] billName = new String[billsPatternsID.length + bondsPatternsID.length + 1];
			int k = -1;
			// The first item gets a freshly generated GUID each time startPart runs, not a stored
			// one.
			k++; billGUID[k] = Global.newGuid(); billName[k] = Global.getLang(R.string.entry_bonds);
			for (int i = 0; i < bondsPatternsID.length; i++)
			{
				k++; billGUID[k] = bondsPatternsID[i].GUID; billName[k] = bondsPatternsID[i].Name;
			}
			for (int i = 0; i < billsPatternsID.length; i++)
			{
				k++; billGUID[k] = billsPatternsID[i].GUID; billName[k] = billsPatternsID[i].Name;
			}
			for (int i = k + 1; i < billGUID.length; i++)
			{
				billGUID[i] = ""; billName[i] = "";
			}
        
	        //PART: BillsPatterns
	        if (checkPartMain(billGUID))
	        	layout_parts.addView(getPartMain(Global.getLang(R.string.billing_sources), billGUID, billName, false));
    	}
       	catch (Exception e)
    	{
    		Global.addError("482", e);
    	}
    }
    
    
    //Get tree account
    private String getTreeAcccount(String parentGUID)
    {
	    //===== select
	        String res = "";
    	    // Returns every descendant GUID of parentGUID, quoted and comma-separated, depth first
    	    // with siblings ordered by Code. Each child is appended, then its own subtree from a
    	    // recursive call; a leaf yields "".
    	    String sql = " select GUID from Accounts ";
	    	sql += " where ParentGUID = '" + parentGUID + "' ";
	    	sql += " order by Code ";
	    try
	    {
	    	ArbDbCursor c = Global.con.rawQuery(sql);
	    	try
	    	{
	    		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
	    		{
        			String guid = c.getGuid(c.getColumnIndex("GUID"));
        			
	    			if (res.equals(""))
	    				res += " '" + guid + "'";
	    			else
	    				res += ", '" + guid + "'";
	    			
	    			// Recursion goes one level per tree level below the parent.
	    			String r = getTreeAcccount(guid);
	    			if (!r.equals(""))
	    			{
	        			if (res.equals(""))
	        				res += " " + r;
	        			else
	        				res += ", " + r;	    				
	    			}
	    		}
	    	}
	    	finally
	    	{
	        	if (c != null) c.close();
	    	}
	    }
	    catch (Exception e)
	    {
	    	Global.addError("489", e);
	    	// An error at this level empties this level's result, so the caller treats this node
	    	// as a leaf.
	    	res = "";
	    }
	        
	    return res;
    }
    
    
  //Latin clicker
  	private class latin_clicker implements View.OnLongClickListener
  	{
  		@Override
  		public boolean onLongClick(View view) 
  		{
  			// Returning true consumes the long press, so Android does not also fire the normal
  			// click.
  			clickOK(true);
  			return true;
  		}
  	}
	    
}
