/*
 * Collects a date range and optional patient and user filters and turns them into a parameterized
 * SQL query on Reviews joined to Patients and Users. It then opens ReportPreview with that query,
 * its arguments, the ticked columns and a count footer. A normal OK click uses the normal name
 * column and a long click on the same button uses the Latin one; both go through clickOK(boolean).
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.UsersEdit;

import java.util.ArrayList;
import java.util.Arrays;

// The patients' reviews of the period, with their count
public class ReviewsReport extends GeneralReport {
	private CalendarEdit editStartDate, editEndDate;
	private PatientsEdit editPatients;
	private UsersEdit editUsers;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpt_reviews_report);
		try {
			title = getString(R.string.reviews_report);
			((TextView) findViewById(R.id.textTitle)).setText(title);
			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			editStartDate.startYearReport();
			editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
			editEndDate.execute(this);
			editPatients = (PatientsEdit) findViewById(R.id.editPatients);
			editPatients.execute(this);
			editUsers = (UsersEdit) findViewById(R.id.editUsers);
			editUsers.execute(this);

			startSeting();
			Setting.settingCheckBox(this, R.id.layout_option, title, false);
			((Button) findViewById(R.id.arb_db_buttonOK)).setOnLongClickListener(new latin_clicker());
		} catch (Exception e) {
			Global.addError("1909", e);
		}
	}

	/**
	 * Long-pressing OK runs the same report with Latin names and consumes the event, so no normal
	 * click follows.
	 */
	private class latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickOK(true);
			return true;
		}
	}

	public void clickOK(View view) {
		clickOK(false);
	}

	public void clickOK(boolean isLatin) {
		try {
			// Picks which Patients and Users column fills Name and UserName.
			String fieldName = isLatin ? Global.getFieldLatinName() : Global.getFieldName();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String patientGUID = editPatients.getGUID();
			String userGUID = editUsers.getGUID();

			// the values of where's ? marks
			ArrayList<String> args = new ArrayList<String>(Arrays.asList(startDate, endDate));
			String where = " Reviews.Date >= ? and Reviews.Date <= ? ";
			// Each optional filter adds its ? mark and its value together, so args stays in the
			// order of the marks: start, end, then patient, then user.
			if (!patientGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Reviews.PatientGUID = ? ";
				args.add(patientGUID);
			}
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Reviews.UserGUID = ? ";
				args.add(userGUID);
			}

			// The aliases Number, Date, Name, Notes and UserName are the column names
			// ReportPreview reads; Coalesce turns a review with no matching patient or user into
			// empty text rather than null.
			String sql = " select Reviews.Number as Number, Reviews.Date as Date, Coalesce(Patients." + fieldName + ", '') as Name,"
					+ " Reviews.Notes as Notes, Coalesce(Users." + fieldName + ", '') as UserName, Reviews.GUID as ReviewGUID"
					+ " from Reviews left join Patients on Patients.GUID = Reviews.PatientGUID "
					+ " left join Users on Users.GUID = Reviews.UserGUID "
					+ " where " + where + " order by Reviews.Date, Reviews.Number ";

			// Starts with ; so the list reads like ;Number;Date; for ReportPreview to split on ;;
			// unticked columns are left out, and ReviewGUID is selected but not in the list.
			String s = ";";
			if (((CheckBox) findViewById(R.id.checkNumber)).isChecked())
				s += "Number;";
			if (((CheckBox) findViewById(R.id.checkDate)).isChecked())
				s += "Date;";
			if (((CheckBox) findViewById(R.id.checkPatients)).isChecked())
				s += "Name;";
			if (((CheckBox) findViewById(R.id.checkNotes)).isChecked())
				s += "Notes;";
			if (((CheckBox) findViewById(R.id.checkUsers)).isChecked())
				s += "UserName;";

			Intent intent = new Intent(this, ReportPreview.class);
			intent.putExtra("layout", R.layout.bills_preview);
			intent.putExtra("previewID", R.layout.box_bills_preview);
			intent.putExtra("title", title);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("sql", sql);
			intent.putExtra("args", args.toArray(new String[0]));
			intent.putExtra("fields", s);
			// The footer count reuses where and args, so it counts the same reviews the query
			// lists.
			intent.putExtra("Total00", Global.lang.getLang(R.string.rpt_count) + ": " + Global.con.getCount("Reviews", where, args.toArray(new String[0])));
			startActivity(intent);
			Setting.settingCheckBox(this, R.id.layout_option, title, true);
		} catch (Exception e) {
			Global.addError("1910", e);
		}
	}
}
