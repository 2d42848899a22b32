package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

// Inventory preview: Price is the chosen price or, with isCost, the cost by the indexCost policy
// in the shown unit; Total = Qty x Price
public class MaterialsInventoryPreview extends ReportPreview {

	private double price = 0, total = 0, sum = 0;

	@Override
	public void addRow(ArbDbCursor c) throws Exception {
		if (extras.getBoolean("isCost", false))
			price = Materials.getCost(c.getGuid("MaterialGUID"), extras.getInt("indexCost", 0)) * c.getDouble("UnitFact");
		else
			price = c.getDouble("Price");
		total = c.getDouble("Qty") * price;
		sum += total;
		super.addRow(c);
	}

	@Override
	public String getValue(ArbDbCursor c, String field) throws Exception {
		if (field.equals("Price")) return ArbDbFormat.price(price);
		if (field.equals("Total")) return ArbDbFormat.price(total);
		return super.getValue(c, field);
	}

	@Override
	public String[] getTotals() {
		return new String[] {getTotalText(R.string.total, sum)};
	}
}
