/*
 * Each of the three buttons runs one action and refreshes the status text, which always ends with
 * the backup folder and the last export time. Backup and restore choose their path by
 * Global.con.typeSQL. Restore lists candidates newest-named first, asks for confirmation and, on
 * success, reopens the connection and closes the screen. Export records the time in Setting so the
 * status can show it.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSQL.TypeSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

// Backup, restore and CSV export by hand. SQLite backs up the database file (Backup/<name>.bak),
// MySQL a folder of CSV files (Backup/<name>/); the export writes every table to Excel/<Table>.csv.
public class Sync extends ArbDbStyleActivity {

	private TextView textStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.sync_main);
			setTitle(getLang(R.string.sync_and_backup));
			textStatus = (TextView) findViewById(R.id.textStatus);
			setButton(R.id.buttonBackup, R.string.sync_backup);
			setButton(R.id.buttonRestore, R.string.sync_restore);
			setButton(R.id.buttonExport, R.string.sync_export_csv);
			showStatus("");
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
		} catch (Exception e) {
			Global.addError("2821", e);
		}
	}

	private void setButton(final int id, int text) {
		Button button = (Button) findViewById(id);
		button.setText(getLang(text));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The click handler dispatches on the captured id; any id other than backup or
				// restore runs the export.
				if (id == R.id.buttonBackup) {
					backup();
				} else if (id == R.id.buttonRestore) {
					showRestore();
				} else {
					export();
				}
			}
		});
	}

	private void showStatus(String text) {
		textStatus.setText(text + (text.equals("") ? "" : "\n\n") + getLang(R.string.sync_folder) + " "
				+ Environment.getExternalStorageDirectory() + Const.defPath + "\n"
				+ getLang(R.string.sync_last_export) + " " + Setting.getDateExport());
	}

	private File getBackupDir() {
		return new File(Environment.getExternalStorageDirectory(), Const.defPath + "Backup//");
	}

	public void backup() {
		try {
			// Every non-digit of the current date-time becomes an underscore, so after the
			// database name the name holds only digits and underscores and fits a file or folder
			// name.
			String name = Global.connection.database + "_" + Global.getDateTimeNow().replaceAll("[^0-9]", "_");
			if (Global.con.typeSQL == TypeSQL.SQLite) {
				// backupDB returns the text shown as status.
				showStatus(Global.con.backupDB(Const.defPath, name, getLang(R.string.backup_successfully_process)));
			} else {
				new MySQLBackup(this, name);
				// For MySQL the status shows the folder path Backup/<name> under the app folder.
				showStatus(new File(getBackupDir(), name).getPath());
			}
		} catch (Exception e) {
			Global.addError("2822", e);
		}
	}

	// SQLite backups are the .bak files, MySQL backups the folders holding Accounts.csv
	public void showRestore() {
		try {
			final ArrayList<File> list = new ArrayList<File>();
			File[] files = getBackupDir().listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File file : files) {
					if (Global.con.typeSQL == TypeSQL.SQLite ? file.getName().endsWith(".bak") : new File(file, "Accounts.csv").exists()) {
						list.add(file);
					}
				}
			}
			if (list.size() == 0) {
				Global.showMes(R.string.sync_no_backup);
				return;
			}
			// Names were sorted ascending, so reversing puts the highest name first; the dialog
			// index which maps straight back into list.
			Collections.reverse(list);
			String[] names = new String[list.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = list.get(i).getName();
			}
			new AlertDialog.Builder(this).setTitle(getLang(R.string.sync_restore)).setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final File file = list.get(which);
					new AlertDialog.Builder(Sync.this).setMessage(getLang(R.string.sync_restore_sure) + "\n" + file.getName())
							.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									restore(file);
								}
							}).setNegativeButton(getLang(R.string.acc_cancel), null).show();
				}
			}).show();
		} catch (Exception e) {
			Global.addError("2823", e);
		}
	}

	public void restore(File file) {
		try {
			boolean isOK;
			if (Global.con.typeSQL == TypeSQL.SQLite) {
				isOK = Global.con.restoreDB(file.getPath());
			} else {
				// If Accounts.csv is missing, isOK is false, the loop imports no table and the
				// error message is shown.
				isOK = new File(file, "Accounts.csv").exists();
				Excel excel = new Excel(Const.defPath + "Backup//" + file.getName() + "//", true);
				for (int i = 0; isOK && i < ArbDbTables.tablesAll.length; i++) {
					// With the clearing setting on, each table is emptied just before its CSV is
					// imported, table by table in ArbDbTables.tablesAll order.
					if (Setting.isClearSatabaseBeforeSyncing) {
						Global.con.execute(" delete from " + ArbDbTables.tablesAll[i]);
					}
					excel.importTable(false, ArbDbTables.tablesAll[i]);
				}
			}
			if (!isOK) {
				Global.showMes(R.string.sync_restore_error);
				return;
			}
			Global.showMes(R.string.sync_restore_done);
			// The restored data is opened again from the login, as after a start
			Global.act.openDB(Global.connection);
			// finish follows openDB, so the screen closes only after a successful restore; a
			// failed one returns earlier and stays open.
			finish();
		} catch (Exception e) {
			Global.addError("2824", e);
		}
	}

	public void export() {
		try {
			Excel excel = new Excel(Const.defPath + "Excel//", true);
			for (String table : ArbDbTables.tablesAll) {
				excel.exportTable(table);
			}
			// The time is saved only after every table has been exported; a throw skips it and the
			// success message.
			Setting.setDateExport(Global.getDateTimeNow());
			Global.showMes(R.string.meg_export_success);
			// Shows the folder of excel.getFile("") as the status line.
			showStatus(excel.getFile("").getParent());
		} catch (Exception e) {
			Global.addError("2825", e);
		}
	}
}
