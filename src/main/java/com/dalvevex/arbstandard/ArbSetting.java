package com.dalvevex.arbstandard;

public class ArbSetting {

	// Log of the settings store, drained by the diagnostics dialog.
	public static String Message = "";
}
