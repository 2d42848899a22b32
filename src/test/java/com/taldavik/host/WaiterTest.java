/*
 * Tests the waiter handset against a host that LanHost starts on the loopback; before each test
 * the host is set up and the app started, then the test logs in and drives the waiter screens.
 * Handset tables, read with rows, are compared with the host's, read with sql. until waits for
 * replies that arrive in the background. The tests cover the master-data pull, a refused password,
 * sending an order, loading a table's open order and printing.
 */
package com.taldavik.host;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.LanHost;
import com.taldavik.accapp.PosWaiter;
import com.taldavik.accapp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.taldavik.accapp.LanHost.rows;
import static com.taldavik.accapp.LanHost.sql;
import static com.taldavik.accapp.LanHost.tap;
import static com.taldavik.accapp.LanHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The Waiter product against the Account product as its host (LanHost, another JVM) on the loopback
public class WaiterTest extends AppTest {
	private static final String zero = "00000000-0000-0000-0000-000000000000";

	@Before
	public void host() throws Exception {
		LanHost.host();
		LanHost.loopback();
		start();
	}

	// C1-C3: the host is found on the loopback, the device logs in with its Hosts row and pulls the master data
	@Test
	public void logsInAndPullsTheMasterData() throws Exception {
		// Ali's password is 1; refusesAWrongPassword shows that 2 is refused.
		LanHost.logIn(LanHost.ali, "1");
		assertEquals("127.0.0.1", ((TextView) main.findViewById(R.id.textServer)).getText().toString());
		for (String t : new String[]{"Groups", "Materials", "Notes", "Tables", "Customers"}) {
			String q = "select Name || ' ' || GUID from " + t + " order by Name";
			// For each of the five tables, names with GUIDs must match the host's row for row;
			// until waits for the pull to finish.
			until(() -> rows(q).equals(sql(q)));
		}
		// Consumer values come across as well.
		assertEquals(sql("select Consumer from Materials order by Name"), rows("select Consumer from Materials order by Name"));
		main.findViewById(R.id.imageServer).performClick();
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("127.0.0.2 | 2525 | ", texts(info.findViewById(R.id.textServer)) + texts(info.findViewById(R.id.textPort)));
		assertEquals(Global.getLang(R.string.sync), ((TextView) info.findViewById(R.id.textReceive)).getText().toString());
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		// Waits for the login dialog the start opens.
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editLoginUser) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editLoginUser)).setText(LanHost.ali);
		((EditText) d.findViewById(R.id.editLoginPassword)).setText("2");
		d.findViewById(R.id.buttonOK).performClick();
		// A refused login shows a fresh login dialog; waiting for one other than d makes sure the
		// reply arrived before the toast is read.
		until(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.editLoginUser) != null);
		assertEquals(Global.getLang(R.string.meg_sure_password), ShadowToast.getTextOfLatestToast());
		// The refused login leaves the user GUID at zero.
		assertEquals(zero, ArbDbGlobal.userGUID);
	}

	// W1: items by group, a note, the table picked when missing; the host saves an open bill with its prices
	@Test
	public void sendsAnOrderThatTheHostSaves() throws Exception {
		LanHost.logIn(LanHost.ali, "1");
		// The bill counter is set to 100 for the demo check at the end.
		ArbDbSetting.setInt("countBill", 100, zero);
		PosWaiter pos = (PosWaiter) open(main, Global.getLang(R.string.restaurant));
		View mats = pos.findViewById(R.id.listMats);
		// An empty order is refused with the no-material toast.
		tap(pos.getWindow().getDecorView(), "Send orders");
		assertEquals(Global.getLang(R.string.no_material), ShadowToast.getTextOfLatestToast());
		// Two taps make one Tea row of quantity 2.
		tap(mats, "Tea");
		tap(mats, "Tea");
		tap(pos.findViewById(R.id.listGroups), "Meals");
		tap(mats, "Burger");
		// The notes dialog's Extra cheese goes onto the last item, Burger, as the saved row shows.
		pos.findViewById(R.id.layoutPosNotes).performClick();
		idle(1);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Extra cheese");
		assertEquals(7.5, pos.detailsAdapter.getTotal(), 0.001);
		tap(pos.getWindow().getDecorView(), "Send orders");
		// With no table chosen the send is held, the check-table toast shows and a table list
		// opens; picking Table 1 sends the order.
		assertEquals(Global.getLang(R.string.meg_check_table), ShadowToast.getTextOfLatestToast());
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Table 1");
		until(() -> pos.detailsAdapter.getTotalRows() == 0);
		String bill = " from Pos where StateBill = 0 and TableGUID = (select GUID from Tables where Name = 'Table 1')";
		// The host prices the bill itself: Tea 1.0 × 2 plus Burger 5.0 gives 7.0, and HostGUID is
		// the host's row for Ali.
		assertEquals("7.0 7.0 " + sql("select GUID from Hosts where Name = 'Ali'"), sql("select Total || ' ' || TotalNet || ' ' || HostGUID" + bill));
		// Items keep their order, quantity, price and notes; Tea has no note.
		assertEquals("2.0 1.0 Tea ;1.0 5.0 Burger Extra cheese", sql("select i.Qty || ' ' || i.Price || ' ' || m.Name || ' ' || i.Notes"
				+ " from PosItems i join Materials m on m.GUID = i.MaterialGUID where i.ParentGUID = (select GUID" + bill + ") order by i.Number"));
		// the 101st order of the demo uses up its quota
		assertTrue(ArbDbSecurity.isDemoBill);
	}

	// W2: the open order of a table comes back from the host, with its notes and the host's prices
	@Test
	public void loadsATablesOpenOrder() throws Exception {
		LanHost.logIn(LanHost.ali, "1");
		PosWaiter pos = (PosWaiter) open(main, Global.getLang(R.string.restaurant));
		// Pizza from Meals and Cake from Desserts, with an order note and Table 2, are sent so
		// that the host holds an open order for that table.
		tap(pos.findViewById(R.id.listGroups), "Meals");
		tap(pos.findViewById(R.id.listMats), "Pizza");
		tap(pos.findViewById(R.id.listGroups), "Desserts");
		tap(pos.findViewById(R.id.listMats), "Cake");
		((EditText) pos.findViewById(R.id.editNotes)).setText("Window seat");
		pos.findViewById(R.id.editTables).performClick();
		idle(1);
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Table 2");
		tap(pos.getWindow().getDecorView(), "Send orders");
		until(() -> pos.detailsAdapter.getTotalRows() == 0);
		// Get orders also asks for a table first.
		tap(pos.getWindow().getDecorView(), "Get orders");
		assertEquals(Global.getLang(R.string.meg_check_table), ShadowToast.getTextOfLatestToast());
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Table 2");
		until(() -> pos.detailsAdapter.getTotalRows() == 2);
		// The order comes back at the host's prices, 8 + 3 = 11, together with its note.
		assertEquals(11, pos.detailsAdapter.getTotal(), 0.001);
		assertEquals("Window seat", ((EditText) pos.findViewById(R.id.editNotes)).getText().toString());
		assertEquals("Pizza 8.0;Cake 3.0", rows("select m.Name || ' ' || i.Price from PosItems i join Materials m on m.GUID = i.MaterialGUID"
				+ " where i.ParentGUID = '" + pos.currentGuid + "' order by i.Number"));
	}

	// W3: print with no table chosen: the table picked then, the order is sent and its print asked of the host
	@Test
	public void printsAnOrderWhoseTableIsPickedAfter() throws Exception {
		LanHost.logIn(LanHost.ali, "1");
		PosWaiter pos = (PosWaiter) open(main, Global.getLang(R.string.restaurant));
		tap(pos.findViewById(R.id.listMats), "Coffee");
		// Print with no table opens the table list; picking Table 3 sends the order.
		tap(pos.getWindow().getDecorView(), "Print");
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Table 3");
		until(() -> pos.detailsAdapter.getTotalRows() == 0);
		main.findViewById(R.id.imageServer).performClick();
		// Afterwards, the server dialog's send label reads as the print request.
		assertEquals(Global.getLang(R.string.print_orders), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textSend)).getText().toString());
	}
}
