package com.taldavik.ordersscreen;

import android.app.Activity;
import android.widget.ListView;

import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.LanHost;
import com.taldavik.accapp.R;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import static com.taldavik.accapp.LanHost.rows;
import static com.taldavik.accapp.LanHost.sql;
import static com.taldavik.accapp.LanHost.tap;
import static com.taldavik.accapp.LanHost.until;
import static org.junit.Assert.assertEquals;

// The Part product against the Account product as its host (LanHost, another JVM) on the loopback
public class OrdersTest extends AppTest {

	private static String send(OutputStream o, BufferedReader r, String body) throws Exception {
		o.write(("#$%^&@*!" + body + "#^&$#@*!\n").getBytes("UTF-8"));
		return r.readLine();
	}

	// R1, R2: a waiter's order reaches the host, which pushes the kitchen's items to this screen; one is marked done
	@Test
	public void showsTheKitchenOrdersThatTheHostPushes() throws Exception {
		LanHost.host();
		LanHost.loopback();
		start();
		LanHost.logIn(LanHost.kitchen, "3");
		Activity orders = open(main, Global.getLang(R.string.orders));
		ListView list = (ListView) orders.findViewById(R.id.listOrders);
		String table = sql("select GUID from Tables where Name = 'Table 3'"), m = "select GUID from Materials where Name = ";
		// a waiter device, as the Waiter product talks to the host; the tea is the bar's, which has no device
		try (Socket s = new Socket("127.0.0.1", 2525)) {
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			assertEquals("#$%^&@*!login;" + sql("select GUID from Hosts where Name = 'Ali'") + ";#^&$#@*!",
					send(s.getOutputStream(), r, "login;Ali;" + Global.encrypt("1").trim() + ";"));
			assertEquals("#$%^&@*!send_order;ok;#^&$#@*!", send(s.getOutputStream(), r, "send_order;" + table + ",00000000-0000-0000-0000-000000000000,,;"
					+ sql(m + "'Burger'") + ",2.0,,;" + sql(m + "'Pizza'") + ",1.0,No onions,;" + sql(m + "'Tea'") + ",1.0,,;"));
		}
		until(() -> list.getAdapter().getCount() == 1);
		idle(1);
		String pos = sql("select GUID from Pos where TableGUID = '" + table + "'");
		assertEquals(pos, rows("select OrderGUID from Orders"));
		assertEquals("Number: " + sql("select NumberDay from Pos where GUID = '" + pos + "'") + "   Table: Table 3",
				texts(list).substring(0, texts(list).indexOf("   ", 25)));
		assertEquals("2 x Burger\n1 x Pizza (No onions) | Done | ", texts(list).substring(texts(list).indexOf("|") + 2));
		// the pushed items are marked on the host, the bar's are not
		assertEquals("Burger 1;Pizza 1;Tea 0", sql("select m.Name || ' ' || i.Printer from PosItems i join Materials m on m.GUID = i.MaterialGUID"
				+ " where i.ParentGUID = '" + pos + "' order by m.Name"));
		tap(list, "Done");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("0", rows("select count(*) from OrderItems"));
	}
}
