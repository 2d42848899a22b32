/*
 * Drives the app's screens under Robolectric to enter data, then checks the report previews'
 * columns and totals against figures worked out by hand. Before each test, begin() logs in and
 * creates a group, two materials with consumer prices and barcodes, and a customer. It keeps their
 * GUIDs in fields for later bills. bill() fills a bill screen's header, adds item rows through the
 * detail dialog, saves and checks the success toast. bills() builds the fixed data set that the
 * item and account tests share. bill() reads the unit and store fields on every call, so a test
 * sets them before a bill and puts unit back afterwards.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.taldavik.acclib.TimeEdit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;

// Reports on data entered through the cards, POS, bills and bonds screens; appointments
public class ReportsTest extends AppTest {
	/**
	 * Hold the values card() returned, which bill() passes to setGUID, so they serve as record
	 * GUIDs.
	 */
	String group, tea, coffee, customer;
	/**
	 * Position chosen in the detail dialog's unit spinner for every item row; 1 picks the second
	 * unit, the box of ten in itemReports.
	 */
	int unit = 0;
	/**
	 * While non-null, each bill is booked to this store; itemReports sets it and never clears it.
	 */
	String store = null;

	@Before
	public void begin() throws Exception {
		start();
		assertTrue(login("admin", ""));
		group = card("Groups card", "Groups", "Drinks");
		tea = card("Materials card", "Materials", "Tea", R.id.editGroups, group, R.id.editConsumer, "5", R.id.editBarcode, "111");
		coffee = card("Materials card", "Materials", "Coffee", R.id.editGroups, group, R.id.editConsumer, "8", R.id.editBarcode, "222");
		customer = card("Customers card", "Customers", "Sami");
	}

	// Taps the nth view showing the text (the ones before it hidden meanwhile)
	Activity open(String text, int nth) throws Exception {
		// With nth = 2, the first matching view is hidden, so open(text, 1) taps the next one;
		// finally shows it again even if opening throws, leaving the main screen as it was for
		// later finds.
		if (nth == 1) return open(main, text);
		View v = find(main.getWindow().getDecorView(), text);
		v.setVisibility(View.GONE);
		try {
			return open(text, nth - 1);
		} finally {
			v.setVisibility(View.VISIBLE);
		}
	}

	// A bill of the pattern on the button: date, a customer paying later (else cash), then material, qty, price.. in the unit chosen
	void bill(String button, int nth, String date, String cust, Object... items) throws Exception {
		Activity b = open(button, nth);
		set(b, R.id.editDate, date);
		// A customer switches the payment spinner to its second entry and sets the customer; with
		// null, the cash account is set instead.
		if (cust != null) {
			((Spinner) b.findViewById(R.id.spinnerPayment)).setSelection(1);
			set(b, R.id.editCustomers, cust);
		} else set(b, R.id.editAccounts, Const.accBox);
		if (store != null) set(b, R.id.editStores, store);
		ListView list = (ListView) b.findViewById(R.id.listDetails);
		// Items are read as flat triples of material GUID, quantity and price; (tea, 5, 1, coffee,
		// 4, 6) adds two rows.
		for (int i = 0; i < items.length; i += 3) {
			// Clicking the last row of the details list opens the item dialog, which is then taken
			// as the latest dialog shown.
			Shadows.shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
			Dialog d = ShadowDialog.getLatestDialog();
			((ArbDbSearchEdit) d.findViewById(R.id.editMaterials)).setGUID((String) items[i]);
			((Spinner) d.findViewById(R.id.spinnerUnity)).setSelection(unit);
			// Runs pending main-looper work after the unit is chosen and before the quantity and
			// price are typed.
			idle(0);
			((EditText) d.findViewById(R.id.editQty)).setText("" + items[i + 1]);
			((EditText) d.findViewById(R.id.editPrice)).setText("" + items[i + 2]);
			d.findViewById(R.id.butItemOK).performClick();
		}
		b.findViewById(R.id.butSave).performClick();
		// Lets the save finish so its toast can be checked; finish() closes the screen so the next
		// open builds a fresh one.
		idle(1);
		assertEquals(main.getString(R.string.meg_added_successfully), ShadowToast.getTextOfLatestToast());
		b.finish();
	}

	// Two purchases (one before the reports' start), a sale on credit, a revenue and an expense
	void bills() throws Exception {
		// Tea 10 at 4 in 2015 falls before the reports' default start and shows up as an opening
		// or previous balance of 40; the second purchase is 5 × 1 + 4 × 6 = 29.
		bill("Purchase", 1, "2015-06-01", null, tea, 10, 4);
		bill("Purchase", 1, "2016-02-01", null, tea, 5, 1, coffee, 4, 6);
		// "Sales" appears twice on the main screen; the first is the POS, so nth 2 reaches the
		// sales bill. The customer owes 3 × 9 = 27.
		bill("Sales", 2, "2016-03-01", customer, tea, 3, 9);
		revenueAndExpense("50", "20");
	}

	/**
	 * Sets the quantity field, then the barcode, and sends Enter. An empty quantity gives one
	 * piece, as the coffee row in posReports shows.
	 */
	void scan(PosSales p, String qty, String barcode) {
		((EditText) p.findViewById(R.id.editNumber)).setText(qty);
		EditText e = (EditText) p.findViewById(R.id.editBarcode);
		e.setText(barcode);
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Joins the preview's totals into one string such as "[Total: 33.00]" so a single assertEquals
	 * checks all of them.
	 */
	static String totals(ReportPreview p) {
		return Arrays.toString(p.getTotals());
	}

	@Test
	public void posReports() throws Exception {
		Setting.renameRest = "Sam's"; // the restaurant's name in settings, shown as the bills' type
		PosSales pos = (PosSales) open(main, "Sales");
		// POS bills are priced at the consumer prices: 2 tea × 5 + 1 coffee × 8 = 18, then 3 tea ×
		// 5 = 15 for the customer.
		scan(pos, "2", "111");
		scan(pos, "", "222");
		pos.findViewById(R.id.butCash).performClick();
		// Clears the finished sale so the next scans start the customer's bill.
		pos.clearRow();
		pos.setCustomers(customer);
		scan(pos, "3", "111");
		pos.findViewById(R.id.butCash).performClick();

		// 18 + 15 = 33, with no discount, extra or tax on either bill.
		String sums = "[Total: 33.00, Discount: 0.00, Extra: 0.00, Tax: 0.00, Net: 33.00]";
		ReportPreview p = ok(open(main, "Sales report"));
		assertTrue(p instanceof SalesPreview);
		assertEquals("18.00;15.00;", col(p, "TotalNet"));
		assertEquals("Cash customer;Sami;", col(p, "CustomerName"));
		assertEquals(sums, totals(p));
		assertEquals(2, ((ListView) p.findViewById(R.id.listPreview)).getAdapter().getCount());
		// printed on the reports printer, here the general printer made an ESC one
		Activity pr = open(main, "Printers card");
		((com.dalvevex.arbdatabase.ArbDbCardGeneral) pr).getRecord(Const.defPrinterGUID);
		((Spinner) pr.findViewById(R.id.spinnerCompany)).setSelection(3);
		set(pr, R.id.editServer, "TCP:10.0.0.9");
		// Saves the default printer with company index 3 and a TCP server. Printing from the
		// preview should then write a bill image under prints/, in a folder named after both.
		pr.findViewById(R.id.butSave).performClick();
		find(p.getWindow().getDecorView(), main.getString(R.string.rep_print)).performClick();
		// Gives the print time to run before the looper is drained and the folder is listed.
		Thread.sleep(500);
		idle(1);
		assertTrue(new java.io.File(main.getFilesDir(), "prints/ESC_TCP_10.0.0.9").list()[0].endsWith("_bill.png"));
		Activity r = open(main, "Sales report");
		set(r, R.id.editCustomers, customer);
		assertEquals("15.00;", col(ok(r), "TotalNet"));
		r = open(main, "Sales report");
		set(r, R.id.checkShowDaily, true);
		p = ok(r);
		assertEquals("33.00;", col(p, "TotalNet"));
		assertEquals(sums, totals(p));

		p = ok(open(main, "Bills report"));
		assertEquals("1;2;", col(p, "Number"));
		assertEquals("18.00;15.00;", col(p, "TotalNet"));
		assertEquals(sums, totals(p));

		p = ok(open(main, "Materials report"));
		assertEquals("Coffee;Tea;", col(p, "Name"));
		// Quantities are summed per material over both bills: tea 2 + 3 = 5 → 25, coffee 1 → 8.
		assertEquals("1;5;", col(p, "Qty"));
		assertEquals("8.00;25.00;", col(p, "Total"));
		assertEquals("[Total: 33.00]", totals(p));
		// the end before the start: nothing
		r = open(main, "Materials report");
		set(r, R.id.editEndDate, "2015-12-31");
		p = ok(r);
		assertEquals(0, p.rows.size());
		assertEquals("[Total: 0.00]", totals(p));
	}

	@Test
	public void itemReports() throws Exception {
		bills();
		ReportPreview p = ok(open(main, "Item movement report"));
		// Tea's 2015 purchase becomes the opening balance. The price column carries average cost:
		// (10 × 4 + 5 × 1) / 15 = 3.00, and the sale keeps that 3.00 while the balance drops 15 →
		// 12.
		assertEquals("Purchase;Opening balance;Purchase;Sales;", col(p, "BillName"));
		assertEquals("4;10;15;12;", col(p, "Balance"));
		assertEquals("6.00;4.00;3.00;3.00;", col(p, "Price"));
		Activity r = open(main, "Item movement report");
		set(r, R.id.editMaterials, tea);
		assertEquals("10;15;12;", col(ok(r), "Balance"));
		r = open(main, "Item movement report");
		set(r, R.id.editEndDate, "2015-12-31");
		// An end date before the default start leaves no rows.
		assertEquals(0, ok(r).rows.size());

		// cost by maximum, average and last purchase of all bills
		String[] price = {"6.00;4.00;", "6.00;3.00;", "6.00;1.00;"}, sum = {"[Total: 72.00]", "[Total: 60.00]", "[Total: 36.00]"};
		for (int k = 0; k < 3; k++) {
			r = open(main, "Materials inventory report");
			set(r, R.id.editStartDate, "2015-01-01");
			((Spinner) r.findViewById(R.id.spinnerPricePolicy)).setSelection(k);
			p = ok(r);
			assertEquals("4;12;", col(p, "Qty"));
			assertEquals(price[k], col(p, "Price"));
			assertEquals(sum[k], totals(p));
		}
		// consumer prices, the period's movement only
		r = open(main, "Materials inventory report");
		((Spinner) r.findViewById(R.id.spinnerPrice)).setSelection(6);
		p = ok(r);
		assertEquals("4;2;", col(p, "Qty"));
		assertEquals("32.00;10.00;", col(p, "Total"));
		// purchases only; the choice is kept for the next time
		r = open(main, "Materials inventory report");
		set(r, R.id.editStartDate, "2015-01-01");
		find(r.getWindow().getDecorView(), "Purchase").performClick();
		// Sales are excluded, so tea stands at 10 + 5 = 15.
		assertEquals("4;15;", col(ok(r), "Qty"));
		assertTrue(((android.widget.CompoundButton) find(open(main, "Materials inventory report").getWindow().getDecorView(), "Purchase")).isChecked());
		// an opening bought by the box of ten, at its price per piece
		String milk = card("Materials card", "Materials", "Milk", R.id.editGroups, group, R.id.editUnit2, "Box", R.id.editUnit2Fact, "10");
		// One box at 40 enters 10 pieces at 4.00 each; unit goes back to 0 so the next bill is in
		// pieces.
		unit = 1;
		bill("Purchase", 1, "2015-06-01", null, milk, 1, 40);
		unit = 0;
		bill("Purchase", 1, "2016-02-01", null, milk, 5, 1);
		r = open(main, "Item movement report");
		set(r, R.id.editMaterials, milk);
		p = ok(r);
		assertEquals("10;15;", col(p, "Balance"));
		assertEquals("4.00;3.00;", col(p, "Price"));
		// its average cost per piece: (10 × 4 + 5 × 1) / 15
		r = open(main, "Materials inventory report");
		set(r, R.id.editStartDate, "2015-01-01");
		set(r, R.id.editMaterials, milk);
		((Spinner) r.findViewById(R.id.spinnerPricePolicy)).setSelection(1);
		assertEquals("3.00;", col(ok(r), "Price"));
		// tea bought in a second store too: one row of it without the stores' column
		store = card("Stores card", "Stores", "Shop");
		// The Purchase filter is still checked from before, so this gives tea 15 + 1 = 16 in one
		// row across both stores, next to milk's 15 and coffee's 4.
		bill("Purchase", 1, "2016-02-02", null, tea, 1, 1);
		r = open(main, "Materials inventory report");
		set(r, R.id.editStartDate, "2015-01-01", R.id.checkStores, false);
		// Confirmed through the OK button, with the preview taken from the activity that button
		// started.
		r.findViewById(R.id.arb_db_buttonOK).performClick();
		assertEquals("4;15;16;", col((ReportPreview) AccountingTest.started(r), "Qty"));
	}

	@Test
	public void accountReports() throws Exception {
		bills();
		ReportPreview p = ok(open(main, "Ledger report"));
		assertEquals("-29.00;21.00;1.00;", col(p, "Balance"));
		assertEquals("5-Purchases;3-Revenue;2-Expenses;", col(p, "AccName"));
		assertEquals("[Debit: 50.00, Credit: 49.00, Balance: 1.00]", totals(p));

		// Without an account the statement won't open and a toast asks for one.
		assertNull(ok(open(main, "Account statement")));
		assertEquals(main.getString(R.string.meg_check_account), ShadowToast.getTextOfLatestToast());
		Activity r = open(main, "Account statement");
		set(r, R.id.editAccounts, Const.accBox);
		p = ok(r);
		assertEquals("Previous balance;Purchase: 2;Revenue: 1;Expenses: 1;", col(p, "Notes"));
		// Cash box runs −40 previous, −40 − 29 = −69 after the purchase, +50 revenue → −19, −20
		// expense → −39.
		assertEquals("-40.00;-69.00;-19.00;-39.00;", col(p, "Balance"));
		assertNull(ok(open(main, "Customer account statement")));
		assertEquals(main.getString(R.string.meg_check_customer), ShadowToast.getTextOfLatestToast());
		r = open(main, "Customer account statement");
		set(r, R.id.editCustomers, customer);
		// The customer owes only the credit sale: 3 × 9 = 27.
		assertEquals("27.00;", col(ok(r), "Balance"));

		p = ok(open(main, "Daily movement report"));
		// Four entries of two sides each: 29 + 27 + 50 + 20 = 126 on each side.
		assertEquals(8, p.rows.size());
		assertEquals("[Debit: 126.00, Credit: 126.00]", totals(p));
		r = open(main, "Daily movement report");
		set(r, R.id.editAccounts, Const.accBox);
		// The box is credited 29 for the purchase, nothing for the revenue and 20 for the expense.
		assertEquals("29.00;0.00;20.00;", col(ok(r), "Credit"));

		// first run: main and child accounts shown, empty ones not; last = previous + period
		p = ok(open(main, "Trial balance"));
		assertEquals("1-Assets;11-Cash box;12-Customers;13-Sami;2-Expenses;3-Revenue;4-Sales;5-Purchases;", col(p, "AccName"));
		assertEquals("40.00;40.00;0.00;0.00;0.00;0.00;0.00;0.00;", col(p, "PreviousCredit"));
		assertEquals("77.00;50.00;27.00;27.00;20.00;0.00;0.00;29.00;", col(p, "PeriodDebit"));
		assertEquals("77.00;50.00;27.00;27.00;20.00;0.00;0.00;69.00;", col(p, "LastDebit"));
		// Columns are previous, period and last, debit then credit; last = 40 + 126 = 166 on each
		// side, and Purchases' last debit is 40 + 29 = 69.
		assertEquals("[Total, 40.00, 40.00, 126.00, 126.00, 166.00, 166.00]", totals(p));

		p = ok(open(main, "Final accounts"));
		assertEquals("Sales;Purchases;First period inventory;Revenue;Expenses;", col(p, "AccName"));
		assertEquals("-27.00;29.00;0.00;-50.00;20.00;", col(p, "Balance"));
		// Gross = sales 27 − purchases 29 = −2; net = −2 + 50 revenue − 20 expenses = 28.
		assertEquals("[Gross profit: -2.00, Net profit: 28.00]", totals(p));
	}

	// Book two on the day shown (the first once without its customer), change a state, move a day and back
	@Test
	public void appointments() throws Exception {
		Appointments a = (Appointments) open(main, "Appointments");
		// Books one at 9:15 and one at 10:15 on the day shown.
		for (int h = 9; h < 11; h++) {
			a.findViewById(R.id.butNew).performClick();
			CardAppointments c = (CardAppointments) org.robolectric.Robolectric.buildActivity(CardAppointments.class,
					Shadows.shadowOf(a).getNextStartedActivity()).setup().get();
			((TimeEdit) c.findViewById(R.id.editStartTime)).setTime(h, 15);
			// A save with no customer is refused with a toast, then the same card is saved once
			// the customer is set.
			if (h == 9) {
				c.findViewById(R.id.butSave).performClick();
				idle(1);
				assertEquals(main.getString(R.string.meg_check_customer), ShadowToast.getTextOfLatestToast());
			}
			set(c, R.id.editCustomers, customer);
			c.findViewById(R.id.butSave).performClick();
			c.onBackPressed();
		}
		ListView list = (ListView) a.findViewById(R.id.listAppointments);
		// Opens the second booking's state dialog; item 2 marks it Present, which is stored as
		// State 2.
		Shadows.shadowOf(list).performItemClick(1);
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("09:15 AM - 09:45 AM  Sami  [New]", list.getAdapter().getItem(0));
		assertEquals("10:15 AM - 10:45 AM  Sami  [Present]", list.getAdapter().getItem(1));
		assertEquals(2, Global.con.getValueInt("Appointments", "State", "StartTime like '% 10:15%'", -1));
		// The next day has no bookings; going back shows both again.
		a.clickNext(null);
		assertEquals(0, list.getAdapter().getCount());
		a.clickPrevious(null);
		assertEquals(2, list.getAdapter().getCount());
	}
}
