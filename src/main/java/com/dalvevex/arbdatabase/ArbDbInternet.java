/*
 * Finds the device's local IPv4 address as text in two tries. It first asks the Wi-Fi manager. If
 * that fails or reports 0, it scans every network interface. A failure in either try is logged and
 * does not stop the other, and "" is returned when neither finds an address.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class ArbDbInternet {

	// The Wi-Fi IPv4 address, else the first site-local IPv4 of any interface; "" when none.
	public static String getLocalIpAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// If there is no Wi-Fi service, ip is treated as 0, which sends the search to the
			// interface scan.
			int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
			// The int holds the first octet in its lowest byte, so the bytes are read from low to
			// high to build the dotted text.
			if (ip != 0) return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
		} catch (Exception e) {
			ArbDbGlobal.addError("0918", e);
		}
		try {
			for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(net.getInetAddresses())) {
					// Loopback and non-private addresses are skipped; the first qualifying IPv4
					// address ends the whole search.
					if (address instanceof Inet4Address && !address.isLoopbackAddress() && address.isSiteLocalAddress()) return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0919", e);
		}
		return "";
	}
}
