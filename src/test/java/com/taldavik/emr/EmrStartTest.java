/*
 * Starts the clinic product, checks its mode, and checks that the admin screen lists the clinic
 * entries and not the chart of accounts.
 */
package com.taldavik.emr;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.TypeApp;

import org.junit.Test;

import static org.junit.Assert.*;

// Issue 9: the clinic starts with no seed, logs in and shows its groups.
public class EmrStartTest extends AppTest {
	@Test
	public void startsAndShowsClinicScreen() throws Exception {
		start();
		assertEquals(ArbDbTypeApp.ModeApp.EMR, TypeApp.modeApp);
		assertTrue(login("admin", ""));
		String s = screenShows("Appointments", "Reviews", "Reviews report", "Patients card", "Appointment types", "Users card", "admin - data");
		assertFalse(s.contains("Chart of accounts"));
		assertEquals(0, Global.con.getCount("Accounts", ""));
		// Only the admin user exists at first.
		assertEquals(1, Global.con.getCount("Users", ""));
	}
}
