/*
 * Looks for the automatic backup file named after the current database and the backup date, and if
 * it exists asks the user whether to share it. On yes, share sends the file through the system
 * chooser as an attachment.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;

import java.io.File;

// Offers to send today's automatic backup file to another app
public class ShareBackup {

	public ShareBackup(final Activity act) {
		try {
			final File file = new File(Environment.getExternalStorageDirectory(), Const.defPath + "Backup//auto_"
					+ Global.connection.database + "_" + Global.getDateBackup() + ".bak");
			// Without the file the constructor returns at once and shows nothing.
			if (!file.exists()) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(Global.getLang(R.string.sync_share_backup));
			builder.setPositiveButton(Global.getLang(R.string.sync_share), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					share(act, file);
				}
			});
			builder.setNegativeButton(Global.getLang(R.string.acc_no), null);
			builder.show();
		} catch (Exception e) {
			Global.addError("2811", e);
		}
	}

	public static void share(Activity act, File file) {
		try {
			// A file:// link may leave the app only without the default VM policy check
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			Intent intent = new Intent(Intent.ACTION_SEND);
			// A generic binary type, since the .bak content is sent as a raw file with its name as
			// the subject.
			intent.setType("application/octet-stream");
			intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			act.startActivity(Intent.createChooser(intent, Global.getLang(R.string.sync_share)));
		} catch (Exception e) {
			Global.addError("2812", e);
		}
	}
}
