package com.taldavik.accapp;

import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// A38: the host listens on 2525 after login; a device that logs in shows in the server icon's list, one with a wrong password is refused; one not logged in gets no data
public class HostTest extends AppTest {
	private static String send(Socket s, BufferedReader r, String body) throws Exception {
		s.getOutputStream().write(("#$%^&@*!" + body + "#^&$#@*!\n").getBytes("UTF-8"));
		return r.readLine();
	}

	private String listed() {
		main.findViewById(R.id.imageServer).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listClient);
		String shown = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown += texts(list.getAdapter().getView(i, null, list));
		return shown;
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
			// a device that is not logged in gets no data, only its test answered
			bad.getOutputStream().write("#$%^&@*!sync;all;#^&$#@*!\n".getBytes("UTF-8"));
			assertEquals("#$%^&@*!test;ok;#^&$#@*!", send(bad, rb, "test;"));
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			assertEquals("#$%^&@*!login;11111111-2222-3333-4444-555555555555;#^&$#@*!", send(s, r, "login;Ali;" + Global.encrypt("1").trim() + ";"));
			idle(1);
			String shown = listed();
			assertTrue(shown, shown.contains("Ali") && shown.indexOf("Ali") == shown.lastIndexOf("Ali"));
			assertTrue(!ArbDbGlobal.message.contains(Global.encrypt("1").trim()));
			// the device logs in again: its old connection is closed; the new one breaks off and leaves the list
			Socket s2 = new Socket("127.0.0.1", 2525);
			assertTrue(send(s2, new BufferedReader(new InputStreamReader(s2.getInputStream(), "UTF-8")), "login;Ali;" + Global.encrypt("1").trim() + ";").contains("11111111"));
			s.setSoTimeout(10000);
			assertEquals(null, r.readLine());
			s2.setSoLinger(true, 0);
			s2.close();
			LanHost.until(() -> !listed().contains("Ali"));
		}
	}
}
