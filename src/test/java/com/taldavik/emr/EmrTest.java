/*
 * Enters three reviews for two patients through the card helper, then reads the reviews report
 * back column by column: unfiltered, for one patient, and with an end date before every review.
 */
package com.taldavik.emr;

import android.app.Activity;

import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.ReportPreview;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

// Patients' reviews entered on the Reviews card and the reviews report
public class EmrTest extends AppTest {
	@Test
	public void reviews() throws Exception {
		start();
		assertTrue(login("admin", ""));
		String omar = card("Patients card", "Patients", "Omar"), lina = card("Patients card", "Patients", "Lina");
		card("Reviews", "Reviews", "Visit 1", R.id.editPatient, omar, R.id.editDate, "2024-02-01", R.id.editNotes, "Fever");
		card("Reviews", "Reviews", "Visit 2", R.id.editPatient, lina, R.id.editDate, "2024-03-01");
		card("Reviews", "Reviews", "Visit 3", R.id.editPatient, omar, R.id.editDate, "2024-04-01");
		assertEquals(3, Global.con.getCount("Reviews", ""));
		ReportPreview p = ok(open(main, "Reviews report"));
		// col joins a column's cells in the report's row order, with a semicolon after each cell.
		assertEquals("Omar;Lina;Omar;", col(p, "Name"));
		assertEquals("2024-02-01;2024-03-01;2024-04-01;", col(p, "Date"));
		assertEquals("Fever;;;", col(p, "Notes"));
		assertEquals("[Count: 3]", Arrays.toString(p.getTotals()));
		Activity r = open(main, "Reviews report");
		set(r, R.id.editPatients, omar);
		p = ok(r);
		// Omar's reviews are the first and third entered, so numbers 1 and 3 and a count of 2.
		assertEquals("1;3;", col(p, "Number"));
		assertEquals("[Count: 2]", Arrays.toString(p.getTotals()));
		// the end before the start: nothing
		r = open(main, "Reviews report");
		set(r, R.id.editEndDate, "2015-12-31");
		p = ok(r);
		assertEquals(0, p.rows.size());
		assertEquals("[Count: 0]", Arrays.toString(p.getTotals()));
	}
}
