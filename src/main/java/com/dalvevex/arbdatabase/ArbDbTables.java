/*
 * Table names used by the database layer, kept as string constants so every query and schema
 * routine shares one spelling per table. The constants fall into blocks separated by blank lines.
 * tablesAll gathers them into one array that callers can walk in a fixed order, starting with
 * Options and ending with OrdersWeb.
 */
package com.dalvevex.arbdatabase;

public class ArbDbTables {

	public static final String accounts = "Accounts";
	public static final String customers = "Customers";

	public static final String parts = "Parts";
	public static final String groups = "Groups";
	public static final String materials = "Materials";
	public static final String stores = "Stores";
	public static final String notes = "Notes";
	public static final String taxes = "Taxes";
	public static final String hosts = "Hosts";
	public static final String printers = "Printers";
	public static final String prices = "Prices";

	public static final String pos = "Pos";
	public static final String posItems = "PosItems";
	public static final String entryBonds = "EntryBonds";
	public static final String entryBondsItems = "EntryBondsItems";
	public static final String options = "Options";
	public static final String bonds = "Bonds";
	public static final String billsPatterns = "BillsPatterns";
	public static final String bondsPatterns = "BondsPatterns";
	public static final String bills = "Bills";
	public static final String billItems = "BillItems";
	public static final String users = "Users";
	public static final String userOptions = "UserOptions";
	public static final String orders = "Orders";
	public static final String orderItems = "OrderItems";
	public static final String tables = "Tables";
	public static final String ordersWeb = "OrdersWeb";

	public static final String patients = "Patients";
	public static final String appointments = "Appointments";
	public static final String typeApp = "TypeApp";
	public static final String reviews = "Reviews";

	public static final String employees = "Employees";
	public static final String salarySystem = "SalarySystem";
	public static final String permanences = "Permanences";

	/**
	 * This array's order is the order that any loop over every table follows. A table added to the
	 * constants above is reached by such loops only once it is also listed here.
	 */
	public static final String[] tablesAll = { options, accounts, customers,
			tables, parts, groups, materials, stores, notes, taxes, hosts,
			printers, prices, billsPatterns, bondsPatterns, bondsPatterns,
			bills, billItems, pos, posItems, entryBonds, entryBondsItems,
			bonds, users, userOptions, orders, orderItems, patients,
			appointments, typeApp, reviews, reviews, employees, salarySystem,
			permanences, ordersWeb };

}
