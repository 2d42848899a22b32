/*
 * The constructor opens the connection list database, reads its db rows into list and shows a
 * fixed dialog of their names. A tap hands that entry to the main activity's openDB; the add
 * buttons insert a new db row and open it the same way, and Cancel dismisses, quitting when no
 * database is open yet. list is read once, so item positions and the name search in addSQLite use
 * the rows as they were when the dialog opened.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The databases of the table db in ArbDbGlobal.conDB: choose one to open it, or add a SQLite
 * database ("data", "data02"...) or a MySQL database and open it.
 */
public class ArbDbDatabaseManagement {

	private Dialog dialog;
	/**
	 * Same order as the names shown, so a list position indexes it directly.
	 */
	private ArbDbSQL.TConnection[] list;

	public ArbDbDatabaseManagement() {
		try {
			final ArbDbMainActivity act = ArbDbGlobal.activity;
			// Must come before getConnections, which reads conDB.
			ArbDbGlobal.openConnectionDB(act);
			list = getConnections();
			dialog = new Dialog(act);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.main_databases);
			// Not cancelable: the dialog closes only through a choice, an add or Cancel.
			dialog.setCancelable(false);
			ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);
			((TextView) dialog.findViewById(R.id.textTitle)).setText(ArbDbGlobal.getLang(R.string.databases_management));
			String[] names = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				// MySQL entries show their server after the name; SQLite entries show the name
				// alone.
				names[i] = list[i].type == ArbDbSQL.TypeSQL.MySQL ? list[i].text + " (MySQL " + list[i].server + ")" : list[i].text;
			}
			ListView listDatabases = (ListView) dialog.findViewById(R.id.listDatabases);
			listDatabases.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_list_item_1, names));
			listDatabases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					open(list[position]);
				}
			});
			setButton(R.id.buttonAddSQLite, R.string.main_add_sqlite);
			setButton(R.id.buttonAddDemo, R.string.main_add_demo);
			setButton(R.id.buttonAddMySQL, R.string.main_add_mysql);
			setButton(R.id.buttonCancel, R.string.acc_cancel);
			dialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0520", e);
		}
	}

	private void setButton(final int id, int text) {
		TextView but = (TextView) dialog.findViewById(id);
		but.setText(ArbDbGlobal.getLang(text));
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (id == R.id.buttonAddMySQL) {
						addMySQL();
					} else if (id == R.id.buttonCancel) {
						dialog.dismiss();
						// Without an open connection there is nothing to return to, so Cancel
						// quits the app.
						if (ArbDbGlobal.con == null) {
							ArbDbGlobal.activity.quit();
						} else {
							ArbDbGlobal.activity.showSplash(false);
						}
					} else {
						// The two SQLite buttons differ only in the demo flag.
						addSQLite(id == R.id.buttonAddDemo);
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("0521", e);
				}
			}
		});
	}

	public static ArbDbSQL.TConnection[] getConnections() throws Exception {
		ArrayList<ArbDbSQL.TConnection> rows = new ArrayList<ArbDbSQL.TConnection>();
		// Ordered by Number, so the list follows the numbering given by add.
		ArbDbCursor c = ArbDbGlobal.conDB.rawQuery(" select Name, Server, DatabaseName, UserName, Password, Type from db order by Number ");
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ArbDbSQL.TConnection con = new ArbDbSQL.TConnection(0);
				con.text = c.getStr("Name");
				con.server = c.getStr("Server");
				con.database = c.getStr("DatabaseName");
				con.username = c.getStr("UserName");
				con.password = c.getStr("Password");
				// Type 1 is MySQL; any other value is read as SQLite.
				con.type = c.getInt("Type") == 1 ? ArbDbSQL.TypeSQL.MySQL : ArbDbSQL.TypeSQL.SQLite;
				rows.add(con);
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return rows.toArray(new ArbDbSQL.TConnection[0]);
	}

	private void open(ArbDbSQL.TConnection con) {
		dialog.dismiss();
		ArbDbGlobal.activity.openDB(con);
	}

	private void add(ArbDbSQL.TConnection con) throws Exception {
		ArbDbStatement st = ArbDbGlobal.conDB.compileStatement(" insert into db (GUID, Number, Name, Server, DatabaseName, UserName, Password, Type)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?) ");
		st.bindGuid(1, ArbDbGlobal.newGuid());
		// Next number after the highest, for example 4 when the highest is 3.
		st.bindInt(2, ArbDbGlobal.conDB.getValueMax("db", "Number", "") + 1);
		st.bindStr(3, con.text);
		st.bindStr(4, con.server);
		st.bindStr(5, con.database);
		st.bindStr(6, con.username);
		st.bindStr(7, con.password);
		st.bindInt(8, con.type == ArbDbSQL.TypeSQL.MySQL ? 1 : 0);
		st.executeInsert();
		// The new database is opened at once with the same values that were stored.
		open(con);
	}

	// The first free name of data, data02, data03...
	private void addSQLite(boolean isDemo) throws Exception {
		int id = 0;
		for (int i = 0; i < list.length; i++) {
			// A name is taken when an SQLite entry already uses the database name of
			// TConnection(id).
			if (list[i].type == ArbDbSQL.TypeSQL.SQLite && list[i].database.equals(new ArbDbSQL.TConnection(id).database)) {
				id++;
				// Restarts the scan after each clash, so entries before the clash are checked
				// again against the next name; with the names for id 0 and 1 both taken, in any
				// order, id ends at 2.
				i = -1;
			}
		}
		// Set before add opens the connection.
		ArbDbGlobal.activity.isDemoDB = isDemo;
		add(new ArbDbSQL.TConnection(id));
	}

	// An unknown MySQL database is made by the first connection, which then asks to connect again
	private void addMySQL() {
		final Dialog dialogMySQL = new Dialog(ArbDbGlobal.activity);
		dialogMySQL.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMySQL.setContentView(R.layout.main_mysql);
		ArbDbGlobal.setLayoutLang(dialogMySQL, R.id.layout_main);
		ArbDbGlobal.setColorLayout(null, dialogMySQL, R.id.layout_main, true);
		((TextView) dialogMySQL.findViewById(R.id.textTitle)).setText(ArbDbGlobal.getLang(R.string.main_add_mysql));
		final EditText[] edits = {(EditText) dialogMySQL.findViewById(R.id.editServer), (EditText) dialogMySQL.findViewById(R.id.editDatabase),
				(EditText) dialogMySQL.findViewById(R.id.editUserName), (EditText) dialogMySQL.findViewById(R.id.editPassword)};
		int[] hints = {R.string.main_server, R.string.main_database, R.string.main_user, R.string.main_password};
		for (int i = 0; i < edits.length; i++) {
			edits[i].setHint(ArbDbGlobal.getLang(hints[i]));
		}
		dialogMySQL.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ArbDbSQL.TConnection con = new ArbDbSQL.TConnection(0);
					con.type = ArbDbSQL.TypeSQL.MySQL;
					con.server = edits[0].getText().toString().trim();
					con.database = edits[1].getText().toString().trim();
					// A MySQL entry is listed by its database name.
					con.text = con.database;
					con.username = edits[2].getText().toString().trim();
					// The password is stored through ArbDbGlobal.encrypt and is not trimmed,
					// unlike the other fields.
					con.password = ArbDbGlobal.encrypt(edits[3].getText().toString());
					// Server and database are both required; if either is blank the dialog stays
					// open and nothing is saved.
					if (!con.server.equals("") && !con.database.equals("")) {
						dialogMySQL.dismiss();
						add(con);
					}
				} catch (Exception e) {
					ArbDbGlobal.addError("0522", e);
				}
			}
		});
		dialogMySQL.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogMySQL.dismiss();
			}
		});
		dialogMySQL.show();
	}
}
