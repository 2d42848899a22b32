// Stand-in for a Bixolon receipt printer driven through Bixolon's SDK, which can't be had here; jobs go to files (see ArbPrinterBase).
package com.dalvevex.arbprint;

import android.app.Activity;
import android.graphics.Bitmap;

public class ArbPrinterBixolon extends ArbPrinterBase {

	public boolean isDiscovery = false;

	public ArbPrinterBixolon(Activity activity, String server, int model, ArbPrinterGlobal.TypeConnection typeConnection, int width) {
		super(activity, server, model, typeConnection, width, "Bixolon",
				new String[] {"SRP-275", "SRP-330", "SRP-350", "SRP-350plus", "SRP-380", "SRP-E300", "SRP-F310", "SPP-R200", "SPP-R300"});
	}

	public void printBill(Bitmap bmp) {
		bill(serverPrinter, "bill", bmp, isBuzzer, isAutoOpenDrawer);
	}

	public void printBillText(ArbPrinterGlobal.TBillText[] lines) {
		text(serverPrinter, lines, isBuzzer);
	}

	public void printBarcode(String data, int width, int height, int count) {
		barcode(serverPrinter, data, width, height, count, isBuzzer, false);
	}

	public void openCashDrawerConnected() {
		drawer(serverPrinter);
	}

	public void startDiscovery() {
		isDiscovery = true;
		discover(false);
		isDiscovery = false;
	}

	/**
	 * This only appends a line to message, because the stub holds no connection to close.
	 */
	public void disconnect() {
		log("disconnect " + serverPrinter);
	}
}
