/*
 * Builds a POS bill as text lines: company information, the bill header, the item lines, the
 * totals and printer information, in that order. drawBill reads the header and keeps the bill's
 * amounts in fields that Excute then passes to the inherited drawTotal. drawBill must therefore
 * run before drawTotal. Any failure is logged and gives null instead of lines.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprint.ArbPrinterGlobal;

/**
 * A POS bill as text lines for the brand printers that print text (IsPrintImage off): the same
 * header, items and totals as PosPrint.
 */
public class PosPrintText extends PaperBillPrintText {

	/**
	 * Filled by drawBill. If the bill isn't found they stay zero, and drawTotal prints only the
	 * separator and a zero net.
	 */
	private double total, disc, discCelsius, extra, tax, taxCelsius, totalNet;

	public ArbPrinterGlobal.TBillText[] Excute(String guid, int printSize, boolean isBold) {
		try {
			drawInformation(Setting.companyInformation);
			drawBill(guid);
			drawDetails(guid);
			drawTotal(total, disc, discCelsius, extra, tax, taxCelsius, totalNet);
			drawInformation(Setting.printerInformation);
			return getLines();
		} catch (Exception e) {
			Global.addError("701", e);
			return null;
		}
	}

	/**
	 * An empty value gives an empty cell instead of a bare label: label(table, "") is "", while
	 * label(table, "5") is the table word followed by ": 5".
	 */
	private String label(int id, String value) {
		return value.equals("") ? "" : Global.getLang(id) + ": " + value;
	}

	public void drawBill(String guid) throws Exception {
		// coalesce turns a missing customer, table or host into '', so label drops those cells.
		String sql = " select Pos.Number, Pos.NumberDay, coalesce(Customers." + Global.getFieldName() + ", '') as CustomerName, coalesce(Tables." + Global.getFieldName() + ", '') as TableName, coalesce(Hosts." + Global.getFieldName() + ", '') as HostName, "
				+ " Pos.Date, Pos.DateTime, Pos.Notes, Pos.Total, Pos.Disc, Pos.DiscCelsius, Pos.Extra, Pos.Tax, Pos.TaxCelsius, Pos.TotalNet from Pos "
				+ " left join Customers on Customers.GUID = Pos.CustomerGUID "
				+ " left join Tables on Tables.GUID = Pos.TableGUID "
				+ " left join Hosts on Hosts.GUID = Pos.HostGUID "
				+ " where Pos.GUID = ?";
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(sql, guid);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				String noDaily = c.getStr("NumberDay");
				// With bill numbers on, a title line is followed by a line with the number and the
				// daily number. Otherwise the title carries only the daily number.
				if (Setting.isShowBillNumber) {
					addLine("", Global.getLang(R.string.bill), "", false);
					addLine(label(R.string.number, c.getStr("Number")), "", label(R.string.no_daily, noDaily), false);
				} else {
					addLine("", Global.getLang(R.string.bill) + ": " + noDaily, "", false);
				}
				addLine(label(R.string.date, ArbDbFormat.date(c.getDate("Date"))), "", label(R.string.time, ArbDbFormat.time(c.getDateTime("DateTime"))), false);
				addLine(label(R.string.table, c.getStr("TableName")), "", label(R.string.waiter, c.getStr("HostName")), false);
				addLine(label(R.string.customer, c.getStr("CustomerName")), "", "", false);
				addLine(label(R.string.notes, c.getStr("Notes")), "", "", false);
				total = c.getDouble("Total");
				disc = c.getDouble("Disc");
				discCelsius = c.getDouble("DiscCelsius");
				extra = c.getDouble("Extra");
				tax = c.getDouble("Tax");
				taxCelsius = c.getDouble("TaxCelsius");
				totalNet = c.getDouble("TotalNet");
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Items are merged like PosPrint when isAccumulationMaterialInPrinter is on; quantities are
	 * shown in the line's unit (Qty / Fact).
	 */
	public void drawDetails(String guid) throws Exception {
		String name = "Materials." + Global.getFieldName();
		// Rows are summed per material name, notes, unit, unit factors and price. Without
		// accumulation, the GUID and Number join the grouping, so each entered line stays its own
		// row, in entry order.
		String sql = " select " + name + " as MaterialName, sum(PosItems.Qty) as Qty, sum(PosItems.Qty * PosItems.Price) as Total, PosItems.Notes "
				+ " ,case PosItems.Unity When 1 then Materials.Unit2 When 2 then Materials.Unit3 else '' end as UnityName "
				+ " ,case PosItems.Unity When 1 then Materials.Unit2Fact When 2 then Materials.Unit3Fact else 1 end as Fact "
				+ " from PosItems inner join Materials on Materials.GUID = PosItems.MaterialGUID "
				+ " where PosItems.ParentGUID = ?"
				+ " group by " + name + ", PosItems.Notes, PosItems.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit2Fact, Materials.Unit3Fact, PosItems.Price ";
		if (!Setting.isAccumulationMaterialInPrinter) {
			sql += ", PosItems.GUID, PosItems.Number order by PosItems.Number ";
		}
		addLine(Global.getLang(R.string.name), "", Global.getLang(R.string.total), true);
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(sql, guid);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				double qty = c.getDouble("Qty");
				// A factor of 0 is taken as 1, so the division below cannot divide by zero.
				double fact = c.getDouble("Fact") == 0 ? 1 : c.getDouble("Fact");
				// Zero-quantity rows are skipped; this also keeps Total / qty from dividing by
				// zero.
				if (qty != 0) {
					double price = c.getDouble("Total") / qty;
					qty = qty / fact;
					String notes = c.getStr("Notes");
					String unityName = c.getStr("UnityName");
					if (!unityName.equals("")) {
						// A unit name goes into the notes line: alone as the unit label and name,
						// or before existing notes as 'name / notes'.
						notes = notes.equals("") ? Global.getLang(R.string.unity) + ": " + unityName : unityName + " / " + notes;
					}
					addLine(c.getStr("MaterialName"), "", ArbDbFormat.price(qty * price), false);
					// The second line shows the quantity, ' X ', and the unit price.
					addLine(ArbDbFormat.qty(qty) + " X " + ArbDbFormat.price(price), "", "", false);
					if (!notes.equals("")) {
						addLine(notes, "", "", false);
					}
				}
				c.moveToNext();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
