/*
 * Drives the accounting screens end to end under Robolectric. Each test starts the main screen,
 * logs in as admin and seeds a group, two materials and a customer. It then opens screens through
 * main-screen buttons or the menu, fills them through the same views a user taps, saves, and
 * checks the rows written by querying Global.con directly. Balances are sums of Debit minus Credit
 * over EntryBondsItems, so a balanced entry sums to zero. The order of setup matters: reset,
 * start, login, then rows, so the seed goes through the connection that logging in leaves open.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

// Issue 5: bills, stock transfer, journal entries, vouchers, charts, merging POS bills, patterns, rebuild and year-end.
public class AccountingTest extends AppTest {
	/**
	 * GUIDs the assertions compare against. CASH, CUST, EXP, REV, SALES and PURCH are read as
	 * AccountGUID in balance, MAIN as a StoreGUID in the stock query, and SALE as a
	 * BillsPatternsGUID.
	 */
	static final String CASH = "e6a29055-00c0-4095-bb6e-f2ead2da1c6c", CUST = "efba0afc-7fac-43da-8aec-3a2fd1419c38",
			EXP = "3d3e72a3-3c83-4a33-8f53-4ad92e2d97c3", REV = "dc001509-ffd1-41ba-b9cf-8491b711fd3f",
			SALES = "432bf919-cb5b-4246-8ee9-2b6ef4f1c087", PURCH = "2842ac64-2873-42d9-8eca-5dbf323e4ce3",
			MAIN = "4aed768f-053b-4d9f-b07d-42a408c66425", SALE = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";

	// A new process: no database list nor connection left by an earlier test (nor by the year-end for a later one)
	@After
	public void reset() {
		Global.conDB = null;
		Global.connection = new ArbDbSQL.TConnection(0);
	}

	@Before
	public void fresh() throws Exception {
		// reset runs before start as well as after each test, so the first test of the process
		// also begins with no database list and a fresh connection.
		reset();
		start();
		// If the empty admin password is refused, the test stops here before anything is seeded.
		assertTrue(login("admin", ""));
		rows();
	}

	/**
	 * Seeds what the tests pick by code or name: Apple (101, kg) with Consumer 10 in group g1,
	 * Milk (102, pc) with a second unit box of 6 pieces and Consumer 2 and Consumer2 11, and Bob
	 * (code 2) tied to the CUST account.
	 */
	static void rows() throws Exception {
		sql("insert into Groups (GUID, Number, Code, Name) values ('g1', 1, '1', 'Fruit')");
		sql("insert into Materials (GUID, Number, Code, Name, Unity, Consumer, GroupGUID) values ('m1', 1, '101', 'Apple', 'kg', 10, 'g1')");
		sql("insert into Materials (GUID, Number, Code, Name, Unity, Unit2, Unit2Fact, Consumer, Consumer2) values ('m2', 2, '102', 'Milk', 'pc', 'box', 6, 2, 11)");
		sql("insert into Customers (GUID, Number, Code, Name, AccountGUID) values ('c2', 2, '2', 'Bob', '" + CUST + "')");
	}

	static void sql(String s) throws Exception { Global.con.execute(s); }
	static int count(String table, String where) { return Global.con.getCount(table, where); }
	static String toast() { return ShadowToast.getTextOfLatestToast(); }
	/**
	 * Reads column X of a query; the third argument is what comes back when nothing is read, and
	 * that case is taken as 0, so a sum over no lines compares as zero.
	 */
	static double value(String sql) {
		String v = Global.con.getValueSQL(sql, "X", "");
		return v.equals("") ? 0 : Double.parseDouble(v);
	}
	// Debit - credit of an account over all entries, and of one entry's lines
	static double balance(String acc) { return value("select sum(Debit - Credit) as X from EntryBondsItems where AccountGUID = '" + acc + "'"); }
	/**
	 * Total debit of one entry, used where the size of an entry matters rather than its balance.
	 */
	static double debit(String entry) { return value("select sum(Debit) as X from EntryBondsItems where ParentGUID = '" + entry + "'"); }
	/**
	 * Zero when the entry is balanced; after the rebuild test deletes every credit line it equals
	 * the debit left, 35.2.
	 */
	static double unbalance(String entry) { return value("select sum(Debit - Credit) as X from EntryBondsItems where ParentGUID = '" + entry + "'"); }
	/**
	 * The EntryGUID of the first matching row; read it before deleting that row, since the link
	 * goes with it.
	 */
	static String entryOf(String table, String where) { return Global.con.getValueGuid(table, "EntryGUID", where); }

	// Types into a picker and presses search, as the user picks by code or name
	static void pick(View root, int id, String text) {
		// Setting the text only fills the box; the helper relies on the search action sent next to
		// make the picker look the text up.
		ArbDbSearchEdit e = (ArbDbSearchEdit) root.findViewById(id);
		e.setText(text);
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static void set(View root, int id, String text) { ((EditText) root.findViewById(id)).setText(text); }
	static View root(Activity a) { return a.getWindow().getDecorView(); }
	static View root(Dialog d) { return d.getWindow().getDecorView(); }
	static void save(Activity a) { a.findViewById(R.id.butSave).performClick(); }

	// Taps a row of the details grid (the last one adds) and returns its dialog
	static Dialog row(Activity a, int pos) {
		// A negative pos means the last row. performItemClick gets the position as both position
		// and id.
		ListView l = (ListView) a.findViewById(R.id.listDetails);
		if (pos < 0) pos = l.getAdapter().getCount() - 1;
		l.performItemClick(null, pos, pos);
		// The dialog is taken as the latest one shown, so it must be the one the tap opened.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Adds one line through the adding row's dialog. A unit index of 0 keeps the default unit, and
	 * a null price keeps what the dialog fills in from the material: 2 Apples with no price come
	 * to 2 × 10 = 20.
	 */
	static void item(Activity a, String mat, int unit, String qty, String price) {
		Dialog d = row(a, -1);
		pick(root(d), R.id.editMaterials, mat);
		if (unit > 0) {
			((Spinner) d.findViewById(R.id.spinnerUnity)).setSelection(unit);
			// Lets the queued spinner selection work run before the quantity is typed.
			idle(1);
		}
		set(root(d), R.id.editQty, qty);
		if (price != null) set(root(d), R.id.editPrice, price);
		d.findViewById(R.id.butItemOK).performClick();
	}

	/**
	 * Adds a journal line the same way; an empty debit or credit text leaves that side blank.
	 */
	static void line(Activity a, String acc, String debit, String credit) {
		Dialog d = row(a, -1);
		pick(root(d), R.id.editAccounts, acc);
		set(root(d), R.id.editDebit, debit);
		set(root(d), R.id.editCredit, credit);
		d.findViewById(R.id.butItemOK).performClick();
	}

	// The positive button of the dialog on screen (its listener runs from the message queue)
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
	}

	/**
	 * setup takes the activity through create, start and resume with the intent, so the screen
	 * reads its extras like a screen started by Android.
	 */
	static Activity build(Intent in) throws Exception {
		return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
	}

	static Activity started(Activity from) throws Exception {
		// Pops the next started intent; a tap that started nothing fails here.
		Intent in = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull(in);
		return build(in);
	}

	// A button of one group of the main screen (Sales is both a POS and a bill button)
	Activity openIn(String group, String text) throws Exception {
		// Each child of layout_parts is a group whose first child is its title. The button is
		// searched only inside the matching group, so text shown in two groups resolves by group.
		ViewGroup parts = (ViewGroup) main.findViewById(R.id.layout_parts);
		for (int i = 0; i < parts.getChildCount(); i++) {
			ViewGroup p = (ViewGroup) parts.getChildAt(i);
			if (group.contentEquals(((TextView) p.getChildAt(0)).getText())) {
				find(p, text).performClick();
				idle(1);
				return started(main);
			}
		}
		// No group has this title.
		throw new AssertionError(group);
	}

	void menu(String text) {
		// Opens the main menu as a list dialog; rows are matched with equals against the adapter
		// items, so those items must be the strings shown.
		main.showMenu();
		ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (text.equals(l.getAdapter().getItem(i))) {
				l.performItemClick(null, i, i);
				idle(1);
				return;
			}
		throw new AssertionError("no menu row " + text);
	}

	/**
	 * Polls for work done off the main thread: up to 50 rounds of 200 ms sleep plus a second of
	 * main-looper time, about ten seconds of real time, then a last check that fails the test.
	 */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(200);
			idle(1);
		}
		assertTrue(done.call());
	}

	// Purchase of 4 kg apples at 5 and 6 milk at 2 in cash, 10% tax: net 35.2
	Activity purchase() throws Exception {
		// Total 4 × 5 + 6 × 2 = 32; the tax field adds 10% of it.
		Activity b = openIn("Bills", "Purchase");
		item(b, "101", 0, "4", "5");
		item(b, "Milk", 0, "6", "2");
		set(root(b), R.id.editTax, "10");
		// Account code 11 is the cash box shown in the chart of accounts.
		pick(root(b), R.id.editAccounts, "11");
		save(b);
		return b;
	}

	@Test
	public void billsPostTheCustomerOnTheSideOfTheirTypeAndPrint() throws Exception {
		// The harmless mistake: a cash purchase without an account is refused
		Activity p = openIn("Bills", "Purchase");
		// A cash purchase saved with items but no account: the toast names the missing field and
		// no bill row is written.
		item(p, "101", 0, "4", "5");
		save(p);
		assertEquals("Choose an account", toast());
		assertEquals(0, count("Bills", ""));
		// p now holds the screen of the saved purchase, used later for the deletion and for the
		// bill with an image.
		p = purchase();
		assertEquals("Added successfully", toast());
		// The first bill saved takes Number 1.
		String bill = Global.con.getValueGuid("Bills", "GUID", "Number = 1");
		assertEquals(32, value("select Total as X from Bills"), 1e-9);
		assertEquals(35.2, value("select TotalNet as X from Bills"), 1e-9);
		// A purchase credits its cash account and debits the purchases account
		assertEquals(-35.2, balance(CASH), 1e-9);
		assertEquals(35.2, balance(PURCH), 1e-9);

		// A sale on credit to Bob, the discount and tax on the pattern's accounts, a box of 6 pieces
		sql("update BillsPatterns set DefDiscAccGUID = '" + EXP + "', DefTaxAccGUID = '" + REV + "' where GUID = '" + SALE + "'");
		// isShowExtra is a static setting. It is set before the sales screen opens so the extra
		// field is there, and it is put back in finally so it does not stay on for later tests.
		Setting.isShowExtra = true;
		try {
			Activity s = openIn("Bills", "Sales");
			item(s, "101", 0, "2", null);
			// Unit index 1 is the box; the stored line keeps the base quantity, 1 box = 6 pieces,
			// at the box price 11.
			item(s, "102", 1, "1", null);
			pick(root(s), R.id.editCustomers, "Bob");
			((Spinner) s.findViewById(R.id.spinnerPayment)).setSelection(1);
			idle(1);
			set(root(s), R.id.editDiscount, "1");
			set(root(s), R.id.editExtra, "4");
			set(root(s), R.id.editTax, "10");
			// Net = (31 − 1 discount) × 10% tax = 3, then 30 + 3 + 4 extra = 37. Here 31 = 2 × 10
			// + 1 box × 11, and the tax is taken after the discount.
			assertEquals("37.00", ((EditText) s.findViewById(R.id.editNet)).getText().toString());
			save(s);
			String where = "BillsPatternsGUID = '" + SALE + "'";
			assertEquals(31 - 1 + 3 + 4, value("select TotalNet as X from Bills where " + where), 1e-9);
			assertEquals(6, value("select Qty as X from BillItems where MaterialGUID = 'm2' and Price = 11 and Unity = 1"), 1e-9);
			String entry = entryOf("Bills", where);
			// CUST is debited 37 and EXP the discount of 1; REV is credited the tax of 3 and SALES
			// 31 + 4 extra = 35. That makes 38 on each side.
			assertEquals(37, balance(CUST), 1e-9);
			assertEquals(1, balance(EXP), 1e-9);
			assertEquals(-3, balance(REV), 1e-9);
			assertEquals(-35, balance(SALES), 1e-9);
			assertEquals(0, unbalance(entry), 1e-9);

			// Reopened, it prints and opens its entry, which its bill alone may change
			s.findViewById(R.id.butPrevious).performClick();
			// The purchase's entry took number 1, so the sale's entry is number 2.
			assertEquals("Journal entries: 2", ((TextView) s.findViewById(R.id.butEntryBonds)).getText().toString());
			s.findViewById(R.id.butPrint).performClick();
			// Printing marks IsPrinted off the main thread, so the test polls for it.
			waitFor(() -> count("Bills", where + " and IsPrinted = 1") == 1);
			s.findViewById(R.id.butEntryBonds).performClick();
			Activity e = started(s);
			// An entry opened from its bill cannot be saved on its own.
			assertFalse(e.findViewById(R.id.butSave).isEnabled());
			assertEquals("38.00", ((TextView) e.findViewById(R.id.textDebit)).getText().toString());
		} finally {
			Setting.isShowExtra = false;
		}

		// Deleting the purchase removes its items and its entry
		String entry = entryOf("Bills", "GUID = '" + bill + "'");
		// Moves p onto the saved purchase before deleting it.
		p.findViewById(R.id.butNext).performClick();
		p.findViewById(R.id.imageDelete).performClick();
		// Deleting asks for confirmation first.
		ok();
		// All four counts must be zero: the bill, its items, its entry and the entry's lines.
		assertEquals(0, count("Bills", "GUID = '" + bill + "'") + count("BillItems", "ParentGUID = '" + bill + "'")
				+ count("EntryBonds", "GUID = '" + entry + "'") + count("EntryBondsItems", "ParentGUID = '" + entry + "'"));

		// A new bill keeps the image picked for it
		item(p, "101", 0, "1", "5");
		pick(root(p), R.id.editAccounts, "11");
		// The picker's result is delivered by hand: a PNG drawn from this very screen stands in as
		// the chosen picture.
		p.findViewById(R.id.imageCard).performClick();
		Shadows.shadowOf(p).receiveResult(Shadows.shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(shot(root(p), "bill-image"))));
		save(p);
		// The image is stored under defPath in images, named by the bill's GUID.
		String image = com.dalvevex.arbdatabase.ArbDbConst.defPath + "images//" + Global.con.getValueGuid("Bills", "GUID", "Total = 5");
		assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), image).isFile());
	}

	@Test
	public void demoCapStopsTheBills() throws Exception {
		// Fills Bills up to the demo cap with bare rows, so the next save is over the limit.
		for (int i = 0; i < Const.maxCountDemo(); i++)
			sql("insert into Bills (GUID, Number) values ('b" + i + "', " + i + ")");
		Activity s = openIn("Bills", "Sales");
		item(s, "101", 0, "2", null);
		pick(root(s), R.id.editCustomers, "1");
		save(s);
		assertTrue(toast().startsWith("The demo version keeps at most"));
		// The refused sale adds no row; the count stays at the cap.
		assertEquals(Const.maxCountDemo(), count("Bills", ""));
	}

	@Test
	public void mergeMakesOneReadOnlyBillPerCustomerUserAndDay() throws Exception {
		// zero is the all-zero GUID used for POS bills with no customer.
		String admin = ArbDbGlobal.userGUID, zero = "00000000-0000-0000-0000-000000000000";
		sql("insert into Users (GUID, Number, Code, Name, Password) values ('u2', 2, '2', 'sam', '')");
		// guid, day, time, customer, state, user: p4 is still open; p6 is another user's
		String[][] pos = {{"p1", "01", "10", zero, "2", admin}, {"p2", "01", "12", "c2", "2", admin}, {"p3", "02", "09", zero, "2", admin},
				{"p4", "01", "11", zero, "0", admin}, {"p5", "01", "13", zero, "2", admin}, {"p6", "01", "14", zero, "2", "u2"}};
		// Each POS bill is 20 = 1 × 10 of m1 + 2 × 5 of m2, matching its Total.
		for (int i = 0; i < pos.length; i++) {
			String[] p = pos[i];
			sql("insert into Pos (GUID, Number, CustomerGUID, StateBill, Date, DateTime, Total, TotalNet, UserGUID, TypeBill) values ('" + p[0] + "', "
					+ (i + 1) + ", '" + p[3] + "', " + p[4] + ", '2024-03-" + p[1] + " 00:00:00', '2024-03-" + p[1] + " " + p[2] + ":00:00', 20, 20, '" + p[5] + "', 1)");
			sql("insert into PosItems (GUID, ParentGUID, MaterialGUID, Price, Qty) values ('i" + i + "', '" + p[0] + "', 'm1', 10, 1)");
			sql("insert into PosItems (GUID, ParentGUID, MaterialGUID, Price, Qty) values ('j" + i + "', '" + p[0] + "', 'm2', 5, 2)");
		}
		// The confirmation comes first; the merge then runs off the main thread, so the test polls
		// for its toast.
		find(root(main), "Merge and send bills").performClick();
		idle(1);
		ok();
		waitFor(() -> "Exported successfully".equals(toast()));

		// Four groups of closed bills: p1 and p5 (admin, same day, no customer), p2 (Bob), p3
		// (another day) and p6 (user sam). p4 is still open and is left out.
		assertEquals(4, count("Bills", "IsImport = 1 and BillsPatternsGUID = '" + SALE + "'"));
		String b1 = Global.con.getValueGuid("Pos", "ExportGUID", "GUID = 'p1'");
		assertEquals(b1, Global.con.getValueGuid("Pos", "ExportGUID", "GUID = 'p5'"));
		assertEquals(0, count("Pos", "ExportGUID = '" + b1 + "' and GUID in ('p2', 'p3', 'p6')"));
		assertEquals(0, count("Pos", "GUID = 'p4' and IsExport = 1"));
		// Five POS bills are counted as migrated: every closed one.
		assertEquals(5, ArbDbSetting.getInt("countMigrateBill", 0, zero));
		// The empty customer became the cash customer; items are grouped by material and price
		assertEquals(Setting.cashCustomersDef, Global.con.getValueGuid("Bills", "CustGUID", "GUID = '" + b1 + "'"));
		// m2 lines at the same price add up over p1 and p5: 2 + 2 = 4.
		assertEquals(4, value("select Qty as X from BillItems where ParentGUID = '" + b1 + "' and MaterialGUID = 'm2'"), 1e-9);
		// 40 = the two merged POS bills of 20.
		assertEquals(40, debit(entryOf("Bills", "GUID = '" + b1 + "'")), 1e-9);
		// Only p2 has Bob as its customer, so CUST carries its 20.
		assertEquals(20, balance(CUST), 1e-9);
		assertEquals("Integrated bills of user: sam", Global.con.getValueStr("Bills", "Notes", "GUID = '" + Global.con.getValueGuid("Pos", "ExportGUID", "GUID = 'p6'") + "'", ""));

		// The merged bill is read-only and lists its POS bills, which open in their screen
		BillsGeneral s = (BillsGeneral) openIn("Bills", "Sales");
		// Steps through the sales bills, at most four times, until the merged bill is shown.
		for (int i = 0; i < 4 && !s.currentGuid.equals(b1); i++)
			s.findViewById(R.id.butNext).performClick();
		assertFalse(s.findViewById(R.id.butSave).isEnabled());
		assertFalse(s.findViewById(R.id.imageDelete).isEnabled());
		View integrated = s.findViewById(R.id.butIntegratedBilling);
		integrated.performClick();
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listArbSearch);
		// The list holds the two POS bills merged into b1, p1 and p5.
		assertEquals(2, ((ArbDbBoxAdapter) l.getAdapter()).rowCountFull);
		((ViewGroup) l.getAdapter().getView(0, null, l)).getChildAt(0).performClick();
		Intent in = Shadows.shadowOf(s).getNextStartedActivity();
		assertEquals(PosSales.class.getName(), in.getComponent().getClassName());
		assertEquals("p1", in.getStringExtra("GUID"));

		// A long press cancels the merge: the POS bills are free again and the bill and its entry go
		String entry = entryOf("Bills", "GUID = '" + b1 + "'");
		integrated.performLongClick();
		ok();
		assertEquals(0, count("Pos", "IsExport = 1 and GUID in ('p1', 'p5')"));
		assertEquals(0, count("Bills", "GUID = '" + b1 + "'") + count("EntryBondsItems", "ParentGUID = '" + entry + "'"));
	}

	@Test
	public void stockTransferMovesQuantitiesBetweenStores() throws Exception {
		// A second store, so the transfer has a target other than the default one.
		sql("insert into Stores (GUID, Number, Code, Name) values ('s2', 2, '2', 'Shop')");
		Activity m = openIn("Bills", "Stock transfer");
		item(m, "101", 0, "3", null);
		// 3 kg plus one box of 6 moves 9 base units.
		item(m, "102", 1, "1", null);
		// Store code 1 is the source store too, so saving is refused and no transfer is written.
		pick(root(m), R.id.editStoresTo, "1");
		save(m);
		assertEquals("Choose two different stores", toast());
		assertEquals(0, count("MoveStores", ""));
		pick(root(m), R.id.editStoresTo, "Shop");
		save(m);
		assertEquals(1, count("MoveStores", ""));
		// Stock per store: input bills add Qty and output bills subtract it, the direction read
		// from each bill's pattern.
		String stock = "select sum(case IsInput when 1 then Qty else -Qty end) as X from BillItems inner join Bills on Bills.GUID = BillItems.ParentGUID"
				+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID where StoreGUID = ";
		// The main store loses 9 and the shop gains 9.
		assertEquals(-9, value(stock + "'" + MAIN + "'"), 1e-9);
		assertEquals(9, value(stock + "'s2'"), 1e-9);
		// One transfer writes two bills, an output and an input.
		assertEquals(2, count("Bills", "GUID in (select BillFromGUID from MoveStores) or GUID in (select BillToGUID from MoveStores)"));
		// Its bills are read-only in the bill screens
		Activity out = openIn("Bills", "Store output");
		out.findViewById(R.id.butNext).performClick();
		assertFalse(out.findViewById(R.id.butSave).isEnabled());
	}

	@Test
	public void journalAndOpeningEntriesBalance() throws Exception {
		Activity e = openIn("Bonds", "Journal entries");
		// 50 debit against 40 credit is refused until a third line of 10 credit balances it.
		line(e, "11", "50", "");
		line(e, "Expenses", "", "40");
		save(e);
		assertEquals("Debit and credit are not balanced", toast());
		assertEquals(0, count("EntryBonds", ""));
		line(e, "3", "", "10");
		save(e);
		// Type 0 is the journal entry; Type 1 below is the opening entry.
		String entry = Global.con.getValueGuid("EntryBonds", "GUID", "Type = 0");
		assertEquals(3, count("EntryBondsItems", "ParentGUID = '" + entry + "'"));
		assertEquals(50, debit(entry), 1e-9);
		assertEquals(0, unbalance(entry), 1e-9);

		// A new card shows the number its entry gets: both types and bills' entries are one run
		Activity o = openIn("Bonds", "Opening entry");
		// Entry 1 is the journal, so the opening card shows 2.
		assertEquals("2", ((EditText) o.findViewById(R.id.editCode)).getText().toString());
		line(o, "11", "100", "");
		line(o, "3", "", "100");
		save(o);
		assertEquals(100, debit(Global.con.getValueGuid("EntryBonds", "GUID", "Type = 1 and Number = 2")), 1e-9);
		// 150 = 50 from the journal + 100 from the opening entry.
		assertEquals(150, balance(CASH), 1e-9);
		purchase();
		// The purchase's entry takes number 3, so the next journal card shows 4.
		assertEquals("4", ((EditText) openIn("Bonds", "Journal entries").findViewById(R.id.editCode)).getText().toString());
	}

	@Test
	public void eachVoucherTypeWritesItsBondAndEntry() throws Exception {
		// Smart input: one amount between the pattern's account and its face account
		Activity r = openIn("Bonds", "Revenue");
		set(root(r), R.id.editDebit, "30");
		save(r);
		assertEquals(30, balance(CASH), 1e-9);
		assertEquals(-30, balance(REV), 1e-9);

		// Voucher: each line against the bond's account, which no line may take
		Activity j = openIn("Bonds", "Journal voucher");
		line(j, "11", "20", "");
		save(j);
		assertEquals("Choose an account", toast());
		// The refused voucher adds no bond; the one counted is the revenue.
		assertEquals(1, count("Bonds", ""));
		// Reopens the first line and moves it to account code 2, which the EXP balance below shows
		// to be the expenses account.
		Dialog d = row(j, 0);
		pick(root(d), R.id.editAccounts, "2");
		d.findViewById(R.id.butItemOK).performClick();
		line(j, "3", "", "5");
		save(j);
		String entry = entryOf("Bonds", "BondsPatternsGUID = '8DD7CE8C-6273-6CD1-B2DD-89FD4D713CF2'");
		// Each of the two lines gets a matching line on the bond's account, four in all; debit =
		// 20 + 5 counter-debit = 25.
		assertEquals(4, count("EntryBondsItems", "ParentGUID = '" + entry + "'"));
		assertEquals(25, debit(entry), 1e-9);
		assertEquals(20, balance(EXP), 1e-9);

		// Fund movement: what the fund receives; printing an unsaved one saves it first
		Activity m = openIn("Bonds", "Cash movement");
		// Printing a bond that is not saved saves it first, before printing.
		line(m, "2", "15", "");
		m.findViewById(R.id.butPrint).performClick();
		// Each bond type numbers on its own, so the revenue, the voucher and the cash movement are
		// all Number 1.
		assertEquals(3, count("Bonds", "Number = 1"));
		// EXP goes from 20 to 5 after the 15 credited by the cash movement.
		assertEquals(5, balance(EXP), 1e-9);
		// CASH is 30 from the revenue, minus 20 and plus 5 from the voucher, plus 15 received.
		assertEquals(30 - 20 + 5 + 15, balance(CASH), 1e-9);
	}

	@Test
	public void chartsShowTreesAndOpenTheCardOfANode() throws Exception {
		Activity c = openIn("Cards", "Chart of accounts");
		ListView l = (ListView) c.findViewById(R.id.listTree);
		// Row 1 of the accounts tree is the cash box; tapping it opens the card of that account.
		assertEquals("11 - Cash box", ((TextView) find(l.getAdapter().getView(1, null, l), "11 - Cash box")).getText().toString());
		l.performItemClick(null, 1, 1);
		assertEquals("Cash box", ((EditText) started(c).findViewById(R.id.editName)).getText().toString());

		c = openIn("Cards", "Chart of materials");
		l = (ListView) c.findViewById(R.id.listTree);
		// Three rows, with row 1 showing Apple.
		assertEquals(3, l.getAdapter().getCount());
		assertNotNull(find(l.getAdapter().getView(1, null, l), "101 - Apple"));
		l.performItemClick(null, 1, 1);
		assertEquals("Apple", ((EditText) started(c).findViewById(R.id.editName)).getText().toString());
	}

	@Test
	public void patternsManagerEditsBillAndBondPatterns() throws Exception {
		menu("Accounting patterns management");
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonBills).performClick();
		Activity c = started(main);
		// Two steps forward reach the sale pattern that the assertion below checks.
		c.findViewById(R.id.butNext).performClick();
		c.findViewById(R.id.butNext).performClick();
		// Codes 2 and 3 pick the discount and tax accounts; the assertion finds EXP as the
		// discount.
		pick(root(c), R.id.editDefDiscAcc, "2");
		pick(root(c), R.id.editDefTaxAcc, "3");
		((android.widget.CheckBox) c.findViewById(R.id.checkUnity)).setChecked(false);
		save(c);
		// Each choice lands in its own column; a sale stays an output bill
		assertEquals(1, count("BillsPatterns", "GUID = '" + SALE + "' and DefDiscAccGUID = '" + EXP + "' and IsUnity = 0 and IsPrice = 1 and IsInput = 0"));
		// a new pattern starts with no accounts of the one shown before
		c.findViewById(R.id.imageNew).performClick();
		set(root(c), R.id.editName, "Sale two");
		save(c);
		// A pattern made with imageNew keeps no accounts from the pattern shown before: its tax
		// account is the all-zero GUID.
		assertEquals(1, count("BillsPatterns", "Name = 'Sale two' and DefTaxAccGUID = '00000000-0000-0000-0000-000000000000'"));

		// A standard bill that brings goods in keeps doing so when saved
		menu("Accounting patterns management");
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonStandardBills).performClick();
		c = started(main);
		// Saves a standard pattern unchanged; IsInput must still be 1 afterwards.
		c.findViewById(R.id.butNext).performClick();
		c.findViewById(R.id.butNext).performClick();
		save(c);
		assertEquals(1, count("BillsPatterns", "GUID = '" + Const.patternsStoreIn + "' and IsInput = 1"));

		menu("Accounting patterns management");
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonSmartInput).performClick();
		c = started(main);
		c.findViewById(R.id.butNext).performClick();
		((android.widget.CheckBox) c.findViewById(R.id.checkFieldCredit)).setChecked(false);
		save(c);
		// The cleared credit field is written to IsFieldCredit as 0.
		assertEquals(1, count("BondsPatterns", "GUID = '8DD7CE8C-6275-6CD1-B2DD-89FD4D713CF2' and IsFieldCredit = 0"));
	}

	@Test
	public void rebuildRegeneratesUnbalancedEntries() throws Exception {
		purchase();
		String entry = entryOf("Bills", "Number = 1");
		// Deleting every credit line leaves the purchase entry 35.2 out of balance.
		sql("delete from EntryBondsItems where Credit > 0");
		assertEquals(35.2, unbalance(entry), 1e-9);
		menu("Rebuild database");
		// The rebuild runs off the main thread; the test waits until the entry is back to two
		// lines, a debit and a credit.
		waitFor(() -> count("EntryBondsItems", "ParentGUID = '" + entry + "'") == 2);
		assertEquals(0, unbalance(entry), 1e-9);
	}

	@Test
	public void recyclingStartsANewYearWithOpeningBalances() throws Exception {
		recycle();
	}

	// The same year-end on a MySQL database opened from Databases management: the new year is <database>_1
	@Test
	public void recyclingOnMySQL() throws Exception {
		// A connection to the MySQL server from FrameworkTest, giving an empty arb_year database.
		try (java.sql.Connection s = FrameworkTest.server()) {
			s.createStatement().execute("drop database if exists arb_year");
			s.createStatement().execute("create database arb_year");
		}
		try {
			menu("Databases management");
			addMySQL("arb_year");
			assertEquals(ArbDbSQL.TypeSQL.MySQL, Global.con.typeSQL);
			// Logs in again on the new database and seeds it, since it starts without the rows of
			// the SQLite one.
			assertTrue(login("admin", ""));
			rows();
			recycle();
			assertEquals(ArbDbSQL.TypeSQL.MySQL, Global.con.typeSQL);
			// The new year's database is the old name with _1 added.
			assertEquals("arb_year_1", Global.connection.database);
		} finally {
			// Both databases are dropped even when an assertion fails.
			try (java.sql.Connection s = FrameworkTest.server()) {
				s.createStatement().execute("drop database if exists arb_year");
				s.createStatement().execute("drop database if exists arb_year_1");
			}
		}
	}

	void recycle() throws Exception {
		purchase();
		// The number of databases in the list before the rollover.
		int dbs = Global.conDB.getCount("db", "");
		menu("Year-end rollover");
		Activity r = started(main);
		set(root(r), R.id.editName, "");
		r.findViewById(R.id.butRecycling).performClick();
		assertEquals(dbs, Global.conDB.getCount("db", ""));
		set(root(r), R.id.editName, "year two");
		r.findViewById(R.id.butRecycling).performClick();
		// Two seconds of main-looper time for the rollover to open the new database.
		idle(2);
		assertEquals("year two", Global.connection.text);
		assertEquals(dbs + 1, Global.conDB.getCount("db", ""));
		// The new database: no purchase, an opening entry of the balances, the stock as first-period inventory
		assertEquals(0, count("Bills", "BillsPatternsGUID <> '" + Const.patternsFirstPeriodInventory + "'"));
		String open = Global.con.getValueGuid("EntryBonds", "GUID", "Type = " + Const.typeEntryStart);
		// The purchase credit on the cash box, −35.2, carries over as an opening balance.
		assertEquals(-35.2, value("select sum(Debit - Credit) as X from EntryBondsItems where ParentGUID = '" + open + "' and AccountGUID = '" + CASH + "'"), 1e-9);
		assertEquals(0, unbalance(open), 1e-9);
		// the purchases start at zero: the year's result is on the budget, made for it
		assertEquals(0, count("EntryBondsItems", "AccountGUID = '" + PURCH + "'"));
		// The purchases' 35.2 is carried on the budget account, which the rollover creates if it
		// is missing.
		assertEquals(35.2, value("select sum(Debit - Credit) as X from EntryBondsItems where ParentGUID = '" + open + "' and AccountGUID = '" + Const.accBudget + "'"), 1e-9);
		assertEquals(1, count("Accounts", "GUID = '" + Const.accBudget + "'"));
		String inv = Global.con.getValueGuid("Bills", "GUID", "BillsPatternsGUID = '" + Const.patternsFirstPeriodInventory + "'");
		// Stock carried at cost: 32 = 4 × 5 + 6 × 2, with the 6 pieces of milk kept.
		assertEquals(32, value("select Total as X from Bills where GUID = '" + inv + "'"), 1e-9);
		assertEquals(6, value("select Qty as X from BillItems where ParentGUID = '" + inv + "' and MaterialGUID = 'm2'"), 1e-9);
		assertEquals(32, debit(entryOf("Bills", "GUID = '" + inv + "'")), 1e-9);
	}
}
