/*
 * Drives the clinic cards through the shared helpers of CardsTest: two patients and two
 * appointment types are added, one appointment and two reviews refer to them, and then the records
 * in use are checked while the unused type is deleted. Records are found by name, and what was
 * saved is checked with count and guid queries on the local database.
 */
package com.taldavik.emr;

import android.app.Activity;
import android.widget.Spinner;

import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.CardPatients;
import com.taldavik.accapp.R;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.TimeEdit;

import org.junit.Test;

import static com.taldavik.accapp.CardsTest.*;
import static org.junit.Assert.*;

// The clinic's cards: patients, appointment types, a booking with patient, type and price, and a patient's review.
public class EmrCardsTest extends AppTest {

	@Test
	public void patientsTypesBookingAndReviews() throws Exception {
		start();
		assertTrue(login("admin", ""));
		Activity p = open(main, lang(R.string.card_patients));
		add(p, "Laila");
		add(p, "Karim");
		Activity t = open(main, lang(R.string.types_appointments));
		add(t, "Checkup");
		add(t, "Follow-up");
		assertEquals(2, count("Patients", "Name in ('Laila', 'Karim')"));
		assertEquals(2, count("TypeApp", "Name in ('Checkup', 'Follow-up')"));

		Activity c = open(main, lang(R.string.card_appointments));
		((CalendarEdit) c.findViewById(R.id.editDate)).setDate("2025-05-02");
		((TimeEdit) c.findViewById(R.id.editStartTime)).setTime(8, 40);
		// Saving before a patient is picked is expected to bring the check-patient message.
		save(c, null, R.string.meg_check_patient);
		pick(c, R.id.editPatients, "Laila");
		pick(c, R.id.editType, "Checkup");
		set(c, R.id.editPrice, "30");
		((Spinner) c.findViewById(R.id.spinnerState)).setSelection(1);
		add(c, null);
		// The end time, 09:10, is 30 minutes after the 08:40 start though the test sets none; the
		// date is stored at midnight and the state as the spinner position, 1.
		assertEquals(1, count("Appointments", "Date = '2025-05-02 00:00:00' and StartTime = '2025-05-02 08:40:00' and EndTime = '2025-05-02 09:10:00'"
				+ " and State = 1 and Price = 30 and PatientGUID = '" + guid("Patients", "Laila") + "' and TypeGUID = '" + guid("TypeApp", "Checkup") + "'"));
		// Going back one record shows the saved appointment, whose patient label opens the
		// Patients card on Laila.
		tap(c, R.id.butPrevious);
		tap(c, R.id.textPatients);
		Activity card = started(c);
		assertTrue(card instanceof CardPatients);
		assertEquals("Laila", text(card, R.id.editName));

		Activity r = open(main, lang(R.string.reviews));
		((CalendarEdit) r.findViewById(R.id.editDate)).setDate("2025-05-09");
		save(r, "First visit", R.string.meg_check_patient);
		pick(r, R.id.editPatient, "Karim");
		add(r, "First visit");
		pick(r, R.id.editPatient, "Laila");
		add(r, "Blood test");
		assertEquals(1, count("Reviews", "Name = 'First visit' and Date like '2025-05-09%' and PatientGUID = '" + guid("Patients", "Karim") + "'"));

		// One step back from the blank entry shows Karim, the last patient added, who has a
		// review.
		tap(p, R.id.butPrevious);
		assertEquals("Karim", text(p, R.id.editName));
		inUse(p);
		// Two steps back reach Checkup, which the appointment uses; one step forward reaches
		// Follow-up, which nothing uses and which is then deleted.
		tap(t, R.id.butPrevious);
		tap(t, R.id.butPrevious);
		inUse(t);
		tap(t, R.id.butNext);
		confirmDelete(t);
		assertEquals(0, count("TypeApp", "Name = 'Follow-up'"));
		assertEquals(1, count("TypeApp", "Name = 'Checkup'"));
		noErrors();
	}

	// Every button of the main screen can be given in the Users card
	@Test
	public void usersCardGivesEveryButton() throws Exception {
		start();
		assertTrue(login("admin", ""));
		assertEveryRightShowsTheAdminScreen();
	}
}
