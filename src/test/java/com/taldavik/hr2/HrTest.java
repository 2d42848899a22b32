/*
 * Drives the attendance screen under Robolectric after an admin login. Two employees come from the
 * card helper, and each check-in or check-out click is judged by the latest toast. The results are
 * read back from the list adapter and the Permanences table. The last step opens the Employees
 * card on Adel and checks that deleting him is refused.
 */
package com.taldavik.hr2;

import android.app.Activity;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.EmployeePermanence;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

// Attendance of employees entered on the Employees card
public class HrTest extends AppTest {
	@Test
	public void attendance() throws Exception {
		start();
		assertTrue(login("admin", ""));
		String adel = card("Employees card", "Employees", "Adel"), huda = card("Employees card", "Employees", "Huda");
		EmployeePermanence e = (EmployeePermanence) open(main, "Employee attendance");
		ListView list = (ListView) e.findViewById(R.id.listPermanences);
		e.findViewById(R.id.butCheckIn).performClick();
		assertEquals(main.getString(R.string.meg_check_employee), ShadowToast.getTextOfLatestToast());
		set(e, R.id.editEmployees, adel);
		e.findViewById(R.id.butCheckIn).performClick();
		// The second check-in of the same employee gives the already-checked-in toast, so no
		// second period starts.
		e.findViewById(R.id.butCheckIn).performClick();
		assertEquals(main.getString(R.string.rpt_meg_checked_in), ShadowToast.getTextOfLatestToast());
		// Closing Adel's period leaves Huda's, opened below, as the only row with an empty
		// EndTime.
		e.findViewById(R.id.butCheckOut).performClick();
		set(e, R.id.editEmployees, huda);
		e.findViewById(R.id.butCheckOut).performClick();
		assertEquals(main.getString(R.string.rpt_meg_not_checked_in), ShadowToast.getTextOfLatestToast());
		e.findViewById(R.id.butCheckIn).performClick();
		assertEquals(2, list.getAdapter().getCount());
		// Both clicks fall within about a minute, so the duration is allowed to read 0:00 or 0:01.
		assertTrue(list.getAdapter().getItem(0).toString().matches("Adel  \\d\\d:\\d\\d [AP]M - \\d\\d:\\d\\d [AP]M  \\(0:0[01]\\)"));
		assertTrue(list.getAdapter().getItem(1).toString().matches("Huda  \\d\\d:\\d\\d [AP]M - "));
		assertEquals(1, Global.con.getCount("Permanences", "EndTime = ''"));
		// another day: none
		set(e, R.id.editDate, "2000-01-01");
		assertEquals(0, list.getAdapter().getCount());
		// an employee with attendance can't be deleted
		Activity c = open(main, "Employees card");
		((ArbDbCardGeneral) c).getRecord(adel);
		c.findViewById(R.id.imageDelete).performClick();
		assertEquals(main.getString(R.string.act_used_delete), ShadowToast.getTextOfLatestToast());
		assertEquals(2, Global.con.getCount("Employees", ""));
	}
}
