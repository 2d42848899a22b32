/*
 * Filter screen that builds one union query of debit, credit and balance sums for the chosen
 * period, one row per account, and opens ReportPreview with it. The accounts are the fixed trading
 * and profit accounts, then the budget account, then every other Type 2 account by code. Each row
 * sums over the list Global.getParentAcccount gives for that account. Gross and net profit are
 * worked out here with separate queries and passed as two total lines. A long press on OK runs the
 * same report with latin names.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The period's balance of the trading accounts (sales, purchases, inventories), of the profit and
 * loss accounts (revenue, expenses), of the budget and of every final account (Type 2), each with
 * its sub-accounts; gross profit and net profit as totals.
 */
public class FinalAccountsReport extends GeneralReport {
	/**
	 * This order sets the first rows of the report, ahead of the budget and the other final
	 * accounts.
	 */
	static final String[] tradingGUID = {Const.accSales, Const.accPurchase, Const.accFirstPeriodInventory,
			Const.accEndPeriodInventory, Const.accLastTimeGoods};
	static final String[] profitGUID = {Const.accRevenue, Const.accExpenses};
	private CalendarEdit editStartDate, editEndDate;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpt_final_accounts_report);
		try {
			title = getString(R.string.final_accounts);
			((TextView) findViewById(R.id.textTitle)).setText(title);
			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			editStartDate.startYearReport();
			editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
			editEndDate.execute(this);

			startSeting();
			Setting.settingCheckBox(this, R.id.layout_option, title, false);
			((Button) findViewById(R.id.arb_db_buttonOK)).setOnLongClickListener(new latin_clicker());
		} catch (Exception e) {
			Global.addError("1905", e);
		}
	}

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

	// The sum of field over the entries of the period on the accounts in the quoted list
	private String getSum(String field, String accounts, String where) {
		// This is a scalar subquery. where must start with "where" and hold the period's two ?
		// marks, so each call needs one start/end pair of arguments.
		return " (select Coalesce(sum(" + field + "), 0) from EntryBonds inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
				+ where + " and EntryBondsItems.AccountGUID in (" + accounts + ")) ";
	}

	// Profit is credit over debit: sales and revenue less purchases, inventories and expenses; dates are where's ? marks
	private double getProfit(String[] guids, String where, String[] dates) {
		// The lists of all the guids are joined into one in list, so the total is taken once over
		// all of them.
		String accounts = "";
		for (int i = 0; i < guids.length; i++)
			accounts += (i == 0 ? "" : ", ") + Global.getParentAcccount(guids[i]);
		// Credit minus debit: for example, sales credited 1000 and purchases debited 600 give a
		// gross profit of 400. With only one getSum, the two dates are enough.
		return Global.con.getDoubleSQL(" select " + getSum("EntryBondsItems.Credit - EntryBondsItems.Debit", accounts, where) + " as Balance ", "Balance", 0, dates);
	}

	public void clickOK(boolean isLatin) {
		try {
			String fieldName = isLatin ? Global.getFieldLatinName() : Global.getFieldName();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String where = " where EntryBonds.Date >= ? and EntryBonds.Date <= ? ";
			String[] dates = {startDate, endDate};

			ArrayList<String> guids = new ArrayList<String>(Arrays.asList(tradingGUID));
			guids.addAll(Arrays.asList(profitGUID));
			guids.add(Const.accBudget);
			// There is one ? per fixed GUID, 8 in all, so the fixed accounts are left out of the
			// Type 2 query and never listed twice.
			String fixed = TextUtils.join(", ", Collections.nCopies(guids.size(), "?"));
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(" select GUID from Accounts where Type = 2 and GUID not in (" + fixed + ") order by Code ", guids.toArray(new String[0]));
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
					guids.add(c.getGuid(c.getColumnIndex("GUID")));
			} finally {
				if (c != null)
					c.close();
			}

			// each row: the dates of its three sums, then its account
			String sql = "";
			ArrayList<String> args = new ArrayList<String>();
			for (int i = 0; i < guids.size(); i++) {
				// In each branch the ? marks come as three date pairs from the sums, then the
				// GUID, so each row takes seven arguments in this order. Ten accounts take 70.
				args.addAll(Arrays.asList(startDate, endDate, startDate, endDate, startDate, endDate, guids.get(i)));
				String accounts = Global.getParentAcccount(guids.get(i));
				// Ord carries the position in guids, because the final order by applies to the
				// whole union.
				sql += (i == 0 ? "" : " union all ") + " select " + i + " as Ord, Code, " + fieldName + " as AccName, "
						+ getSum("EntryBondsItems.Debit", accounts, where) + " as Debit, "
						+ getSum("EntryBondsItems.Credit", accounts, where) + " as Credit, "
						+ getSum("EntryBondsItems.Debit - EntryBondsItems.Credit", accounts, where) + " as Balance, GUID as AccountGUID "
						+ " from Accounts where GUID = ? ";
			}
			sql += " order by Ord ";

			// The list starts and ends with ";", so each chosen name sits between two semicolons.
			String s = ";";
			if (((CheckBox) findViewById(R.id.checkCode)).isChecked())
				s += "Code;";
			if (((CheckBox) findViewById(R.id.checkAccount)).isChecked())
				s += "AccName;";
			if (((CheckBox) findViewById(R.id.checkDebit)).isChecked())
				s += "Debit;";
			if (((CheckBox) findViewById(R.id.checkCredit)).isChecked())
				s += "Credit;";
			if (((CheckBox) findViewById(R.id.checkBalance)).isChecked())
				s += "Balance;";

			double gross = getProfit(tradingGUID, where, dates);
			// Net profit adds revenue less expenses to the gross profit.
			double net = gross + getProfit(profitGUID, where, dates);

			Intent intent = new Intent(this, ReportPreview.class);
			intent.putExtra("layout", R.layout.bills_preview);
			intent.putExtra("previewID", R.layout.box_bills_preview);
			intent.putExtra("title", title);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("sql", sql);
			intent.putExtra("args", args.toArray(new String[0]));
			intent.putExtra("fields", s);
			intent.putExtra("Total00", Global.lang.getLang(R.string.rpt_gross_profit) + ": " + ArbDbFormat.price(gross));
			intent.putExtra("Total01", Global.lang.getLang(R.string.rpt_net_profit) + ": " + ArbDbFormat.price(net));
			startActivity(intent);
			// The check boxes are saved only after the preview has been started without error.
			Setting.settingCheckBox(this, R.id.layout_option, title, true);
		} catch (Exception e) {
			Global.addError("1906", e);
		}
	}
}
