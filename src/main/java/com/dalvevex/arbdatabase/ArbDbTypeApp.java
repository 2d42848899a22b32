/*
 * Static switches for the app's mode and display size. startTypeAppMain sets ArbDbSetting.typeSize
 * to Medium on tablets and Small otherwise. The fields hold the current ModeApp, the demo flag and
 * a key string shared across the app.
 */
package com.dalvevex.arbdatabase;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbTypeApp {
	public static boolean isAutoAccountDef = false;

	public static void startTypeAppMain(AppCompatActivity a) {
		if (ArbGlobal.isTab(a)) {
			ArbDbSetting.typeSize = ArbStyleActivity.TypeSize.Medium;
		} else {
			ArbDbSetting.typeSize = ArbStyleActivity.TypeSize.Small;
		}
	}

	public enum ModeApp {
		Account, Waiter, Pocket, Menu, Part, EMR, HR, Manager
	}

	public static ModeApp modeApp = ModeApp.Account;

	public static boolean isDemo = true;
	public static String base64PublicKey = "";
}
