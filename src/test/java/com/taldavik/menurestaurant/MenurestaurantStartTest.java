package com.taldavik.menurestaurant;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.Setting;

import org.junit.After;
import org.junit.Test;

// Issue 9: the customer menu starts to its login; with no host at its address it opens the settings on the client tab.
public class MenurestaurantStartTest extends AppTest {
	@After
	public void reset() {
		Setting.server = "";
		Setting.portClient = 2525;
	}

	@Test
	public void noHostOpensSettings() throws Exception {
		noHostSettings(ArbDbTypeApp.ModeApp.Menu);
	}
}
