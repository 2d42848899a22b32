/*
 * Starts other apps through intents: a share chooser for plain text, launching an installed
 * package, or a confirmation dialog that leads to its store page. Every launch passes through
 * start, and failures are logged through ArbDbGlobal.addError instead of thrown.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.R;

public class ArbInternet {

	public static void shareText(Context context, String subject, String text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			start(context, Intent.createChooser(intent, subject));
		} catch (Exception e) {
			ArbDbGlobal.addError("0920", e);
		}
	}

	// Starts the installed app, or offers to install it.
	public static void openApp(Context context, String packageName) {
		try {
			// getLaunchIntentForPackage gives null when the package is not installed or has no
			// launcher activity; the dialog is then titled with the package name.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) start(context, intent);
			else openAppDialog(context, packageName, packageName);
		} catch (Exception e) {
			ArbDbGlobal.addError("0921", e);
		}
	}

	// Asks whether to install the app, then opens its store page.
	public static void openAppDialog(final Context context, String title, final String packageName) {
		try {
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(context.getString(R.string.wid_install_app, title))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openStore(context, packageName);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0922", e);
		}
	}

	private static void openStore(Context context, String packageName) {
		try {
			try {
				// The market: link needs a store app; when nothing handles it, the
				// ActivityNotFoundException leads to the web page of the same package.
				start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException e) {
				start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0923", e);
		}
	}

	private static void start(Context context, Intent intent) {
		// An activity started from a context that is not an activity needs a new task, so
		// application or service contexts can also call these helpers.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
