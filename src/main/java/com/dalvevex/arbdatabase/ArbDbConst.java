/*
 * Holds shared constants: test connection settings, demo-mode record limits, a calculator package
 * name, storage path defaults, and the string keywords used in socket messages. Only defPathDef,
 * defPath, defSecurity and defSecurityFile are non-final, so they can be changed at run time.
 */
package com.dalvevex.arbdatabase;

public class ArbDbConst {

	public static final String passwordTest = "YOUR_PASSWORD";

	public static final String usernameTest = "YOUR_USERNAME";

	public static final String databaseTest = "YOUR_DATABASE";	

	public static final String serverTest = "sql8.freemysqlhosting.net";

	public static final int maxMaterialsDemo = 1000;

	public static final int maxWaitersDemo = 3;

	public static final int maxStoreDemo = 3;

	public static final int maxAccountsDemo = 150;

	public static final int maxCustomersDemo = 150;

	public static final int maxUsersDemo = 1;

	// Demo record limit for the current app mode
	public static final int maxCountDemo() {
		int i = 1000;
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter) {
			i = 100;
		} else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu) {
			i = 100;
		} else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) {
			i = 100;
		}

		return i;
	}

	public static final int maxBillFull = 5000;

	public static final String appCalculator = "com.taldavik.scientific";

	public static String defPathDef = "//GoldenAccount//Account & POS//";

	/**
	 * Starts as a copy of defPathDef; since it is not final, it can be reassigned while defPathDef
	 * keeps the default.
	 */
	public static String defPath = defPathDef;

	public static String defSecurity = "//Android//data//user//0//";

	public static String defSecurityFile = "nomedia.db";
	
	/**
	 * Fixed command keywords for socket messages; both ends must use the same strings.
	 */
	public static final String socketTest = "test";
	
	public static final String socketLogin = "login";
	
	public static final String socketAll = "all";
	
	public static final String socketPart = "part";
	
	public static final String socketOk = "ok";
	
	public static final String socketNo = "no";
	
	public static final String socketGetOrder = "get_order";
	
	public static final String socketSync = "sync";
	
	public static final String socketRefresh = "refresh";
	
	public static final String socketPrintOrder = "print_order";
	
	public static final String socketSendOrder = "send_order";
	
	public static final String socketStart = "#$%^&@*!";
	
	public static final String socketEnd = "#^&$#@*!";
	
}
