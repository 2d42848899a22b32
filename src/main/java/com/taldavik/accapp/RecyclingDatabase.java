/*
 * Starts a new financial year in a new database. recycle first reads the closing balance of every
 * account and, when chosen, each store's positive stock, all from the open database. It then picks
 * an unused database name and creates the tables. With Global.con pointed at the new database, one
 * transaction copies the listed tables and writes the opening entry, the inventory bills and the
 * beginYear option. Global.con is switched back afterwards, and also on failure. Only then is the
 * new database added to the list in Global.conDB and opened.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Closes the year: a new database, listed in the table db, with the cards, users and settings of
 * this one, an opening entry of the accounts' balances (the year's result on the budget) and, per
 * store, a first-period inventory bill at average cost; then the new database is opened.
 */
public class RecyclingDatabase extends ArbDbStyleActivity {

	/**
	 * Bound as the UserGUID of the beginYear option, as the second GUID of each opening-entry
	 * line, and as EntryGUID when no entry is made.
	 */
	private static final String zero = "00000000-0000-0000-0000-000000000000";
	// Carried into the new year; bills, POS bills, entries, bonds and the other movements stay behind
	private static final String[] tables = {"Options", "UserOptions", "Users", "Accounts", "Customers", "Tables", "Parts", "Groups",
			"Materials", "Stores", "Notes", "Taxes", "Hosts", "Printers", "Prices", "BillsPatterns", "BondsPatterns", "Patients",
			"TypeApp", "Employees", "SalarySystem"};

	private EditText editName;
	private CalendarEdit editDate;
	private CheckBox checkInventory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.bond_recycling);
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
			((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.recycling_database));
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			editName = (EditText) findViewById(R.id.editName);
			// The default name is the current database's name plus the first four characters of
			// the chosen date.
			editName.setText(Global.connection.text + " " + editDate.getDate().substring(0, 4));
			checkInventory = (CheckBox) findViewById(R.id.checkInventory);
			// Without the first-period inventory pattern, the option is unchecked and hidden, so
			// no stock is read.
			if (Global.con.getCount("BillsPatterns", "GUID = ?", Const.patternsFirstPeriodInventory) == 0) {
				checkInventory.setChecked(false);
				checkInventory.setVisibility(View.GONE);
			}
			findViewById(R.id.imageMenu).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			findViewById(R.id.butRecycling).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					recycle();
				}
			});
		} catch (Exception e) {
			Global.addError("1921", e);
		}
	}

	private void recycle() {
		ArbDbSQL conOld = Global.con;
		try {
			String name = editName.getText().toString().trim();
			// An empty name does nothing and shows no message.
			if (name.equals(""))
				return;
			String date = editDate.getDate();
			ArbDbSetting.writeRegister();

			// Closing balances; the trading and profit accounts that the final accounts close, with
			// their sub-accounts, are closed into the budget
			String closed = "";
			// closed is plain text; the check below looks for each GUID, lowercased and wrapped in
			// single quotes, inside it, so matching ignores case.
			for (String[] list : new String[][] {FinalAccountsReport.tradingGUID, FinalAccountsReport.profitGUID})
				for (String acc : list)
					closed += Global.getParentAcccount(acc).toLowerCase() + ",";
			// LinkedHashMap keeps first-seen order, which becomes the line order of the opening
			// entry.
			LinkedHashMap<String, Double> balances = new LinkedHashMap<String, Double>();
			ArbDbCursor c = conOld.rawQuery(" select AccountGUID, sum(Debit - Credit) as Balance from EntryBondsItems group by AccountGUID ");
			try {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String acc = c.getGuid("AccountGUID");
					if (closed.contains("'" + acc.toLowerCase() + "'"))
						acc = Const.accBudget;
					// Several accounts can fold into the budget key, so their balances add up:
					// e.g. a closed account at -500 and another at 300 leave the budget at -200.
					Double value = balances.get(acc);
					balances.put(acc, (value == null ? 0 : value) + c.getDouble("Balance"));
				}
			} finally {
				c.close();
			}

			// Stock of each store in base units, at average cost
			LinkedHashMap<String, ArrayList<Object[]>> stock = new LinkedHashMap<String, ArrayList<Object[]>>();
			if (checkInventory.isChecked()) {
				// Bills whose pattern has IsInput 0 subtract the quantity and all others add it,
				// so Qty is the net movement per store and material.
				c = conOld.rawQuery(" select Bills.StoreGUID, BillItems.MaterialGUID"
						+ ", sum(case BillsPatterns.IsInput when 0 then -BillItems.Qty else BillItems.Qty end) as Qty from BillItems"
						+ " inner join Bills on Bills.GUID = BillItems.ParentGUID"
						+ " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID"
						+ " group by Bills.StoreGUID, BillItems.MaterialGUID ");
				try {
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
						double qty = c.getDouble("Qty");
						// Zero, negative and tiny leftover quantities are left out of the
						// inventory.
						if (qty <= 0.000001)
							continue;
						String store = c.getGuid("StoreGUID");
						String mat = c.getGuid("MaterialGUID");
						if (!stock.containsKey(store))
							stock.put(store, new ArrayList<Object[]>());
						// Each item is {material, quantity, average cost}; the cost is read before
						// Global.con is switched to the new database.
						stock.get(store).add(new Object[] {mat, qty, Materials.getCost(mat, Const.priceCostMiddle)});
					}
				} finally {
					c.close();
				}
			}

			// Everything needed from the old database is read above, before the new one becomes
			// current.
			ArbDbSQL.TConnection con = newConnection(name);
			ArbDbSQL conNew = new ArbDbSQL(this, con);
			// An unknown MySQL database is made by the first try
			if (!conNew.open() && !conNew.open()) {
				Global.showMes(R.string.bond_meg_not_recycled);
				return;
			}
			// Creates the schema first; copyTable reads the column names from the new database.
			conNew.updateFile(R.raw.arb_db_tables, 0);
			// The helpers below write through Global.con, so it points at the new database until
			// the finally restores it.
			Global.con = conNew;
			// setTransactionSuccessful is reached only when every step below succeeded.
			conNew.beginTransaction();
			try {
				for (String table : tables)
					copyTable(conOld, table);
				// The inventory and budget accounts are added only when something is posted to
				// them; checkAccount leaves an existing account alone.
				if (!stock.isEmpty())
					checkAccount(Const.accEndPeriodInventory, R.string.bond_end_period_inventory);
				if (balances.containsKey(Const.accBudget))
					checkAccount(Const.accBudget, R.string.bond_budget);
				addOpenEntry(date, balances);
				// Read from the copied patterns in the new database, with false as the default.
				boolean isAuto = Global.con.getValueBool("BillsPatterns", "IsAutoEntry", "GUID = ?", false, Const.patternsFirstPeriodInventory);
				for (Map.Entry<String, ArrayList<Object[]>> store : stock.entrySet())
					addInventory(date, store.getKey(), store.getValue(), isAuto);
				// Any copied beginYear option for the zero user is replaced by the new year, the
				// first four characters of the date.
				ArbDbStatement st = Global.con.compileStatement(" delete from Options where Name = ? and UserGUID = ? ");
				st.bindStr(1, "beginYear");
				st.bindGuid(2, zero);
				st.executeUpdate();
				st = Global.con.compileStatement(" insert into Options (GUID, Name, Value, UserGUID) values (?, ?, ?, ?) ");
				st.bindGuid(1, Global.newGuid());
				st.bindStr(2, "beginYear");
				st.bindStr(3, date.substring(0, 4));
				st.bindGuid(4, zero);
				st.executeInsert();
				conNew.setTransactionSuccessful();
			} finally {
				conNew.endTransaction();
				Global.con = conOld;
			}

			// The new database is listed only after its transaction has ended, with the next
			// Number in the list; Type is 1 for MySQL and 0 otherwise.
			ArbDbStatement st = Global.conDB.compileStatement(" insert into db (GUID, Number, Name, Server, DatabaseName, UserName, Password, Type)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?) ");
			st.bindGuid(1, Global.newGuid());
			st.bindInt(2, Global.conDB.getValueMax("db", "Number", "") + 1);
			st.bindStr(3, con.text);
			st.bindStr(4, con.server);
			st.bindStr(5, con.database);
			st.bindStr(6, con.username);
			st.bindStr(7, con.password);
			st.bindInt(8, con.type == ArbDbSQL.TypeSQL.MySQL ? 1 : 0);
			st.executeInsert();
			Global.showMes(R.string.bond_meg_recycled);
			// This screen closes before the new database is opened.
			finish();
			Global.act.openDB(con);
		} catch (Exception e) {
			// Restored here as well, for failures raised before the inner finally was set up.
			Global.con = conOld;
			Global.addError("1922", e);
			Global.showMes(R.string.bond_meg_not_recycled);
		}
	}

	// The first database name not in the list: data, data02... or, on MySQL, this one's name _1, _2...
	private ArbDbSQL.TConnection newConnection(String name) throws Exception {
		// Opens the list database so its known connections can be compared.
		Global.openConnectionDB(this);
		ArbDbSQL.TConnection[] list = ArbDbDatabaseManagement.getConnections();
		ArbDbSQL.TConnection con = new ArbDbSQL.TConnection(0);
		con.type = Global.connection.type;
		if (con.type == ArbDbSQL.TypeSQL.MySQL) {
			con.server = Global.connection.server;
			con.username = Global.connection.username;
			con.password = Global.connection.password;
		}
		// Tries ids from 0 upward until the name is not used by a listed connection of the same
		// type and server. For example, on MySQL with 'acc_1' taken, 'acc_2' is chosen.
		for (int id = 0; ; id++) {
			String database = con.type == ArbDbSQL.TypeSQL.MySQL ? Global.connection.database + "_" + Integer.toString(id + 1)
					: new ArbDbSQL.TConnection(id).database;
			boolean isUsed = false;
			// isUsed stays true once any connection matches.
			for (ArbDbSQL.TConnection c : list)
				isUsed = isUsed || (c.type == con.type && c.server.equals(con.server) && c.database.equals(database));
			if (!isUsed) {
				con.database = database;
				break;
			}
		}
		con.text = name;
		return con;
	}

	// Every row of the table, from the old database into the new one (Global.con)
	private void copyTable(ArbDbSQL conOld, String table) throws Exception {
		String fields = "", marks = "";
		int count = 0;
		// Columns come from the new database's table, so only columns it has are copied. SQLite
		// reports them under name, the other engine under Field.
		ArbDbCursor c = Global.con.getColumnsName(table);
		try {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				fields += (count == 0 ? "" : ", ") + c.getStr(Global.con.typeSQL == ArbDbSQL.TypeSQL.SQLite ? "name" : "Field");
				marks += count == 0 ? "?" : ", ?";
				count++;
			}
		} finally {
			c.close();
		}
		// The old table must have each of those columns, or this select fails.
		c = conOld.rawQuery(" select " + fields + " from " + table);
		try {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Every value is bound as text, whatever the column's type.
				ArbDbStatement st = Global.con.compileStatement(" insert into " + table + " (" + fields + ") values (" + marks + ") ");
				for (int i = 0; i < count; i++)
					st.bindStr(i + 1, c.getStr(i));
				st.executeInsert();
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Adds the account with the given GUID, the next Number, a new Code, the localized name as
	 * both names and Type 1. Does nothing if the account exists.
	 */
	private void checkAccount(String guid, int nameID) throws Exception {
		if (Global.con.getCount("Accounts", "GUID = ?", guid) > 0)
			return;
		String name = getLang(nameID);
		ArbDbStatement st = Global.con.compileStatement(" insert into Accounts (GUID, Number, Code, Name, LatinName, ModifiedDate, UserGUID, Type) values (?, ?, ?, ?, ?, ?, ?, 1) ");
		st.bindGuid(1, guid);
		st.bindInt(2, Global.getMaxNumber("Accounts") + 1);
		st.bindStr(3, Global.getCode("Accounts", "Code", ""));
		st.bindStr(4, name);
		st.bindStr(5, name);
		st.bindDateTime(6, Global.getDateTimeNow());
		st.bindGuid(7, Global.userGUID);
		st.executeInsert();
	}

	/**
	 * One entry holds all balances. It is created at the first non-zero balance, so all-zero
	 * balances create no entry. Positive balances go to debit and negative ones to credit: e.g. a
	 * budget of -200 becomes a credit of 200.
	 */
	private void addOpenEntry(String date, LinkedHashMap<String, Double> balances) throws Exception {
		String entryGUID = zero;
		String notes = getLang(R.string.open_entry_bond);
		int n = 0;
		for (Map.Entry<String, Double> b : balances.entrySet()) {
			double value = b.getValue();
			if (Math.abs(value) <= 0.000001)
				continue;
			// The new entry is marked with the opening-entry type and the notes.
			if (n == 0) {
				entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", Global.userGUID);
				ArbDbStatement st = Global.con.compileStatement(" update EntryBonds set Type = ?, Notes = ? where GUID = ? ");
				st.bindInt(1, Const.typeEntryStart);
				st.bindStr(2, notes);
				st.bindGuid(3, entryGUID);
				st.executeUpdate();
			}
			// Lines are numbered from 1, in the map's order.
			ArbDbEntryBondItems.addLine(entryGUID, ++n, b.getKey(), zero, value > 0 ? value : 0, value < 0 ? -value : 0, notes, Global.userGUID);
		}
	}

	// Items are MaterialGUID, Qty and cost; the bill's account is end-period inventory
	private void addInventory(String date, String store, ArrayList<Object[]> items, boolean isAuto) throws Exception {
		// The bill total is the sum of quantity times cost; e.g. 10 at 2.5 and 4 at 5 give 25 + 20
		// = 45.
		double total = 0;
		for (Object[] item : items)
			total += (Double) item[1] * (Double) item[2];
		String guid = Global.newGuid();
		String pattern = Const.patternsFirstPeriodInventory;
		ArbDbStatement st = Global.con.compileStatement(" insert into Bills (GUID, Number, Date, BillsPatternsGUID, CustAccGUID, StoreGUID, Total, TotalNet, EntryGUID, ModifiedDate, UserGUID) "
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		st.bindGuid(1, guid);
		// Numbered after the highest bill of this pattern in the new database.
		st.bindInt(2, Global.getMaxNumber("Bills", "BillsPatternsGUID = ?", pattern) + 1);
		st.bindDate(3, date);
		st.bindGuid(4, pattern);
		st.bindGuid(5, Const.accEndPeriodInventory);
		st.bindGuid(6, store);
		st.bindDouble(7, total);
		st.bindDouble(8, total);
		// With automatic entries on, an entry header is created now and linked; otherwise
		// EntryGUID is zero.
		st.bindGuid(9, isAuto ? ArbDbEntryBonds.addEntryBonds(date, "", Global.userGUID) : zero);
		st.bindDateTime(10, Global.getDateTimeNow());
		st.bindGuid(11, Global.userGUID);
		st.executeInsert();
		for (int i = 0; i < items.size(); i++) {
			st = Global.con.compileStatement(" insert into BillItems (GUID, ParentGUID, Number, MaterialGUID, Price, Qty, ModifiedDate, UserGUID) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?) ");
			st.bindGuid(1, Global.newGuid());
			st.bindGuid(2, guid);
			st.bindInt(3, i + 1);
			st.bindGuid(4, (String) items.get(i)[0]);
			st.bindDouble(5, (Double) items.get(i)[2]);
			st.bindDouble(6, (Double) items.get(i)[1]);
			st.bindDateTime(7, Global.getDateTimeNow());
			st.bindGuid(8, Global.userGUID);
			st.executeInsert();
		}
		new ArbDbEntryBondItems().execute(guid);
	}
}
