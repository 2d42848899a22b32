package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStatement;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

// The Account product as the LAN host (TCP 2525) in a JVM of its own, for the tests of the client products:
// host() starts it once per test JVM; sql(query) asks its database (first column of each row, joined by ";").
// With -Dserve=true (README) it serves until it is stopped, for the client products' start.
public class LanHost extends AppTest {
	public static final String ali = "Ali", menu = "Menu", kitchen = "Kitchen";
	private static Process host;
	private static final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
	private static PrintWriter in;

	public static void main(String[] a) {
		Result r = JUnitCore.runClasses(LanHost.class);
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void serve() throws Exception {
		ShadowLog.stream = System.err;
		loopback();
		start();
		login("admin", "");
		Excel excel = new Excel(Const.defPath, true);
		for (String t : new String[]{"Customers", "Tables", "Parts", "Groups", "Materials", "Notes"})
			excel.importTable(true, t);
		// the three devices, made on the waiters card: waiter, menu, part
		Activity card = open(main, main.getString(R.string.card_waiters));
		String[][] devices = {{ali, "1"}, {menu, "2"}, {kitchen, "3"}};
		int[] radios = {R.id.radioWaiter, R.id.radioMenu, R.id.radioPart};
		for (int i = 0; i < 3; i++) {
			card.findViewById(R.id.imageNew).performClick();
			((EditText) card.findViewById(R.id.editName)).setText(devices[i][0]);
			((EditText) card.findViewById(R.id.editPassword)).setText(devices[i][1]);
			((RadioButton) card.findViewById(radios[i])).setChecked(true);
			card.findViewById(R.id.butSave).performClick();
			idle(1);
		}
		// the kitchen's orders go to the part device
		ArbDbStatement st = Global.con.compileStatement(" update Parts set HostGUID = (select GUID from Hosts where Name = ?) where Name = 'Kitchen' ");
		st.bindStr(1, kitchen);
		st.executeUpdate();
		until(() -> {
			if (ArbDbGlobal.message.contains("Error 042")) throw new AssertionError("the host cannot listen on 2525");
			try (Socket s = new Socket("127.0.0.1", 2525)) {
				return true;
			}
		});
		if (Boolean.getBoolean("serve")) {
			System.out.println("Account host on 127.0.0.1:2525 until stopped (Ctrl-C); devices: waiter " + ali + " / 1, menu " + menu + " / 2, part " + kitchen + " / 3");
			for (;;) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(100);
			}
		}
		final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		new Thread(() -> {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
				for (String l; (l = r.readLine()) != null; ) lines.add(l);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("");
		}).start();
		System.out.println("LANHOST ready");
		for (String q; !"".equals(q = lines.poll(100, TimeUnit.MILLISECONDS)); ) {
			ShadowLooper.idleMainLooper();
			if (q == null) continue;
			String s;
			try {
				s = rows(q);
			} catch (Exception e) {
				s = e.toString();
			}
			System.out.println("LANHOST " + s);
		}
	}

	// getLocalIpAddress gives 127.0.0.1, so a client's search of the host stays on the loopback
	public static void loopback() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	public static synchronized void host() throws Exception {
		if (host != null) return;
		// a host left by an earlier test JVM ends when that JVM's pipe closes
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 2525)) {
				Thread.sleep(300);
			} catch (Exception e) {
				break;
			}
		}
		String cp = System.getProperty("java.class.path").replaceAll("config/[a-z0-9]+", "config/main");
		host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Drobolectric.usePreinstrumentedJars=false",
				"-Dfile.encoding=UTF-8", "-cp", cp, LanHost.class.getName())
				.redirectError(new File("target/lanhost.log")).start();
		in = new PrintWriter(host.getOutputStream(), true);
		Runtime.getRuntime().addShutdownHook(new Thread(host::destroy));
		new Thread(() -> {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(host.getInputStream(), "UTF-8"));
				for (String l; (l = r.readLine()) != null; )
					if (l.startsWith("LANHOST ")) out.add(l.substring(8));
			} catch (Exception e) {
				e.printStackTrace();
			}
			out.add("ended");
		}).start();
		if (!"ready".equals(read())) throw new AssertionError("the host did not start, see target/lanhost.log");
	}

	private static String read() throws Exception {
		String l = out.poll(300, TimeUnit.SECONDS);
		if (l == null) throw new AssertionError("no answer from the host, see target/lanhost.log");
		return l;
	}

	public static synchronized String sql(String query) throws Exception {
		in.println(query);
		return read();
	}

	// The first column of each row of this database, joined by ";"
	public static String rows(String query) throws Exception {
		StringBuilder s = new StringBuilder();
		ArbDbCursor c = Global.con.rawQuery(query);
		try {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) s.append(s.length() > 0 ? ";" : "").append(c.getStr(0));
		} finally {
			c.close();
		}
		return s.toString();
	}

	// The client logs in to the host on the login dialog, then waits for its sync
	public static void logIn(String user, String pass) throws Exception {
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editLoginUser) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editLoginUser)).setText(user);
		((EditText) d.findViewById(R.id.editLoginPassword)).setText(pass);
		d.findViewById(R.id.buttonOK).performClick();
		String guid = sql("select GUID from Hosts where UPPER(Name) = '" + user.toUpperCase() + "'");
		until(() -> ArbDbGlobal.userGUID.equals(guid));
		until(() -> rows("select count(*) from Materials").equals("6"));
	}

	// Taps the view that shows a text starting so (a box of a list, a button)
	public static void tap(View root, String text) {
		View v = starts(root, text);
		if (v == null) throw new AssertionError("no view shows " + text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	private static View starts(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = starts(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	// Runs the main looper until the condition holds (the socket threads post to it), at most 60 s
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			try {
				if (done.call()) return;
			} catch (Exception e) {
				// not yet
			}
			Thread.sleep(100);
		}
		String log = ArbDbGlobal.message;
		throw new AssertionError("timed out; log: " + log.substring(Math.max(0, log.length() - 3000)));
	}
}
