package com.taldavik.accapp;

import android.app.Activity;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDbTables;

// A MySQL database backed up as the folder Backup/<name>/ with a CSV file per table
public class MySQLBackup {

	public MySQLBackup(Activity act) {
		this(act, "auto_" + Global.connection.database + "_" + Global.getDateBackup());
	}

	public MySQLBackup(final Activity act, final String name) {
		new Thread() {
			public void run() {
				try {
					Excel excel = new Excel(Const.defPath + "Backup//" + name + "//", true);
					for (String table : ArbDbTables.tablesAll) {
						if (!table.equals(ArbDbTables.accounts)) {
							excel.exportTable(table);
						}
					}
					// Accounts.csv comes last: its presence marks a finished backup
					if (excel.exportTable(ArbDbTables.accounts)) {
						act.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(act, Global.getLang(R.string.backup_successfully_process), Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					Global.addError("2813", e);
				}
			}
		}.start();
	}
}
