/*
 * Lists the journal entry lines of a date range with a nonzero debit or credit, optionally for one
 * account's IN list and one user, and opens ReportPreview with the SQL, its args, the chosen
 * columns and two total strings. clickOK builds one where clause and one args list and uses them
 * twice: in the listed query, and in a sum query whose debit and credit totals go into the Total00
 * and Total01 extras. A long press on OK builds the same report with the Latin name field.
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
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

import java.util.ArrayList;
import java.util.Arrays;

// Every journal entry line of the period, with debit and credit totals
public class DailyMovementReport extends GeneralReport {
	private CalendarEdit editStartDate, editEndDate;
	private AccountsEdit editAccounts;
	private UsersEdit editUsers;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpt_daily_movement_report);
		try {
			title = getString(R.string.daily_movement_report);
			((TextView) findViewById(R.id.textTitle)).setText(title);
			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			editStartDate.startYearReport();
			editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
			editEndDate.execute(this);
			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.execute(this, "Type = 1");
			editUsers = (UsersEdit) findViewById(R.id.editUsers);
			editUsers.execute(this);

			startSeting();
			Setting.settingCheckBox(this, R.id.layout_option, title, false);
			// A preset account from the base report fills the account picker when the screen
			// opens.
			if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				editAccounts.setGUID(accountGUID);
			((Button) findViewById(R.id.arb_db_buttonOK)).setOnLongClickListener(new latin_clicker());
		} catch (Exception e) {
			Global.addError("1903", e);
		}
	}

	/**
	 * Returning true consumes the long press, so the plain click handler does not also run.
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
			// This local shadows the accountGUID field used in onCreate, so the report reads the
			// picker's current value, not the preset.
			String accountGUID = editAccounts.getGUID();
			String userGUID = editUsers.getGUID();

			String from = " from EntryBonds inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
			// the values of where's ? marks
			ArrayList<String> args = new ArrayList<String>(Arrays.asList(startDate, endDate));
			// The account filter is inlined text and takes no value, while the user filter adds
			// one, so args for a run with both filters reads [startDate, endDate, userGUID].
			String where = " where EntryBonds.Date >= ? and EntryBonds.Date <= ? "
					+ " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
			if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and EntryBonds.UserGUID = ? ";
				args.add(userGUID);
			}

			// Account names come from an inner join, so each line shows its own account; users
			// come from a left join, giving '' when the entry has no matching user row.
			String sql = " select EntryBonds.Date as Date, EntryBonds.Number as NumBonds,"
					+ " " + Global.con.sumFieldString("Accounts.Code", "'-'", "Accounts." + fieldName) + " as AccName,"
					+ " EntryBondsItems.Notes as Notes, EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit,"
					+ " Coalesce(Users." + fieldName + ", '') as UserName, EntryBonds.GUID as EntryBondsGUID"
					+ from + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
					+ " left join Users on Users.GUID = EntryBonds.UserGUID " + where
					+ " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";

			// Each chosen column name follows a leading ';' and ends with one, e.g.
			// ";Date;NumBonds;Debit;".
			String s = ";";
			if (((CheckBox) findViewById(R.id.checkDate)).isChecked())
				s += "Date;";
			if (((CheckBox) findViewById(R.id.checkNumBonds)).isChecked())
				s += "NumBonds;";
			if (((CheckBox) findViewById(R.id.checkAccount)).isChecked())
				s += "AccName;";
			if (((CheckBox) findViewById(R.id.checkNotes)).isChecked())
				s += "Notes;";
			if (((CheckBox) findViewById(R.id.checkDebit)).isChecked())
				s += "Debit;";
			if (((CheckBox) findViewById(R.id.checkCredit)).isChecked())
				s += "Credit;";
			if (((CheckBox) findViewById(R.id.checkUsers)).isChecked())
				s += "UserName;";

			Intent intent = new Intent(this, ReportPreview.class);
			intent.putExtra("layout", R.layout.bills_preview);
			intent.putExtra("previewID", R.layout.box_bills_preview);
			intent.putExtra("title", title);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("sql", sql);
			intent.putExtra("args", args.toArray(new String[0]));
			intent.putExtra("fields", s);

			ArbDbCursor c = null;
			// The totals query reuses from, where and args unchanged, so its ? marks line up with
			// the same values; finally closes the cursor even if reading fails.
			try {
				c = Global.con.rawQuery(" select sum(EntryBondsItems.Debit) as Debit, sum(EntryBondsItems.Credit) as Credit " + from + where,
						args.toArray(new String[0]));
				c.moveToFirst();
				// An empty cursor leaves out both total extras.
				if (!c.isAfterLast()) {
					intent.putExtra("Total00", Global.lang.getLang(R.string.debit) + ": " + ArbDbFormat.price(c.getDouble(c.getColumnIndex("Debit"))));
					intent.putExtra("Total01", Global.lang.getLang(R.string.credit) + ": " + ArbDbFormat.price(c.getDouble(c.getColumnIndex("Credit"))));
				}
			} finally {
				if (c != null)
					c.close();
			}
			startActivity(intent);
			Setting.settingCheckBox(this, R.id.layout_option, title, true);
		} catch (Exception e) {
			Global.addError("1904", e);
		}
	}
}
