/*
 * Builds the about text from the package's version name, the open connection's text and the
 * ArbDbSecurity.isDemo flag, each label read through ArbDbGlobal.getLang, then shows it in a
 * one-button dialog.
 */
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;

// About: the product, its version, the open database and the licence state
public class ArbDbAbout {

	public void Execute(Activity act) {
		try {
			String version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
			// A null versionName shows as a blank version rather than the word null.
			String text = ArbDbGlobal.getLang(R.string.app_name) + "\n" + ArbDbGlobal.getLang(R.string.main_version) + ": " + (version == null ? "" : version)
					+ "\n" + ArbDbGlobal.getLang(R.string.main_database) + ": " + ArbDbGlobal.connection.text
					+ "\n" + ArbDbGlobal.getLang(ArbDbSecurity.isDemo ? R.string.main_demo : R.string.full_version);
			new AlertDialog.Builder(act).setTitle(ArbDbGlobal.getLang(R.string.acc_about)).setMessage(text)
					.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), null).show();
		} catch (Exception e) {
			// A failed package lookup or dialog build is logged under its code and no dialog
			// appears.
			ArbDbGlobal.addError("0530", e);
		}
	}
}
