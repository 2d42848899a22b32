// Stand-in for a generic ESC/POS receipt printer (network, Bluetooth or USB), which can't be had here; jobs go to files (see ArbPrinterBase).
package com.dalvevex.arbprint;

import android.app.Activity;
import android.graphics.Bitmap;

public class ArbPrinterESC extends ArbPrinterBase {

	public ArbPrinterESC(Activity activity, String server, int model, ArbPrinterGlobal.TypeConnection typeConnection, int width) {
		this(activity, server, model, typeConnection, width, "ESC", new String[] {"ESC/POS 58 mm", "ESC/POS 80 mm"});
	}

	protected ArbPrinterESC(Activity activity, String server, int model, ArbPrinterGlobal.TypeConnection typeConnection, int width, String brand, String[] models) {
		super(activity, server, model, typeConnection, width, brand, models);
	}

	/**
	 * This only logs and makes no connection, and the print calls write their files whether or not
	 * open was called.
	 */
	public void open() {
		log("open " + serverPrinter);
	}

	public void printBill(Bitmap bmp, String server, boolean buzzer, boolean openDrawer) {
		bill(server, "bill", bmp, buzzer, openDrawer);
	}

	public void printBillText(ArbPrinterGlobal.TBillText[] lines, String server, boolean buzzer) {
		text(server, lines, buzzer);
	}

	public void printBarcode(String data, int width, int height, int count, String server, boolean buzzer, boolean openDrawer) {
		barcode(server, data, width, height, count, buzzer, openDrawer);
	}

	public void openCashDrawerConnected(String server) {
		drawer(server);
	}
}
