package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprint.ArbPrinterGlobal;

import java.util.ArrayList;

/**
 * Text twin of PaperBillPrint: collects the lines of a receipt for printers that take text.
 */
public class PaperBillPrintText {

	public ArrayList<ArbPrinterGlobal.TBillText> lines = new ArrayList<>();

	public void addLine(String left, String center, String right, boolean isLine) {
		ArbPrinterGlobal.TBillText t = new ArbPrinterGlobal.TBillText();
		t.textLeft = left;
		t.textCenter = center;
		t.textRight = right;
		t.isLine = isLine;
		lines.add(t);
	}

	public ArbPrinterGlobal.TBillText[] getLines() {
		return lines.toArray(new ArbPrinterGlobal.TBillText[0]);
	}

	/**
	 * Company information (top) or printer information (bottom), one centred line per row; empty
	 * rows are skipped.
	 */
	public void drawInformation(String info) {
		for (String row : info.split("\n")) {
			if (!row.equals("")) {
				addLine("", row, "", false);
			}
		}
	}

	/**
	 * A rate (the *Celsius value) is shown as a percentage instead of the amount, as on the paper
	 * bill. The subtotal line appears only with a discount, extra or tax.
	 */
	public void drawTotal(double total, double disc, double discCelsius, double extra, double tax, double taxCelsius, double totalNet) {
		if (disc != 0 || extra != 0 || tax != 0) {
			addLine(Global.getLang(R.string.total), "", ArbDbFormat.price(total), false);
		}
		if (disc != 0) {
			addLine(Global.getLang(R.string.discount1), "", discCelsius != 0 ? ArbDbFormat.price(discCelsius) + "%" : ArbDbFormat.price(disc), false);
		}
		if (extra != 0) {
			addLine(Global.getLang(R.string.acc_extra), "", ArbDbFormat.price(extra), false);
		}
		if (tax != 0) {
			addLine(Global.getLang(R.string.tax), "", taxCelsius != 0 ? ArbDbFormat.price(taxCelsius) + "%" : ArbDbFormat.price(tax), false);
		}
		addLine("", "", "", true);
		addLine(Global.getLang(R.string.net), "", ArbDbFormat.price(totalNet), true);
	}
}
