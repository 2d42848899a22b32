/*
 * Collects a date range, an account, a user and a set of column checkboxes, then builds an SQL
 * query over EntryBonds items and opens LedgerPreview with that query, a semicolon-separated list
 * of chosen columns, a title and a date caption. The integer "type" extra picks the wording: 1
 * gives the balance titles and any other value the ledger titles, while the query is the same for
 * both. onCreate must run first, since clickOK reads the editors it sets up. A normal OK click
 * uses the regular account name field and a long click uses the Latin one.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.UsersEdit;

@SuppressWarnings("deprecation")
public class LedgerReport extends GeneralReport {
	private CalendarEdit editStartDate, editEndDate;
	private AccountsEdit editAccounts;
	private UsersEdit editUsers;
	private String title = "";
	private int typeReport = 0; // 0: Ledger - 1: Balance
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ledger_report);

		try {
			// If the intent carries no extras this throws, the rest of the setup is skipped and
			// the error is logged under code 238.
			typeReport =  getIntent().getExtras().getInt( "type");
			if (typeReport == 1)
				title = getString( R.string.balance);
			else
				title = getString( R.string.report_ledger);
			((TextView) findViewById(R.id.textTitle)).setText(title);

			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			editStartDate.execute( this);
			editStartDate.startYearReport();

			editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
			editEndDate.execute( this);

			editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
			editAccounts.execute( this, "Type = 1");
			// The default account is set first, so that accountGUID, checked after startSeting
			// runs, can replace it whenever it is not the zero GUID.
			editAccounts.setGUID( Setting.accountDef);

			editUsers = (UsersEdit)findViewById(R.id.editUsers);
			editUsers.execute( this);

			Setting.settingCheckBox( this, R.id.layout_option, title, false);

			startSeting();
			if (!accountGUID.equals( "00000000-0000-0000-0000-000000000000"))
				editAccounts.setGUID( accountGUID);
			Button butOK = (Button) findViewById( R.id.arb_db_buttonOK);
			butOK.setOnLongClickListener( new latin_clicker());
		} catch (Exception e) {
			Global.addError( "238", e);
		}
	}
	// Long click on OK builds the report with latin account names
	private class latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickOK( true);
			// Returning true consumes the long press, so Android does not also deliver a normal
			// click to the button.
			return true;
		}		
	}
	public void clickOK(View view) {
		clickOK( false);
	}
	public void clickOK(boolean isLatin) {
		try {
			String s = "", sql = "";
			String fieldName = Global.getFieldName();
			if (isLatin)
				fieldName = Global.getFieldLatinName();
				
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String accountGUID = editAccounts.getGUID();
			String userGUID = editUsers.getGUID();
			
			// ContraAcc is left-joined so that items without a contra account still appear, with
			// AccName as an empty string and ContraAccGUID as the zero GUID; Balance is selected
			// as an empty string so the result still has a column of that name.
			sql =  " select EntryBonds.Date as Date, EntryBondsItems.Notes as Notes,"
					+ " EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit,"
					+ " '' as Balance, EntryBonds.Number as NumBonds,"
					+ " Coalesce(" + Global.con.sumFieldString( "ContraAcc.Code", "'-'", "ContraAcc." + fieldName) + ", '') as AccName,"
					+ " EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID"
					+ " from EntryBonds " 
					+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " 
					+ " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " 
					+ " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID ";

			s = " where EntryBonds.Date >= '" + startDate + "' ";
			s = s + " and EntryBonds.Date <= '" +  endDate + "' ";
			s = s + " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
			if (!accountGUID.equals( "00000000-0000-0000-0000-000000000000"))
				s = s + " and EntryBondsItems.AccountGUID in (" + Global.getParentAcccount( accountGUID) + ") ";
			if (!userGUID.equals( "00000000-0000-0000-0000-000000000000"))
				s = s + " and EntryBonds.UserGUID = '" + userGUID + "' ";
			sql = sql + s;
			// Rows come out by date, then entry number, then item number within the entry.
			sql = sql + " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";

			// The fields string starts with a semicolon and ends each checked column with one, so
			// with only Notes and Debit checked it is ";Notes;Debit;" and with none checked it is
			// just ";"; each name must match a column alias in the query above.
			s = ";"; 
			CheckBox checkDate = (CheckBox)findViewById(R.id.checkDate);
			if (checkDate.isChecked())
				s = s + "Date;";

			CheckBox checkNotes = (CheckBox)findViewById(R.id.checkNotes);
			if (checkNotes.isChecked())
				s = s + "Notes;";

			checkDate = (CheckBox)findViewById(R.id.checkDate);
			if (checkDate.isChecked())
				s = s + "Date;";

			CheckBox checkDebit = (CheckBox)findViewById(R.id.checkDebit);
			if (checkDebit.isChecked())
				s = s + "Debit;";

			CheckBox checkCredit = (CheckBox)findViewById(R.id.checkCredit);
			if (checkCredit.isChecked())
				s = s + "Credit;";

			CheckBox checkBalance = (CheckBox)findViewById(R.id.checkBalance);
			if (checkBalance.isChecked())
				s = s + "Balance;";

			CheckBox checkNumBonds = (CheckBox)findViewById(R.id.checkNumBonds);
			if (checkNumBonds.isChecked())
				s = s + "NumBonds;";

			CheckBox checkAccount = (CheckBox)findViewById(R.id.checkAccount);
			if (checkAccount.isChecked())
				s = s + "AccName;";

			Intent in;
			in = new Intent( this, LedgerPreview.class);
			in.putExtra("layout", R.layout.ledger_preview);
			in.putExtra("previewID", R.layout.box_ledger_preview);
			if (typeReport == 1)
				in.putExtra("title", getString( R.string.balance_preview));
			else
				in.putExtra("title", getString( R.string.ledger_preview));
			in.putExtra("date", Global.getDateReport( startDate, endDate));
			in.putExtra("sql", sql);
			in.putExtra("fields", s);

	    	startActivity(in);	
	    	Setting.settingCheckBox( this, R.id.layout_option, title, true);
		} catch (Exception e) {
			Global.addError( "239", e);
		}
	}	
	@Override
	public void clickCancel(View view) {
		finish();
	}
}
