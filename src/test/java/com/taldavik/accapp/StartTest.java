/*
 * Starts the Account product under Robolectric and checks login, the menu rows, settings, quick
 * balances, the rating prompt, the developer log and the demo limits. restart() tears down the
 * main activity, clears the logged-in user and starts again, imitating a new process. Static state
 * such as Setting and ArbDbSecurity.isDemo survives it, so tests that change those flags set them
 * back. next() reads the screens that were started. setting() opens the settings through menu()
 * and keeps the controller that closeSetting() needs later. menu() returns null when a row is
 * absent, which lets tests check that a row is hidden.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Issue 9: the Account product starts, logs in, its menu rows, settings, balances, rating, diagnostics, activation and demo gates.
public class StartTest extends AppTest {
	/**
	 * ZERO is the value the tests expect in Global.userGUID after logout, and the one restart()
	 * puts back; SAM is the GUID addUser gives its user.
	 */
	static final String ZERO = "00000000-0000-0000-0000-000000000000", SAM = "5a6b7c8d-0000-4000-8000-000000000001";

	private void addUser() throws Exception {
		// Adds a non-admin user whose password is stored as Global.encrypt output, trimmed; the
		// tests log it in as both "sam" and "Sam".
		ArbDbStatement st = Global.con.compileStatement("insert into Users (GUID, Number, Code, Name, LatinName, Password, IsAdmin) values (?, 2, '2', 'sam', 'Sam', ?, 0)");
		st.bindGuid(1, SAM);
		st.bindStr(2, Global.encrypt("pw1").trim());
		st.executeInsert();
	}

	// A new process: no user logged in
	private void restart() {
		// Global.userGUID is static, so without this reset the next start would still see the old
		// user as logged in.
		controller.pause().stop().destroy();
		Global.userGUID = ZERO;
		start();
	}

	// The next screen started (permission requests skipped)
	private String next() {
		Intent i;
		// Intents with no component are skipped; the name is cut after its last dot, and null
		// means nothing was started.
		do i = shadowOf(main).getNextStartedActivity(); while (i != null && i.getComponent() == null);
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/**
	 * Kept so closeSetting() can drive the lifecycle of the same settings screen that setting()
	 * built.
	 */
	private ActivityController<Setting> setting;

	private Setting setting() {
		menu("Settings");
		assertEquals("Setting", next());
		// After checking that the menu started Setting, a fresh Setting activity is built, since
		// the shadow only records the intent.
		setting = Robolectric.buildActivity(Setting.class).setup();
		return setting.get();
	}

	// Leaves the settings by their back arrow
	private void closeSetting() {
		// The back arrow saves the settings, as the toast checked in the settings test shows; the
		// teardown and idle then let that finish.
		setting.get().findViewById(R.id.imageMenu).performClick();
		setting.pause().stop().destroy();
		idle(1);
	}

	// Taps the action bar's Menu, then the row that shows this text
	private AlertDialog menu(String row) {
		find(main.getWindow().getDecorView(), main.getString(R.string.menu)).performClick();
		idle(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The row is matched by its exact text; if no row matches, the dialog is dismissed and
		// null is returned.
		ListAdapter a = d.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i).equals(row)) {
				shadowOf(d).clickOnItem(i);
				idle(1);
				return d;
			}
		d.dismiss();
		idle(1);
		return null;
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startsLogsInAndRefusesWrongPassword() throws Exception {
		start();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Login", ((TextView) d.findViewById(R.id.textTitle)).getText().toString());
		addUser();
		assertFalse(login("admin", "x"));
		assertEquals(main.getString(R.string.meg_sure_password), toast());
		assertTrue(d.isShowing());
		// The second user is refused with an empty password, while admin's empty password is
		// accepted.
		assertFalse(login("sam", ""));
		assertTrue(login("admin", ""));
		assertFalse(d.isShowing());
		// first start: the help screen and the start message
		assertEquals("HelpActivity", next());
		assertEquals(main.getString(R.string.main_start_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String s = screenShows("POS", "Restaurant", "Cards", "Users card", "Bills", "Purchase", "Bonds", "Journal entries", "Reports", "Trial balance", "admin - data");
		// The human-resources group is hidden by default.
		assertNull(find(main.getWindow().getDecorView(), main.getString(R.string.human_resources)));
		menu("Logout");
		assertEquals(ZERO, Global.userGUID);
		assertTrue(login("Sam", "pw1"));
		assertEquals(SAM, Global.userGUID);
		assertTrue(texts(main.getWindow().getDecorView()).contains("sam - data"));
	}

	@Test
	public void settingsSavedPerUserAndDeviceReadBackAfterRestart() throws Exception {
		start();
		addUser();
		login("admin", "");
		next();
		Activity set = setting();
		// the account defaults sit on the Accounts tab
		for (int id : new int[]{R.id.editAccountsDef, R.id.editParentCustomersDef, R.id.editCashCustomersDef})
			assertNotNull(set.findViewById(R.id.tabAccounts).findViewById(id));
		CheckBox code = set.findViewById(R.id.checkShowCode), tax = set.findViewById(R.id.checkShowTax);
		assertTrue(code.isChecked() && tax.isChecked());
		code.setChecked(false);
		tax.setChecked(false);
		((CheckBox) set.findViewById(R.id.checkAutoBackup)).setChecked(false);
		closeSetting();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.meg_save_setting)));
		// Options rows are keyed by user GUID, and false is stored as "0".
		assertEquals("0", Global.con.getValueSQL("select Value from Options where Name = 'isShowCode' and UserGUID = '" + Global.userGUID + "'", "Value", ""));
		// auto backup off: the next start writes none
		java.io.File auto = new java.io.File(android.os.Environment.getExternalStorageDirectory(), Const.defPath + "Backup//auto_data_" + Global.getDateBackup() + ".bak");
		assertTrue(auto.delete());
		restart();
		assertFalse(auto.exists());
		// Before any login the default applies; admin's saved values load only on login.
		assertTrue(Setting.isShowCode);
		login("admin", "");
		assertFalse(Setting.isShowCode);
		assertFalse(Setting.isShowTax);
		set = setting();
		assertFalse(((CheckBox) set.findViewById(R.id.checkShowCode)).isChecked());
		assertFalse(((CheckBox) set.findViewById(R.id.checkShowTax)).isChecked());
		closeSetting();
		// another user keeps its own value, the device value is shared
		restart();
		login("sam", "pw1");
		// The second user's show-code option keeps its default, but show-tax is shared by the
		// device and reads false.
		assertTrue(Setting.isShowCode);
		assertFalse(Setting.isShowTax);
	}

	// The action bar's Style lists the styles; the one chosen colours the main screen and is kept for the user
	@Test
	public void styleChosenFromTheActionBar() throws Exception {
		start();
		login("admin", "");
		next();
		// Menu item 3 lists the styles; the second style's colour must then appear as the main
		// layout's background.
		shadowOf(main).clickMenuItem(3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle(1);
		assertEquals(0xFFE8F5E9, ((android.graphics.drawable.ColorDrawable) main.findViewById(R.id.layout_main).getBackground()).getColor());
		restart();
		login("admin", "");
		assertEquals(1, Setting.styleIndex);
	}

	@Test
	public void menuRowsOpenWhatTheyName() throws Exception {
		start();
		login("admin", "");
		next();
		find(main.getWindow().getDecorView(), "Menu").performClick();
		idle(1);
		AlertDialog m = ShadowAlertDialog.getLatestAlertDialog();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < m.getListView().getAdapter().getCount(); i++) rows.append(m.getListView().getAdapter().getItem(i)).append(";");
		// Commercial agents is missing from this list at the default language.
		assertEquals("Logout;Settings;Databases management;Year-end rollover;Rebuild database;Accounting patterns management;Sync and backup;Web sync;Active;Help;About;Exit;", rows.toString());
		m.dismiss();
		idle(1);
		setting();
		closeSetting();
		menu("Year-end rollover");
		assertEquals("RecyclingDatabase", next());
		menu("Sync and backup");
		assertEquals("Sync", next());
		menu("Web sync");
		assertEquals("SyncWeb", next());
		menu("Help");
		assertEquals("HelpActivity", next());
		menu("Rebuild database");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		menu("Accounting patterns management");
		Dialog p = ShadowDialog.getLatestDialog();
		// The bills button starts CardBillsPatterns with Type 1 and closes the patterns dialog.
		p.findViewById(R.id.buttonBills).performClick();
		idle(1);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(CardBillsPatterns.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("Type", 0));
		assertFalse(p.isShowing());
		menu("Active");
		assertEquals(main.getString(R.string.glob_active_demo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		menu("About");
		String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The About message names the database and shows the version.
		assertTrue(about, about.contains("data") && about.contains(main.getString(R.string.main_version) + ": 1.0"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// agents only for language 1 or 2
		assertNull(menu("Commercial agents"));
		// The agents row appears only for user language 1 or 2; the index is static and is reset
		// to 0 straight after.
		Setting.indexLangUser = 2;
		menu("Commercial agents");
		assertEquals(main.getString(R.string.commercial_agents), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Setting.indexLangUser = 0;
		menu("Databases management");
		assertEquals(main.getString(R.string.databases_management), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)).getText().toString());
		// The splash layout stays visible behind the databases dialog.
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayoutSplash).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();
		menu("Logout");
		assertEquals(ZERO, Global.userGUID);
		// Logging out brings back the login dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		login("admin", "");
		menu("Exit");
		assertTrue(main.isFinishing());
	}

	@Test
	public void quickBalancesOfThisUser() throws Exception {
		start();
		login("admin", "");
		next();
		TextView acc = main.findViewById(R.id.textBalanceAcc), pos = main.findViewById(R.id.textBalancePOS);
		assertEquals(View.GONE, acc.getVisibility());
		assertEquals(View.GONE, pos.getVisibility());
		String admin = Global.userGUID, cash = Setting.accountDef;
		// Admin's cash box gives 150 − 40 = 110; the other account's 70 and the second user's 500
		// are not counted.
		Object[][] entries = {{admin, cash, 150.0, 0.0}, {admin, cash, 0.0, 40.0}, {admin, "432bf919-cb5b-4246-8ee9-2b6ef4f1c087", 0.0, 70.0}, {SAM, cash, 500.0, 0.0}};
		for (Object[] e : entries) {
			String guid = Global.newGuid();
			ArbDbStatement st = Global.con.compileStatement("insert into EntryBonds (GUID, UserGUID) values (?, ?)");
			st.bindGuid(1, guid);
			st.bindGuid(2, (String) e[0]);
			st.executeInsert();
			st = Global.con.compileStatement("insert into EntryBondsItems (GUID, ParentGUID, AccountGUID, Debit, Credit) values (?, ?, ?, ?, ?)");
			st.bindGuid(1, Global.newGuid());
			st.bindGuid(2, guid);
			st.bindGuid(3, (String) e[1]);
			st.bindDouble(4, (Double) e[2]);
			st.bindDouble(5, (Double) e[3]);
			st.executeInsert();
		}
		// Only admin's bills in state 2 that are not exports count: 25 + 15 = 40.
		Object[][] bills = {{admin, 2, 0, 25.0}, {admin, 2, 0, 15.0}, {admin, 2, 1, 100.0}, {admin, 1, 0, 100.0}, {SAM, 2, 0, 100.0}};
		for (Object[] b : bills) {
			ArbDbStatement st = Global.con.compileStatement("insert into Pos (GUID, UserGUID, StateBill, IsExport, TotalNet) values (?, ?, ?, ?, ?)");
			st.bindGuid(1, Global.newGuid());
			st.bindGuid(2, (String) b[0]);
			st.bindInt(3, (Integer) b[1]);
			st.bindInt(4, (Integer) b[2]);
			st.bindDouble(5, (Double) b[3]);
			st.executeInsert();
		}
		// a screen closed reloads the balances
		Activity card = open(main, "Customers card");
		// Closing a card makes the main screen reload the quick balances.
		card.onBackPressed();
		idle(1);
		assertEquals(View.VISIBLE, acc.getVisibility());
		assertEquals("Balance: 110.00", acc.getText().toString());
		assertEquals("Sales: 40.00", pos.getText().toString());
		// With quick balances off, a reload hides both lines.
		Setting.isShowBalancesQuick = false;
		main.reloadBalance();
		assertEquals(View.GONE, acc.getVisibility());
		assertEquals(View.GONE, pos.getVisibility());
	}

	@Test
	public void ratingPromptOnSixthStart() throws Exception {
		start();
		assertEquals(1, Setting.getStartApp());
		// Sets the counter to 4 under ZERO, so the next start counts 5 with no prompt and the one
		// after counts 6 and asks for a rating.
		Setting.setInt("startApp", 4, ZERO);
		restart();
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.textMes));
		restart();
		Dialog r = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.main_rating_text), ((TextView) r.findViewById(R.id.textMes)).getText().toString());
		r.findViewById(R.id.buttonCancel).performClick();
		assertFalse(r.isShowing());
		restart();
		// The counter rises on every start; the prompt appears only at the sixth, and after
		// cancelling, the seventh shows none.
		assertEquals(7, Setting.getStartApp());
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.textMes));
	}

	@Test
	public void diagnosticsLogForDevelopers() throws Exception {
		start();
		login("admin", "");
		next();
		Menu m = new RoboMenu(main);
		main.onCreateOptionsMenu(m);
		main.onPrepareOptionsMenu(m);
		// Menu item 2, the developer log, stays hidden until developer mode is on; a long click on
		// the settings title reveals that switch.
		assertFalse(m.findItem(2).isVisible());
		Activity set = setting();
		set.findViewById(R.id.textTitle).performLongClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.layoutDeveloper).getVisibility());
		((CheckBox) set.findViewById(R.id.checkDeveloper)).setChecked(true);
		closeSetting();
		main.onPrepareOptionsMenu(m);
		assertTrue(m.findItem(2).isVisible());
		main.onOptionsItemSelected(m.findItem(2));
		idle(1);
		Dialog d = ShadowDialog.getLatestDialog();
		String log = ((TextView) d.findViewById(R.id.textMes)).getText().toString();
		// The log holds the user-setting line with the current GUID and a processor line; Clear
		// empties Global.message and closes the dialog.
		assertTrue(log, log.contains("setUser1: " + Global.userGUID) && log.contains("ProcessorTotal: "));
		d.findViewById(R.id.butClear).performClick();
		assertFalse(d.isShowing());
		assertEquals("", Global.message);
	}

	@Test
	public void activationAnswersUnpaidAndDemoGatesHold() throws Exception {
		start();
		login("admin", "");
		next();
		// The settings icon is hidden; Register now opens the activation dialog, and confirming it
		// answers unpaid and stays in demo.
		assertEquals(View.GONE, main.findViewById(R.id.imageSetting).getVisibility());
		main.findViewById(R.id.imageRegisterNow).performClick();
		idle(1);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.glob_active), shadowOf(a).getTitle().toString());
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1);
		assertEquals(main.getString(R.string.glob_active_unpaid), toast());
		assertTrue(ArbDbSecurity.isDemo);
		// settings: HR and EMR parts locked, the company logo refused
		Activity set = setting();
		assertFalse(set.findViewById(R.id.checkPartHR).isEnabled());
		while (shadowOf(set).getNextStartedActivity() != null);
		set.findViewById(R.id.imageCard).performClick();
		assertEquals(main.getString(R.string.glob_supported_demo), toast());
		assertNull(shadowOf(set).getNextStartedActivity());
		closeSetting();
		// HR group stays hidden in demo even when its part is on
		Setting.setBool("isPartHR", true);
		menu("Logout");
		login("admin", "");
		assertNull(find(main.getWindow().getDecorView(), main.getString(R.string.human_resources)));
		ArbDbSecurity.isDemo = false;
		menu("Logout");
		login("admin", "");
		assertNotNull(find(main.getWindow().getDecorView(), main.getString(R.string.human_resources)));
		// beside it the Users card still opens
		assertTrue(open(main, main.getString(R.string.card_users)) instanceof CardUsers);
		ArbDbSecurity.isDemo = true;
	}
}
