package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

// The start command of the README: starts the product that -Dproduct picked, prints its login and main screen and saves both as PNG.
public class Start extends AppTest {
	@Test
	public void startsAndLogsIn() throws Exception {
		start();
		String product = main.getPackageName();
		Dialog d = ShadowDialog.getLatestDialog();
		View login = d != null && d.isShowing() ? d.getWindow().getDecorView() : main.getWindow().getDecorView();
		System.out.println(product + " start: " + texts(login));
		System.out.println("saved " + shot(login, product + "-login"));
		assertTrue(login(System.getProperty("user", "admin"), System.getProperty("pass", "")));
		View screen = main.getWindow().getDecorView();
		System.out.println(product + " main screen: " + texts(screen));
		System.out.println("saved " + shot(screen, product + "-main"));
	}
}
