package com.taldavik.accapp;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// A38: the host listens on 2525 after login; a device that logs in shows in the server icon's list, one with a wrong password is refused
public class HostTest extends AppTest {
	private static String send(Socket s, BufferedReader r, String body) throws Exception {
		s.getOutputStream().write(("#$%^&@*!" + body + "#^&$#@*!\n").getBytes("UTF-8"));
		return r.readLine();
	}

	@Test
	public void hostListsItsLoggedInDevices() throws Exception {
		start();
		assertTrue(login("admin", ""));
		Global.con.execute("insert into Hosts (GUID, Name, Password, Type) values ('11111111-2222-3333-4444-555555555555', 'Ali', '"
				+ Global.encrypt("1").trim() + "', 0)");
		try (Socket bad = new Socket("127.0.0.1", 2525); Socket s = new Socket("127.0.0.1", 2525)) {
			BufferedReader rb = new BufferedReader(new InputStreamReader(bad.getInputStream(), "UTF-8"));
			assertTrue(!send(bad, rb, "login;Ali;" + Global.encrypt("2").trim() + ";").contains("11111111"));
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			assertEquals("#$%^&@*!login;11111111-2222-3333-4444-555555555555;#^&$#@*!", send(s, r, "login;Ali;" + Global.encrypt("1").trim() + ";"));
			idle(1);
			main.findViewById(R.id.imageServer).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			ListView list = (ListView) d.findViewById(R.id.listClient);
			String shown = "";
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				shown += texts(list.getAdapter().getView(i, null, list));
			assertTrue(shown, shown.contains("Ali") && shown.indexOf("Ali") == shown.lastIndexOf("Ali"));
		}
	}
}
