package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

// The start command of the README: starts the product that -Dproduct picked, prints its login and main screen and saves both as PNG.
// A client product (host, menurestaurant, ordersscreen) looks for its host at -Dserver (default 127.0.0.1) and -Dport (default 2525); with none there it opens its settings,
// else it logs in to the host and shows its main screen once the automatic sync has pulled the host's materials.
public class Start extends AppTest {
	@Test
	public void startsAndLogsIn() throws Exception {
		// -Dtest=Start reaches every product run of the build: it starts in the run built for -Dproduct alone, or in the
		// product run named by -Dconfig (a client started beside a running host, without building again)
		Assume.assumeTrue(getClass().getResource("/com/android/tools/test_config.properties").getPath().contains("/config/" + System.getProperty("config", "main") + "/"));
		String product = RuntimeEnvironment.getApplication().getPackageName();
		boolean client = product.matches(".*\\.(host|menurestaurant|ordersscreen)");
		if (client) {
			Setting.server = System.getProperty("server", "127.0.0.1");
			Setting.portClient = Integer.getInteger("port", 2525);
		}
		start();
		Dialog d = ShadowDialog.getLatestDialog();
		View login = d != null && d.isShowing() ? d.getWindow().getDecorView() : main.getWindow().getDecorView();
		System.out.println(product + " start: " + texts(login));
		System.out.println("saved " + shot(login, product + "-login"));
		boolean in = login(System.getProperty("user", "admin"), System.getProperty("pass", ""));
		Intent i = null;
		for (int n = 0; client && !in && i == null && n < 50; n++) {
			Thread.sleep(100);
			idle(1);
			in = !Global.userGUID.equals("00000000-0000-0000-0000-000000000000");
			// only the settings screen that ClientActivity opens when no host answers: once logged in, MainApp asks for its permissions
			Intent next = Shadows.shadowOf(main).getNextStartedActivity();
			if (next != null && new ComponentName(main, Setting.class).equals(next.getComponent())) i = next;
		}
		if (i != null) {
			Activity setting = Robolectric.buildActivity(Setting.class, i).setup().get();
			// Robolectric's TabHost stand-in shows no tab: the current one is shown as Android does
			((TabHost) setting.findViewById(R.id.tab_host)).getCurrentView().setVisibility(View.VISIBLE);
			idle(1);
			System.out.println(product + " no host at " + Setting.server + ":" + Setting.portClient + ", settings: " + texts(setting.getWindow().getDecorView()));
			System.out.println("saved " + shot(setting.getWindow().getDecorView(), product + "-setting"));
			return;
		}
		assertTrue(client ? "no login from the host at " + Setting.server + ":" + Setting.portClient : "login refused", in);
		if (client) LanHost.until(() -> Global.con.getCount("Materials", "") > 0);
		View screen = main.getWindow().getDecorView();
		System.out.println(product + " main screen: " + texts(screen));
		System.out.println("saved " + shot(screen, product + "-main"));
	}
}
