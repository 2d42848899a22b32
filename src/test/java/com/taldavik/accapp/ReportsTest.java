package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.taldavik.acclib.CalendarEdit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;

// Reports on data entered through the cards, POS, bills and bonds screens
public class ReportsTest extends AppTest {

	// Sets each field (an id then its text or GUID) of a screen
	protected static void set(Activity a, Object... f) {
		for (int i = 0; i < f.length; i += 2) {
			View v = a.findViewById((Integer) f[i]);
			if (v instanceof ArbDbSearchEdit) ((ArbDbSearchEdit) v).setGUID((String) f[i + 1]);
			else if (v instanceof CalendarEdit) ((CalendarEdit) v).setDate((String) f[i + 1]);
			else if (v instanceof CheckBox) ((CheckBox) v).setChecked((Boolean) f[i + 1]);
			else ((EditText) v).setText((String) f[i + 1]);
		}
	}

	// Opens the card from the main screen, fills it and saves; returns the GUID of the row named
	protected String card(String button, String table, String name, Object... f) throws Exception {
		Activity a = open(main, button);
		set(a, R.id.editCode, "" + (Global.con.getCount(table, "") + 1), R.id.editName, name);
		set(a, f);
		a.findViewById(R.id.butSave).performClick();
		idle(1);
		a.finish();
		return guid(table, name);
	}

	protected static String guid(String table, String name) {
		return Global.con.getValueGuid(table, "GUID", "Name = '" + name + "'");
	}

	// Taps the nth view showing the text (the ones before it hidden meanwhile)
	protected Activity open(String text, int nth) throws Exception {
		if (nth == 1) return open(main, text);
		View v = find(main.getWindow().getDecorView(), text);
		v.setVisibility(View.GONE);
		try {
			return open(text, nth - 1);
		} finally {
			v.setVisibility(View.VISIBLE);
		}
	}

	// A bill of the pattern on the button: date, customer paying later (or cash), then material, qty, price..
	void bill(String button, int nth, String date, String customer, Object... items) throws Exception {
		Activity b = open(button, nth);
		set(b, R.id.editDate, date);
		if (customer != null) {
			((android.widget.Spinner) b.findViewById(R.id.spinnerPayment)).setSelection(1);
			set(b, R.id.editCustomers, customer);
		} else set(b, R.id.editAccounts, Const.accBox);
		ListView list = (ListView) b.findViewById(R.id.listDetails);
		for (int i = 0; i < items.length; i += 3) {
			Shadows.shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
			Dialog d = ShadowDialog.getLatestDialog();
			((ArbDbSearchEdit) d.findViewById(R.id.editMaterials)).setGUID((String) items[i]);
			((EditText) d.findViewById(R.id.editQty)).setText("" + items[i + 1]);
			((EditText) d.findViewById(R.id.editPrice)).setText("" + items[i + 2]);
			d.findViewById(R.id.butItemOK).performClick();
		}
		b.findViewById(R.id.butSave).performClick();
		idle(1);
		assertEquals(main.getString(R.string.meg_added_successfully), ShadowToast.getTextOfLatestToast());
		b.finish();
	}

	// Checks every column box, taps OK and builds the preview the report starts (null when none)
	protected ReportPreview ok(Activity r) throws Exception {
		all((ViewGroup) r.findViewById(R.id.layout_option));
		Shadows.shadowOf(r).clearNextStartedActivities();
		r.findViewById(R.id.arb_db_buttonOK).performClick();
		idle(1);
		Intent i = Shadows.shadowOf(r).getNextStartedActivity();
		return i == null ? null : (ReportPreview) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	private static void all(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof CheckBox) ((CheckBox) v).setChecked(true);
			else if (v instanceof ViewGroup) all((ViewGroup) v);
		}
	}

	// The column of the preview, one text per row
	protected static String col(ReportPreview p, String field) {
		int k = Arrays.asList(p.fields).indexOf(field);
		StringBuilder s = new StringBuilder();
		for (String[] r : p.rows) s.append(r[k]).append(';');
		return s.toString();
	}

	String group, tea, coffee;

	void materials() throws Exception {
		group = card("Groups card", "Groups", "Drinks");
		tea = card("Materials card", "Materials", "Tea", R.id.editGroups, group, R.id.editConsumer, "5", R.id.editBarcode, "111");
		coffee = card("Materials card", "Materials", "Coffee", R.id.editGroups, group, R.id.editConsumer, "8", R.id.editBarcode, "222");
	}

	void scan(PosSales p, String qty, String barcode) {
		((EditText) p.findViewById(R.id.editNumber)).setText(qty);
		EditText e = (EditText) p.findViewById(R.id.editBarcode);
		e.setText(barcode);
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void posReports() throws Exception {
		start();
		assertTrue(login("admin", ""));
		materials();
		String customer = card("Customers card", "Customers", "Sami");
		PosSales pos = (PosSales) open(main, "Sales");
		scan(pos, "2", "111");
		scan(pos, "", "222");
		pos.findViewById(R.id.butCash).performClick();
		idle(1);
		pos.clearRow();
		pos.setCustomers(customer);
		scan(pos, "3", "111");
		pos.findViewById(R.id.butCash).performClick();
		idle(1);
		System.out.println("POS " + Global.con.getCount("Pos", "") + " items " + Global.con.getCount("PosItems", "") + " " + Global.message);
		TrepProbeTest.dump("select Number, Date, CustomerGUID, Total, TotalNet, StateBill, TypeBill from Pos");

		ReportPreview p = ok(open(main, "Sales report"));
		System.out.println(Arrays.toString(p.fields) + " " + p.rows.size() + " " + col(p, "TotalNet") + Arrays.toString(p.getTotals()));
	}

	String customer;

	// Two purchases (one before the reports' start), a sale on credit to a customer, a revenue and an expense
	void bills() throws Exception {
		materials();
		customer = card("Customers card", "Customers", "Sami");
		bill("Purchase", 1, "2015-06-01", null, tea, 10, 4);
		bill("Purchase", 1, "2016-02-01", null, tea, 5, 1, coffee, 4, 6);
		bill("Sales", 2, "2016-03-01", customer, tea, 3, 9);
		Activity b = open(main, "Revenue");
		set(b, R.id.editDebit, "50");
		b.findViewById(R.id.butSave).performClick();
		b = open(main, "Expenses");
		set(b, R.id.editCredit, "20");
		b.findViewById(R.id.butSave).performClick();
		idle(1);
		TrepProbeTest.dump("select Bills.Number, Bills.Date, BillsPatternsGUID, Total, TotalNet, EntryGUID from Bills");
		TrepProbeTest.dump("select EntryBonds.Number, EntryBonds.Date, AccountGUID, Debit, Credit, ContraAccGUID from EntryBonds inner join EntryBondsItems on ParentGUID = EntryBonds.GUID order by EntryBonds.Number");
	}

	void dump(ReportPreview p) {
		System.out.println(p.getClass().getSimpleName() + " " + Arrays.toString(p.fields));
		for (String[] r : p.rows) System.out.println("   " + Arrays.toString(r));
		System.out.println("   footer " + Arrays.toString(p.getTotals()));
	}

	@Test
	public void itemReports() throws Exception {
		start();
		assertTrue(login("admin", ""));
		bills();
		dump(ok(open(main, "Item movement report")));
		for (int k = 0; k < 3; k++) {
			Activity r = open(main, "Materials inventory report");
			set(r, R.id.editStartDate, "2015-01-01");
			((android.widget.Spinner) r.findViewById(R.id.spinnerPricePolicy)).setSelection(k);
			ReportPreview p = ok(r);
			dump(p);
		}
		Activity r = open(main, "Materials inventory report");
		((android.widget.Spinner) r.findViewById(R.id.spinnerPrice)).setSelection(6);
		dump(ok(r));
		System.out.println("MSG " + Global.message);
	}

	@Test
	public void accountReports() throws Exception {
		start();
		assertTrue(login("admin", ""));
		bills();
		dump(ok(open(main, "Ledger report")));
		assertNull(ok(open(main, "Account statement")));
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		Activity r = open(main, "Account statement");
		set(r, R.id.editAccounts, Const.accBox);
		dump(ok(r));
		r = open(main, "Customer account statement");
		set(r, R.id.editCustomers, customer);
		dump(ok(r));
		dump(ok(open(main, "Daily movement report")));
		r = open(main, "Trial balance");
		shot(r.getWindow().getDecorView(), "trep-trial");
		dump(ok(r));
		dump(ok(open(main, "Final accounts")));
		System.out.println("MSG " + Global.message);
	}
}
