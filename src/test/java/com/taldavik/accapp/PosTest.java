/*
 * Exercises the point-of-sale screens by tapping views found by their text (tap, button, keys) and
 * by typing barcodes with Enter (scan). Each step idles the looper before the next one. Every test
 * first starts the app, logs in as admin and seeds rows with data(). Results are checked in the
 * Pos and PosItems tables, which pos() and items() flatten into comma- and colon-joined strings,
 * and in the print files, which prints() waits for because printing runs on its own thread. Tests
 * also change static Setting fields such as isPrintPreview and taxDef.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

// Restaurant, sales and pharmacy POS from the main screen, their prints (printer stand-ins write files/prints/<brand>_<server>) and the demo cap.
public class PosTest extends AppTest {
	/**
	 * The customer that a cashed bill takes when none is chosen, as the pharmacy test shows.
	 */
	static final String CASH = "e7f21f09-86ba-4784-be31-7e13bb6a9492";

	// Bill printer ESC on 127.0.0.1 (image or text), kitchen ESC 127.0.0.2 with its screen device, bar Epson 127.0.0.3
	static void data(int billImage) {
		// billImage sets the bill printer's IsPrintImage. Company 3 prints into an ESC_ folder and
		// 1 into an Epson_ folder. Consumer is the sale price, for example 10 for Burger. Milk
		// sells by the piece at 2 or by a box of 12 at 20 (barcode 222), and Bread costs 2
		// (barcode 333).
		String[] sql = {
			"update Printers set Company = 3, Contact = 1, Server = '127.0.0.1', IsPrintImage = " + billImage + " where GUID = '" + Setting.printerBillsDef + "'",
			"insert into Printers (GUID, Number, Name, Company, Contact, Server, IsPrintImage) values ('p2', 2, 'Kitchen printer', 3, 1, '127.0.0.2', 1)",
			"insert into Printers (GUID, Number, Name, Company, Contact, Server, IsPrintImage) values ('p3', 3, 'Bar printer', 1, 1, '127.0.0.3', 1)",
			"insert into Hosts (GUID, Number, Name, Type) values ('h1', 1, 'Kitchen screen', 2)",
			"insert into Parts (GUID, Number, Name, PrinterGUID, HostGUID) values ('k', 1, 'Kitchen', 'p2', 'h1')",
			"insert into Parts (GUID, Number, Name, PrinterGUID) values ('b', 2, 'Bar', 'p3')",
			"insert into Groups (GUID, Number, Name) values ('g', 1, 'Food')",
			"insert into Materials (GUID, Number, Code, Name, Consumer, PartGUID, GroupGUID) values ('m1', 1, 'M1', 'Burger', 10, 'k', 'g')",
			"insert into Materials (GUID, Number, Code, Name, Consumer, PartGUID, GroupGUID) values ('m2', 2, 'M2', 'Juice', 3, 'b', 'g')",
			"insert into Materials (GUID, Number, Code, Name, Consumer, PartGUID, GroupGUID) values ('m3', 3, 'M3', 'Fries', 4, 'b', 'g')",
			"insert into Materials (GUID, Number, Code, Name, Unity, Unit2, Unit2Fact, Consumer, Consumer2, Barcode, Barcode2) values ('m4', 4, 'MK', 'Milk', 'pc', 'box', 12, 2, 20, '111', '222')",
			"insert into Materials (GUID, Number, Code, Name, Unity, Consumer, Barcode) values ('m5', 5, 'BR', 'Bread', 'pc', 2, '333')",
			"insert into Customers (GUID, Number, Code, Name) values ('c1', 2, 'C2', 'Ali')",
			"insert into Tables (GUID, Number, Name) values ('t1', 1, 'T1')",
			"insert into Notes (GUID, Number, Name, Price) values ('n1', 1, 'Extra cheese', 1.5)"};
		for (String s : sql) Global.con.execute(s);
	}

	static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	// Taps what shows this text: the nearest view that takes the click (a box, a button)
	static void tap(View root, String text) {
		idle(1);
		View v = find(root, text);
		if (v == null) throw new AssertionError("no " + text + " in " + texts(root));
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		idle(1);
	}

	static View button(View v, String text) {
		// Depth-first search for the first Button whose label is exactly this text. contentEquals
		// compares it with the CharSequence.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = button(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	static void keys(Activity a, String n) {
		// Each character taps the keypad button labelled with it.
		for (char ch : n.toCharArray()) button(a.getWindow().getDecorView(), String.valueOf(ch)).performClick();
		idle(1);
	}

	static void scan(Activity a, String code) {
		EditText e = (EditText) a.findViewById(R.id.editBarcode);
		e.setText(code);
		// Enter makes the screen look the code up. Lower-case "br" finds Bread by its code BR, and
		// an unknown code such as 999 adds nothing.
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle(1);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Prints run on their own thread: wait for the stand-in's files
	static String[] prints(Activity a, String printer, int n) throws Exception {
		File dir = new File(a.getFilesDir(), "prints/" + printer);
		// Waits at most 100 × 100 ms for at least n files, then 200 ms more so that an extra late
		// file still shows up. With n = 0 this proves that nothing was printed.
		for (int i = 0; i < 100 && (dir.list() == null || dir.list().length < n); i++) { Thread.sleep(100); idle(1); }
		Thread.sleep(200);
		idle(1);
		return dir.list() == null ? new String[0] : dir.list();
	}

	static String pos(String fields) throws Exception {
		// "Number,StateBill" becomes Number || ',' || StateBill. Ordering by Number descending
		// puts the newest bill first.
		return Global.con.getValueSQL("select " + fields.replace(",", " || ',' || ") + " as R from Pos order by Number desc", "R", "");
	}

	static String items(String parent) throws Exception {
		// Rows in Number order, with their fields joined by ':' and the rows by a space, for
		// example "m1:2.0:11.5:0:Extra cheese:0".
		return Global.con.getValueSQL("select group_concat(MaterialGUID || ':' || Qty || ':' || Price || ':' || Unity || ':' || Notes || ':' || Printer, ' ') as R from (select * from PosItems where ParentGUID = '"
				+ parent + "' order by Number)", "R", "");
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "h1000dp") // room for the order's rows
	public void restaurant() throws Exception {
		start();
		assertTrue(login("admin", ""));
		data(1);
		Setting.isPrintPreview = false;
		Setting.isShowCalculatorAfterPrinting = true;
		PosRestaurant a = (PosRestaurant) open(main, "Restaurant");
		View r = a.getWindow().getDecorView(), mats = a.findViewById(R.id.listMats);
		tap(r, "Food");
		tap(mats, "Burger");
		tap(mats, "Burger");
		tap(mats, "Juice");
		// The gift applies to the row just added, Juice, whose price becomes 0.0.
		a.findViewById(R.id.layoutPosGift).performClick();
		tap(mats, "Fries");
		((ListView) a.findViewById(R.id.listDetails)).performItemClick(null, 0, 0);
		a.findViewById(R.id.layoutPosNotes).performClick();
		tap(dialog(), "Extra cheese");
		((EditText) a.findViewById(R.id.editDiscount)).setText("5");
		((EditText) a.findViewById(R.id.editTax)).setText("10");
		a.findViewById(R.id.editTables).performClick();
		tap(dialog(), "T1");
		((Spinner) a.findViewById(R.id.spinnerState)).setSelection(1);
		// Total 2 × 11.5 + 0 + 4 = 27. Minus the discount of 5 that leaves 22, tax of 10 % adds
		// 2.2, and the net is 24.20.
		assertEquals("24.20", text(a, R.id.editNet));
		tap(r, "Save");
		assertEquals("1,1,t1,0,27.0,5.0,2.2,10.0,24.2,0", pos("Number,StateBill,TableGUID,TypeBill,Total,Disc,Tax,TaxCelsius,TotalNet,Printer"));
		String g = pos("GUID");
		assertEquals("m1:2.0:11.5:0:Extra cheese:0 m2:1.0:0.0:0::0 m3:1.0:4.0:0::0", items(g));
		// a second bill on the held table is refused
		tap(mats, "Fries");
		a.findViewById(R.id.editTables).performClick();
		tap(dialog(), "T1");
		tap(r, "Save");
		assertEquals(Global.getLang(R.string.meg_table_used_save), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Global.con.getCount("Pos", ""));
		// on a new bill the table brings its held bill back
		a.findViewById(R.id.imageNew).performClick();
		a.findViewById(R.id.editTables).performClick();
		tap(dialog(), "T1");
		assertEquals("24.20", text(a, R.id.editNet));
		tap(r, "Print orders");
		// Print orders sends Burger to the kitchen printer and Juice and Fries to the bar printer.
		// Every row's Printer flag becomes 1.
		assertEquals(1, prints(a, "ESC_127.0.0.2", 1).length);
		assertEquals(1, prints(a, "Epson_127.0.0.3", 1).length);
		// the kitchen's screen is not connected: the push is tried and refused
		assertTrue(ShadowToast.showedToast(Global.getLang(R.string.part_offline)));
		assertEquals("m1:2.0:11.5:0:Extra cheese:1 m2:1.0:0.0:0::1 m3:1.0:4.0:0::1", items(g));
		// a printed row is not marked for deletion from its row
		((ListView) a.findViewById(R.id.listDetails)).getChildAt(0).findViewById(R.id.linearRemove).performClick();
		assertEquals("24.20", text(a, R.id.editNet));
		tap(r, "Print");
		assertEquals(1, prints(a, "ESC_127.0.0.1", 1).length);
		assertEquals(1, prints(a, "ESC_127.0.0.2", 1).length);
		assertEquals("2,1,24.2", pos("StateBill,Printer,TotalNet"));
		// the calculator gives the change on the net
		Dialog calc = ShadowDialog.getLatestDialog();
		((EditText) calc.findViewById(R.id.editPayment)).setText("30");
		// 30 − 24.20 = 5.80.
		assertTrue(((TextView) calc.findViewById(R.id.textRemaining)).getText().toString().endsWith("5.80"));
	}

	@Test
	public void sales() throws Exception {
		start();
		assertTrue(login("admin", ""));
		data(0);
		Setting.isPrintPreview = false;
		Setting.taxDef = 5;
		PosSales a = (PosSales) open(main, "Sales");
		View r = a.getWindow().getDecorView();
		// The box barcode adds one box at 20. The box row is stored as Qty 12, in pieces, with
		// Unity 1.
		scan(a, "222");
		// Typing 3 before the next scan gives Bread a quantity of 3: 3 × 2 = 6, for 26 in all.
		keys(a, "3");
		scan(a, "br");
		scan(a, "999");
		assertTrue(text(a, R.id.textTotal1).endsWith(" 26.00"));
		tap(r, "Search");
		((EditText) dialog().findViewById(R.id.editSearch)).setText("Mil");
		((ListView) dialog().findViewById(R.id.listMaterial)).performItemClick(null, 0, 0);
		// Picking the "pc" unit adds one piece of Milk at 2, so the total is 28.
		tap(dialog(), "pc");
		a.findViewById(R.id.textCustomers).performClick();
		tap(dialog(), "Ali");
		keys(a, "10");
		a.findViewById(R.id.layoutDiscountCelsius).performClick();
		keys(a, "30");
		a.findViewById(R.id.layoutPayment).performClick();
		// A 10 % discount is 2.8, leaving 25.2. Tax of 5 % adds 1.26, giving a net of 26.46.
		// Against the payment of 30 the remainder is −3.54.
		assertTrue(text(a, R.id.textNetPayment).endsWith(" 26.46"));
		assertTrue(text(a, R.id.textRemainingAmount).endsWith(" -3.54"));
		tap(r, "Cash and print");
		assertEquals("2,1,c1,28.0,2.8,10.0,1.26,5.0,26.46", pos("StateBill,TypeBill,CustomerGUID,Total,Disc,DiscCelsius,Tax,TaxCelsius,TotalNet"));
		assertEquals("m4:12.0:20.0:1::0 m5:3.0:2.0:0::0 m4:1.0:2.0:0::0", items(pos("GUID")));
		String[] f = prints(a, "ESC_127.0.0.1", 1);
		String bill = new String(Files.readAllBytes(new File(a.getFilesDir(), "prints/ESC_127.0.0.1/" + f[0]).toPath()), "UTF-8");
		assertTrue(bill, bill.contains("Customer: Ali") && bill.contains("Unit: box") && bill.matches("(?s).*Net +26.46.*"));
		// the clock ticks while the screen is open and stops when it is destroyed
		String t = text(a, R.id.textClock);
		Thread.sleep(1500);
		idle(1);
		assertNotEquals(t, text(a, R.id.textClock));
		// After onDestroy the clock text must stay the same.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
		t = text(a, R.id.textClock);
		Thread.sleep(1500);
		idle(1);
		assertEquals(t, text(a, R.id.textClock));
	}

	@Test
	public void pharmacyHeldBills() throws Exception {
		start();
		assertTrue(login("admin", ""));
		data(1);
		PosSales a = (PosSales) open(main, "Pharmacy");
		View r = a.getWindow().getDecorView();
		assertEquals("Pharmacy", a.getTitle().toString());
		tap(r, "Cash");
		// Cashing with no rows is refused.
		assertEquals(Global.getLang(R.string.no_material), ShadowToast.getTextOfLatestToast());
		scan(a, "333");
		scan(a, "111");
		a.findViewById(R.id.textCustomers).performClick();
		tap(dialog(), "Ali");
		keys(a, "1");
		a.findViewById(R.id.layoutDiscountValue).performClick();
		tap(r, "Hold");
		// Bread 2 + Milk 2 = 4, and the value discount of 1 leaves 3. Hold stores the bill with
		// StateBill 1.
		assertEquals("1,1,1,c1,4.0,1.0,3.0", pos("Number,StateBill,TypeBill,CustomerGUID,Total,Disc,TotalNet"));
		scan(a, "333");
		tap(r, "Cash");
		// A second bill, cashed at once, gets StateBill 0 and the cash customer.
		assertEquals("2,0," + CASH + ",2.0", pos("Number,StateBill,CustomerGUID,TotalNet"));
		keys(a, "10");
		a.findViewById(R.id.layoutDiscountCelsius).performClick();
		// only the held bill is listed; it opens with its own discount, not the percent on screen;
		// cashing it with one more row keeps its number, customer, discount and the batch of its rows
		tap(r, "Outstanding bills");
		ListView l = (ListView) dialog().findViewById(R.id.listArbSearch);
		assertEquals(1, l.getAdapter().getCount());
		((ViewGroup) l.getChildAt(0)).getChildAt(0).performClick();
		idle(1);
		assertTrue(text(a, R.id.textCustomers).endsWith("Ali"));
		scan(a, "333");
		tap(r, "Cash");
		// Bill 1 keeps its discount of 1 and not the 10 % on screen: 6 − 1 = 5. No third bill is
		// made.
		assertEquals("0,c1,6.0,1.0,5.0", Global.con.getValueSQL("select StateBill || ',' || CustomerGUID || ',' || Total || ',' || Disc || ',' || TotalNet as R from Pos where Number = 1", "R", ""));
		assertEquals(2, Global.con.getCount("Pos", ""));
		String g = Global.con.getValueSQL("select GUID from Pos where Number = 1", "GUID", "");
		assertEquals("m5:1.0:2.0:0::0 m4:1.0:2.0:0::0 m5:1.0:2.0:0::0", items(g));
		// The two earlier rows share one NumberOrder, and the added row has a higher one.
		assertEquals("3,3,5", Global.con.getValueSQL("select group_concat(NumberOrder) as R from (select NumberOrder from PosItems where ParentGUID = ? order by Number)", "R", "", g));
	}

	@Test
	public void printPreview() throws Exception {
		start();
		assertTrue(login("admin", ""));
		data(1);
		// Preview is on by default, so cashing must open GeneralPreview instead of printing.
		assertTrue(Setting.isPrintPreview);
		PosSales a = (PosSales) open(main, "Sales");
		scan(a, "333");
		tap(a.getWindow().getDecorView(), "Cash and print");
		// Polls for at most 10 s for the started activity.
		for (int i = 0; i < 100 && Shadows.shadowOf(a).peekNextStartedActivity() == null; i++) { Thread.sleep(100); idle(1); }
		Intent in = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(GeneralPreview.class.getName(), in.getComponent().getClassName());
		assertEquals(0, prints(a, "ESC_127.0.0.1", 0).length);
		Activity p = Robolectric.buildActivity(GeneralPreview.class, in).setup().get();
		// Printing from the preview writes the file and finishes the preview.
		tap(p.getWindow().getDecorView(), Global.getLang(R.string.prn_print));
		assertEquals(1, prints(a, "ESC_127.0.0.1", 1).length);
		assertTrue(p.isFinishing());
	}

	@Test
	public void demoCap() throws Exception {
		start();
		assertTrue(login("admin", ""));
		data(1);
		// A recursive CTE inserts 1000 printed bills, numbered 1 to 1000.
		Global.con.execute("with recursive n(i) as (select 1 union all select i + 1 from n where i < 1000) insert into Pos (GUID, Number, TypeBill, StateBill) select 'x' || i, i, 1, 2 from n");
		PosSales a = (PosSales) open(main, "Sales");
		scan(a, "333");
		tap(a.getWindow().getDecorView(), "Cash");
		// The bill past the demo limit is refused with the limit in the toast, and the count stays
		// 1000.
		assertEquals(Global.getLang(R.string.act_demo_max) + " 1000", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, Global.con.getCount("Pos", ""));
	}
}
