package com.dalvevex.arbdatabase;

public class ArbDbSecurity {

	// Demo until the billing service confirms the purchase of the full version.
	public static boolean isDemo = true;
	// The bill quota of the demo is used up (merged POS bills or orders sent by a client).
	public static boolean isDemoBill = false;

	private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

	// Asks the billing service again and reads the bill counters of the open database.
	static void reload() {
		isDemo = !ArbDbBilling.isPurchased(ArbDbGlobal.activity, ArbDbTypeApp.base64PublicKey);
		isDemoBill = ArbDbSetting.getInt("countMigrateBill", 0, zeroGUID) >= ArbDbConst.maxBillFull
				|| ArbDbSetting.getInt("countBill", 0, zeroGUID) > ArbDbConst.maxCountDemo();
	}

	// Adds count merged POS bills to the device counter of the demo.
	public static void saveMigrateBill(int count) {
		int total = ArbDbSetting.getInt("countMigrateBill", 0, zeroGUID) + count;
		ArbDbSetting.setInt("countMigrateBill", total, zeroGUID);
		if (total >= ArbDbConst.maxBillFull) isDemoBill = true;
	}
}
