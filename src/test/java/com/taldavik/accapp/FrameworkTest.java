/*
 * Drives the app under Robolectric to check database management, the rebuild of bill entries, the
 * search picker's choice box and the chart-of-accounts tree. Before each test the app starts fresh
 * and logs in as admin. The helpers tap menu rows, choose a database from the list dialog, fill
 * EditTexts and fire a picker's search action, then idle the looper so that posted UI work has run
 * before anything is asserted. Results are read back through Global.con. The database test also
 * needs a MySQL server on the local port 3306, and it drops its own database before and after it
 * runs.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Framework jobs (issues 3 and 9): databases management, rebuild of entries, the picker's box, the tree.
public class FrameworkTest extends AppTest {
	/**
	 * The MySQL database that databasesAddAndChoose creates. It is dropped before the test so the
	 * unknown-database path is taken, and dropped again in the finally block.
	 */
	static final String MYSQL = "arb_fw_new";

	@Before
	public void logIn() {
		start();
		assertTrue(login("admin", ""));
		// Clearing the message log means noError only sees errors raised after this login.
		ArbDbGlobal.message = "";
	}

	// Taps "Menu" on the action bar, then the row that shows this text
	void menu(String row) {
		shadowOf(main).clickMenuItem(1);
		ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (row.equals(l.getAdapter().getItem(i))) l.performItemClick(null, i, i);
		idle(1);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void chooseDb(String name) {
		ListView l = (ListView) dialog().findViewById(R.id.listDatabases);
		int n = -1;
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (name.equals(l.getAdapter().getItem(i)) || String.valueOf(l.getAdapter().getItem(i)).startsWith(name + " (MySQL")) n = i;
		assertTrue(name, n >= 0);
		l.performItemClick(null, n, n);
		idle(1);
	}

	static void set(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	static void pick(View root, int id, String s) {
		EditText e = (EditText) root.findViewById(id);
		e.setText(s);
		// The search action is what makes an ArbDbSearchEdit look up the typed text, as the
		// keyboard's search key would.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle(1);
	}

	static int count(String table) {
		return Global.con.getCount(table, "");
	}

	static void noError(String codes) {
		// (?s) lets .* cross line breaks in the multi-line log. The codes argument is a regex
		// fragment, so "05" yields "Error 05" and also rejects "Error 051".
		assertFalse(ArbDbGlobal.message, ArbDbGlobal.message.matches("(?s).*Error " + codes + ".*"));
	}

	static Connection server() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=arb&password=arb");
	}

	// A new SQLite database gets its tables and start rows and none of the other's rows; an unknown MySQL
	// database is made by the first try, opens when chosen again; the first database is chosen back; with
	// several databases a new start shows their list
	@Test
	public void databasesAddAndChoose() throws Exception {
		try (Connection s = server()) { s.createStatement().execute("drop database if exists " + MYSQL); }
		String first = Global.connection.database;
		// This row marks the first database. The new SQLite one must show 0 Materials, and
		// choosing the first database back must show 1.
		Global.con.execute("insert into Materials (GUID, Number, Code, Name) values ('m1', 1, '101', 'Apple')");
		menu(Global.getLang(R.string.databases_management));
		dialog().findViewById(R.id.buttonAddSQLite).performClick();
		idle(1);
		String second = Global.connection.database;
		assertNotEquals(first, second);
		assertEquals(ArbDbSQL.TypeSQL.SQLite, Global.con.typeSQL);
		assertEquals(0, count("Materials"));
		// Start rows of a new database: exactly one user and more than five accounts.
		assertEquals(1, count("Users"));
		assertTrue(count("Accounts") > 5);
		// After a switch, the new database needs its own login.
		assertTrue(login("admin", ""));

		int dbs = Global.conDB.getCount("db", "");
		menu(Global.getLang(R.string.databases_management));
		dialog().findViewById(R.id.buttonAddMySQL).performClick();
		Dialog m = dialog();
		set(m, R.id.editServer, "127.0.0.1");
		// With only the server filled in, OK must keep the dialog open and add no entry to the db
		// table.
		m.findViewById(R.id.buttonOK).performClick();
		assertTrue(m.isShowing());
		assertEquals(dbs, Global.conDB.getCount("db", ""));
		set(m, R.id.editDatabase, MYSQL);
		set(m, R.id.editUserName, "arb");
		set(m, R.id.editPassword, "arb");
		m.findViewById(R.id.buttonOK).performClick();
		idle(1);
		assertFalse(m.isShowing());
		// The first try creates the database on the server, as the next query proves, yet it still
		// shows the open error toast.
		assertEquals(Global.getLang(R.string.main_error_open), ShadowToast.getTextOfLatestToast());
		try (Connection s = server()) {
			assertTrue(s.createStatement().executeQuery("show databases like '" + MYSQL + "'").next());
		}
		// Cancel leaves the open database's name and folder
		dialog().findViewById(R.id.buttonCancel).performClick();
		assertEquals(second, Global.connection.database);
		// The folder is derived from the name, as defPathDef + name + "//".
		assertEquals(Const.defPathDef + second + "//", Const.defPath);
		menu(Global.getLang(R.string.databases_management));
		// The finally block drops the MySQL database even when an assertion fails.
		try {
			chooseDb(MYSQL);
			assertEquals(MYSQL, Global.connection.database);
			assertEquals(ArbDbSQL.TypeSQL.MySQL, Global.con.typeSQL);
			assertEquals(1, count("Users"));
			assertEquals(0, count("Materials"));
			assertTrue(login("admin", ""));

			menu(Global.getLang(R.string.databases_management));
			chooseDb(first);
			assertEquals(first, Global.connection.database);
			assertEquals(1, count("Materials"));
			assertTrue(login("admin", ""));
			noError("05");
			// Starting again with several registered databases shows the database list instead of
			// the login dialog.
			start();
			assertNotNull(dialog().findViewById(R.id.listDatabases));
		} finally {
			try (Connection s = server()) { s.createStatement().execute("drop database if exists " + MYSQL); }
		}
	}

	static void item(Activity a, String mat, String qty, String price) {
		ListView l = (ListView) a.findViewById(R.id.listDetails);
		// The last row of the details list is tapped to open the item dialog.
		int n = l.getAdapter().getCount() - 1;
		l.performItemClick(null, n, n);
		Dialog d = dialog();
		pick(d.getWindow().getDecorView(), R.id.editMaterials, mat);
		set(d, R.id.editQty, qty);
		set(d, R.id.editPrice, price);
		d.findViewById(R.id.butItemOK).performClick();
	}

	static String itemsOf(String entry) {
		// Concatenates GUID, account, debit and credit per row, joined by ';', into a fingerprint
		// of an entry. It is compared before and after the rebuild.
		return Global.con.getValueSQL("select group_concat(GUID || AccountGUID || Debit || Credit, ';') as X from EntryBondsItems where ParentGUID = '" + entry + "'", "X", "");
	}

	static double balance(String entry) {
		return Global.con.getDoubleSQL("select sum(Debit - Credit) as V from EntryBondsItems where ParentGUID = '" + entry + "'", "V", -1);
	}

	// Rebuild writes again the entry of the bill whose entry no longer balances, and leaves a balanced one
	@Test
	public void rebuildBalancesBillEntry() throws Exception {
		Global.con.execute("insert into Materials (GUID, Number, Code, Name, Unity) values ('m1', 1, '101', 'Apple', 'kg')");
		Activity b = open(main, Global.getLang(R.string.buy));
		pick(b.getWindow().getDecorView(), R.id.editCustomers, "Cash customer");
		// Bill 1: 3 × 7 = 21, which is the debit checked below.
		item(b, "101", "3", "7");
		b.findViewById(R.id.butSave).performClick();
		idle(1);
		// The same screen saves a second bill, Number 2, with 2 × 5 = 10.
		item(b, "101", "2", "5");
		b.findViewById(R.id.butSave).performClick();
		idle(1);
		b.finish();
		String e1 = Global.con.getValueStr("Bills", "EntryGUID", "Number = 1", ""), e2 = Global.con.getValueStr("Bills", "EntryGUID", "Number = 2", "");
		String debit = "select sum(Debit) as V from EntryBondsItems where ParentGUID = '" + e1 + "'";
		assertEquals(21, Global.con.getDoubleSQL(debit, "V", -1), 1e-9);
		String kept = itemsOf(e2);
		// Debit rows rise by 5 (21 → 26) while credit stays 21, so entry 1 is off balance by 5.
		Global.con.execute("update EntryBondsItems set Debit = Debit + 5 where Debit > 0 and ParentGUID = '" + e1 + "'");
		assertEquals(5, balance(e1), 1e-9);

		menu(Global.getLang(R.string.rebuild_database));
		Dialog w = dialog();
		// The rebuild finishes off the main thread, so this polls for at most 50 × 200 ms = 10 s
		// until its dialog closes.
		for (int i = 0; i < 50 && w.isShowing(); i++) {
			Thread.sleep(200);
			idle(0);
		}
		assertFalse(w.isShowing());
		// Rebuilt: balance 0, debit back to 21, two rows again, and entry 2's fingerprint
		// unchanged.
		assertEquals(0, balance(e1), 1e-9);
		assertEquals(21, Global.con.getDoubleSQL(debit, "V", -1), 1e-9);
		assertEquals(2, Global.con.getCount("EntryBondsItems", "ParentGUID = '" + e1 + "'"));
		assertEquals(kept, itemsOf(e2));
		noError("01");
	}

	// Typed text in a picker: several matches open the box, whose own search narrows it and a tap takes the
	// row; one exact code or name among several matches is taken without the box
	@Test
	public void pickerBoxAndExactMatch() throws Exception {
		Global.con.execute("insert into Customers (GUID, Number, Code, Name) values ('c1', 5, '51', 'Samir')");
		// Both names match "Sam", and "Samir" is also a prefix of "Samira Aziz".
		Global.con.execute("insert into Customers (GUID, Number, Code, Name) values ('c2', 6, '52', 'Samira Aziz')");
		Activity b = open(main, Global.getLang(R.string.buy));
		ArbDbSearchEdit cust = (ArbDbSearchEdit) b.findViewById(R.id.editCustomers);
		pick(b.getWindow().getDecorView(), R.id.editCustomers, "Sam");
		Dialog box = dialog();
		assertTrue(box.isShowing());
		View boxes = box.getWindow().getDecorView();
		assertNotNull(find(boxes, "Samir"));
		assertNotNull(find(boxes, "Samira Aziz"));
		set(box, R.id.editArbSearch, "Aziz");
		idle(1);
		assertNull(find(boxes, "Samir"));
		((View) find(boxes, "Samira Aziz").getParent()).performClick();
		assertFalse(box.isShowing());
		assertEquals("c2", cust.getGUID());
		assertTrue(cust.getText().toString().endsWith("Samira Aziz"));

		// Lower-case "samir" equals Samir's name apart from case, so c1 is taken directly. The
		// latest dialog is still the old box, meaning no new box opened.
		pick(b.getWindow().getDecorView(), R.id.editCustomers, "samir");
		assertSame(box, dialog());
		assertEquals("c1", cust.getGUID());
		noError("09");
	}

	// The chart's tree: a tap on a parent folds its rows and a second unfolds them; the search shows only the
	// rows that hold the text
	@Test
	public void treeFoldsAndSearches() throws Exception {
		Activity t = open(main, Global.getLang(R.string.chart_accounts));
		ListView l = (ListView) t.findViewById(R.id.listTree);
		View root = t.getWindow().getDecorView();
		int all = l.getAdapter().getCount();
		assertNotNull(find(root, "- 1 - Assets"));
		// Row 0 is the Assets parent. Folding it hides its two child rows and turns its "- " mark
		// into "+ ".
		l.performItemClick(null, 0, 0);
		idle(1);
		assertEquals(all - 2, l.getAdapter().getCount());
		assertNotNull(find(root, "+ 1 - Assets"));
		assertNull(find(root, "11 - Cash box"));
		l.performItemClick(null, 0, 0);
		idle(1);
		assertEquals(all, l.getAdapter().getCount());
		((EditText) t.findViewById(R.id.editArbSearch)).setText("CASH");
		idle(1);
		assertEquals(1, l.getAdapter().getCount());
		assertNotNull(find(root, "11 - Cash box"));
		((EditText) t.findViewById(R.id.editArbSearch)).setText("");
		idle(1);
		assertEquals(all, l.getAdapter().getCount());
	}
}
