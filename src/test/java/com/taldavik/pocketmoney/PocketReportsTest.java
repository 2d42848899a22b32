/*
 * Enters revenue 100 and expense 30 through the shared helper, then runs the Balance report and
 * checks that it opens as a ledger preview with its title, column and totals. A second run with an
 * earlier end date must show no rows and zero totals.
 */
package com.taldavik.pocketmoney;

import android.app.Activity;

import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.LedgerPreview;
import com.taldavik.accapp.R;
import com.taldavik.accapp.ReportPreview;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

// Pocket's balance on the revenue and expense entered through Smart input
public class PocketReportsTest extends AppTest {
	@Test
	public void balance() throws Exception {
		start();
		assertTrue(login("admin", ""));
		revenueAndExpense("100", "30");
		ReportPreview p = ok(open(main, "Balance"));
		assertTrue(p instanceof LedgerPreview);
		assertEquals(main.getString(R.string.balance_preview), p.extras.getString("title"));
		// Running balance: 100 after the revenue, then 100 − 30 = 70 after the expense.
		assertEquals("100.00;70.00;", col(p, "Balance"));
		assertEquals("[Debit: 100.00, Credit: 30.00, Balance: 70.00]", Arrays.toString(p.getTotals()));
		// the end before the start: nothing
		Activity r = open(main, "Balance");
		set(r, R.id.editEndDate, "2015-12-31");
		p = ok(r);
		assertEquals(0, p.rows.size());
		assertEquals("[Debit: 0.00, Credit: 0.00, Balance: 0.00]", Arrays.toString(p.getTotals()));
	}
}
