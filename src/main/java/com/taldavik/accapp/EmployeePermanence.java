/*
 * Records employee attendance for the day chosen in the date picker and lists that day's records.
 * Check in inserts a Permanences row with an empty EndTime; check out finds the employee's row for
 * that day whose EndTime is still empty and sets it. getOpenGUID is the shared test: it stops a
 * second check in while a record is open and lets check out find the row to close. reloadDay
 * reruns whenever the date text changes and after each write.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.ArrayList;
import java.util.Locale;

// Attendance of the employees (table Permanences): check in and check out on a day, and the day's list
public class EmployeePermanence extends ArbDbStyleActivity {
	private CalendarEdit editDate;
	private EmployeesEdit editEmployees;
	private ListView listPermanences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpt_employee_permanence);
		try {
			((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.employee_permanence));
			listPermanences = (ListView) findViewById(R.id.listPermanences);
			editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
			editEmployees.execute(this);
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			// Any change to the date text reloads the list, so the list follows the picker.
			editDate.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					reloadDay();
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main);
			reloadDay();
		} catch (Exception e) {
			Global.addError("1917", e);
		}
	}

	private int getMinutes(String date) {
		// Reads hours from characters 11-12 and minutes from 14-15 of a date-time string; a time
		// part of 09:30 gives 9 * 60 + 30 = 570.
		return ArbConvert.StrToInt(date.substring(11, 13)) * 60 + ArbConvert.StrToInt(date.substring(14, 16));
	}

	public void reloadDay() {
		ArrayList<String> items = new ArrayList<String>();
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(" select Coalesce(Employees.Name, '') as EmployeeName, Permanences.StartTime as StartTime, Permanences.EndTime as EndTime "
					+ " from Permanences left join Employees on Employees.GUID = Permanences.EmployeeGUID "
					+ " where Permanences.Date = ? order by Permanences.StartTime ", editDate.getDate());
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String start = c.getStr("StartTime");
				String end = c.getStr("EndTime");
				String text = c.getStr("EmployeeName") + "  " + Global.getTimeShow(start) + " - ";
				// An open record has EndTime '' and shows only its start; a closed one adds the
				// duration, e.g. 09:30 to 17:05 gives 1025 - 570 = 455 minutes, shown as (7:35).
				if (end.length() >= 16) {
					int minutes = getMinutes(end) - getMinutes(start);
					text += Global.getTimeShow(end) + String.format(Locale.US, "  (%d:%02d)", minutes / 60, minutes % 60);
				}
				items.add(text);
			}
		} catch (Exception e) {
			// If the query fails, the list still gets the lines read before the error.
			Global.addError("1918", e);
		} finally {
			if (c != null)
				c.close();
		}
		if (listPermanences != null)
			listPermanences.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	// The GUID of the employee's attendance of the day that has no check out yet
	private String getOpenGUID(String employeeGUID) {
		return Global.con.getValueGuid("Permanences", "GUID", "EmployeeGUID = ? and Date = ? and EndTime = ''", employeeGUID, editDate.getDate());
	}

	public void clickCheckIn(View v) {
		try {
			if (!User.isAdd("appointments")) {
				Global.showMes(R.string.act_no_permission);
				return;
			}
			String employeeGUID = editEmployees.getGUID();
			if (employeeGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_employee);
				return;
			}
			// An employee has at most one open record a day from this screen: check in stops while
			// getOpenGUID finds one.
			if (!getOpenGUID(employeeGUID).equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.rpt_meg_checked_in);
				return;
			}
			ArbDbStatement st = Global.con.compileStatement(" insert into Permanences (GUID, Number, EmployeeGUID, Date, StartTime, EndTime, ModifiedDate, UserGUID) "
					+ " values (?, ?, ?, ?, ?, '', ?, ?) ");
			st.bindGuid(1, Global.newGuid());
			// Number is one past the largest in the table.
			st.bindInt(2, Global.getMaxNumber("Permanences") + 1);
			st.bindGuid(3, employeeGUID);
			st.bindDate(4, editDate.getDate());
			// StartTime comes from the date picker's date-time, while ModifiedDate takes the
			// current time.
			st.bindDateTime(5, editDate.getDateTime());
			st.bindDateTime(6, Global.getDateTimeNow());
			st.bindGuid(7, Global.userGUID);
			st.executeInsert();
			reloadDay();
		} catch (Exception e) {
			Global.addError("1919", e);
		}
	}

	public void clickCheckOut(View v) {
		try {
			// Check out needs the modify right on "appointments", where check in needs the add
			// right.
			if (!User.isModified("appointments")) {
				Global.showMes(R.string.act_no_permission);
				return;
			}
			String employeeGUID = editEmployees.getGUID();
			if (employeeGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_employee);
				return;
			}
			String guid = getOpenGUID(employeeGUID);
			if (guid.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.rpt_meg_not_checked_in);
				return;
			}
			ArbDbStatement st = Global.con.compileStatement(" update Permanences set EndTime = ?, ModifiedDate = ? where GUID = ? ");
			// EndTime, like StartTime, comes from the date picker.
			st.bindDateTime(1, editDate.getDateTime());
			st.bindDateTime(2, Global.getDateTimeNow());
			st.bindGuid(3, guid);
			st.executeUpdate();
			reloadDay();
		} catch (Exception e) {
			Global.addError("1920", e);
		}
	}
}
