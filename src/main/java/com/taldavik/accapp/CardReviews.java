/*
 * Card for Reviews rows that ties each review to a patient and a date, with rights under reviews.
 * setStartFields declares PatientGUID and then Date, and the hooks load, reset and bind them in
 * that order. A save is refused with a message while the patient picker holds the zero GUID.
 */
package com.taldavik.accapp;

import android.view.ViewGroup;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardReviews extends ArbDbCardGeneral {
	private PatientsEdit editPatient;
	private CalendarEdit editDate;

	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.reviews);
			tableName = "Reviews";
			isAdd = User.isAdd("reviews");
			isModified = User.isModified("reviews");
			isDelete = User.isDelete("reviews");
			ViewGroup g = (ViewGroup) findViewById(R.id.layoutNotes).getParent();
			// The extra fields are inserted at the notes block's index, so they show just above
			// notes.
			g.addView(getLayoutInflater().inflate(R.layout.card_reviews_fields, g, false), g.indexOfChild(findViewById(R.id.layoutNotes)));
			editPatient = (PatientsEdit) findViewById(R.id.editPatient);
			editPatient.execute(this);
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
		} catch (Exception e) {
			Global.addError("1328", e);
		}
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("PatientGUID", TTypeField.Guid);
		addField("Date", TTypeField.Date);
	}

	@Override
	public void clearRow(boolean isReload) {
		super.clearRow(isReload);
		try {
			editPatient.clear();
			// Clearing resets the date through dateNow instead of leaving it empty.
			editDate.dateNow();
		} catch (Exception e) {
			Global.addError("1329", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editPatient.setGUID(c.getGuid("PatientGUID"));
			editDate.setDate(c.getDate("Date"));
		} catch (Exception e) {
			Global.addError("1330", e);
		}
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		if (editPatient.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_patient);
			return false;
		}
		return true;
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
		try {
			st.bindGuid(++index, editPatient.getGUID());
			// The date is saved with bindDate from the calendar picker, matching the Date type
			// declared in setStartFields.
			st.bindDate(++index, editDate.getDate());
		} catch (Exception e) {
			Global.addError("1331", e);
		}
		return index;
	}
}
