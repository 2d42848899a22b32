/*
 * Robolectric tests open each card screen from its main-screen button, fill and tap its views as a
 * user would, then check the toast shown and the rows written through Global.con. The static
 * helpers share the AppTest state (main, open, idle, login). Those that click or search call
 * idle(1), so work posted to the main looper runs before the next assertion. Work run on another
 * thread is awaited by polling with until, and noErrors reads the ArbDbGlobal.message text that
 * logIn clears before each test.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.TimeEdit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;

// Cards and pickers (issue 4): each opened from its main-screen button, as the user fills and taps it.
public class CardsTest extends AppTest {

	/**
	 * Runs before every test: starts the app, logs in as admin with an empty password, and empties
	 * ArbDbGlobal.message so noErrors only sees errors raised during that test.
	 */
	@Before
	public void logIn() {
		start();
		assertTrue(login("admin", ""));
		ArbDbGlobal.message = "";
	}

	/**
	 * The cast fails with ClassCastException if the id is not an EditText, so only pass ids of
	 * editable fields.
	 */
	public static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Works for any TextView, EditText included, so it reads labels and fields alike.
	 */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void tap(Activity a, int id) {
		// A click only posts some of its effects; the idle that follows lets them land before the
		// caller asserts.
		a.findViewById(id).performClick();
		idle(1);
	}

	// Types in a picker and presses its search key: a single match is taken
	public static void pick(Activity a, int id, String s) {
		EditText e = (EditText) a.findViewById(id);
		e.setText(s);
		// Sending IME_ACTION_SEARCH through onEditorAction stands in for pressing the keyboard's
		// search key; the idle lets the picker apply its match.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle(1);
	}

	/**
	 * A null name keeps whatever the name field already holds. The result is the latest toast of
	 * the run, so a save that shows none returns an earlier toast's text.
	 */
	public static String save(Activity a, String name) {
		if (name != null) set(a, R.id.editName, name);
		tap(a, R.id.butSave);
		return ShadowToast.getTextOfLatestToast();
	}

	public static void save(Activity a, String name, int mes) {
		// Compares against the translated string, so the check holds whatever language
		// Global.getLang serves.
		assertEquals(lang(mes), save(a, name));
	}

	public static void add(Activity a, String name) {
		// The shorthand for a save that must succeed as a new row.
		save(a, name, R.string.meg_added_successfully);
	}

	public static void toast(int mes) {
		assertEquals(lang(mes), ShadowToast.getTextOfLatestToast());
	}

	public static void inUse(Activity a) {
		// A row referenced elsewhere must answer the delete icon with the in-use toast, with no
		// confirmation dialog in between.
		tap(a, R.id.imageDelete);
		toast(R.string.act_used_delete);
	}

	public static String lang(int id) {
		return Global.getLang(id);
	}

	public static int count(String table, String where) {
		// An empty where counts the whole table, as the demo test relies on.
		return Global.con.getCount(table, where);
	}

	public static String value(String table, String field, String where) {
		// Falls back to "" when no row matches, so a missing row reads as an empty value rather
		// than failing.
		return Global.con.getValueStr(table, field, where, "");
	}

	public static String guid(String table, String name) {
		// The name is put inside quotes as is, so callers only pass names without a quote.
		return value(table, "GUID", "Name = '" + name + "'");
	}

	public static void confirmDelete(Activity a) {
		tap(a, R.id.imageDelete);
		// Deleting an unused row must first ask; the test checks the question's text and then
		// confirms with the positive button.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(lang(R.string.act_want_delete), Shadows.shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
	}

	public static Activity started(Activity from) {
		// Reads the intent the activity just started; assertNotNull fails the test when nothing
		// was started.
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		try {
			// Builds the named activity class with that same intent and runs it through setup, so
			// it is created, resumed and visible like the real one.
			return (Activity) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
		} catch (ClassNotFoundException e) {
			// Turns a missing class into a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	// The card's search box: types, finds one row and taps it
	static void search(Activity c, String find) {
		// The grid icon opens the search dialog, which becomes the latest dialog.
		tap(c, R.id.imageGrid);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editArbSearch)).setText(find);
		idle(1);
		ListView l = (ListView) d.findViewById(R.id.listArbSearch);
		// The typed text must narrow the list to exactly one row; more or none fails here.
		assertEquals(1, l.getAdapter().getCount());
		// Clicks row 0 using a view built by the adapter, as a user's tap on it would.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		idle(1);
		// Picking a row must close the dialog.
		assertFalse(d.isShowing());
	}

	static double num(String table, String field, String where) {
		// The default -1 lets a missing row be told apart from a stored 0.
		return Global.con.getValueDouble(table, field, where, -1);
	}

	// Work done on a thread posts back to the screen
	static void until(java.util.function.BooleanSupplier done) throws Exception {
		// Polls at most 30 times at 100 ms, about three seconds, idling each time so results
		// posted back to the main looper are applied.
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle(1);
		}
		// Checked once more after the loop, so a timeout fails here.
		assertTrue(done.getAsBoolean());
	}

	public static void noErrors() {
		// The message text itself is the assertion's message, so a failure shows the error.
		assertFalse(ArbDbGlobal.message, ArbDbGlobal.message.contains("Error"));
	}

	// The shared cycle of every card: add, refused duplicate code and empty name, move, modify, search, delete refused while in use, delete
	@Test
	public void cardCycleTablesAndStores() throws Exception {
		Activity c = open(main, lang(R.string.card_tables));
		set(c, R.id.editField, "4");
		add(c, "Window");
		// After a successful add the card clears: the name is empty and a fresh code, different
		// from the saved one, is offered.
		String code = value("Tables", "Code", "Name = 'Window'");
		assertNotEquals(code, text(c, R.id.editCode));
		assertEquals("", text(c, R.id.editName));
		add(c, "Terrace");
		set(c, R.id.editCode, code);
		// A code already used by Window is refused even with a new name.
		save(c, "Garden", R.string.repeater_code);
		set(c, R.id.editCode, "77");
		// A name of spaces counts as empty, and the refused save stores neither this row nor its
		// code 77, as the next line checks.
		save(c, "  ", R.string.meg_check_name);
		assertEquals(0, count("Tables", "Name = 'Garden' or Code = '77'"));
		assertEquals(2, count("Tables", "Name in ('Window', 'Terrace')"));
		assertEquals("4", value("Tables", "Persons", "Name = 'Window'"));

		// From the cleared row Previous walks back through the saved rows: Terrace, then Window,
		// and Next returns to Terrace.
		tap(c, R.id.butPrevious);
		assertEquals("Terrace", text(c, R.id.editName));
		tap(c, R.id.butPrevious);
		assertEquals("Window", text(c, R.id.editName));
		assertEquals("4", text(c, R.id.editField));
		tap(c, R.id.butNext);
		assertEquals("Terrace", text(c, R.id.editName));
		set(c, R.id.editCode, code);
		// Keeping the name but taking Window's code is still refused.
		save(c, "Terrace", R.string.repeater_code);
		set(c, R.id.editCode, "T2");
		set(c, R.id.editField, "6");
		// Changing code, name and persons on an existing row is an update, not an add.
		save(c, "Roof", R.string.meg_update_successfully);
		assertEquals("6", value("Tables", "Persons", "Name = 'Roof' and Code = 'T2'"));

		// Finds Window by part of its name through the search dialog.
		search(c, "Win");
		assertEquals("Window", text(c, R.id.editName));

		// A Pos row pointing at Window makes it in use, so its delete is refused and the row
		// stays.
		Global.con.execute("insert into Pos (GUID, TableGUID) values ('" + Global.newGuid() + "', '" + guid("Tables", "Window") + "')");
		inUse(c);
		assertEquals(1, count("Tables", "Name = 'Window'"));
		// Next from Window reaches the renamed Terrace, now Roof, which is not referenced and can
		// be deleted.
		tap(c, R.id.butNext);
		assertEquals("Roof", text(c, R.id.editName));
		confirmDelete(c);
		toast(R.string.act_deleted_successfully);
		assertEquals(0, count("Tables", "Name = 'Roof'"));
		assertEquals("", text(c, R.id.editName));

		// Next from the cleared row lands on Main store, a row present before the test; it is in
		// use, so only the added Back store can be deleted.
		c = open(main, lang(R.string.card_stores));
		add(c, "Back store");
		add(c, "Cold room");
		tap(c, R.id.butNext);
		assertEquals("Main store", text(c, R.id.editName));
		inUse(c);
		tap(c, R.id.butNext);
		assertEquals("Back store", text(c, R.id.editName));
		confirmDelete(c);
		assertEquals(0, count("Stores", "Name = 'Back store'"));
		assertEquals(2, count("Stores", "Name in ('Main store', 'Cold room')"));
		noErrors();
	}

	// The demo keeps at most 3 waiters, 1000 materials, 1 user and 3 stores
	@Test
	public void demoCapsRefuseTheRowPastMax() throws Exception {
		// The caps only hold in demo mode.
		assertTrue(ArbDbSecurity.isDemo);
		Activity c = open(main, lang(R.string.card_waiters));
		int have = count("Hosts", "");
		String[] names = {"Sam", "Menu tab", "Kitchen screen", "Rita"};
		// The loop runs until rows reach 4, so exactly one save goes past the cap of 3. From 0
		// hosts it saves Sam, Menu tab and Kitchen screen, then Rita is refused with the cap in
		// the message.
		for (int i = 0; have + i < 4; i++) {
			set(c, R.id.editPassword, "pw" + i);
			((RadioButton) c.findViewById(i == 2 ? R.id.radioPart : i == 1 ? R.id.radioMenu : R.id.radioWaiter)).setChecked(true);
			String t = save(c, names[i]);
			if (have + i < 3) assertEquals(lang(R.string.meg_added_successfully), t);
			else assertEquals(lang(R.string.act_demo_max) + " 3", t);
		}
		assertEquals(3, count("Hosts", ""));
		assertEquals(2, Global.con.getValueInt("Hosts", "Type", "Name = 'Kitchen screen'", -1));
		// The password is stored encrypted and decrypts to what was typed.
		assertEquals("pw1", Global.decrypt(value("Hosts", "Password", "Name = 'Menu tab'")));

		// A recursive CTE adds rows named M1, M2 and so on to bring Materials to 999; from 20
		// rows, x runs 1 to 979.
		Global.con.execute("insert into Materials (GUID, Name) with recursive n(x) as (select 1 union all select x + 1 from n where x < "
				+ (999 - count("Materials", "")) + ") select 'M' || x, 'M' || x from n");
		assertEquals(999, count("Materials", ""));
		// A material needs a group to be saved, so one is made first.
		group("Misc", null);
		c = open(main, lang(R.string.card_materials));
		pick(c, R.id.editGroups, "Misc");
		// The 1000th material is allowed; the 1001st is refused with the cap in the message.
		add(c, "Last one");
		assertEquals(lang(R.string.act_demo_max) + " 1000", save(c, "One too many"));
		assertEquals(1000, count("Materials", ""));

		c = open(main, lang(R.string.card_users));
		// The admin already fills the single user allowed.
		assertEquals(lang(R.string.act_demo_max) + " 1", save(c, "Clerk"));
		assertEquals(1, count("Users", ""));

		c = open(main, lang(R.string.card_stores));
		// With Main store already present, two more stores reach the cap of 3.
		add(c, "Back store");
		add(c, "Cold room");
		assertEquals(lang(R.string.act_demo_max) + " 3", save(c, "Fourth store"));
		assertEquals(3, count("Stores", ""));
		// a customer's own account would pass the accounts' cap
		Global.con.execute("insert into Accounts (GUID, Name) with recursive n(x) as (select 1 union all select x + 1 from n where x < "
				+ (ArbDbConst.maxAccountsDemo - count("Accounts", "")) + ") select 'A' || x, 'A' || x from n");
		// The customers card makes an account for each new customer, so with accounts at their cap
		// the customer is refused.
		c = open(main, lang(R.string.card_customers));
		assertEquals(lang(R.string.act_demo_max) + " " + ArbDbConst.maxAccountsDemo, save(c, "Huda"));
		assertEquals(ArbDbConst.maxAccountsDemo, count("Accounts", ""));
	}

	private static void check(Activity c, int tab, int list, int row, int... boxes) {
		((TabHost) c.findViewById(R.id.tab_host)).setCurrentTab(tab);
		ListView l = (ListView) c.findViewById(list);
		View v = l.getAdapter().getView(row, null, l);
		int[] ids = {R.id.checkView, R.id.checkAdd, R.id.checkModified, R.id.checkDelete};
		// Box index 0 is view, 1 add, 2 modify, 3 delete; for example boxes 0 and 1 give view and
		// add.
		for (int b : boxes) v.findViewById(ids[b]).performClick();
	}

	// Every button of the main screen can be given in the Users card
	@Test
	public void usersCardGivesEveryButton() throws Exception {
		assertEveryRightShowsTheAdminScreen();
	}

	// Rights ticked in the users card are saved per key and then obeyed for the user who logs in
	@Test
	public void usersCardRightsObeyedByUser() throws Exception {
		// Leaving demo mode lifts the single-user cap so new users can be saved.
		ArbDbSecurity.isDemo = false;
		Activity c = open(main, lang(R.string.card_users));
		tap(c, R.id.butNext);
		// Next from the cleared row shows the manager, known by its fixed GUID.
		assertEquals("8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2", value("Users", "GUID", "Name = '" + text(c, R.id.editName) + "'").toUpperCase());
		// The manager's admin flag cannot be changed, and its delete is refused, leaving one user.
		assertFalse(c.findViewById(R.id.checkIsAdmin).isEnabled());
		tap(c, R.id.imageDelete);
		toast(R.string.meg_manager_deleted);
		assertEquals(1, count("Users", ""));

		tap(c, R.id.imageNew);
		set(c, R.id.editPassword, "pw");
		set(c, R.id.editConfirmPassword, "wp");
		// A password that differs from its confirmation is refused.
		save(c, "Clerk", R.string.meg_check_Password);
		set(c, R.id.editConfirmPassword, "pw");
		check(c, 2, R.id.listUserCards, 5, 0, 1);
		check(c, 5, R.id.listUserReports, 0, 0);
		add(c, "Clerk");
		set(c, R.id.editPassword, "x");
		set(c, R.id.editConfirmPassword, "x");
		add(c, "Guest");
		String clerk = guid("Users", "Clerk");
		assertEquals(1, count("UserOptions", "ParentGUID = '" + clerk + "' and Name = 'card_tables' and IsView = 1 and IsAdd = 1 and IsModified = 0 and IsDelete = 0"));
		// Only the view box was ticked on the report row, yet IsDelete is stored as 1.
		assertEquals(1, count("UserOptions", "ParentGUID = '" + clerk + "' and Name = 'sales_report' and IsView = 1 and IsDelete = 1"));
		assertEquals(0, count("UserOptions", "ParentGUID = '" + clerk + "' and Name = 'card_accounts' and IsView = 1"));

		// Picks the first item of the main menu's dialog before logging in as Clerk.
		main.showMenu();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle(1);
		// The wrong password is refused before the right one is accepted.
		assertFalse(login("Clerk", "wp"));
		assertTrue(login("Clerk", "pw"));
		assertTrue(User.isView("card_tables") && User.isAdd("card_tables"));
		assertFalse(User.isModified("card_tables") || User.isDelete("card_tables") || User.isView("card_accounts"));
		assertTrue(User.isDelete("sales_report"));
		// Collects every text on the main screen; buttons without the view right must be absent.
		String screen = texts(main.getWindow().getDecorView());
		assertTrue(screen, screen.contains(lang(R.string.card_tables)) && screen.contains(lang(R.string.sales_report)));
		assertFalse(screen, screen.contains(lang(R.string.card_accounts)) || screen.contains(lang(R.string.card_users)));
		c = open(main, lang(R.string.card_tables));
		// Clerk may add tables, so save is enabled on a new row, but without modify or delete
		// rights both are disabled on the saved Bar.
		assertTrue(c.findViewById(R.id.butSave).isEnabled());
		add(c, "Bar");
		tap(c, R.id.butPrevious);
		assertEquals("Bar", text(c, R.id.editName));
		assertFalse(c.findViewById(R.id.butSave).isEnabled());
		assertFalse(c.findViewById(R.id.imageDelete).isEnabled());
	}

	// An account's parent may be neither itself nor one of its descendants; Type and the tree are saved; a parent with children stays
	@Test
	public void accountsCardTree() throws Exception {
		Activity c = open(main, lang(R.string.card_accounts));
		((Spinner) c.findViewById(R.id.spinnerType)).setSelection(1);
		add(c, "Branch funds");
		pick(c, R.id.editParent, "Branch funds");
		add(c, "Branch safe");
		String parent = guid("Accounts", "Branch funds");
		assertEquals(2, Global.con.getValueInt("Accounts", "Type", "GUID = '" + parent + "'", 0));
		assertEquals(parent, value("Accounts", "ParentGUID", "Name = 'Branch safe'"));
		assertEquals(1, Global.con.getValueInt("Accounts", "Type", "Name = 'Branch safe'", 0));

		tap(c, R.id.butPrevious);
		tap(c, R.id.butPrevious);
		assertEquals("Branch funds", text(c, R.id.editName));
		// An account's own child is refused as its parent, and so is the account itself.
		pick(c, R.id.editParent, "Branch safe");
		save(c, null, R.string.meg_check_account);
		pick(c, R.id.editParent, "Branch funds");
		save(c, null, R.string.meg_check_account);
		// After both refusals the parent keeps its all-zero ParentGUID.
		assertEquals("00000000-0000-0000-0000-000000000000", value("Accounts", "ParentGUID", "GUID = '" + parent + "'"));
		// An account with a child counts as in use.
		inUse(c);
		assertEquals(1, count("Accounts", "GUID = '" + parent + "'"));
		noErrors();
	}

	// A customer saved without an account gets one of its own under the customers' parent; one with an account keeps it
	@Test
	public void customersCardMakesAccount() throws Exception {
		// Taken before adding so the final check can prove only one account was made.
		int accounts = count("Accounts", "");
		Activity c = open(main, lang(R.string.card_customers));
		add(c, "Huda");
		String account = value("Customers", "AccountGUID", "Name = 'Huda'");
		// The new account is named after the customer and sits under the default customers'
		// parent.
		assertEquals(Setting.parentCustomerDef, value("Accounts", "ParentGUID", "GUID = '" + account + "' and Name = 'Huda'"));
		// A second customer with the same name is refused.
		save(c, "Huda", R.string.repeater_name);
		// Choosing Huda's account for the next customer makes the card reuse it instead of
		// creating another.
		pick(c, R.id.editAccount, "Huda");
		assertEquals(account, ((AccountsEdit) c.findViewById(R.id.editAccount)).getGUID());
		add(c, "Huda's shop");
		assertEquals(account, value("Customers", "AccountGUID", "Name = 'Huda''s shop'"));
		// Two customers, one new account in total.
		assertEquals(accounts + 1, count("Accounts", ""));
		noErrors();
	}

	// Taxes and notes keep a price; a price list keeps its twelve prices
	@Test
	public void taxesNotesAndPriceListsKeepPrices() throws Exception {
		Activity c = open(main, lang(R.string.card_taxes));
		set(c, R.id.editField, "16");
		add(c, "VAT");
		set(c, R.id.editField, "");
		add(c, "Exempt");
		assertEquals(16.0, num("Taxes", "Price", "Name = 'VAT'"), 0);
		assertEquals(0.0, num("Taxes", "Price", "Name = 'Exempt'"), 0);

		c = open(main, lang(R.string.card_notes));
		set(c, R.id.editField, "2.5");
		add(c, "Extra cheese");
		// A repeated note name is refused.
		save(c, "Extra cheese", R.string.repeater_name);
		set(c, R.id.editField, "0.75");
		add(c, "No salt");
		assertEquals(2.5, num("Notes", "Price", "Name = 'Extra cheese'"), 0);
		tap(c, R.id.butPrevious);
		// Previous from the cleared row shows No salt with its price as typed.
		assertEquals("0.75", text(c, R.id.editField));

		c = open(main, lang(R.string.card_prices));
		int[] ids = {R.id.editPrice0, R.id.editPrice3, R.id.editPrice11};
		// Fills Price0, Price3 and Price11 with 5, 15 and 25, from 10 * i + 5 for i = 0, 1, 2.
		for (int i = 0; i < ids.length; i++) set(c, ids[i], Integer.toString(10 * i + 5));
		add(c, "Happy hour");
		// An empty name is refused.
		save(c, "", R.string.meg_check_name);
		add(c, "Regular");
		assertEquals(25.0, num("Prices", "Price11", "Name = 'Happy hour'"), 0);
		assertEquals(15.0, num("Prices", "Price3", "Name = 'Happy hour'"), 0);
		// Two steps back from the cleared row pass Regular and land on Happy hour.
		tap(c, R.id.butPrevious);
		tap(c, R.id.butPrevious);
		assertEquals("Happy hour", text(c, R.id.editName));
		assertEquals(25.0, Double.parseDouble(text(c, R.id.editPrice11)), 0);
		noErrors();
	}

	private void group(String name, String parent) throws Exception {
		Activity c = open(main, lang(R.string.card_groups));
		// A null parent leaves the group at the top of the tree.
		if (parent != null) pick(c, R.id.editParent, parent);
		add(c, name);
	}

	// Three units with factors, prices per level and unit, barcodes unique across the card; the group is required; in-use rows stay
	@Test
	public void materialsCardUnitsPricesBarcodes() throws Exception {
		// Builds Drinks with the child Soft drinks and a tax for the material to use.
		group("Drinks", null);
		group("Soft drinks", "Drinks");
		assertEquals(guid("Groups", "Drinks"), value("Groups", "ParentGUID", "Name = 'Soft drinks'"));
		Activity t = open(main, lang(R.string.card_taxes));
		set(t, R.id.editField, "5");
		add(t, "Sales tax");

		Activity c = open(main, lang(R.string.card_materials));
		set(c, R.id.editUnity, "can");
		// Saving without a group is refused.
		save(c, "Cola", R.string.meg_check_group);
		pick(c, R.id.editGroups, "Soft drinks");
		String groupCode = value("Groups", "Code", "Name = 'Soft drinks'");
		// Picking a group proposes a material code of the group's code plus a two-digit counter,
		// 01 for its first material.
		assertEquals(groupCode + "01", text(c, R.id.editCode));
		set(c, R.id.editUnit2, "box");
		// A second unit without its factor is refused.
		save(c, "Cola", R.string.meg_make_second_factor);
		set(c, R.id.editUnit2Fact, "24");
		set(c, R.id.editUnit3, "pallet");
		set(c, R.id.editUnit3Fact, "480");
		((RadioButton) c.findViewById(R.id.radioDefaultUnit2)).setChecked(true);
		set(c, R.id.editConsumer, "1");
		set(c, R.id.editConsumer2, "22");
		set(c, R.id.editConsumer3, "400");
		set(c, R.id.editWholesale2, "20");
		set(c, R.id.editBarcode, "5000111");
		// the scan beside the second barcode fills that field
		tap(c, R.id.imageBarcode2);
		// Answers the scanner activity that the tap started with a SCAN_RESULT extra, as a real
		// scan would.
		Shadows.shadowOf(c).receiveResult(Shadows.shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "5000112"));
		set(c, R.id.editBarcode3, "5000113");
		pick(c, R.id.editTaxes, "Sales tax");
		add(c, "Cola");
		String where = "Name = 'Cola' and Unity = 'can' and Unit2 = 'box' and Unit3 = 'pallet' and DefUnit = 1 and Unit2Fact = 24 and Unit3Fact = 480"
				+ " and Consumer = 1 and Consumer2 = 22 and Consumer3 = 400 and Wholesale2 = 20 and Barcode2 = '5000112' and Barcode3 = '5000113' and GroupGUID = '"
				+ guid("Groups", "Soft drinks") + "' and TaxGUID = '" + guid("Taxes", "Sales tax") + "'";
		assertEquals(1, count("Materials", where));

		// The card cleared after the add, so the group is picked again.
		pick(c, R.id.editGroups, "Soft drinks");
		set(c, R.id.editBarcode, "5000111");
		// A main barcode already held by Cola is refused.
		save(c, "Lemonade", R.string.repeater_barcode);
		set(c, R.id.editBarcode, "6000111");
		add(c, "Lemonade");
		// The group's second material gets counter 02.
		assertEquals(groupCode + "02", value("Materials", "Code", "Name = 'Lemonade'"));
		tap(c, R.id.butPrevious);
		assertEquals("Lemonade", text(c, R.id.editName));
		set(c, R.id.editUnit2, "pack");
		set(c, R.id.editUnit2Fact, "6");
		set(c, R.id.editBarcode2, "5000112");
		// Lemonade's second barcode equal to Cola's second barcode is refused, so barcodes stay
		// unique across rows.
		save(c, null, R.string.repeater_barcode);
		set(c, R.id.editBarcode2, "6000112");
		save(c, null, R.string.meg_update_successfully);
		assertEquals(1, count("Materials", "Name = 'Lemonade' and Unit2 = 'pack' and Unit2Fact = 6 and Barcode2 = '6000112'"));

		// Searching by Cola's third barcode reloads all its units and its default-unit radio.
		search(c, "5000113");
		assertEquals("Cola", text(c, R.id.editName));
		assertEquals("pallet", text(c, R.id.editUnit3));
		assertTrue(((RadioButton) c.findViewById(R.id.radioDefaultUnit2)).isChecked());

		// A PosItems row referencing Cola makes it in use; the tax it uses is then in use too.
		Global.con.execute("insert into PosItems (GUID, MaterialGUID) values ('" + Global.newGuid() + "', '" + guid("Materials", "Cola") + "')");
		inUse(c);
		tap(t, R.id.butPrevious);
		inUse(t);
		Activity g = open(main, lang(R.string.card_groups));
		tap(g, R.id.butPrevious);
		assertEquals("Soft drinks", text(g, R.id.editName));
		pick(g, R.id.editParent, "Soft drinks");
		// A group is refused as its own parent.
		save(g, null, R.string.meg_check_group);
		// Soft drinks holds materials, so its delete is refused.
		inUse(g);
		// Next from Cola reaches Lemonade, which nothing references, so it can be deleted.
		tap(c, R.id.butNext);
		confirmDelete(c);
		assertEquals(0, count("Materials", "Name = 'Lemonade'"));
		noErrors();
	}

	// "Print barcode" on a material without one builds it from group and item code, saves it and opens the barcode printer with it
	@Test
	public void materialBarcodeToPrinter() throws Exception {
		group("Bakery", null);
		Activity c = open(main, lang(R.string.card_materials));
		pick(c, R.id.editGroups, "Bakery");
		add(c, "Bread");
		pick(c, R.id.editGroups, "Bakery");
		add(c, "Cake");
		tap(c, R.id.butPrevious);
		assertEquals("Cake", text(c, R.id.editName));
		// The expected barcode is the group's code followed by the material code shown in the
		// card.
		String code = value("Groups", "Code", "Name = 'Bakery'") + text(c, R.id.editCode);
		tap(c, R.id.imageDiscovery);
		assertEquals(code, value("Materials", "Barcode", "Name = 'Cake'"));
		// The barcode printer is opened by the card with the built barcode already filled.
		Activity b = started(c);
		assertTrue(b instanceof BarcodePrinter);
		assertEquals(code, text(b, R.id.editBarcode));
		noErrors();
	}

	private static String[] prints(Activity a, String dir) {
		String[] f = new File(a.getFilesDir(), "prints/" + dir).list();
		// File.list returns null when the folder does not exist, which becomes an empty array.
		return f == null ? new String[0] : f;
	}

	// A printer set up in its card takes a test print and barcode labels; a printer used by a kitchen part stays
	@Test
	public void printersCardTestPrintAndBarcode() throws Exception {
		Activity c = open(main, lang(R.string.card_printers));
		// Next from the cleared row shows the default bills printer, checked by its GUID.
		tap(c, R.id.butNext);
		String def = text(c, R.id.editName);
		assertEquals(Setting.printerBillsDef.toUpperCase(), guid("Printers", def).toUpperCase());
		((Spinner) c.findViewById(R.id.spinnerCompany)).setSelection(1);
		// Changing the company refills the model spinner only after idling.
		idle(1);
		Spinner model = (Spinner) c.findViewById(R.id.spinnerModel);
		assertTrue(model.getCount() > 2);
		model.setSelection(2);
		set(c, R.id.editServer, "10.0.0.5");
		save(c, null, R.string.meg_update_successfully);
		assertEquals(1, count("Printers", "Name = '" + def + "' and Company = 1 and Model = 2 and Server = '10.0.0.5'"));
		((Spinner) c.findViewById(R.id.spinnerCompany)).setSelection(3);
		idle(1);
		set(c, R.id.editServer, "10.0.0.9");
		add(c, "Kitchen");
		assertEquals(1, count("Printers", "Name = 'Kitchen' and Company = 3 and Server = '10.0.0.9'"));

		tap(c, R.id.butPrevious);
		assertEquals("Kitchen", text(c, R.id.editName));
		// A test print writes one file ending in test.png into a folder named by a company prefix
		// and the server.
		tap(c, R.id.imageTest);
		idle(1);
		String[] p = prints(c, "ESC_10.0.0.9");
		assertEquals(1, p.length);
		assertTrue(p[0].endsWith("test.png"));

		Activity parts = open(main, lang(R.string.card_parts));
		// A kitchen part using the Kitchen printer puts it in use, so its delete is refused.
		pick(parts, R.id.editPrinter, "Kitchen");
		add(parts, "Grill");
		assertEquals(guid("Printers", "Kitchen"), value("Parts", "PrinterGUID", "Name = 'Grill'"));
		inUse(c);

		Activity b = open(main, lang(R.string.barcode_printer));
		tap(b, R.id.butPrint);
		// Printing with no barcode is refused.
		toast(R.string.meg_check_code);
		set(b, R.id.editBarcode, "123456");
		set(b, R.id.editCount, "2");
		tap(b, R.id.butPrint);
		// The label is printed on another thread to the default bills printer set up above, so the
		// test waits for its file.
		until(() -> prints(b, "Epson_10.0.0.5").length == 1);
		String job = new String(java.nio.file.Files.readAllBytes(new File(b.getFilesDir(), "prints/Epson_10.0.0.5/" + prints(b, "Epson_10.0.0.5")[0]).toPath()));
		// The job file must carry both the barcode and the count.
		assertTrue(job, job.contains("barcode: 123456") && job.contains("count: 2"));
		noErrors();
	}

	// Lines of text become groups, parts and materials; a repeated material line is refused, repeated groups and parts
	// made once; a blank line leaves its material without one
	@Test
	public void smartMaterialsFromLines() throws Exception {
		Activity c = open(main, lang(R.string.smart_input));
		set(c, R.id.editName2, "Tea\nCoffee\nTea");
		set(c, R.id.editPrice2, "\n2\n3");
		set(c, R.id.editGroup2, "Hot drinks\nHot drinks\nHot drinks");
		set(c, R.id.editPart2, "Bar\n\nBar");
		// Finds the OK button by its text and clicks it; the materials are then made on another
		// thread.
		find(c.getWindow().getDecorView(), "OK").performClick();
		until(() -> count("Materials", "Name = 'Coffee'") == 1);
		String group = guid("Groups", "Hot drinks"), part = guid("Parts", "Bar");
		assertEquals(1, count("Groups", "Name = 'Hot drinks'"));
		assertEquals(1, count("Parts", "Name = 'Bar'"));
		// The repeated Tea line is refused, so only two materials exist while Hot drinks and Bar
		// are each made once.
		assertEquals(1, count("Materials", "Name = 'Tea' and ifnull(Consumer, 0) = 0 and GroupGUID = '" + group + "' and PartGUID = '" + part + "'"));
		assertEquals(1, count("Materials", "Name = 'Coffee' and Consumer = 2 and GroupGUID = '" + group + "' and ifnull(PartGUID, '') <> '" + part + "'"));
		assertEquals(2, count("Materials", ""));
	}

	// A name holding ' and \ is saved by a card, refused when repeated and found by a picker's search, on SQLite and on MariaDB
	@Test
	public void nameWithQuoteAndBackslash() throws Exception {
		// The Java literal holds one backslash, so the stored name has a quote and a backslash.
		String name = "O'Hara \\ Co";
		try (java.sql.Connection s = FrameworkTest.server()) {
			// Dropping the test database first gives the second pass a fresh start.
			s.createStatement().execute("drop database if exists arb_names");
		}
		try {
			// Pass 0 uses the current connection; pass 1 points Global.con at a fresh server
			// database.
			for (int db = 0; db < 2; db++) {
				if (db == 1) {
					ArbDbSQL.TConnection t = new ArbDbSQL.TConnection(0);
					t.type = ArbDbSQL.TypeSQL.MySQL;
					t.server = "127.0.0.1";
					t.database = "arb_names";
					t.username = "arb";
					t.password = Global.encrypt("arb");
					Global.con = new ArbDbSQL(main, t);
					// The open is tried a second time if the first fails.
					assertTrue(Global.con.open() || Global.con.open());
					// Creates the app's tables in the new database from the raw resource.
					Global.con.updateFile(R.raw.arb_db_tables, 0);
				}
				Activity g = open(main, lang(R.string.card_groups));
				add(g, name);
				tap(g, R.id.imageNew);
				save(g, name, R.string.repeater_name);
				// The name is bound as a parameter, so the query needs no escaping for the quote
				// or the backslash.
				assertEquals(1, Global.con.getCount("Groups", "Name = ?", name));
				Activity m = open(main, lang(R.string.card_materials));
				// The search text holds the backslash from inside the name and must still find the
				// group.
				pick(m, R.id.editGroups, "Hara \\ C");
				assertEquals(Global.con.getValueGuid("Groups", "GUID", "Name = ?", name), ((ArbDbSearchEdit) m.findViewById(R.id.editGroups)).getGUID());
			}
		} finally {
			// Runs even after a failure, so the server database is always dropped.
			try (java.sql.Connection s = FrameworkTest.server()) {
				s.createStatement().execute("drop database if exists arb_names");
			}
		}
	}

	// A picker's label opens its card on the row chosen in it, or on a new row when none is chosen
	@Test
	public void pickerOpensCardOnChosenRow() throws Exception {
		group("Snacks", null);
		Activity c = open(main, lang(R.string.card_materials));
		pick(c, R.id.editGroups, "Snacks");
		// Tapping the Groups label starts the groups card showing the picked group.
		tap(c, R.id.textGroups);
		Activity g = started(c);
		assertTrue(g instanceof CardGroups);
		assertEquals("Snacks", text(g, R.id.editName));
		// With no part picked, the parts label starts its card on a blank row.
		tap(c, R.id.textParts);
		Activity p = started(c);
		assertTrue(p instanceof CardParts);
		assertEquals("", text(p, R.id.editName));
		add(p, "Fryer");
		// Fryer was added through the started card, so the materials card's picker can find it.
		pick(c, R.id.editParts, "Fryer");
		add(c, "Chips");
		assertEquals(guid("Parts", "Fryer"), value("Materials", "PartGUID", "Name = 'Chips'"));
	}

	// An appointment is booked for a customer on a date, from a start time to start + appointment length
	@Test
	public void appointmentBooking() throws Exception {
		Activity cust = open(main, lang(R.string.card_customers));
		add(cust, "Nadia");
		add(cust, "Omar");
		Activity c = open(main, lang(R.string.card_appointments));
		((CalendarEdit) c.findViewById(R.id.editDate)).setDate("2025-03-10");
		((TimeEdit) c.findViewById(R.id.editStartTime)).setTime(10, 15);
		// A start of 10:15 fills an end of 10:45, a 30-minute appointment, as the 9:00 to 9:30
		// booking confirms.
		assertEquals("10:45", text(c, R.id.editEndTime));
		// An appointment without a customer is refused.
		save(c, null, R.string.meg_check_customer);
		pick(c, R.id.editCustomers, "Nadia");
		add(c, null);
		// The date is stored at midnight, and start and end as times on that date.
		assertEquals(1, count("Appointments", "Date = '2025-03-10 00:00:00' and StartTime = '2025-03-10 10:15:00' and EndTime = '2025-03-10 10:45:00'"
				+ " and PatientGUID = '" + guid("Customers", "Nadia") + "'"));
		((CalendarEdit) c.findViewById(R.id.editDate)).setDate("2025-03-11");
		pick(c, R.id.editCustomers, "Omar");
		((TimeEdit) c.findViewById(R.id.editStartTime)).setTime(23, 59);
		// A start of 23:59 is refused with the time check message.
		save(c, null, R.string.meg_check_time);
		((TimeEdit) c.findViewById(R.id.editStartTime)).setTime(9, 0);
		add(c, null);
		assertEquals(1, count("Appointments", "StartTime = '2025-03-11 09:00:00' and EndTime = '2025-03-11 09:30:00'"));
		// Previous on the customers card shows Omar, who now has an appointment, so his delete is
		// refused.
		tap(cust, R.id.butPrevious);
		inUse(cust);
		noErrors();
	}
}
