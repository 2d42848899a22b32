/*
 * Each test begins on a new connection, as fresh drops Global.conDB and builds a TConnection
 * before start and login. The first test saves a revenue and an expense, checks the account
 * balances summed from EntryBondsItems, then runs Balance and reads 70.00 from the preview. The
 * second test checks that Journal voucher is refused in the demo.
 */
package com.taldavik.pocketmoney;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalvevex.arbdatabase.ArbDbSQL;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Bonds;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

// Issue 5, Pocket: income, expense, the balance, and the journal voucher refused in demo.
public class PocketTest extends AppTest {
	static final String CASH = "e6a29055-00c0-4095-bb6e-f2ead2da1c6c";

	@Before
	public void fresh() {
		Global.conDB = null;
		Global.connection = new ArbDbSQL.TConnection(0);
		start();
		assertTrue(login("admin", ""));
	}

	/**
	 * Sums Debit − Credit over the account's entry lines; an empty result is read as 0.
	 */
	static double balance(String acc) {
		String v = Global.con.getValueSQL("select sum(Debit - Credit) as X from EntryBondsItems where AccountGUID = '" + acc + "'", "X", "");
		return v.equals("") ? 0 : Double.parseDouble(v);
	}

	static void save(Activity a, int id, String amount) {
		((EditText) a.findViewById(id)).setText(amount);
		a.findViewById(R.id.butSave).performClick();
	}

	@Test
	public void incomeAndExpenseMoveTheCashAndShowInTheBalance() throws Exception {
		Activity r = open(main, "Revenue");
		// No amount: nothing to save
		save(r, R.id.editDebit, "");
		assertEquals("Bill has no items", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Global.con.getCount("Bonds", ""));
		save(r, R.id.editDebit, "100");
		assertEquals(-100, balance("dc001509-ffd1-41ba-b9cf-8491b711fd3f"), 1e-9);
		save(open(main, "Expenses"), R.id.editCredit, "30");
		assertEquals(30, balance("3d3e72a3-3c83-4a33-8f53-4ad92e2d97c3"), 1e-9);
		// Cash took the 100 debit from the revenue and the 30 credit from the expense: 100 − 30 =
		// 70.
		assertEquals(70, balance(CASH), 1e-9);

		Activity b = open(main, "Balance");
		b.findViewById(R.id.arb_db_buttonOK).performClick();
		// The OK click only queues the preview's intent, so the activity is built from it by class
		// name to read its views.
		Intent in = Shadows.shadowOf(b).getNextStartedActivity();
		Activity preview = Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
		assertTrue(texts(preview.getWindow().getDecorView()).contains("70.00"));
	}

	@Test
	public void journalVoucherIsRefusedInDemo() throws Exception {
		while (Shadows.shadowOf(main).getNextStartedActivity() != null) ;
		find(main.getWindow().getDecorView(), "Journal voucher").performClick();
		assertEquals("Not available in the demo version.", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		// Started otherwise, the voucher screen closes at once
		Intent in = new Intent(main, Bonds.class).putExtra("PatternsGUID", "8DD7CE8C-6273-6CD1-B2DD-89FD4D713CF2");
		assertTrue(Robolectric.buildActivity(Bonds.class, in).setup().get().isFinishing());
	}
}
