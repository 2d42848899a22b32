/*
 * Printer helpers: connection and alignment enums, a holder for one bill line's left, centre and
 * right text, and bitmap printing through the support PrintHelper on the activity passed in.
 */
package com.dalvevex.arbprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.print.PrintHelper;

import com.dalvevex.arbdatabase.ArbDbGlobal;

public class ArbPrinterGlobal {

	public enum TypeConnection {
		Bluetooth, Network, USB
	}

	public enum TAlignment {
		Left, Center, Right
	}

	public static class TBillText {
		public String textLeft = "";
		public String textCenter = "";
		public String textRight = "";
		public boolean isLine = false;
	}

	private Activity act;

	public ArbPrinterGlobal(Activity activity) {
		act = activity;
	}

	// Same order as the contact spinner: 0 Bluetooth, 1 Network, 2 USB; anything else is Network.
	public static TypeConnection getTypeConnection(int index) {
		if (index == 0) {
			return TypeConnection.Bluetooth;
		} else if (index == 2) {
			return TypeConnection.USB;
		}
		return TypeConnection.Network;
	}

	public void printBitmap(String jobName, Bitmap bmp) {
		try {
			PrintHelper print = new PrintHelper(act);
			// The bitmap is scaled to fit the page; print errors are logged rather than thrown.
			print.setScaleMode(PrintHelper.SCALE_MODE_FIT);
			print.printBitmap(jobName, bmp);
		} catch (Exception e) {
			ArbDbGlobal.addError("0701", e);
		}
	}
}
