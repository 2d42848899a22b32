/*
 * Keeps year, month and day as ints, with month from 1 to 12. Each change rewrites the text as
 * "yyyy-MM-dd", and the getters build day-start, day-end and current-time strings from those ints.
 * The constructors and execute both start at today's date. execute also turns off focus, so a tap
 * opens the picker instead of the keyboard.
 */
package com.taldavik.acclib;

import java.util.Locale;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

// Date field: shows "yyyy-MM-dd" and a picker on a tap; dates are given out as "yyyy-MM-dd HH:mm:ss".
public class CalendarEdit extends EditText {

	private ArbDbStyleActivity act;
	/**
	 * month is 1-based, while DatePickerDialog counts from 0. showPicker passes month - 1 and
	 * onDateSet adds 1, so March is stored as 3 and handed to the picker as 2.
	 */
	private int year, month, day;

	public CalendarEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dateNow();
	}

	public CalendarEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		dateNow();
	}

	public CalendarEdit(Context context) {
		super(context);
		dateNow();
	}

	public void execute(ArbDbStyleActivity activity) {
		try {
			act = activity;
			setFocusable(false);
			setSingleLine(true);
			dateNow();
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicker();
				}
			});
		} catch (Exception e) {
			Global.addError("4805", e);
		}
	}

	private void showPicker() {
		try {
			new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int y, int m, int d) {
					setDate(y, m + 1, d);
				}
			}, year, month - 1, day).show();
		} catch (Exception e) {
			Global.addError("4806", e);
		}
	}

	private void setDate(int y, int m, int d) {
		year = y;
		month = m;
		day = d;
		setText(getDay());
	}

	private String getDay() {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}

	public void setDate(String date) {
		try {
			// The input needs at least "yyyy-MM-dd" and is read at fixed positions 0-4, 5-7 and
			// 8-10. A null or shorter string, or a part out of range, leaves the date unchanged.
			// The day is only checked to be between 1 and 31.
			if (date == null || date.length() < 10)
				return;
			int y = ArbConvert.StrToInt(date.substring(0, 4));
			int m = ArbConvert.StrToInt(date.substring(5, 7));
			int d = ArbConvert.StrToInt(date.substring(8, 10));
			if (y > 0 && m >= 1 && m <= 12 && d >= 1 && d <= 31)
				setDate(y, m, d);
		} catch (Exception e) {
			Global.addError("4807", e);
		}
	}

	public void dateNow() {
		setDate(Global.getDateNow());
	}

	// Reports start on the first day of the year set as the beginning year.
	public void startYearReport() {
		// A beginYear of 0 or less keeps the current year, and a beginYear of 2023 gives
		// "2023-01-01".
		setDate(Setting.beginYear > 0 ? Setting.beginYear : year, 1, 1);
	}

	public String getDate() {
		return getDay() + " 00:00:00";
	}

	public String getDateEnd() {
		// Ending at 23:59:59 lets a range with <= cover the whole chosen day.
		return getDay() + " 23:59:59";
	}

	public String getDateTime() {
		// The time comes from the clock, not from any picker.
		return getDay() + " " + Global.getTimeNow();
	}
}
