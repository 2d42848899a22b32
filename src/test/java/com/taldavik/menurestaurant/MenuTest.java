package com.taldavik.menurestaurant;

import android.app.Activity;
import android.view.View;

import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.LanHost;
import com.taldavik.accapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.taldavik.accapp.LanHost.tap;
import static org.junit.Assert.assertEquals;

// The Menu product against the Account product as its host (LanHost, another JVM) on the loopback
public class MenuTest extends AppTest {

	// N1: the device logs in (its name in other letter case), then the menu shows the host's groups, materials and prices
	@Test
	public void browsesTheHostsMenu() throws Exception {
		LanHost.host();
		LanHost.loopback();
		start();
		LanHost.logIn(LanHost.menu.toUpperCase(), "2");
		Activity menu = open(main, Global.getLang(R.string.menu_restaurant));
		View groups = menu.findViewById(R.id.listGroups), mats = menu.findViewById(R.id.listMats);
		assertEquals("Drinks | Meals | Desserts | ", texts(groups));
		assertEquals("Tea - 1.0 | Coffee - 1.5 | Orange juice - 2.5 | ", texts(mats));
		tap(groups, "Meals");
		idle(1);
		assertEquals("Burger - 5.0 | Pizza - 8.0 | ", texts(mats));
		tap(mats, "Pizza");
		idle(1);
		assertEquals("Pizza | Price: 8.00 | Unit: Piece | OK | ", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}
}
