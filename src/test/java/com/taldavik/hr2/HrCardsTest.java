package com.taldavik.hr2;

import android.app.Activity;

import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.R;
import com.taldavik.acclib.TimeEdit;

import org.junit.Test;

import static com.taldavik.accapp.CardsTest.*;
import static org.junit.Assert.*;

// HR cards: employees, salary systems, and an appointment that needs an employee and keeps the employee from deletion.
public class HrCardsTest extends AppTest {

	@Test
	public void employeesSalarySystemsAndAppointment() throws Exception {
		start();
		assertTrue(login("admin", ""));
		Activity e = open(main, lang(R.string.card_employees));
		add(e, "Rami");
		add(e, "Sara");
		Activity s = open(main, lang(R.string.calculating_salary_system));
		add(s, "Monthly");
		save(s, "", R.string.meg_check_name);
		add(s, "Hourly");
		assertEquals(2, count("SalarySystem", "Name in ('Monthly', 'Hourly')"));

		Activity c = open(main, lang(R.string.card_appointments));
		((TimeEdit) c.findViewById(R.id.editStartTime)).setTime(14, 0);
		save(c, null, R.string.meg_check_employee);
		pick(c, R.id.editEmployees, "Rami");
		add(c, null);
		assertEquals(1, count("Appointments", "PatientGUID = '" + guid("Employees", "Rami") + "' and EndTime like '% 14:30:00'"));

		tap(e, R.id.butPrevious);
		tap(e, R.id.butPrevious);
		assertEquals("Rami", text(e, R.id.editName));
		inUse(e);
		tap(e, R.id.butNext);
		confirmDelete(e);
		assertEquals(0, count("Employees", "Name = 'Sara'"));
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
