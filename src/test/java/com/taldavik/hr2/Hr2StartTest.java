/*
 * Starts the human-resources product, checks its mode, and checks that the admin screen shows the
 * HR entries, not the clinic's patients card, with no accounts seeded.
 */
package com.taldavik.hr2;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.TypeApp;

import org.junit.Test;

import static org.junit.Assert.*;

// Issue 9: human resources starts with no seed, logs in and shows its groups.
public class Hr2StartTest extends AppTest {
	@Test
	public void startsAndShowsHrScreen() throws Exception {
		start();
		assertEquals(ArbDbTypeApp.ModeApp.HR, TypeApp.modeApp);
		assertTrue(login("admin", ""));
		String s = screenShows("Employee attendance", "Employees card", "Salary system", "Appointments card", "Users card", "admin - data");
		assertFalse(s.contains("Patients card"));
		assertEquals(0, Global.con.getCount("Accounts", ""));
	}
}
