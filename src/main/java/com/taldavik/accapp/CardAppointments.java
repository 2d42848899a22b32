/*
 * Edits one appointment record in the Appointments table: a date, start and end time, state,
 * appointment type, price and one linked party whose kind depends on the app mode. The base card
 * class drives the lifecycle: loadCreate inflates the layout and calls startSetting,
 * setStartFields declares the columns, clearRow fills defaults for a new row, getRecordFiled
 * copies a cursor row into the widgets and addAndModifiedRowFiled binds them back in the same
 * column order. TypeApp.modeApp is tested in four places to decide which party picker is shown,
 * loaded, checked and saved, so those branches must stay in step. The start-time watcher and
 * clearRow both call setEndTime, which derives the end from Setting.appointmentTime.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeAppointmentsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;

public class CardAppointments extends ArbDbCardGeneral {
	/**
	 * Static, so it is shared by every instance; when set, onBackPressed asks it to reload its day
	 * after this card closes.
	 */
	public static Appointments appointments;
	private CalendarEdit editDate;
	private TimeEdit editStartTime;
	private TimeEdit editEndTime;
	private TypeAppointmentsEdit editType;
	private CustomersEdit editCustomers;
	private PatientsEdit editPatients;
	private AccountsEdit editAccounts;
	private EmployeesEdit editEmployees;
	
	private EditText editPrice;
	private Spinner spinnerState;
	
	/**
	 * Date passed in the "Date" extra; clearRow uses it for the first new row only and then resets
	 * it to null.
	 */
	private String currentDate;
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_appointments);
		startSetting();
	}
	
	@Override
	public void startSetting() {
		try {
			((TextView)findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_appointments));
			// tableName and the is* flags configure the base card; add, modify and delete rights
			// come from User under the card_appointments key.
			tableName = "Appointments";
			isAdd = User.isAdd("card_appointments");
			isModified = User.isModified("card_appointments");
			isDelete = User.isDelete("card_appointments");
			isImageCard = false;
			isColorCard = false;
			
			// Each picker is given the id of its label view and bound to this activity through
			// execute before it is used.
			editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
			editAccounts.textViewID = R.id.textAccounts;
			editAccounts.execute(this);
			
			editCustomers = (CustomersEdit)findViewById(R.id.editCustomers);
			editCustomers.textViewID = R.id.textCustomers;
			editCustomers.execute(this);
			
			editPatients = (PatientsEdit)findViewById(R.id.editPatients);
			editPatients.textViewID = R.id.textPatients;
			editPatients.execute(this);
	
			editEmployees = (EmployeesEdit)findViewById(R.id.editEmployees);
			editEmployees.textViewID = R.id.textEmployees;
			editEmployees.execute(this);
			
			// Account mode shows only the customer picker and shows the type row only with EMR on
			// and outside demo; Pocket shows accounts, HR shows employees, and any other mode
			// shows patients with type and price. Each of these matches a party branch in
			// getRecordFiled, addAndModifiedRowFiled and isCheckBeforeAddModified.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				if(Setting.isPartEMR==false || ArbDbSecurity.isDemo==true)
					findViewById(R.id.layoutType).setVisibility(View.GONE);
				else
					findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
				findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
			} else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
			} else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
				findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
				findViewById(R.id.layoutPatients).setVisibility(View.GONE);
				findViewById(R.id.layoutType).setVisibility(View.GONE);
				findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
				findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
			}

			spinnerState = (Spinner)findViewById(R.id.spinnerState);
			// Fills the state spinner's entries; saving maps the selection through
			// Global.indexAppointments.
			Global.reloadAppointments(this,spinnerState);
			editPrice = (EditText)findViewById(R.id.editPrice);
			
			editDate = (CalendarEdit)findViewById(R.id.editDate);
			editDate.execute(this);
			
			editStartTime = (TimeEdit) findViewById(R.id.editStartTime);
			editStartTime.execute(this);
			
			editEndTime = (TimeEdit) findViewById(R.id.editEndTime);
			editEndTime.execute(this);
			
			editType = (TypeAppointmentsEdit) findViewById(R.id.editType);
			editType.execute(this);
			
			// Any change to the start time's text recomputes the end time, so an end time picked
			// before the start is overwritten.
			editStartTime.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable sdt) {
					setEndTime();
					
				}
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
			});
			
			// The extras are optional here; when a Date extra is present it seeds the date of the
			// next cleared row.
			if(getIntent().getExtras() != null) {
				currentDate = getIntent().getExtras().getString("Date");
			}
		} catch(Exception e) {
			// Setup errors are only logged, and super.startSetting below still runs.
			Global.addError("001",e);
		}
		
		super.startSetting();
		
		boolean isQuery=false;
		String pkGuid = null;
		if(isQuery==true) {
			getRecord(pkGuid);
			stateButton();
		}
		
		startChange();
	}
	
	@Override
	public void setStartFields() {
		// The column order here is the order addAndModifiedRowFiled binds in.
		addField("Date",TTypeField.DateTime);
		addField("StartTime",TTypeField.Time);
		addField("EndTime",TTypeField.Time);
		addField("State",TTypeField.Int);
		addField("TypeGUID",TTypeField.Guid);
		// holds the customer, account, employee or patient depending on the app mode
		addField("PatientGUID",TTypeField.Guid);
		addField("Price",TTypeField.Double);
	}
	
	@Override
	public void clearRow(boolean isEmptyDefault) {
		super.clearRow(isEmptyDefault);
		try {
			// A passed-in date wins once; every later clear falls back to today.
			if(currentDate!=null) {
				editDate.setDate(currentDate);
				currentDate = null;
			} else {
				editDate.dateNow();
			}
			
			// A new row starts at the current time and ends Setting.appointmentTime minutes later
			// through setEndTime.
			editStartTime.timeNow();
			setEndTime();
			editAccounts.clear();
			editCustomers.clear();
			editPatients.clear();
			editEmployees.clear();
			editType.setText("");
			editPrice.setText("");
			// State resets to the spinner's first entry.
			spinnerState.setSelection(0);
		} catch (Exception e) {
			Global.addError("183",e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editDate.setDate(c.getDate(c.getColumnIndex("Date")));
			// End is set after start so that, if setting the start fires the watcher, the stored
			// end time still takes effect.
			editStartTime.setDate(c.getDateTime(c.getColumnIndex("StartTime")));
			editEndTime.setDate(c.getDateTime(c.getColumnIndex("EndTime")));
			
			// Which picker receives PatientGUID follows the same mode branches as the visibility
			// setup in startSetting.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				editCustomers.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
			else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
				editAccounts.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
			else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) 
				editEmployees.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
			else
				editPatients.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
			
			editType.setGUID(c.getGuid(c.getColumnIndex("TypeGUID")));

			// The stored State is applied directly as a spinner position.
			spinnerState.setSelection(c.getInt(c.getColumnIndex("State")));
			editPrice.setText(c.getStr(c.getColumnIndex("Price")));
		} catch (Exception e) {
			Global.addError("184",e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement s, int row) {
		// row enters as the last parameter index already bound, so this step moves to the first
		// index for this card; seven values follow and row+7 is returned, e.g. row 3 binds Date at
		// 4, Price at 10 and returns 10.
		row++;
		try {
			// Date is bound as a string, while start and end times are each combined with that
			// date into a full date-time.
			s.bindStr(row, editDate.getDate());
			row++;
			s.bindDateTime(row, editStartTime.getDateTime(editDate.getDate()));
			row++;
			s.bindDateTime(row, editEndTime.getDateTime(editDate.getDate()));
			row++;
			s.bindInt(row, Global.indexAppointments(spinnerState));
			row++;
			s.bindGuid(row, editType.getGUID());
			row++;
			// The mode decides which picker's GUID fills PatientGUID, matching getRecordFiled.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				s.bindGuid(row, editCustomers.getGUID());
			else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
				s.bindGuid(row, editAccounts.getGUID());
			else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) 
				s.bindGuid(row, editEmployees.getGUID());
			else
				s.bindGuid(row, editPatients.getGUID());
			row++;
			s.bindDouble(row, ArbConvert.StrToDouble(editPrice.getText().toString()));
		} catch(Exception e) {
			// If a bind throws, the error is logged and the index reached so far is returned.
			Global.addError("187",e);
		}
		
		return row;
	}
	
	
	@Override
	public void deforeSave() {
		// After the base step, the name and Latin name are both set to the code text.
		super.deforeSave();
		
		editName.setText(editCode.getText().toString());
		editLatinName.setText(editCode.getText().toString());
	}
	
	public void setEndTime() {
		// Adds Setting.appointmentTime minutes to the start, carrying whole hours: 10:50 plus 30
		// gives minute 80, then 11:20.
		int hour = editStartTime.getHour();
		int minute = editStartTime.getMinute();
		
		minute = minute + Setting.appointmentTime;
		while(minute>=60) {
			minute = minute - 60;
			hour++;
		}
		
		// keep the end time within the same day
		if(hour >= 24) {
			// For example 23:45 plus 30 gives 24:15, which becomes 23:59.
			hour = 23;
			minute = 59;
		}
		
		editEndTime.setTime(hour,minute);
	}
	
	/**
	 * Returns true only when the end is strictly after the start, comparing hours first and then
	 * minutes; 10:30 to 10:30 is false, 9:59 to 10:00 is true. Dates are not compared.
	 */
	public boolean isCheckTime() {
		if(editStartTime.getHour() > editEndTime.getHour())
			return false;
		if(editStartTime.getHour() != editEndTime.getHour())
			return true;
		
		if(editStartTime.getMinute() < editEndTime.getMinute())
			return true;
		else
			return false;		
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		try {
			// The required party is the picker for the current mode, the same one shown and saved;
			// when its GUID equals the constant compared below, the mode's message is shown and
			// saving is refused.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
				if(editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000") == true) {
					Global.showMes(R.string.meg_check_customer);
					return false;
				}
			} else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
				if(editAccounts.getGUID().equals("00000000-0000-0000-0000-000000000000") == true) {
					Global.showMes(R.string.meg_check_account);
					return false;
				}
			} else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
				if(editEmployees.getGUID().equals("00000000-0000-0000-0000-000000000000") == true) {
					Global.showMes(R.string.meg_check_employee);
					return false;
				}
			} else if(editPatients.getGUID().equals("00000000-0000-0000-0000-000000000000") == true) {
				Global.showMes(R.string.meg_check_patient);
				return false;
			}
			
			// The time range is checked only after the party check passes.
			if(isCheckTime()==false) {
				Global.showMes(R.string.meg_check_time);				
				return false;
			}
		} catch (Exception e) {
			// An exception here is logged and the method falls through to return true.
			Global.addError("185",e);
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// The card closes first, then the static appointments screen, if set, reloads its day.
		finish();
		
		if(appointments!=null)
			appointments.reloadDay();
	}
}
