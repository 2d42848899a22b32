package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

// Ledger and balance preview: Balance is the running sum of Debit - Credit in the report order
public class LedgerPreview extends ReportPreview {

	private double debit = 0, credit = 0;

	@Override
	public void addRow(ArbDbCursor c) throws Exception {
		debit += c.getDouble("Debit");
		credit += c.getDouble("Credit");
		super.addRow(c);
	}

	@Override
	public String getValue(ArbDbCursor c, String field) throws Exception {
		if (field.equals("Balance")) return ArbDbFormat.price(debit - credit);
		return super.getValue(c, field);
	}

	@Override
	public String[] getTotals() {
		return new String[] {getTotalText(R.string.debit, debit), getTotalText(R.string.credit, credit),
				getTotalText(R.string.balance, debit - credit)};
	}
}
