package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ArbSecurity {

	// Developer tools are open only in a debuggable build.
	public static boolean isDeveloper(Context context) {
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
