/*
 * Robolectric tests of backup, restore, CSV export, demo data, host-to-client sync, MySQL backup,
 * FTP web sync and help, all driven through the app's own screens. Every test but the help test
 * begins with enter(), which starts the app and logs in as admin. Screens are reached through
 * menu(), which opens the options list dialog, taps a row and builds the activity that row starts.
 * Dialogs are read back through ShadowDialog and toasts through ShadowToast. Work that finishes in
 * the background is awaited by waitFor, run and result, which poll every 100 ms for up to ten
 * seconds.
 */
package com.taldavik.accapp;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSQL;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

// Issue 8: automatic and manual backup, the host's sync payload, demo data, MySQL backup, web sync and imports, help.
public class SyncTest extends AppTest {

	// A new process: no database list nor connection left by an earlier test
	static final String ZERO = "00000000-0000-0000-0000-000000000000";

	// The app started again as a new process would; true when it offered to share the backup
	boolean restart() {
		Global.userGUID = ZERO;
		// start() runs the whole start sequence again after the reset, so each call counts as one
		// more start for the daily backup rules.
		start();
		// The offer is found by its text among all texts under the latest dialog's decor view, so
		// a start whose latest dialog lacks that string returns false.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(Global.getLang(R.string.sync_share_backup));
	}

	/**
	 * An empty condition counts every row of the table on the current connection.
	 */
	static int count(String table) { return Global.con.getCount(table, ""); }

	/**
	 * The callers' doubled slashes, as in Backup//x, are collapsed by java.io.File's path
	 * normalization.
	 */
	static File ext(String path) { return new File(Environment.getExternalStorageDirectory(), Const.defPath + path); }

	/**
	 * Clearing the started-activity queue after login means getNextStartedActivity later returns
	 * only what the test itself triggers, not the screen the first login opens.
	 */
	void enter() {
		start();
		assertTrue(login("admin", ""));
		Shadows.shadowOf(main).clearNextStartedActivities();
	}

	// Opens the menu, taps the row and builds the screen it starts (null when it starts none)
	Activity menu(String row) throws Exception {
		// Cleared first so the intent read below is the one started by this row and not a
		// leftover.
		Shadows.shadowOf(main).clearNextStartedActivities();
		// Options item 1 opens the list dialog that tap() then searches.
		Shadows.shadowOf(main).clickMenuItem(1);
		idle(1);
		tap(row);
		Intent i = Shadows.shadowOf(main).getNextStartedActivity();
		// The class named by the intent's component is built with that same intent, and setup()
		// takes it through create, start and resume so its views can be clicked at once.
		return i == null ? null : Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	// Databases management → new database with the demo data, then the login of the new database
	void demoDb() throws Exception {
		// This row opens a dialog rather than an activity, so menu() must return null.
		assertNull(menu("Databases management"));
		// The demo button of the databases dialog makes the new database; idle(2) lets that work
		// and the login dialog that follows it run.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonAddDemo).performClick();
		idle(2);
		assertTrue(login("admin", ""));
		Shadows.shadowOf(main).clearNextStartedActivities();
	}

	// Taps the row of the list dialog on top
	static void tap(String item) {
		// The row is found by comparing each adapter item with equals, in order, so the first
		// equal item is clicked; its position is passed as both position and id.
		ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int k = 0;
		while (!item.equals(lv.getAdapter().getItem(k))) k++;
		lv.performItemClick(null, k, k);
		idle(1);
	}

	// A backup picked from the restore list, and its restore confirmed
	static void pick(String item) {
		// The restore list row is tapped, then the positive button of the confirmation dialog that
		// tap leaves on top; idle(2) lets the restore and its toast run.
		tap(item);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(2);
	}

	/**
	 * Polls every 100 ms for up to 100 rounds, about ten seconds, then waits 300 ms more and fails
	 * with the path as the message if the file never appeared.
	 */
	static void waitFor(File f) throws Exception {
		for (int i = 0; i < 100 && !f.exists(); i++) Thread.sleep(100);
		Thread.sleep(300);
		assertTrue(f.getPath(), f.exists());
	}

	@Test
	public void autoBackupAtStartOffersShareEverySeventh() throws Exception {
		enter();
		File auto = ext("Backup//auto_data_" + Global.getDateBackup() + ".bak");
		assertTrue(auto.exists());
		// The backup is opened read-only as its own SQLite database; its Accounts count must equal
		// the live one, and at least two rows are required so the match is not between two empty
		// tables.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(auto.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(count("Accounts"), android.database.DatabaseUtils.queryNumEntries(db, "Accounts"));
		assertTrue(count("Accounts") >= 2);
		db.close();
		// one backup a day: the starts that find today's file write none; the sixth writes one but offers nothing
		long time = auto.lastModified() - 60000;
		// Setting the time back one minute lets the check below detect any rewrite, since a start
		// that wrote the file again would give it a newer time.
		auto.setLastModified(time);
		// i counts starts 2 to 5, enter() having made the first; each finds today's file.
		for (int i = 2; i <= 5; i++) assertFalse(restart());
		assertEquals(time, auto.lastModified());
		// With the file gone the sixth start writes it again, yet still offers no share.
		assertTrue(auto.delete());
		assertFalse(restart());
		assertTrue(auto.exists());
		// the seventh start writes today's backup and offers to share it
		assertTrue(auto.delete());
		assertTrue(restart());
		assertTrue(auto.exists());
		// Cleared so the next started activity is the one from the share button.
		Shadows.shadowOf(main).clearNextStartedActivities();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		// The share button starts a chooser whose EXTRA_INTENT is the ACTION_SEND; the path of its
		// EXTRA_STREAM uri must be the backup file's path.
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(auto.getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void backupRestoreAndExportByHand() throws Exception {
		enter();
		int accounts = count("Accounts"), customers = count("Customers");
		assertTrue(accounts >= 2);
		Activity sync = menu("Sync and backup");
		sync.findViewById(R.id.buttonExport).performClick();
		// The export writes a header line plus one line per account, so 2 accounts give 3 lines.
		assertEquals(accounts + 1, Files.readAllLines(ext("Excel//Accounts.csv").toPath()).size());
		sync.findViewById(R.id.buttonBackup).performClick();
		// The first line of the status text is the path of the backup just written.
		String bak = ((TextView) sync.findViewById(R.id.textStatus)).getText().toString().split("\n")[0];
		assertTrue(bak, new File(bak).exists());
		// Both tables are emptied so the restore can be seen to bring their rows back.
		Global.con.execute("delete from Accounts");
		Global.con.execute("delete from Customers");
		// the picked backup file is gone meanwhile: an error is shown and nothing changes
		sync.findViewById(R.id.buttonRestore).performClick();
		String auto = "auto_data_" + Global.getDateBackup() + ".bak";
		File autoFile = ext("Backup//" + auto);
		File hold = new File(autoFile.getPath() + ".hold");
		// The restore list was built while the auto backup still existed; renaming it aside now
		// makes the pick meet a missing file.
		assertTrue(autoFile.renameTo(hold));
		pick(auto);
		assertEquals(Global.getLang(R.string.sync_restore_error), ShadowToast.getTextOfLatestToast());
		// Nothing was restored: Accounts is still empty from the delete above.
		assertEquals(0, count("Accounts"));
		// Renamed back before the second restore list is built.
		assertTrue(hold.renameTo(autoFile));
		sync.findViewById(R.id.buttonRestore).performClick();
		pick(new File(bak).getName());
		assertEquals(Global.getLang(R.string.sync_restore_done), ShadowToast.getTextOfLatestToast());
		// A good restore finishes the sync screen and brings back the counts taken at the start.
		assertTrue(sync.isFinishing());
		assertEquals(accounts, count("Accounts"));
		assertEquals(customers, count("Customers"));
		// A login must follow the restore, and admin with an empty password still works on the
		// restored data.
		assertTrue(login("admin", ""));
	}

	// On an Arabic device the start rows and the demo rows all show their Arabic names
	@Test
	@org.robolectric.annotation.Config(qualifiers = "ar")
	public void demoDatabaseInArabic() throws Exception {
		enter();
		demoDb();
		for (String t : new String[]{"Accounts", "Customers", "Stores", "Printers"})
			assertEquals(t, "", Global.con.getValueSQL("select group_concat(Name) as N from " + t + " where Name glob '*[A-Za-z]*'", "N", ""));
		assertTrue(count("Customers") > 2);
	}

	@Test
	public void hostSyncFillsClientTables() throws Exception {
		enter();
		demoDb();
		// Note 1 gets a comma, double quotes, a line feed and a semicolon so the last checks show
		// they survive the payload; because raw line feeds are stripped from the wire below, the
		// note's own line feed must travel in another form.
		Global.con.execute("update Notes set Name = 'a, \"b\"' || char(10) || 'c;d' where Number = 1");
		String[] tables = {"Groups", "Materials", "Notes", "Tables", "Customers"};
		// Host-side counts, taken before the client-side changes, are the targets the received
		// data must restore.
		int[] host = new int[tables.length];
		for (int i = 0; i < tables.length; i++) host[i] = count(tables[i]);
		final ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// An unconnected Socket subclass returns the in-memory stream, so exportSync writes its
		// payload into wire instead of onto a network.
		ServerActivity.TClient[] clients = {main.new TClient(new Socket() {
			public OutputStream getOutputStream() { return wire; }
		})};
		// The private client array is replaced through reflection by this single client at index
		// 0, the index the export call names.
		Field f = ServerActivity.class.getDeclaredField("client");
		f.setAccessible(true);
		f.set(main, clients);
		Method export = ServerActivity.class.getDeclaredMethod("exportSync", int.class, String.class);
		export.setAccessible(true);
		export.invoke(main, 0, "all;");
		// the client's own rows before the sync: a stale group, no materials
		Global.con.execute("delete from Materials");
		Global.con.execute("insert into Groups (GUID, Name) values ('stale', 'old')");
		Method receive = ClientActivity.class.getDeclaredMethod("receiveData", String.class);
		receive.setAccessible(true);
		// Line feeds are removed and the text is split on the end marker; only pieces holding the
		// start marker are passed on, each from just after that marker, so text outside the
		// markers is dropped.
		String start = "#$%^&@*!", lines = wire.toString("UTF-8").replace("\n", "");
		int n = 0;
		for (String m : lines.split(java.util.regex.Pattern.quote("#^&$#@*!")))
			if (m.contains(start)) { receive.invoke(main, m.substring(m.indexOf(start) + start.length())); n++; }
		// One message for each of the five tables listed above.
		assertEquals(5, n);
		for (int i = 0; i < tables.length; i++) assertEquals(tables[i], host[i], count(tables[i]));
		// At least two host materials keep the Materials comparison from passing on empty tables.
		assertTrue(host[1] >= 2);
		assertEquals(0, Global.con.getCount("Groups", "GUID = 'stale'"));
		assertEquals("a, \"b\"\nc;d", Global.con.getValueSQL("select Name from Notes where Number = 1", "Name", ""));
		// Material 2's Consumer of 1.5 shows that a decimal value comes through the payload.
		assertEquals(1.5, Global.con.getDoubleSQL("select Consumer from Materials where Number = 2", "Consumer", 0), 0.001);
	}

	@Test
	public void demoDataLoads() throws Exception {
		enter();
		assertEquals(0, count("Materials"));
		demoDb();
		// After the login, the connection's database is the demo one, named data02.
		assertEquals("data02", Global.connection.database);
		assertEquals(6, count("Materials"));
		assertEquals(3, count("Bills"));
		assertEquals(6, count("BillItems"));
		assertEquals(3, count("Groups"));
		assertEquals("Coffee", Global.con.getValueSQL("select Name from Materials where Number = 2", "Name", ""));
	}

	@Test
	public void mysqlBackedUpAsCsv() throws Exception {
		Connection server = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=arb&password=arb");
		server.createStatement().execute("drop database if exists arb_tsync");
		server.createStatement().execute("create database arb_tsync");
		try {
			enter();
			assertNull(menu("Databases management"));
			addMySQL("arb_tsync");
			assertEquals(ArbDbSQL.TypeSQL.MySQL, Global.con.typeSQL);
			int accounts = count("Accounts");
			// For MySQL the auto backup is a folder named after the database and date that holds
			// Accounts.csv.
			File auto = ext("Backup//auto_arb_tsync_" + Global.getDateBackup() + "//Accounts.csv");
			// Polled for rather than read at once, since it appears some time after the call.
			waitFor(auto);
			assertEquals(accounts + 1, Files.readAllLines(auto.toPath()).size());
			assertTrue(login("admin", ""));
			Activity sync = menu("Sync and backup");
			sync.findViewById(R.id.buttonBackup).performClick();
			// As with SQLite, the first line of the status text names the backup; here it is a
			// folder.
			File dir = new File(((TextView) sync.findViewById(R.id.textStatus)).getText().toString().split("\n")[0]);
			waitFor(new File(dir, "Accounts.csv"));
			Global.con.execute("delete from Accounts");
			sync.findViewById(R.id.buttonRestore).performClick();
			// The restore list shows the folder by its name.
			pick(dir.getName());
			assertEquals(accounts, count("Accounts"));
		} finally {
			server.createStatement().execute("drop database if exists arb_tsync");
			server.close();
		}
	}

	// An FTP server on 127.0.0.1 (user shop/pw, home `home`, folder shop1) on a free port
	static FtpServer ftp(File home) throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; webSettings reads the bound port back from the
		// listener.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
		// The properties file must exist before the user manager is built from it.
		uf.setFile(new File(home, "users.properties"));
		uf.getFile().createNewFile();
		sf.setUserManager(uf.createUserManager());
		BaseUser u = new BaseUser();
		u.setName("shop"); u.setPassword("pw"); u.setHomeDirectory(home.getPath());
		u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		// Saving puts the user into that file, with write permission and the temp directory as
		// home.
		sf.getUserManager().save(u);
		FtpServer server = sf.createServer();
		server.start();
		// shop1 is the remote folder the settings point at; tests put import files there and check
		// uploads there.
		new File(home, "shop1").mkdirs();
		return server;
	}

	// The web settings entered on the settings screen, then a new login shows the web buttons
	void webSettings(FtpServer server) throws Exception {
		Activity s = menu("Settings");
		int[] ids = {R.id.editServerWeb, R.id.editPortWeb, R.id.editFolderWeb, R.id.editUserWeb, R.id.editPassWeb};
		// Values line up with the ids by index: server, bound port as text, folder, user,
		// password.
		String[] v = {"127.0.0.1", "" + ((DefaultFtpServer) server).getListener("default").getPort(), "shop1", "shop", "pw"};
		for (int i = 0; i < 5; i++) ((EditText) s.findViewById(ids[i])).setText(v[i]);
		((CheckBox) s.findViewById(R.id.checkManagerWeb)).setChecked(true);
		s.finish();
		assertNull(menu("Logout"));
		assertTrue(login("admin", ""));
	}

	// The message of the web orders import, once its progress dialog is gone
	static String result(Dialog before) throws Exception {
		Dialog d = before;
		// Each round sleeps, runs the main looper and reads the latest dialog again; the loop
		// stops at a dialog that is neither the one passed in nor a progress dialog, or after 100
		// rounds, when the last dialog seen is read.
		for (int i = 0; i < 100 && (d == before || d instanceof ProgressDialog); i++) { Thread.sleep(100); idle(0); d = ShadowDialog.getLatestDialog(); }
		return texts(d.getWindow().getDecorView());
	}

	static String run(Activity act) throws Exception {
		act.findViewById(R.id.buttonStart).performClick();
		// The start button stays disabled while the job runs; the loop waits up to ten seconds for
		// it to come back, running queued work every 100 ms, and idle(1) settles the status text
		// before it is read.
		for (int i = 0; i < 100 && !act.findViewById(R.id.buttonStart).isEnabled(); i++) { Thread.sleep(100); idle(0); }
		idle(1);
		return ((TextView) act.findViewById(R.id.textStatus)).getText().toString();
	}

	@Test
	public void webSyncUploads() throws Exception {
		enter();
		demoDb();
		File home = Files.createTempDirectory("ftp").toFile(), folder = new File(home, "shop1");
		FtpServer server = ftp(home);
		try {
			webSettings(server);
			// The wrong password goes straight into Setting, bypassing the settings screen, so the
			// run must fail and upload nothing.
			Setting.passWeb = "wrong";
			Activity act = menu("Web sync");
			assertTrue(run(act).contains(Global.getLang(R.string.meg_sure_password)));
			assertFalse(new File(folder, "Materials.csv").exists());
			Setting.passWeb = "pw";
			assertTrue(run(act).contains(Global.getLang(R.string.sync_upload_done)));
			// A header plus the six demo materials gives seven lines; a header plus three groups
			// gives four.
			assertEquals(7, Files.readAllLines(new File(folder, "Materials.csv").toPath()).size());
			assertEquals(4, Files.readAllLines(new File(folder, "Groups.csv").toPath()).size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void webImportsCustomersAndOrders() throws Exception {
		enter();
		File home = Files.createTempDirectory("ftp").toFile(), folder = new File(home, "shop1");
		FtpServer server = ftp(home);
		try {
			webSettings(server);
			int customers = count("Customers"), accounts = count("Accounts");
			// The import screen is opened by its caption on the main screen.
			Activity act = open(main, Global.getLang(R.string.web_customers_record));
			assertTrue(run(act).contains(Global.getLang(R.string.sync_web_no_file)));
			// Two rows: one name carries a quoted comma, and the other row ends in an empty field.
			Files.write(new File(folder, "Customers.csv").toPath(), "GUID,Name,Notes\nw1,Web One,phone 1\nw2,\"Web, Two\",\n".getBytes("UTF-8"));
			run(act);
			// After two runs over the same file the counts are up by exactly two.
			run(act);
			assertEquals(customers + 2, count("Customers"));
			// Each imported customer also gets its own account, under the default customers
			// parent.
			assertEquals(accounts + 2, count("Accounts"));
			assertEquals(2, Global.con.getCount("Customers c, Accounts a", "c.AccountGUID = a.GUID and a.ParentGUID = '" + Setting.parentCustomerDef + "' and c.Name like 'Web%'"));
			// in demo the customers stop at their cap
			Global.con.execute("insert into Customers (GUID, Name, AccountGUID) with recursive n(x) as (select 1 union all select x + 1 from n where x < "
					+ (com.dalvevex.arbdatabase.ArbDbConst.maxCustomersDemo - 1 - count("Customers")) + ") select 'c' || x, 'c' || x, 'a' || x from n");
			// The insert above fills to one below the cap: x runs from 1 to cap − 1 − count, so a
			// cap of 10 with 4 customers adds 5 rows and gives 9; from this file w3 takes the last
			// place and w4 is refused.
			Files.write(new File(folder, "Customers.csv").toPath(), "GUID,Name\nw3,Web Three\nw4,Web Four\n".getBytes("UTF-8"));
			assertTrue(run(act).contains(Global.getLang(R.string.act_demo_max)));
			assertEquals(com.dalvevex.arbdatabase.ArbDbConst.maxCustomersDemo, count("Customers"));
			assertEquals(0, Global.con.getCount("Customers", "GUID = 'w4'"));
			// The web orders button is found by its caption; each click shows a progress dialog
			// and then a message, which result() waits for.
			View orders = find(main.getWindow().getDecorView(), Global.getLang(R.string.record_web_bills));
			orders.performClick();
			assertTrue(result(ShadowDialog.getLatestDialog()).contains(Global.getLang(R.string.sync_web_no_file)));
			Files.write(new File(folder, "OrdersWeb.csv").toPath(), "GUID,Number,Date,CustomerGUID,Total\no1,1,2024-02-01,w1,10\no2,2,2024-02-01,w2,5\n".getBytes("UTF-8"));
			Files.write(new File(folder, "OrdersItemsWeb.csv").toPath(), "GUID,ParentGUID,Number,MaterialGUID,Price,Qty\ni1,o1,1,m,5,2\ni2,o2,1,m,5,1\n".getBytes("UTF-8"));
			// Kept so result() waits for a dialog newer than this one.
			Dialog before = ShadowDialog.getLatestDialog();
			orders.performClick();
			assertTrue(result(before).contains(Global.getLang(R.string.sync_imported) + " 2"));
			assertEquals(2, count("OrdersWeb"));
			assertEquals(2, count("OrdersItemsWeb"));
			// The items are 5 × 2 and 5 × 1, so the sum is 15.
			assertEquals(15.0, Global.con.getDoubleSQL("select sum(Price * Qty) as s from OrdersItemsWeb", "s", 0), 0.001);
		} finally {
			server.stop();
		}
	}

	@Test
	public void helpOpensAtFirstStartAndFromMenu() throws Exception {
		start();
		assertTrue(login("admin", ""));
		// No clearing follows this first login, so the activity it started is still queued and is
		// the help screen.
		Intent i = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), i.getComponent().getClassName());
		Activity help = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
		assertEquals(Global.getLang(R.string.sync_help_text), ((TextView) help.findViewById(R.id.textHelp)).getText().toString());
		help.findViewById(R.id.buttonOK).performClick();
		assertTrue(help.isFinishing());
		assertNull(menu("Logout"));
		assertTrue(login("admin", ""));
		// The queue is drained, and nothing the second login started may be help, so help opens
		// only at the first login.
		for (Intent n; (n = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) assertFalse(String.valueOf(n.getComponent()).contains("Help"));
		assertTrue(menu("Help") instanceof HelpActivity);
	}
}
