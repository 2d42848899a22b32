/*
 * Keeps hour and minute as ints, shows them as "HH:mm" and builds date-time strings with seconds
 * set to 00. execute sets the current time and makes a tap open a 24-hour picker. Until execute or
 * setTime runs, both fields are 0 and the text is not set.
 */
package com.taldavik.acclib;

import java.util.Locale;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

// Time field: shows "HH:mm" and a picker on a tap.
public class TimeEdit extends EditText {

	private ArbDbStyleActivity act;
	private int hour, minute;

	public TimeEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeEdit(Context context) {
		super(context);
	}

	public void execute(ArbDbStyleActivity activity) {
		try {
			act = activity;
			setFocusable(false);
			setSingleLine(true);
			timeNow();
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPicker();
				}
			});
		} catch (Exception e) {
			Global.addError("4808", e);
		}
	}

	private void showPicker() {
		try {
			new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int h, int m) {
					setTime(h, m);
				}
			}, hour, minute, true).show();
		} catch (Exception e) {
			Global.addError("4809", e);
		}
	}

	public void setTime(int h, int m) {
		hour = h;
		minute = m;
		setText(getTime());
	}

	// "HH:mm", or "HH:mm:ss"
	public void setTime(String time) {
		try {
			// Reads fixed positions 0-2 and 3-5, so "14:20" and "14:20:10" both give 14 and 20.
			// Shorter or null text is ignored, and values are not range-checked.
			if (time != null && time.length() >= 5)
				setTime(ArbConvert.StrToInt(time.substring(0, 2)), ArbConvert.StrToInt(time.substring(3, 5)));
		} catch (Exception e) {
			Global.addError("4810", e);
		}
	}

	// Takes the time part of "yyyy-MM-dd HH:mm:ss".
	public void setDate(String dateTime) {
		// Characters 11 to 16 hold HH:mm, so "2024-03-05 14:20:10" sets 14:20.
		if (dateTime != null && dateTime.length() >= 16)
			setTime(dateTime.substring(11, 16));
	}

	public void timeNow() {
		setTime(Global.getTimeNowShort());
	}

	public String getTime() {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	public String getDateTime(String date) {
		// date must be at least 10 characters, and "2024-03-05 00:00:00" with 14:20 gives
		// "2024-03-05 14:20:00".
		return date.substring(0, 10) + " " + getTime() + ":00";
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}
}
