/*
 * Reads one bill joined with its pattern, then rebuilds the journal entry that the bill points to.
 * First it refreshes the entry header's date and notes. Then it deletes the entry's old lines and
 * inserts new ones through the private addLine. execute fills the fields entryGUID, userGUID,
 * notes, number and isOut, and addLine reads them, so addLine has a meaning only during an execute
 * call. If the customer or bill account cannot be found, the header is still updated and the old
 * lines are still removed, but no new lines are written.
 */
package com.dalvevex.arbdatabase;

/**
 * Rewrites the lines of the entry linked to a bill so debit equals credit. The customer side takes
 * TotalNet; discount, tax and extra go to the pattern's accounts when set, and the bill account
 * takes the rest. Sale, returned buy and output (BillType 1, 2, 5) debit the customer, the others
 * credit it. A bill without an entry is left alone.
 */
public class ArbDbEntryBondItems {

	/**
	 * The all-zero GUID marks "no value"; guid() maps null and empty columns to it, so every later
	 * test compares against this one constant.
	 */
	private static final String zero = "00000000-0000-0000-0000-000000000000";
	private String entryGUID = zero;
	private String userGUID = zero;
	private String notes = "";
	private int number = 0;
	private boolean isOut = true;

	public void execute(String billGUID) {
		ArbDbCursor c = null;
		// Line numbering restarts for each bill; the private addLine increments it before each
		// insert.
		number = 0;
		try {
			String sql = " select Bills.Number as Number, Bills.Date as Date, Bills.PayType as PayType, Bills.CustGUID as CustGUID"
					+ ", Bills.CustAccGUID as CustAccGUID, Bills.EntryGUID as EntryGUID, Bills.UserGUID as UserGUID, Bills.TotalNet as TotalNet"
					+ ", Bills.Total as Total, Bills.Disc as Disc, Bills.DiscCelsius as DiscCelsius, Bills.Extra as Extra, Bills.Tax as Tax"
					+ ", Bills.TaxCelsius as TaxCelsius, BillsPatterns.Name as BillName, BillsPatterns.BillType as BillType"
					+ ", BillsPatterns.DefBillAccGUID as BillAcc, BillsPatterns.DefCashAccGUID as CashAcc, BillsPatterns.DefDiscAccGUID as DiscAcc"
					+ ", BillsPatterns.DefExtraAccGUID as ExtraAcc, BillsPatterns.DefTaxAccGUID as TaxAcc"
					+ " from Bills inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID"
					+ " where Bills.GUID = ?";
			c = ArbDbGlobal.con.rawQuery(sql, String.valueOf(billGUID));
			c.moveToFirst();
			if (c.isAfterLast())
				return;
			entryGUID = guid(c, "EntryGUID");
			if (entryGUID.equals(zero))
				return;
			userGUID = guid(c, "UserGUID");
			notes = c.getStr("BillName") + ": " + c.getInt("Number");
			int billType = c.getInt("BillType");
			// isOut decides which column the customer side uses; addLine reads it through
			// isCustSide == isOut.
			isOut = billType == 1 || billType == 2 || billType == 5;

			String custAcc = guid(c, "CustAccGUID");
			// With PayType 1, the customer record's own account replaces the bill's customer
			// account, but only when that account is neither empty nor zero.
			if (c.getInt("PayType") == 1) {
				String acc = ArbDbGlobal.con.getValueGuid("Customers", "AccountGUID",
						"GUID = ?", guid(c, "CustGUID"));
				if (!acc.equals(zero) && !acc.equals(""))
					custAcc = acc;
			}
			// If no customer account is found, the pattern's cash account is used instead.
			if (custAcc.equals(zero))
				custAcc = guid(c, "CashAcc");
			String billAcc = guid(c, "BillAcc");

			double total = c.getDouble("Total");
			double net = c.getDouble("TotalNet");
			// A percentage overrides the fixed amount, e.g. Total 200 with DiscCelsius 5 gives a
			// discount of 10.
			double disc = c.getDouble("DiscCelsius") != 0 ? total * c.getDouble("DiscCelsius") / 100 : c.getDouble("Disc");
			// The tax percentage applies after the discount, e.g. (200 - 10) * 10 / 100 = 19.
			double tax = c.getDouble("TaxCelsius") != 0 ? (total - disc) * c.getDouble("TaxCelsius") / 100 : c.getDouble("Tax");
			double extra = c.getDouble("Extra");
			String discAcc = guid(c, "DiscAcc");
			String taxAcc = guid(c, "TaxAcc");
			String extraAcc = guid(c, "ExtraAcc");

			// The header is updated and the old lines deleted before the account check, so a bill
			// without usable accounts leaves an entry with no lines.
			ArbDbStatement s = ArbDbGlobal.con.compileStatement(" update EntryBonds set Date = ?, Notes = ? where GUID = ? ");
			s.bindDate(1, c.getDate("Date"));
			s.bindStr(2, notes);
			s.bindGuid(3, entryGUID);
			s.executeUpdate();

			s = ArbDbGlobal.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			s.bindGuid(1, entryGUID);
			s.executeUpdate();

			if (custAcc.equals(zero) || billAcc.equals(zero))
				return;
			// The bill account balances the entry: net + discount - tax - extra.
			double billAmount = net;
			if (!discAcc.equals(zero))
				billAmount += disc;
			if (!taxAcc.equals(zero))
				billAmount -= tax;
			if (!extraAcc.equals(zero))
				billAmount -= extra;

			// Example for an out bill with net 100, discount 10 and tax 5, both with accounts set:
			// customer debit 100, bill credit 105, discount debit 10, tax credit 5, so debit and
			// credit are both 110.
			addLine(custAcc, billAcc, net, true);
			addLine(billAcc, custAcc, billAmount, false);
			if (!discAcc.equals(zero))
				addLine(discAcc, custAcc, disc, true);
			if (!taxAcc.equals(zero))
				addLine(taxAcc, custAcc, tax, false);
			if (!extraAcc.equals(zero))
				addLine(extraAcc, custAcc, extra, false);
		} catch (Exception e) {
			ArbDbGlobal.addError("0152", e);
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Normalises a GUID column so that null and "" read as the zero GUID.
	 */
	private String guid(ArbDbCursor c, String name) throws Exception {
		String g = c.getGuid(name);
		return g == null || g.equals("") ? zero : g;
	}

	// isCustSide: the line is on the customer's side (debit for out bills, credit for in bills).
	private void addLine(String acc, String contra, double value, boolean isCustSide) throws Exception {
		// A zero amount is skipped before number is incremented, so the line numbers stay
		// consecutive.
		if (value == 0)
			return;
		boolean isDebit = isCustSide == isOut;
		number++;
		addLine(entryGUID, number, acc, contra, isDebit ? value : 0, isDebit ? 0 : value, notes, userGUID);
	}

	// One line of the entry into EntryBondsItems
	public static void addLine(String entryGUID, int number, String acc, String contra, double debit, double credit, String notes, String userGUID) throws Exception {
		// Each row gets a fresh GUID and the current time as ModifiedDate, so calling this twice
		// inserts two separate rows.
		ArbDbStatement s = ArbDbGlobal.con.compileStatement(" insert into EntryBondsItems (GUID, ParentGUID, Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		s.bindGuid(1, ArbDbGlobal.newGuid());
		s.bindGuid(2, entryGUID);
		s.bindInt(3, number);
		s.bindGuid(4, acc);
		s.bindGuid(5, contra);
		s.bindDouble(6, debit);
		s.bindDouble(7, credit);
		s.bindStr(8, notes);
		s.bindDateTime(9, ArbDbGlobal.getDateTimeNow());
		s.bindGuid(10, userGUID);
		s.executeInsert();
	}
}
