/*
 * Builds a trial-balance report. It reads the account tree, sums previous and period debit and
 * credit per account, and adds each child's sums into its parent. Rows come out in code order,
 * with each parent before its children. loadRows fills amounts, children, names and sum, which
 * addAccount and getTotals then read, so it must run first.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Trial balance preview: period sums ("sql", account GUID in LastCredit) and previous sums
 * ("sql2") per account, rolled up over Accounts.ParentGUID; Last = Previous + Period. Main or child
 * accounts and empty ones are shown as the report asks. Total00..Total06 are the column labels.
 */
public class TrialBalancePreview extends ReportPreview {

	/**
	 * Each GUID maps to six sums, indexed as getIndex returns them: 0 PreviousDebit, 1
	 * PreviousCredit, 2 PeriodDebit, 3 PeriodCredit, 4 LastDebit, 5 LastCredit.
	 */
	private final HashMap<String, double[]> amounts = new HashMap<String, double[]>();
	/**
	 * Only accounts that have children become keys here, each with its children in Code order, and
	 * addAccount uses that to decide isMain.
	 */
	private final HashMap<String, ArrayList<String>> children = new HashMap<String, ArrayList<String>>();
	private final HashMap<String, String> names = new HashMap<String, String>();
	/**
	 * Only root accounts are added into these grand totals, because a root already holds its whole
	 * subtree, and adding children as well would count them twice.
	 */
	private final double[] sum = new double[6];

	/**
	 * A zeroed entry is created on first use, so accounts without movement still have sums and a
	 * query row for an unknown GUID does not fail.
	 */
	private double[] getAmounts(String guid) {
		double[] a = amounts.get(guid);
		if (a == null) {
			a = new double[6];
			amounts.put(guid, a);
		}
		return a;
	}

	/**
	 * The code adds instead of assigning, so several rows for one GUID accumulate. index takes the
	 * debit column and index + 1 the credit column.
	 */
	private void readAmounts(String sqlRead, String guidField, String debitField, String creditField, int index) throws Exception {
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(sqlRead);
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				double[] a = getAmounts(c.getGuid(guidField));
				a[index] += c.getDouble(debitField);
				a[index + 1] += c.getDouble(creditField);
			}
		} finally {
			if (c != null) c.close();
		}
	}

	@Override
	public void loadRows() {
		ArbDbCursor c = null;
		try {
			ArrayList<String> order = new ArrayList<String>();
			ArrayList<String> roots = new ArrayList<String>();
			HashMap<String, String> parents = new HashMap<String, String>();
			c = Global.con.rawQuery(" select GUID, ParentGUID, Code, " + Global.getFieldName() + " as Name from Accounts order by Code ");
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String guid = c.getGuid("GUID");
				order.add(guid);
				parents.put(guid, c.getGuid("ParentGUID"));
				names.put(guid, c.getStr("Code") + "-" + c.getStr("Name"));
			}
			for (String guid : order) {
				String parent = parents.get(guid);
				// An account is a child only when its ParentGUID is a listed account other than
				// itself. Any other account becomes a root.
				if (parents.containsKey(parent) && !parent.equals(guid)) {
					if (!children.containsKey(parent)) children.put(parent, new ArrayList<String>());
					children.get(parent).add(guid);
				} else {
					roots.add(guid);
				}
			}
			// The "sql2" extra (empty when absent) fills indexes 0 and 1, and the report's sql
			// fills indexes 2 and 3.
			readAmounts(extras.getString("sql2", ""), "GUID", "PreviousDebit", "PreviousCredit", 0);
			readAmounts(sql, "LastCredit", "PeriodDebit", "PeriodCredit", 2);
			// Roots come in Code order because order was read sorted by Code.
			for (String guid : roots) {
				addAccount(guid, 0);
				double[] a = getAmounts(guid);
				for (int i = 0; i < 6; i++) sum[i] += a[i];
			}
		} catch (Exception e) {
			Global.addError("1710", e);
		} finally {
			if (c != null) c.close();
		}
	}

	// Rolls the subtree up into guid (children first), then lists it before its children
	private double[] rollUp(String guid, int depth) {
		double[] a = getAmounts(guid);
		// Recursion stops at depth 100, and deeper accounts are neither added into their parents
		// nor listed.
		if (children.containsKey(guid) && depth < 100) {
			for (String child : children.get(guid)) {
				double[] b = rollUp(child, depth + 1);
				// Only indexes 0 to 3 are taken from children, and the Last pair is recomputed
				// afterwards. For example, a child with previous debit 100 and period debit 50
				// gives its parent 100 and 50, and the parent's LastDebit becomes its own 100 + 50
				// = 150 rather than 300.
				for (int i = 0; i < 4; i++) a[i] += b[i];
			}
		}
		a[4] = a[0] + a[2];
		a[5] = a[1] + a[3];
		return a;
	}

	private void addAccount(String guid, int depth) {
		// The roll-up runs once per root. Running it again would add the children into the stored
		// arrays a second time.
		if (depth == 0) rollUp(guid, 0);
		double[] a = getAmounts(guid);
		boolean isMain = children.containsKey(guid);
		// Emptiness is judged on the rolled-up Last pair, so a parent with any moving child counts
		// as not empty unless its sums net to zero.
		boolean isEmpty = a[4] == 0 && a[5] == 0;
		// The "isMainAccounts" and "isChilAaccounts" extras (both default true) pick parents or
		// leaves, and empty rows appear only when "isEmptyAccounts" is true. Children are still
		// visited when their parent's row is hidden.
		if ((isMain ? extras.getBoolean("isMainAccounts", true) : extras.getBoolean("isChilAaccounts", true))
				&& (!isEmpty || extras.getBoolean("isEmptyAccounts", false))) {
			String[] row = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				int k = getIndex(fields[i]);
				// A field that is not an amount column gets the "Code-Name" text.
				row[i] = k == -1 ? names.get(guid) : ArbDbFormat.price(a[k]);
			}
			rows.add(row);
		}
		if (isMain && depth < 100) {
			for (String child : children.get(guid)) addAccount(child, depth + 1);
		}
	}

	private static int getIndex(String field) {
		String[] f = {"PreviousDebit", "PreviousCredit", "PeriodDebit", "PeriodCredit", "LastDebit", "LastCredit"};
		for (int i = 0; i < f.length; i++) {
			if (f[i].equals(field)) return i;
		}
		return -1;
	}

	@Override
	public String getFieldLabel(int index) {
		// The key is "Total" plus a two-digit index, so index 3 reads "Total03", and the base
		// label is used when the extra is absent.
		return extras.getString(String.format("Total%02d", index), super.getFieldLabel(index));
	}

	@Override
	public String[] getTotals() {
		String[] res = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			int k = getIndex(fields[i]);
			// Non-amount columns show the word for total instead of a number.
			res[i] = k == -1 ? getLang(R.string.total) : ArbDbFormat.price(sum[k]);
		}
		return res;
	}
}
