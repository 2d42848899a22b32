package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

// Starts the launcher as Android does and logs in through the login dialog; base of the app's tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected ActivityController<MainApp> controller;
	protected MainApp main;

	protected MainApp start() {
		ArbDbGlobal.conDB = null; // the list of databases and the connection are static: each test starts on its own files
		ArbDbGlobal.connection = new com.dalvevex.arbdatabase.ArbDbSQL.TConnection(0);
		// the device's address is the loopback, so a client's search for its host never leaves this machine
		android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		org.robolectric.Shadows.shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
		org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(info);
		controller = Robolectric.buildActivity(MainApp.class).setup();
		main = controller.get();
		idle(2);
		return main;
	}

	protected static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
	}

	protected boolean login(String user, String pass) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editLoginUser)).setText(user);
		((EditText) d.findViewById(R.id.editLoginPassword)).setText(pass);
		d.findViewById(R.id.buttonOK).performClick();
		idle(1);
		return !ArbDbGlobal.userGUID.equals("00000000-0000-0000-0000-000000000000");
	}

	// Taps the view that shows this text (a main-screen button, a menu row) and builds the screen it starts
	protected Activity open(Activity from, String text) throws Exception {
		View v = find(from.getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no view shows " + text);
		while (org.robolectric.Shadows.shadowOf(from).getNextStartedActivity() != null); // screens started before the tap
		v.performClick();
		idle(1);
		Intent i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		if (i == null) throw new AssertionError(text + " started no screen");
		return (Activity) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	protected static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	// The main screen's texts, each of these among them
	protected String screenShows(String... shown) {
		String s = texts(main.getWindow().getDecorView());
		for (String t : shown)
			org.junit.Assert.assertTrue(t + " in " + s, s.contains(t));
		return s;
	}

	protected static String texts(View v) {
		StringBuilder s = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	protected static File shot(View v, String name) throws Exception {
		View root = v.getRootView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
		return f;
	}

	// Sets each field of a screen: an id, then its text, GUID, date or check
	protected static void set(Activity a, Object... f) {
		for (int i = 0; i < f.length; i += 2) {
			View v = a.findViewById((Integer) f[i]);
			if (v instanceof com.dalvevex.arbdatabase.ArbDbSearchEdit) ((com.dalvevex.arbdatabase.ArbDbSearchEdit) v).setGUID((String) f[i + 1]);
			else if (v instanceof com.taldavik.acclib.CalendarEdit) ((com.taldavik.acclib.CalendarEdit) v).setDate((String) f[i + 1]);
			else if (v instanceof android.widget.CheckBox) ((android.widget.CheckBox) v).setChecked((Boolean) f[i + 1]);
			else ((EditText) v).setText((String) f[i + 1]);
		}
	}

	// On the Databases management dialog: adds the MySQL database of 127.0.0.1 (user arb) and opens it
	protected static void addMySQL(String database) {
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonAddMySQL).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		String[] v = {"127.0.0.1", database, "arb", "arb"};
		int[] ids = {R.id.editServer, R.id.editDatabase, R.id.editUserName, R.id.editPassword};
		for (int i = 0; i < 4; i++) ((EditText) d.findViewById(ids[i])).setText(v[i]);
		d.findViewById(R.id.buttonOK).performClick();
		idle(2);
	}

	// Opens a card from the main screen, gives it a code and name and the fields, saves; the GUID of the row named
	protected String card(String button, String table, String name, Object... f) throws Exception {
		Activity a = open(main, button);
		set(a, R.id.editCode, "" + (Global.con.getCount(table, "") + 1), R.id.editName, name);
		set(a, f);
		a.findViewById(R.id.butSave).performClick();
		idle(1);
		a.finish();
		return Global.con.getValueGuid(table, "GUID", "Name = '" + name + "'");
	}

	// Checks every box of a report's columns, taps OK and builds the preview it starts (null when none)
	protected static ReportPreview ok(Activity r) throws Exception {
		checkAll(r.findViewById(R.id.layout_option));
		org.robolectric.Shadows.shadowOf(r).clearNextStartedActivities();
		r.findViewById(R.id.arb_db_buttonOK).performClick();
		idle(1);
		Intent i = org.robolectric.Shadows.shadowOf(r).getNextStartedActivity();
		return i == null ? null : (ReportPreview) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	private static void checkAll(View v) {
		if (v instanceof android.widget.CheckBox) ((android.widget.CheckBox) v).setChecked(true);
		else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) checkAll(((ViewGroup) v).getChildAt(i));
	}

	// The column of a preview, row by row
	protected static String col(ReportPreview p, String field) {
		int k = java.util.Arrays.asList(p.fields).indexOf(field);
		StringBuilder s = new StringBuilder();
		for (String[] r : p.rows) s.append(r[k]).append(';');
		return s.toString();
	}

	// A new user given every right that the Users card lists sees the admin's main screen
	protected void assertEveryRightShowsTheAdminScreen() throws Exception {
		String admin = texts(main.getWindow().getDecorView());
		com.dalvevex.arbdatabase.ArbDbSecurity.isDemo = false;
		Activity c = open(main, CardsTest.lang(R.string.card_users));
		CardsTest.tap(c, R.id.imageNew);
		CardsTest.set(c, R.id.editPassword, "pw");
		CardsTest.set(c, R.id.editConfirmPassword, "pw");
		for (int id : new int[]{R.id.listUserOrders, R.id.listUserCards, R.id.listUserBills, R.id.listUserBonds, R.id.listUserReports, R.id.listUserGeneral}) {
			android.widget.ListView l = (android.widget.ListView) c.findViewById(id);
			for (int i = 0; i < l.getAdapter().getCount(); i++) l.getAdapter().getView(i, null, l).findViewById(R.id.checkView).performClick();
		}
		CardsTest.add(c, "Nurse");
		main.showMenu();
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle(1);
		login("Nurse", "pw");
		org.junit.Assert.assertEquals(admin, texts(main.getWindow().getDecorView()).replace("Nurse - ", "admin - "));
	}

	// Two bonds of the main screen: a revenue and an expense of these amounts
	protected void revenueAndExpense(String revenue, String expense) throws Exception {
		Activity b = open(main, "Revenue");
		set(b, R.id.editDebit, revenue);
		b.findViewById(R.id.butSave).performClick();
		b = open(main, "Expenses");
		set(b, R.id.editCredit, expense);
		b.findViewById(R.id.butSave).performClick();
		idle(1);
	}

	// A client product of this mode with no host at its address: the login stays and the settings open on the
	// client tab with the host's address; the settings screen
	protected Activity noHostSettings(com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp mode) throws Exception {
		Activity set = loginNoHost();
		org.junit.Assert.assertEquals(mode, TypeApp.modeApp);
		org.junit.Assert.assertEquals("Login", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)).getText().toString());
		org.junit.Assert.assertTrue(set instanceof Setting);
		org.junit.Assert.assertTrue(org.robolectric.shadows.ShadowToast.showedToast(main.getString(R.string.meg_sure_server_connected)));
		org.junit.Assert.assertEquals("tabClient", ((android.widget.TabHost) set.findViewById(R.id.tab_host)).getCurrentTabTag());
		org.junit.Assert.assertEquals("127.0.0.1", ((EditText) set.findViewById(R.id.editServer)).getText().toString());
		return set;
	}

	// Client products: the host at 127.0.0.1 on a port where nothing listens; logs in and builds the screen that opens then (null when none)
	protected Activity loginNoHost() throws Exception {
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		Setting.portClient = free.getLocalPort();
		free.close();
		Setting.server = "127.0.0.1";
		start();
		login("admin", "");
		for (int n = 0; n < 50; n++) {
			Thread.sleep(100);
			idle(1);
			Intent i = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
			if (i != null && i.getComponent() != null)
				return (Activity) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		}
		return null;
	}
}
