/*
 * Extends the report preview so that rows arriving grouped by material and store carry a running
 * quantity balance and an average input price. The first addRow loads the opening totals from the
 * "sql2" query into a map keyed by material and store GUIDs. Each time the key changes, the
 * running values are reset from that map, and an opening row is inserted when the pair has one.
 * Each movement row then updates the running values before it is handed to the base class, so
 * getValue answers Balance and Price with the state after that row.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

import java.util.HashMap;

/**
 * Item movement preview: each material and store starts with an opening row from "sql2" (totals
 * before the start date); Balance is the running quantity, Price the average input price.
 */
public class ArticleMovementPreview extends ReportPreview {

	/**
	 * Opening totals per "MaterialGUID;StoreGUID" key, as {QtyIn, TotalIn, QtyOut}; null until the
	 * first addRow loads it.
	 */
	private HashMap<String, double[]> opening = null;
	/**
	 * Key of the group in progress; a built key always contains a semicolon, so it never equals
	 * this initial value and the first row opens a group.
	 */
	private String lastKey = "";
	private double balance = 0, qtyIn = 0, totalIn = 0;

	private void loadOpening() {
		opening = new HashMap<String, double[]>();
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(extras.getString("sql2", ""));
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// A repeated key in the query result overwrites the earlier entry, so the last one
				// wins.
				opening.put(c.getGuid("MaterialGUID") + ";" + c.getGuid("StoreGUID"),
						new double[] {c.getDouble("QtyIn"), c.getDouble("TotalIn"), c.getDouble("QtyOut")});
			}
		} catch (Exception e) {
			// On failure the map keeps what was read so far, and pairs missing from it get no
			// opening row.
			Global.addError("1709", e);
		} finally {
			if (c != null) c.close();
		}
	}

	private double getPrice() {
		// Average input price is value received over quantity received, e.g. 250 for 10 units
		// gives 25; with no input it is 0 rather than a division by zero.
		return qtyIn == 0 ? 0 : totalIn / qtyIn;
	}

	@Override
	public void addRow(ArbDbCursor c) throws Exception {
		if (opening == null) loadOpening();
		String key = c.getGuid("MaterialGUID") + ";" + c.getGuid("StoreGUID");
		// Rows must come sorted by material and store; a key that returns after another group is
		// reset again from its opening totals.
		if (!key.equals(lastKey)) {
			lastKey = key;
			double[] open = opening.get(key);
			// The opening balance is input minus output before the period, e.g. QtyIn 30 and
			// QtyOut 12 start at 18.
			balance = open == null ? 0 : open[0] - open[2];
			qtyIn = open == null ? 0 : open[0];
			totalIn = open == null ? 0 : open[1];
			if (open != null) {
				String[] row = new String[fields.length];
				for (int i = 0; i < fields.length; i++) {
					String f = fields[i];
					// The opening row takes its names from the current cursor row and its
					// quantities from the opening totals; any other column stays blank.
					if (f.equals("BillName")) row[i] = getLang(R.string.rep_opening_balance);
					else if (f.equals("Name") || f.equals("StoreName")) row[i] = c.getStr(f);
					else if (f.equals("QtyIn")) row[i] = ArbDbFormat.qty(open[0]);
					else if (f.equals("QtyOut")) row[i] = ArbDbFormat.qty(open[2]);
					else if (f.equals("Price")) row[i] = ArbDbFormat.price(getPrice());
					else if (f.equals("Balance")) row[i] = ArbDbFormat.qty(balance);
					else row[i] = "";
				}
				rows.add(row);
			}
		}
		// Updated before super.addRow so that getValue sees the state after this row, e.g. balance
		// 18 with 5 in and 2 out becomes 21.
		double in = c.getDouble("QtyIn");
		balance += in - c.getDouble("QtyOut");
		qtyIn += in;
		// Value received grows by quantity times input price, e.g. 250 for 10 units plus 5 at 20
		// gives 350 / 15 = 23.33.
		totalIn += in * c.getDouble("PriceIn");
		super.addRow(c);
	}

	@Override
	public String getValue(ArbDbCursor c, String field) throws Exception {
		if (field.equals("Balance")) return ArbDbFormat.qty(balance);
		if (field.equals("Price")) return ArbDbFormat.price(getPrice());
		return super.getValue(c, field);
	}
}
