/*
 * Sets app-wide static values at startup according to the installed package name. startTypeAppMain
 * runs first, then a matching package sets modeApp, the default data folder, base64PublicKey and
 * mode-specific Setting values; any other package name leaves those untouched here. Afterwards
 * defPath is derived from defPathDef, and the UI size is chosen by whether the device is a tablet.
 */
package com.taldavik.accapp;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbGlobal;

public class TypeApp extends ArbDbTypeApp
{
	public static void startTypeApp(AppCompatActivity activity)
	{
		// Runs before the package checks, so the values set below override any of the same fields
		// it assigns.
		startTypeAppMain(activity);
    	
		String name = activity.getPackageName();
		if (name.equals("com.taldavik.account"))//Mode Account(مكتبي)
		{
			modeApp = ModeApp.Account;
    		Const.defPathDef = "//GoldenAccount//Account & POS//";
    		base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_ACCOUNT"; 		
		}
		else if (name.equals("com.taldavik.host"))//Mode Waiter (مكتب ميزانية المطعم)
		{
			modeApp = ModeApp.Waiter;
    		Const.defPathDef = "//GoldenAccount//Waiter//";
    		base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_WAITER"; 
    		
    		// Waiter and Pocket modes both cap numberMaxBox at 25.
    		Setting.numberMaxBox = 25;
    		Setting.isShowUnityPOS = false;
		}
		else if (name.equals("com.taldavik.pocketmoney"))//Mode Pocket money (كِيس النقود)
		{
			modeApp = ModeApp.Pocket;
    		Const.defPathDef = "//GoldenAccount//Pocket money//";
    		base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_POCKET"; 
    		
			Setting.numberMaxBox = 25;
			Setting.isShowCode = false;
			Setting.styleIndex = 1;
		}
		else if (name.equals("com.taldavik.menurestaurant"))//Mode Menu (قائمة الطعام)
		{
			modeApp = ModeApp.Menu;
            // Menu and Part modes share the same price, material and group count settings and
            // differ only in mode, folder and key.
            Setting.isShowPrice = true;
            Setting.materialCount = 2;
            Setting.groupCount = 7;
    		Const.defPathDef = "//GoldenAccount//Menu Restaurant//";
    		base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_MENU";
		}
		else if (name.equals("com.taldavik.ordersscreen"))//Mode part (قطع الغيار)
		{
			modeApp = ModeApp.Part;
            Setting.isShowPrice = true;
            Setting.materialCount = 2;
            Setting.groupCount = 7;
    		Const.defPathDef = "//GoldenAccount//Orders Screen//";
    		base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_PART";
		}
		else if (name.equals("com.taldavik.emr"))//Mode EMR
		{
			modeApp = ModeApp.EMR;
    		Const.defPathDef = "//GoldenAccount//EMR//";
			base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_EMR";
			Setting.styleIndex = 1;
		}
		else if (name.equals("com.taldavik.hr2"))//Mode HR
		{
			modeApp = ModeApp.HR;
    		Const.defPathDef = "//GoldenAccount//HR//";
    		base64PublicKey = "YOUR_BASE64_PUBLIC_KEY_HR";
			Setting.styleIndex = 1;
		}
		
		// Account mode gets one subfolder per database: with database "demo", defPath becomes
		// defPathDef + "demo//"; every other mode uses defPathDef as is.
		if (modeApp == ModeApp.Account)
    		Const.defPath = Const.defPathDef + Global.connection.database + "//";
		else
    		Const.defPath = Const.defPathDef;
    
    	//tab(Setting.typeSize)
    	if (ArbGlobal.isTab(activity))
    	{
    		// Tablets get the Medium size and phones Small, and the choice is logged through
    		// Global.addMes.
    		Setting.typeSize = ArbStyleActivity.TypeSize.Medium;
    		Global.addMes("Tab: OK");  
    	}
    	else
    	{
    		Setting.typeSize = ArbStyleActivity.TypeSize.Small;
    		Global.addMes("Tab: No");  
    	}
	}
}
