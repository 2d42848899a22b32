package com.taldavik.ordersscreen;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.TypeApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

// Issue 9: the kitchen orders screen starts to its login; with no host at its address it opens the settings on the client tab.
public class OrdersscreenStartTest extends AppTest {
	@After
	public void reset() {
		Setting.server = "";
		Setting.portClient = 2525;
	}

	@Test
	public void noHostOpensSettings() throws Exception {
		Activity set = loginNoHost();
		assertEquals(ArbDbTypeApp.ModeApp.Part, TypeApp.modeApp);
		assertEquals("Login", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTitle)).getText().toString());
		assertTrue(set instanceof Setting);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.meg_sure_server_connected)));
		assertEquals("tabClient", ((TabHost) set.findViewById(R.id.tab_host)).getCurrentTabTag());
		assertEquals("127.0.0.1", ((EditText) set.findViewById(R.id.editServer)).getText().toString());
	}
}
