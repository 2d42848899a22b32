/*
 * Builds the SQL, its arguments and the chosen columns for a statement of one account's journal
 * lines in a date range, and hands them to LedgerPreview. onCreate wires the date, account,
 * customer and user pickers and hides whichever of the account and customer pickers the mode does
 * not use. clickOK finds the account (for a customer, through the AccountGUID of its Customers
 * row), can narrow the lines to one user, and can put an opening-balance row in front. The query's
 * ? marks and the args array must stay in the same order, so every clause added to the SQL adds
 * its values to the list at the matching place.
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
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.UsersEdit;

import java.util.ArrayList;
import java.util.Arrays;

// Statement of one account ("isCustomer" false) or of a customer's account (true), shown by LedgerPreview
public class CustomerAccountStatementReport extends GeneralReport {
	private CalendarEdit editStartDate, editEndDate;
	private AccountsEdit editAccounts;
	private CustomersEdit editCustomers;
	private UsersEdit editUsers;
	/**
	 * Read once from the "isCustomer" extra in onCreate; clickOK uses it to choose which picker
	 * supplies the account.
	 */
	private boolean isCustomer = false;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpt_account_statement_report);
		try {
			isCustomer = getIntent().getBooleanExtra("isCustomer", false);
			title = getString(isCustomer ? R.string.customer_account_statement : R.string.account_statement);
			((TextView) findViewById(R.id.textTitle)).setText(title);

			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			editStartDate.startYearReport();
			editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
			editEndDate.execute(this);

			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.execute(this, "Type = 1");
			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.execute(this);
			// Hides the layout of the picker this mode ignores: the accounts row for a customer
			// statement, the customers row otherwise.
			findViewById(isCustomer ? R.id.layoutAccounts : R.id.layoutCustomers).setVisibility(View.GONE);

			editUsers = (UsersEdit) findViewById(R.id.editUsers);
			editUsers.execute(this);

			startSeting();
			Setting.settingCheckBox(this, R.id.layout_option, title, false);
			// A preset account from the base report fills the account picker; only account mode
			// reads it, since the picker is hidden for a customer statement.
			if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				editAccounts.setGUID(accountGUID);
			((Button) findViewById(R.id.arb_db_buttonOK)).setOnLongClickListener(new latin_clicker());
		} catch (Exception e) {
			Global.addError("1901", e);
		}
	}

	/**
	 * A long press on OK runs the report with the Latin name field for the contra accounts;
	 * returning true consumes the press, so the plain click does not also run it.
	 */
	private class latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickOK(true);
			return true;
		}
	}

	public void clickOK(View view) {
		clickOK(false);
	}

	public void clickOK(boolean isLatin) {
		try {
			String fieldName = isLatin ? Global.getFieldLatinName() : Global.getFieldName();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String userGUID = editUsers.getGUID();
			String accGUID, name;
			if (isCustomer) {
				String customerGUID = editCustomers.getGUID();
				if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
					Global.showMes(R.string.meg_check_customer);
					return;
				}
				// A customer's statement is the statement of the account stored in its Customers
				// row; the account check below then runs on the looked-up GUID.
				accGUID = Global.con.getValueGuid("Customers", "AccountGUID", "GUID = ?", customerGUID);
				name = editCustomers.getText().toString();
			} else {
				accGUID = editAccounts.getGUID();
				name = editAccounts.getText().toString();
			}
			if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_account);
				return;
			}

			String from = " from EntryBonds inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
			// The list from Global.getParentAcccount goes into the IN clause as text, so it adds
			// no value to whereArgs; where is shared by the main query and the balance query.
			String where = " and EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(accGUID) + ") ";
			// the values of where's ? marks, and of the report's
			ArrayList<String> whereArgs = new ArrayList<String>(), args = new ArrayList<String>(Arrays.asList(startDate, endDate));
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and EntryBonds.UserGUID = ? ";
				whereArgs.add(userGUID);
			}
			// The report's args are startDate, endDate, then the user filter, in the order the
			// main query's ? marks appear.
			args.addAll(whereArgs);

			String sql = " select 1 as Ord, EntryBonds.Date as Date, EntryBondsItems.Notes as Notes,"
					+ " EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, '' as Balance,"
					+ " EntryBonds.Number as NumBonds, EntryBondsItems.Number as NumItem,"
					+ " Coalesce(" + Global.con.sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + fieldName) + ", '') as AccName,"
					+ " EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID"
					+ from + " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID "
					+ " where EntryBonds.Date >= ? and EntryBonds.Date <= ? "
					+ " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) " + where;

			// The balance before the start date comes first, as one row on the side it falls
			if (((CheckBox) findViewById(R.id.checkPreviousBalance)).isChecked()) {
				// startDate goes in front only now, after args has already copied whereArgs,
				// because only the balance query has the extra Date < ? mark; with a user filter
				// whereArgs becomes [startDate, userGUID] while args stays [startDate, endDate,
				// userGUID].
				whereArgs.add(0, startDate);
				double balance = Global.con.getDoubleSQL(" select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Balance "
						+ from + " where EntryBonds.Date < ? " + where, "Balance", 0, whereArgs.toArray(new String[0]));
				// A zero balance adds no row and no args.
				if (balance != 0) {
					args.addAll(0, Arrays.asList(startDate, Global.getLang(R.string.rpt_previous_balance)));
					// The balance is split by sign into literal values: a balance of -250 gives
					// Debit 0 and Credit 250. The two ? marks for Date and Notes come first in the
					// union, which is why startDate and the label were put at the front of args.
					// Ord 0 sorts this row ahead of every line.
					sql = " select 0 as Ord, ? as Date, ? as Notes, "
							+ Math.max(balance, 0) + " as Debit, " + Math.max(-balance, 0) + " as Credit, '' as Balance, 0 as NumBonds, 0 as NumItem, '' as AccName,"
							+ " '00000000-0000-0000-0000-000000000000' as EntryBondsGUID, '00000000-0000-0000-0000-000000000000' as ContraAccGUID "
							+ " union all " + sql;
				}
			}
			sql += " order by Ord, Date, NumBonds, NumItem ";

			// Each chosen column name follows a leading ';' and ends with one, e.g.
			// ";Date;Debit;Balance;".
			String s = ";";
			if (((CheckBox) findViewById(R.id.checkDate)).isChecked())
				s += "Date;";
			if (((CheckBox) findViewById(R.id.checkNotes)).isChecked())
				s += "Notes;";
			if (((CheckBox) findViewById(R.id.checkDebit)).isChecked())
				s += "Debit;";
			if (((CheckBox) findViewById(R.id.checkCredit)).isChecked())
				s += "Credit;";
			if (((CheckBox) findViewById(R.id.checkBalance)).isChecked())
				s += "Balance;";
			if (((CheckBox) findViewById(R.id.checkNumBonds)).isChecked())
				s += "NumBonds;";
			if (((CheckBox) findViewById(R.id.checkAccount)).isChecked())
				s += "AccName;";

			Intent in = new Intent(this, LedgerPreview.class);
			in.putExtra("layout", R.layout.ledger_preview);
			in.putExtra("previewID", R.layout.box_ledger_preview);
			in.putExtra("title", title + ": " + name);
			in.putExtra("date", Global.getDateReport(startDate, endDate));
			in.putExtra("sql", sql);
			in.putExtra("args", args.toArray(new String[0]));
			in.putExtra("fields", s);
			startActivity(in);
			Setting.settingCheckBox(this, R.id.layout_option, title, true);
		} catch (Exception e) {
			Global.addError("1902", e);
		}
	}
}
