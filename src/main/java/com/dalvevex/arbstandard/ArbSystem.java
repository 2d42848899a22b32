package com.dalvevex.arbstandard;

import android.os.StrictMode;

public class ArbSystem {

	// Lets sockets and JDBC run on the main thread, as the LAN and MySQL code does.
	public static void enableWeb4() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
