package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Display text of numbers and stored dates. Numbers use '.' and ',' signs; with
 * ArbDbSetting.isFormatNumSystem the digits are those of the device language. ArbConvert reads the
 * text back.
 */
public class ArbDbFormat {

	private static String format(String pattern, double value) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		if (ArbDbSetting.isFormatNumSystem) {
			symbols.setZeroDigit(new DecimalFormatSymbols().getZeroDigit());
		}
		String res = new DecimalFormat(pattern, symbols).format(value);
		// A small negative value such as -0.001 would show as "-0.00".
		return ArbConvert.StrToDouble(res) == 0 ? res.replace("-", "") : res;
	}

	// showDecimalNumbers places, each c ('0' always shown, '#' only when not zero).
	private static String pattern(boolean isGroup, char c) {
		String res = isGroup ? "#,##0" : "0";
		for (int i = 0; i < ArbDbSetting.showDecimalNumbers; i++) {
			res += (i == 0 ? "." : "") + c;
		}
		return res;
	}

	public static String price(double value) {
		return price(value, false);
	}

	// isGroup adds thousands separators, e.g. 1234.5 gives "1,234.50" with 2 decimals.
	public static String price(double value, boolean isGroup) {
		return format(pattern(isGroup, '0'), value);
	}

	// Like price but without trailing zero decimals, e.g. 12.0 gives "12".
	public static String priceNone(double value, boolean isGroup) {
		return format(pattern(isGroup, '#'), value);
	}

	public static String qty(double value) {
		return format("0.###", value);
	}

	// "yyyy-MM-dd" of a stored date or date-time.
	public static String date(String dateTime) {
		return dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
	}

	// "HH:mm" of a stored date-time.
	public static String time(String dateTime) {
		return dateTime.length() >= 16 ? dateTime.substring(11, 16) : "";
	}

}
