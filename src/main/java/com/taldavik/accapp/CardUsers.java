/*
 * Edits rows of the Users table: address, an encrypted password and an admin flag, plus per-user
 * permission lists shown on tabs. The overridden card hooks load a record into the form, bind form
 * values into insert and update statements, and check that the two password fields match. Six
 * UsersAdapter lists are rebuilt by reloadDetails, either from fixed key/name arrays or from the
 * BillsPatterns and BondsPatterns tables. saveDetails uses those same adapters after clearing
 * UserOptions for the user. Which tabs appear, and some list contents, depend on TypeApp.modeApp.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbSecurity;

public class CardUsers extends ArbDbCardGeneral {

	// Placeholder shown in the password fields; an unchanged value keeps the stored password
	private final String holdPassword = "{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}";
	private EditText editPassword;
	private EditText editConfirmPassword;
	private EditText editAddress;
	private CheckBox checkIsAdmin;

	/**
	 * Permission-list adapters, one per tab. Each reload method replaces its adapter, and
	 * saveDetails reads all six, so they must have been built before a save.
	 */
	public UsersAdapter billsAdapter;
	public UsersAdapter bondsAdapter;
	public UsersAdapter ordersAdapter;
	public UsersAdapter cardsAdapter;
	public UsersAdapter reportsAdapter;
	public UsersAdapter generalAdapter;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_users);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			// Base-class settings are assigned before super.startSetting runs at the end.
			// super.startSetting is called even if the view lookups here throw.
			maxDemo = 1;
			titleText = Global.lang.getLang(R.string.card_users);
			tableName = "Users";
			isAdd = User.isAdd("card_users");
			isModified = User.isModified("card_users");
			isDelete = User.isDelete("card_users");
			// The array length of 4 matches the four addDeleteTable calls, indices 0 to 3.
			deleteTable = new ArbDbSearchActivity.DeleteTables[4];
			addDeleteTable(0, "Bills");
			addDeleteTable(1, "Pos");
			addDeleteTable(2, "Bonds");
			addDeleteTable(3, "EntryBonds");
			codeField = "Number";
			editPassword = (EditText) findViewById(R.id.editPassword);
			editConfirmPassword = (EditText) findViewById(R.id.editConfirmPassword);
			editAddress = (EditText) findViewById(R.id.editAddress);
			checkIsAdmin = (CheckBox) findViewById(R.id.checkIsAdmin);
			// setTab runs after the view lookups and before super.startSetting.
			setTab();
		} catch (Exception e) {
			Global.addError("190", e);
		}
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		// addRowFiled binds Address, Password and IsAdmin in this same order, so the two must
		// change together.
		addField("Address", TTypeField.String);
		addField("Password", TTypeField.String);
		addField("IsAdmin", TTypeField.Boolean);
	}

	@Override
	public void clearRow(boolean isReload) {
		super.clearRow(isReload);
		try {
			// Password fields are emptied rather than set to holdPassword. On a new row the
			// placeholder check in modifiedRowSql therefore never matches.
			editPassword.setText("");
			editConfirmPassword.setText("");
			editAddress.setText("");
			checkIsAdmin.setChecked(false);
			// Re-enabling here lifts the block set by getRecordFiled and checked in
			// clickDeleteRow, so a new or cleared row can be deleted and edited freely.
			checkIsAdmin.setEnabled(true);
			// The permission lists are rebuilt from currentGuid as it stands after the base clear.
			reloadDetails();
		} catch (Exception e) {
			Global.addError("191", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {

		try {
			editAddress.setText(c.getStr(c.getColumnIndex("Address")));
			// The stored password is never read into the form. Both fields show the placeholder,
			// so saving without touching them keeps the stored value.
			editPassword.setText(holdPassword);
			editConfirmPassword.setText(holdPassword);

			// The admin box is disabled only when the record's GUID equals the fixed GUID.
			// clickDeleteRow uses that disabled state as its delete guard.
			checkIsAdmin.setChecked(c.getBool(c.getColumnIndex("IsAdmin")));
			// The main manager account cannot lose its admin flag
			checkIsAdmin
					.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2".equals(c
							.getGuid(c.getColumnIndex("GUID"))));
		} catch (Exception e) {
			Global.addError("192", e);
		}
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);

		// Runs after super.getRecord, so the adapters are built from currentGuid once the base
		// load has finished.
		reloadDetails();
	}

	@Override
	public void addRowFiled(ArbDbStatement insert, int appCount) {
		try {
			// appCount is pre-incremented for each bind, so these three values take the next three
			// parameter slots after the base columns. The updated count is not returned.
			insert.bindStr(++appCount, editAddress.getText().toString());
			insert.bindStr(
					++appCount,
					Global.encrypt(editPassword.getText().toString().trim())
							.trim());
			insert.bindBool(++appCount, checkIsAdmin.isChecked());
		} catch (Exception e) {
			Global.addError("194", e);
		}
	}

	@Override
	public String modifiedRowSql() {

		// The Password column is included only when the field no longer holds the placeholder.
		// modifiedRowFiled applies the same test, so the number of placeholders matches the number
		// of binds: three when the password changed, two otherwise.
		return !editPassword.getText().toString().equals(holdPassword) ? ", Password = ?, Address = ?, IsAdmin = ? "
				: ", Address = ?, IsAdmin = ? ";
	}

	@Override
	public int modifiedRowFiled(ArbDbStatement insert, int appCount) {

		try {
			// Binds the password first, matching the column order in modifiedRowSql. Example: with
			// appCount 5 and an unchanged password, Address gets 6, IsAdmin gets 7, and 7 is
			// returned.
			if (!editPassword.getText().toString().equals(holdPassword)) {
				insert.bindStr(
						++appCount,
						Global.encrypt(editPassword.getText().toString())
								.trim());
			}
			insert.bindStr(++appCount, editAddress.getText().toString());
			insert.bindBool(++appCount, checkIsAdmin.isChecked());

		} catch (Exception e) {
			Global.addError("195", e);
		}
		return appCount;
	}

	@Override
	public boolean isCheckBeforeAddModified() {

		try {
			String pass = editPassword.getText().toString();
			String pass2 = editConfirmPassword.getText().toString();

			// The raw texts are compared. Two untouched placeholders match, and two empty fields
			// also match, so an empty password passes this check.
			if (!pass2.equals(pass)) {
				Global.addMes("------------------Error: Password----------------");
				Global.showMes(R.string.meg_check_Password);
				return false;
			}
		} catch (Exception e) {
			Global.addError("193", e);
		}
		return true;
	}

	private void setTab() {
		try {

			TabHost tabs = (TabHost) findViewById(R.id.tab_host);
			// setup() must be called before addTab on a TabHost found by id. Without it, adding
			// tabs fails.
			tabs.setup();
			TabHost.TabSpec spec;

			spec = tabs.newTabSpec("tabMain");
			spec.setIndicator(Global.lang.getLang(R.string.main));
			spec.setContent(R.id.tabMain);
			tabs.addTab(spec);

			spec = tabs.newTabSpec("tabOrders");
			spec.setIndicator(Global.lang.getLang(R.string.orders));
			spec.setContent(R.id.tabOrders);
			// In Account mode all seven tabs are added. In EMR and HR modes only Main, Cards and
			// General are added. In other modes only Main and General are added.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				tabs.addTab(spec);

			spec = tabs.newTabSpec("tabCards");
			spec.setIndicator(Global.lang.getLang(R.string.cards));
			spec.setContent(R.id.tabCards);
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
					|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR
					|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR)
				tabs.addTab(spec);

			spec = tabs.newTabSpec("tabBills");
			spec.setIndicator(Global.lang.getLang(R.string.bills));
			spec.setContent(R.id.tabBills);
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				tabs.addTab(spec);

			spec = tabs.newTabSpec("tabBonds");
			spec.setIndicator(Global.lang.getLang(R.string.bonds));
			spec.setContent(R.id.tabBonds);
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				tabs.addTab(spec);

			spec = tabs.newTabSpec("tabReports");
			spec.setIndicator(Global.lang.getLang(R.string.reports));
			spec.setContent(R.id.tabReports);
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
				tabs.addTab(spec);

			spec = tabs.newTabSpec("tabGeneral");
			spec.setIndicator(Global.lang.getLang(R.string.general));
			spec.setContent(R.id.tabGeneral);
			// Main and General are added in every mode.
			tabs.addTab(spec);

		} catch (Exception e) {
			Global.addError("196", e);
		}
	}

	/**
	 * Each reload method catches its own exceptions. A failure in one list is logged under that
	 * method's code and does not stop the others.
	 */
	public void reloadDetails() {
		try {
			reloadDetailCards();
			reloadDetailOrders();
			reloadDetailBills();
			reloadDetailBonds();
			reloadDetailReports();
			reloadDetailGeneral();
		} catch (Exception e) {
			Global.addError("197", e);
		}
	}

	@Override
	public void saveDetails(String ParentGuid) {

		// The base details are saved first.
		super.saveDetails(ParentGuid);

		try {
			// All UserOptions rows for this parent are deleted before the adapters save. This
			// deletion must stay ahead of the adapter calls.
			String sql = "delete from UserOptions where ParentGUID = '"
					+ ParentGuid + "'";
			Global.con.execute(sql);

			// If one of these adapters is null because its reload failed, the exception skips the
			// remaining adapters and is logged as 198.
			ordersAdapter.saveDetails(ParentGuid);
			cardsAdapter.saveDetails(ParentGuid);
			billsAdapter.saveDetails(ParentGuid);
			bondsAdapter.saveDetails(ParentGuid);
			reportsAdapter.saveDetails(ParentGuid);
			generalAdapter.saveDetails(ParentGuid);

		} catch (Exception e) {
			Global.addError("198", e);
		}
	}

	private void reloadDetailCards() {
		try {
			ListView list = (ListView) findViewById(R.id.listUserCards);

			// The key and name arrays are parallel: the key at index i pairs with the name at
			// index i. HR has 5 entries, EMR has 7, and all other modes have 24, so any edit must
			// keep both arrays the same length and order.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR) {
				String[] listKeyCards = { "appointments", "card_employees",
						"card_salary_system", "card_appointments", "card_users" };
				String[] listNameCards = { Global.lang
						.getLang(R.string.appointments),
						Global.lang.getLang(R.string.card_employees),
						Global.lang.getLang(R.string.calculating_salary_system),
						Global.lang.getLang(R.string.card_appointments),
						Global.lang.getLang(R.string.card_users) };
				// The final constructor flag is true for the cards, orders, bills and bonds lists,
				// and false for the reports and general lists.
				cardsAdapter = new UsersAdapter(this, currentGuid,
						listNameCards, listKeyCards, true);
			} else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) {
				String[] listKeyCards = { "appointments", "card_appointments",
						"card_patients",
						"card_type_appointments", "reviews", "revisions_report", "card_users" };
				String[] listNameCards = {
						Global.lang.getLang(R.string.appointments),
						Global.lang.getLang(R.string.card_appointments),
						Global.lang.getLang(R.string.card_patients),
						Global.lang.getLang(R.string.types_appointments),
						Global.lang.getLang(R.string.reviews),
						Global.lang.getLang(R.string.reviews_report),
						Global.lang.getLang(R.string.card_users) };
				cardsAdapter = new UsersAdapter(this, currentGuid,
						listNameCards, listKeyCards, true);
			} else {
				String[] listKeyCards = { "chart_accounts", "chart_materials",
						"card_accounts", "card_customers", "card_waiters",
						"card_tables", "card_parts", "card_groups",
						"card_materials", "card_stores", "card_taxes",
						"card_prices", "card_printers", "barcode_printer", "card_notes",
						"card_appointments", "card_type_appointments",
						"smart_materials", "card_users", "card_employees", "card_salary_system",
						"card_patients", "reviews", "revisions_report" };
				String[] listNameCards = { Global.getLang(R.string.chart_accounts),
						Global.getLang(R.string.chart_materials),
						Global.lang.getLang(R.string.card_accounts),
						Global.lang.getLang(R.string.card_customers),
						Global.lang.getLang(R.string.card_waiters),
						Global.lang.getLang(R.string.card_tables),
						Global.lang.getLang(R.string.card_parts),
						Global.lang.getLang(R.string.card_groups),
						Global.lang.getLang(R.string.card_materials),
						Global.lang.getLang(R.string.card_stores),
						Global.lang.getLang(R.string.card_taxes),
						Global.lang.getLang(R.string.card_prices),
						Global.lang.getLang(R.string.card_printers),
						Global.lang.getLang(R.string.barcode_printer),
						Global.lang.getLang(R.string.card_notes),
						getLang(R.string.card_appointments),
						getLang(R.string.types_appointments),
						getLang(R.string.smart_input),
						Global.lang.getLang(R.string.card_users),
						Global.lang.getLang(R.string.card_employees),
						Global.lang.getLang(R.string.calculating_salary_system),
						Global.lang.getLang(R.string.card_patients),
						Global.lang.getLang(R.string.reviews),
						Global.lang.getLang(R.string.reviews_report) };
				cardsAdapter = new UsersAdapter(this, currentGuid,
						listNameCards, listKeyCards, true);
			}

			list.setAdapter(cardsAdapter);
		} catch (Exception e) {
			Global.addError("199", e);
		}

	}

	private void reloadDetailOrders() {
		try {
			// Five keys pair by index with the five names below. Unlike the cards list, this list
			// does not depend on the mode.
			String[] listKeyCards = { "restaurant", "sales", "pharmacy", "register_customers", "register_order" };
			String[] listNameCards = { Global.lang
					.getLang(R.string.restaurant), Global.lang
					.getLang(R.string.sales), Global.lang
					.getLang(R.string.pharmacy), Global.lang
					.getLang(R.string.web_customers_record), Global.lang
					.getLang(R.string.record_web_bills) };
			ListView list = (ListView) findViewById(R.id.listUserOrders);

			ordersAdapter = new UsersAdapter(this, currentGuid, listNameCards,
					listKeyCards, true);
			list.setAdapter(ordersAdapter);
		} catch (Exception e) {
			Global.addError("200", e);
		}
	}

	private void reloadDetailBills() {

		try {
			// Only patterns with IsView = 1 are listed, ordered by Type and then Ord.
			// Global.getFieldName supplies the column aliased as Name.
			String sql = " select GUID, "
					+ Global.getFieldName()
					+ " as Name from BillsPatterns  where IsView = 1  order by Type, Ord ";

			ArbDbCursor c = null;
			try {
				int count, j = -1;
				c = Global.con.rawQuery(sql);
				count = c.getCountRow();
				// One extra slot holds the fixed entry appended after the loop. Example: with 3
				// patterns, rows fill indices 0 to 2 and move_stores goes at index 3 of a length-4
				// array. The sizing assumes getCountRow equals the number of rows iterated.
				String[] listKeyCards = new String[count + 1];
				String[] listNameCards = new String[count + 1];

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					// j starts at -1, so the first row lands at index 0.
					j++;
					listKeyCards[j] = c.getGuid(c.getColumnIndex("GUID"));
					listNameCards[j] = c.getStr(c.getColumnIndex("Name"));
				}
				j++;
				listKeyCards[j] = "move_stores";
				listNameCards[j] = getLang(R.string.stock_transfer);
				ListView list = (ListView) findViewById(R.id.listUserBills);

				billsAdapter = new UsersAdapter(this, currentGuid,
						listNameCards, listKeyCards, true);
				list.setAdapter(billsAdapter);
			} finally {
				// The cursor is closed even when building the list throws. The exception then
				// reaches the outer catch.
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("201", e);
		}
	}

	private void reloadDetailBonds() {
		try {
			String sql = " select GUID, "
					+ Global.getFieldName()
					+ " as Name from BondsPatterns  where IsView = 1  order by Type, Ord ";

			ArbDbCursor c = null;
			try {
				int count, j = -1;
				c = Global.con.rawQuery(sql);
				count = c.getCountRow();

				// Two extra slots hold the fixed entries, which here come before the patterns.
				// Example: with 3 patterns, the entries take indices 0 and 1 and the patterns take
				// 2 to 4 of a length-5 array.
				String[] listKeyCards = new String[count + 2];
				String[] listNameCards = new String[count + 2];
				j++;
				listKeyCards[j] = "entry_bonds";
				listNameCards[j] = getLang(R.string.entry_bonds);
				j++;
				listKeyCards[j] = "entry_open_bond";
				listNameCards[j] = getLang(R.string.open_entry_bond);

				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					j++;
					listKeyCards[j] = c.getGuid(c.getColumnIndex("GUID"));
					listNameCards[j] = c.getStr(c.getColumnIndex("Name"));
				}
				ListView list = (ListView) findViewById(R.id.listUserBonds);

				bondsAdapter = new UsersAdapter(this, currentGuid,
						listNameCards, listKeyCards, true);
				list.setAdapter(bondsAdapter);
			} finally {
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("202", e);
		}
	}

	private void reloadDetailReports() {
		try {
			// Eleven keys pair by index with the eleven names below.
			String[] listKeyCards = { "sales_report",
					"materials_report", "bills_report", "account_statement",
					"customer_Account_statement", "daily_movement_report",
					"article_movement_report", "materials_inventory_report",
					"report_ledger", "trial_balance", "final_accounts" };

			String[] listNameCards = { Global.lang.getLang(R.string.sales_report),
					Global.lang.getLang(R.string.materials_report),
					Global.lang.getLang(R.string.bills_report),
					Global.lang.getLang(R.string.account_statement),
					Global.lang.getLang(R.string.customer_account_statement),
					Global.lang.getLang(R.string.daily_movement_report),
					Global.lang.getLang(R.string.article_movement_report), Global.lang
							.getLang(R.string.materials_inventory_report),
					Global.lang.getLang(R.string.report_ledger),
					Global.lang.getLang(R.string.trial_balance), Global.lang.getLang(R.string.final_accounts) };

			ListView list = (ListView) findViewById(R.id.listUserReports);

			reportsAdapter = new UsersAdapter(this, currentGuid, listNameCards,
					listKeyCards, false);
			list.setAdapter(reportsAdapter);
		} catch (Exception e) {
			Global.addError("203", e);
		}
	}

	private void reloadDetailGeneral() {
		try {
			String[] listKeyCards = null;
			String[] listNameCards = null;

			ListView list = (ListView) findViewById(R.id.listUserGeneral);
			// HR, EMR and Pocket modes get only the settings entry. Every other mode gets six
			// entries.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR
					|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR
					|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
				listKeyCards = new String[] { "setting" };

				listNameCards = new String[] { Global.lang
						.getLang(R.string.acc_setting) };

				generalAdapter = new UsersAdapter(this, currentGuid,
						listNameCards, listKeyCards, false);
			} else {

				listKeyCards = new String[] { "sync", "sync_web", "setting",
						"merger_and_send_billing", "appointments",
						"bills_patterns" };

				listNameCards = new String[] {
						Global.lang.getLang(R.string.sync),
						Global.lang.getLang(R.string.sync_web),
						Global.lang.getLang(R.string.acc_setting),
						Global.lang.getLang(R.string.merger_and_send_billing),
						Global.lang.getLang(R.string.appointments),
						Global.lang
								.getLang(R.string.accounting_patterns_management) };

				generalAdapter = new UsersAdapter(this, currentGuid,
						listNameCards, listKeyCards, false);
			}
			list.setAdapter(generalAdapter);
		} catch (Exception e) {
			Global.addError("204", e);
		}
	}

	@Override
	public void clickDeleteRow() {
		// The box is disabled only for the record with the fixed GUID. For that record the message
		// is always shown, but the delete goes ahead only when ArbSecurity.isDeveloper returns
		// true.
		if (!checkIsAdmin.isEnabled()) {
			ArbDbGlobal.showMes(R.string.meg_manager_deleted);
			if (!ArbSecurity.isDeveloper(this)) {
				return;
			}
		}
		super.clickDeleteRow();
	}
}
