package com.taldavik.host;

import android.app.Activity;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.accapp.AppTest;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

// Issue 9: the waiter handset starts to its login; with no host at its address it opens the settings on the waiter tab, and leaving them goes back to login.
public class HostStartTest extends AppTest {
	@After
	public void reset() {
		Setting.server = "";
		Setting.portClient = 2525;
	}

	@Test
	public void noHostOpensSettingsThenLogin() throws Exception {
		Activity set = noHostSettings(ArbDbTypeApp.ModeApp.Waiter);
		ShadowDialog.getLatestDialog().dismiss();
		set.findViewById(R.id.imageMenu).performClick();
		idle(1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editLoginUser));
	}
}
