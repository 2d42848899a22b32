package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The appointments of one day by start time. New opens CardAppointments on that day; a tap on an
 * appointment changes its state. CardAppointments reloads the day through the static field.
 */
public class Appointments extends ArbDbStyleActivity {
	private CalendarEdit editDate;
	private ListView listAppointments;
	private ArrayList<String> guids = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpt_appointments);
		try {
			CardAppointments.appointments = this;
			((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.appointments));
			listAppointments = (ListView) findViewById(R.id.listAppointments);
			listAppointments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					changeState(guids.get(position));
				}
			});
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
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
			Global.addError("1911", e);
		}
	}

	@Override
	protected void onDestroy() {
		if (CardAppointments.appointments == this)
			CardAppointments.appointments = null;
		super.onDestroy();
	}

	private String getPartyTable() {
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
			return "Customers";
		else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
			return "Accounts";
		else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR)
			return "Employees";
		return "Patients";
	}

	private String getTime(String date) {
		return date.length() >= 16 ? Global.getTimeShow(date) : "";
	}

	public void reloadDay() {
		ArrayList<String> items = new ArrayList<String>();
		guids.clear();
		ArbDbCursor c = null;
		try {
			String day = editDate.getDate().substring(0, 10);
			String fieldName = Global.getFieldName();
			String sql = " select Appointments.GUID as GUID, Appointments.StartTime as StartTime, Appointments.EndTime as EndTime,"
					+ " Appointments.State as State, Coalesce(Party." + fieldName + ", '') as PartyName,"
					+ " Coalesce(TypeApp." + fieldName + ", '') as TypeName, Appointments.Notes as Notes"
					+ " from Appointments left join " + getPartyTable() + " as Party on Party.GUID = Appointments.PatientGUID "
					+ " left join TypeApp on TypeApp.GUID = Appointments.TypeGUID "
					+ " where Appointments.Date >= ? and Appointments.Date <= ? "
					+ " order by Appointments.StartTime ";
			c = Global.con.rawQuery(sql, day + " 00:00:00", day + " 23:59:59");
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				guids.add(c.getGuid("GUID"));
				String text = getTime(c.getStr("StartTime")) + " - " + getTime(c.getStr("EndTime")) + "  " + c.getStr("PartyName");
				if (!c.getStr("TypeName").equals(""))
					text += " (" + c.getStr("TypeName") + ")";
				text += "  [" + Global.getStateAppointments(c.getInt("State")) + "]";
				if (!c.getStr("Notes").equals(""))
					text += "\n" + c.getStr("Notes");
				items.add(text);
			}
		} catch (Exception e) {
			Global.addError("1912", e);
		} finally {
			if (c != null)
				c.close();
		}
		if (listAppointments != null)
			listAppointments.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	private void changeState(final String guid) {
		try {
			if (!User.isModified("appointments")) {
				Global.showMes(R.string.act_no_permission);
				return;
			}
			new AlertDialog.Builder(this).setItems(Const.itemsAppointments, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						ArbDbStatement st = Global.con.compileStatement(" update Appointments set State = ?, ModifiedDate = ? where GUID = ? ");
						st.bindInt(1, which);
						st.bindDateTime(2, Global.getDateTimeNow());
						st.bindGuid(3, guid);
						st.executeUpdate();
						reloadDay();
					} catch (Exception e) {
						Global.addError("1913", e);
					}
				}
			}).show();
		} catch (Exception e) {
			Global.addError("1914", e);
		}
	}

	private void moveDay(int days) {
		try {
			Calendar cal = Calendar.getInstance();
			String d = editDate.getDate();
			cal.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(5, 7)) - 1, Integer.parseInt(d.substring(8, 10)));
			cal.add(Calendar.DAY_OF_MONTH, days);
			editDate.setDate(String.format(Locale.US, "%tF", cal));
		} catch (Exception e) {
			Global.addError("1915", e);
		}
	}

	public void clickPrevious(View v) {
		moveDay(-1);
	}

	public void clickNext(View v) {
		moveDay(1);
	}

	public void clickNew(View v) {
		try {
			Intent intent = new Intent(this, CardAppointments.class);
			intent.putExtra("Date", editDate.getDate());
			startActivity(intent);
		} catch (Exception e) {
			Global.addError("1916", e);
		}
	}
}
