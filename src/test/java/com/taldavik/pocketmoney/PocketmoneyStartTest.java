/*
 * Starts with no setup and checks that the app runs in Pocket mode and that admin logs in only
 * with the empty password. It also checks that the main screen lists the pocket buttons but no
 * Users card, and that the seed holds five accounts and no bill patterns.
 */
package com.taldavik.pocketmoney;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.TypeApp;

import org.junit.Test;

import static org.junit.Assert.*;

// Issue 9: personal money starts on its own seed (raw/account_def), logs in and shows its groups.
public class PocketmoneyStartTest extends AppTest {
	@Test
	public void startsSeedsAndShowsPocketScreen() throws Exception {
		start();
		assertEquals(ArbDbTypeApp.ModeApp.Pocket, TypeApp.modeApp);
		assertFalse(login("admin", "1"));
		assertTrue(login("admin", ""));
		String s = screenShows("Smart input", "Revenue", "Expenses", "Journal voucher", "Balance", "Appointments card", "Chart of accounts", "Journal entries", "admin - data");
		assertFalse(s.contains("Users card"));
		assertEquals(5, Global.con.getCount("Accounts", ""));
		assertEquals(0, Global.con.getCount("BillsPatterns", ""));
	}
}
