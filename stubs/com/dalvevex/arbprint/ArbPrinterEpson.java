// Stand-in for an Epson receipt printer driven through Epson's ePOS SDK, which can't be had here; jobs go to files (see ArbPrinterBase).
package com.dalvevex.arbprint;

import android.app.Activity;
import android.graphics.Bitmap;

public class ArbPrinterEpson extends ArbPrinterBase {

	public boolean isRunDiscovery = false;

	public ArbPrinterEpson(Activity activity, String server, int model, ArbPrinterGlobal.TypeConnection typeConnection, int width) {
		super(activity, server, model, typeConnection, width, "Epson",
				new String[] {"TM-m10", "TM-m30", "TM-P20", "TM-P60", "TM-P80", "TM-T20", "TM-T70", "TM-T82", "TM-T88", "TM-U220"});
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

	/**
	 * discover finishes before this returns, so isRunDiscovery is already false again for any
	 * caller that checks it afterwards.
	 */
	public void startDiscovery() {
		isRunDiscovery = true;
		discover(true);
		isRunDiscovery = false;
	}

	public void endDiscovery() {
		isRunDiscovery = false;
	}

	public void disconnectPrinter() {
		log("disconnect " + serverPrinter);
	}
}
