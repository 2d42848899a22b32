package com.dalvevex.arbstandard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ArbDateTime {

	// Moves the yyyy-MM-dd part by day days and keeps the rest of the text, e.g. the time.
	public static String incDay(String date, int day) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Calendar c = Calendar.getInstance();
			c.setTime(format.parse(date.substring(0, 10)));
			c.add(Calendar.DAY_OF_MONTH, day);
			return format.format(c.getTime()) + date.substring(10);
		} catch (Exception e) {
			return date;
		}
	}

}
