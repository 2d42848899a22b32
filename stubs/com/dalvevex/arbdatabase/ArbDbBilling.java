package com.dalvevex.arbdatabase;

import android.content.Context;

// Stand-in for Google Play billing, which is not rebuilt: asked whether the full version was
// purchased, it always answers unpaid, so ArbDbSecurity.isDemo and every demo gate stay on.
public class ArbDbBilling {

	public static boolean isPurchased(Context context, String publicKey) {
		return false;
	}
}
