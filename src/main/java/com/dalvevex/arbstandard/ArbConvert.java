/*
 * Parses numbers typed or shown in any digit script into double or int, giving 0 for text that
 * cannot be read.
 */
package com.dalvevex.arbstandard;

public class ArbConvert {

	// Digits of any script become ASCII, the Arabic decimal sign becomes '.', group signs are dropped.
	private static String clean(String text) {
		StringBuilder res = new StringBuilder();
		for (char c : text.trim().toCharArray()) {
			if (Character.isDigit(c)) {
				res.append((char) ('0' + Character.digit(c, 10)));
			} else if (c == '\u066B') {
				res.append('.');
			} else if (c != ',' && c != '\u066C') {
				res.append(c);
			}
		}
		return res.toString();
	}

	public static double StrToDouble(String text) {
		try {
			return Double.parseDouble(clean(text));
		} catch (Exception e) {
			return 0;
		}
	}

	public static int StrToInt(String text) {
		try {
			return Integer.parseInt(clean(text));
		} catch (Exception e) {
			// Text such as "12.7" fails Integer.parseInt and falls back to the double, truncated
			// to 12.
			return (int) StrToDouble(text);
		}
	}

}
