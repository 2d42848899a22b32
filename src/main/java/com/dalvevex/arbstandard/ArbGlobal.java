package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.res.Configuration;

public class ArbGlobal {

	// A large or extra-large screen counts as a tablet.
	public static boolean isTab(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
