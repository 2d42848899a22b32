package com.dalvevex.arbstandard;

import android.content.Context;

public class ArbConst {

	// Language codes by language index: English 0, Arabic 1, French 2, Turkish 3 ... Dutch 12.
	public static final String[] langCodes = {"en", "ar", "fr", "tr", "ru", "de", "es", "it", "zh", "pt", "in", "ja", "nl"};

	// Index of the device language, 0 (English) when it is not one of langCodes.
	public static int getIndexLang(Context context) {
		String code = context.getResources().getConfiguration().locale.getLanguage();
		if (code.equals("id")) code = "in";
		for (int i = 0; i < langCodes.length; i++) {
			if (langCodes[i].equals(code)) return i;
		}
		return 0;
	}
}
