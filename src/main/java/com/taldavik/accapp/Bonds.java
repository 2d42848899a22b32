package com.taldavik.accapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;

import java.util.ArrayList;

/**
 * Voucher of the BondsPatterns row given as "PatternsGUID": lines of accounts against the bond's
 * account, saved as a Bonds row and its journal entry, where each line is balanced by the bond's
 * account. MovementFund and BondsSmart change only how the lines are entered.
 */
public class Bonds extends ArbDbPrinterActivity {

	static final String zero = "00000000-0000-0000-0000-000000000000";

	// A line as posted to its account; the bond's account takes the other side.
	static class BondRow {
		String accGUID = zero;
		String accName = "";
		String notes = "";
		double debit = 0;
		double credit = 0;
	}

	public String patternsGUID = zero;
	public String defAccGUID = zero;
	public String defAccFaceGUID = zero;
	public boolean isFieldAccount = true;
	public boolean isFieldDebit = true;
	public boolean isFieldCredit = true;
	public boolean isFieldNotes = true;
	// Fund movement: the two columns are what the fund receives from and pays to each account.
	public boolean isFund = false;
	public CalendarEdit editDate;
	public AccountsEdit editAccounts;
	public ArrayList<BondRow> rows = new ArrayList<BondRow>();

	private String bondName = "";
	private BillsBase.GridAdapter gridAdapter;
	private Dialog dialogItem;
	private AccountsEdit editItemAccount;
	private int itemPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getClass() == Bonds.class && ArbDbSecurity.isDemo && TypeApp.modeApp == ModeApp.Pocket) {
				Global.showMesSupportedDemo();
				quit();
				return;
			}
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getString("PatternsGUID") != null)
				patternsGUID = extras.getString("PatternsGUID");
			loadPattern();
			setContentView(getLayoutID());
			startSetting();
		} catch (Exception e) {
			Global.addError("1901", e);
		}
	}

	public int getLayoutID() {
		return R.layout.bond_bonds;
	}

	private void loadPattern() throws Exception {
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(" select " + Global.getFieldName() + " as Name, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit"
					+ ", IsFieldCredit, IsFieldNotes from BondsPatterns where GUID = '" + patternsGUID.replace("'", "''") + "'");
			c.moveToFirst();
			if (!c.isAfterLast()) {
				bondName = c.getStr("Name");
				defAccGUID = c.getGuid("DefAccGUID");
				defAccFaceGUID = c.getGuid("DefAccFaceGUID");
				isFieldAccount = c.getBool("IsFieldAccount");
				isFieldDebit = c.getBool("IsFieldDebit");
				isFieldCredit = c.getBool("IsFieldCredit");
				isFieldNotes = c.getBool("IsFieldNotes");
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	@Override
	public void startSetting() {
		try {
			tableName = "Bonds";
			whereField = "BondsPatternsGUID = '" + patternsGUID.replace("'", "''") + "'";
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			isAdd = User.isAdd(patternsGUID);
			isModified = User.isModified(patternsGUID);
			isDelete = User.isDelete(patternsGUID);
			titleText = bondName;

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.execute(this);
			// Without the account field the pattern's account is the bond's account
			findViewById(R.id.layoutAccount).setVisibility(isFieldAccount ? View.VISIBLE : View.GONE);
			findViewById(R.id.butPrint).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickPrint();
				}
			});
			startDetails();
		} catch (Exception e) {
			Global.addError("1902", e);
		}
		super.startSetting();
		if (editCode != null)
			editCode.setKeyListener(null);
	}

	public void startDetails() {
		gridAdapter = new BillsBase.GridAdapter(this);
		gridAdapter.isUnity = false;
		ListView list = (ListView) findViewById(R.id.listDetails);
		list.setAdapter(gridAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showItem(position);
			}
		});
		setColumns(findViewById(R.id.layout_main), View.INVISIBLE);
	}

	private void setColumns(View root, int hide) {
		int[] texts = {R.id.textDebitName, R.id.textCreditName, R.id.textNotesName};
		int[] edits = {R.id.editDebit, R.id.editCredit, R.id.editItemNotes};
		int[] names = {isFund ? R.string.bond_receipt : R.string.debit, isFund ? R.string.bond_payment : R.string.credit, R.string.notes};
		boolean[] shows = {isFieldDebit, isFieldCredit, isFieldNotes};
		for (int i = 0; i < texts.length; i++) {
			TextView text = (TextView) root.findViewById(texts[i]);
			text.setText(getLang(names[i]));
			text.setVisibility(shows[i] ? View.VISIBLE : hide);
			View edit = root.findViewById(edits[i]);
			if (edit != null)
				edit.setVisibility(shows[i] ? View.VISIBLE : hide);
		}
	}

	@Override
	public void clearRow() {
		// Bonds have no Code column: editCode shows the next number of the pattern
		EditText code = editCode;
		editCode = null;
		super.clearRow();
		editCode = code;
		try {
			if (editCode != null)
				editCode.setText(Integer.toString(Global.getMaxNumber(tableName, whereField) + 1));
			editDate.dateNow();
			editAccounts.setGUID(defAccGUID);
			rows.clear();
			reloadDetails();
			startChange();
		} catch (Exception e) {
			Global.addError("1903", e);
		}
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		try {
			if (editCode != null)
				editCode.setText(Integer.toString(currentNumber));
			String acc = zero, entryGUID = zero, notes = "";
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(" select Date, Notes, AccountGUID, EntryGUID from Bonds where GUID = '" + guid.replace("'", "''") + "'");
				c.moveToFirst();
				if (!c.isAfterLast()) {
					editDate.setDate(c.getDate("Date"));
					notes = c.getStr("Notes");
					acc = c.getGuid("AccountGUID");
					entryGUID = c.getGuid("EntryGUID");
				}
				c.close();
				c = null;
				editNotes.setText(notes);
				editAccounts.setGUID(acc);
				String lineNotes = getLineNotes(notes, currentNumber);
				rows.clear();
				c = Global.con.rawQuery(" select EntryBondsItems.AccountGUID, coalesce(Accounts." + Global.getFieldName() + ", '') as Name"
						+ ", EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes from EntryBondsItems"
						+ " left join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID"
						+ " where EntryBondsItems.ParentGUID = '" + entryGUID.replace("'", "''") + "'"
						+ " and EntryBondsItems.AccountGUID <> '" + acc.replace("'", "''") + "' order by EntryBondsItems.Number ");
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					BondRow r = new BondRow();
					r.accGUID = c.getGuid("AccountGUID");
					r.accName = c.getStr("Name");
					r.debit = c.getDouble("Debit");
					r.credit = c.getDouble("Credit");
					r.notes = c.getStr("Notes");
					if (r.notes.equals(lineNotes))
						r.notes = "";
					rows.add(r);
				}
			} finally {
				if (c != null)
					c.close();
			}
			reloadDetails();
			startChange();
		} catch (Exception e) {
			Global.addError("1904", e);
		}
	}

	// A line without notes takes the bond's notes, or the pattern name and number.
	private String getLineNotes(String notes, int number) {
		return notes.equals("") ? bondName + ": " + Integer.toString(number) : notes;
	}

	static String money(double value) {
		return value == 0 ? "" : ArbDbFormat.priceNone(value, false);
	}

	public void reloadDetails() {
		double first = 0, second = 0;
		gridAdapter.cells.clear();
		for (BondRow r : rows) {
			double a = isFund ? r.credit : r.debit;
			double b = isFund ? r.debit : r.credit;
			gridAdapter.cells.add(new String[] {r.accName, "", money(a), money(b), r.notes});
			first += a;
			second += b;
		}
		gridAdapter.isAddRow = isEdit();
		gridAdapter.notifyDataSetChanged();
		((TextView) findViewById(R.id.textDebit)).setText(ArbDbFormat.price(first));
		((TextView) findViewById(R.id.textCredit)).setText(ArbDbFormat.price(second));
	}

	private boolean isEdit() {
		return currentGuid.equals(zero) ? isAdd : isModified;
	}

	// Drops the lines without an amount and checks the accounts before a save.
	public boolean readDetails() {
		int count = rows.size();
		for (int i = rows.size() - 1; i >= 0; i--)
			if (rows.get(i).debit == 0 && rows.get(i).credit == 0)
				rows.remove(i);
		if (count != rows.size())
			reloadDetails();
		String acc = editAccounts.getGUID();
		if (rows.size() == 0) {
			Global.showMes(R.string.meg_no_details);
			return false;
		}
		boolean isAccount = !acc.equals(zero);
		for (BondRow r : rows)
			isAccount = isAccount && !r.accGUID.equals(zero) && !r.accGUID.equals(acc);
		if (!isAccount)
			Global.showMes(R.string.meg_check_account);
		return isAccount;
	}

	@Override
	public boolean addRow(boolean isClear) {
		return super.addRow(isClear) && saveBond(isClear, true);
	}

	@Override
	public boolean modifiedRow(boolean isClear) {
		return super.modifiedRow(isClear) && saveBond(isClear, false);
	}

	private boolean saveBond(boolean isClear, boolean isAdd) {
		try {
			if (!readDetails())
				return false;
			String acc = editAccounts.getGUID();
			String date = editDate.getDate();
			String notes = editNotes.getText().toString();
			String guid = isAdd ? Global.newGuid() : currentGuid;
			int number = isAdd ? Global.getMaxNumber(tableName, whereField) + 1 : currentNumber;
			String entryGUID = isAdd ? zero : Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + guid.replace("'", "''") + "'");
			if (entryGUID.equals(zero))
				entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", Global.userGUID);

			ArbDbStatement st = Global.con.compileStatement(isAdd
					? " insert into Bonds (Date, Notes, AccountGUID, ModifiedDate, UserGUID, EntryGUID, Number, BondsPatternsGUID, GUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?) "
					: " update Bonds set Date = ?, Notes = ?, AccountGUID = ?, ModifiedDate = ?, UserGUID = ?, EntryGUID = ? where GUID = ? ");
			st.bindDate(1, date);
			st.bindStr(2, notes);
			st.bindGuid(3, acc);
			st.bindDateTime(4, Global.getDateTimeNow());
			st.bindGuid(5, Global.userGUID);
			st.bindGuid(6, entryGUID);
			int index = 7;
			if (isAdd) {
				st.bindInt(index++, number);
				st.bindGuid(index++, patternsGUID);
			}
			st.bindGuid(index, guid);
			if (isAdd)
				st.executeInsert();
			else
				st.executeUpdate();

			st = Global.con.compileStatement(" update EntryBonds set Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
			st.bindDate(1, date);
			st.bindStr(2, bondName + ": " + Integer.toString(number));
			st.bindDateTime(3, Global.getDateTimeNow());
			st.bindGuid(4, Global.userGUID);
			st.bindGuid(5, entryGUID);
			st.executeUpdate();
			st = Global.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			st.bindGuid(1, entryGUID);
			st.executeUpdate();
			String lineNotes = getLineNotes(notes, number);
			int n = 0;
			for (BondRow r : rows) {
				String rowNotes = r.notes.equals("") ? lineNotes : r.notes;
				addLine(entryGUID, ++n, r.accGUID, acc, r.debit, r.credit, rowNotes);
				addLine(entryGUID, ++n, acc, r.accGUID, r.credit, r.debit, rowNotes);
			}
			Global.showMes(isAdd ? R.string.meg_added_successfully : R.string.meg_update_successfully);
			if (isClear && (isAdd ? Setting.isNewAfterSave : Setting.isNewAfterModified))
				clearRow();
			else
				getRecord(guid);
			return true;
		} catch (Exception e) {
			Global.addError("1905", e);
		}
		return false;
	}

	private void addLine(String entryGUID, int number, String acc, String contra, double debit, double credit, String notes) throws Exception {
		ArbDbStatement st = Global.con.compileStatement(" insert into EntryBondsItems (GUID, ParentGUID, Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ModifiedDate, UserGUID) "
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		st.bindGuid(1, Global.newGuid());
		st.bindGuid(2, entryGUID);
		st.bindInt(3, number);
		st.bindGuid(4, acc);
		st.bindGuid(5, contra);
		st.bindDouble(6, debit);
		st.bindDouble(7, credit);
		st.bindStr(8, notes);
		st.bindDateTime(9, Global.getDateTimeNow());
		st.bindGuid(10, Global.userGUID);
		st.executeInsert();
	}

	@Override
	public void deleteRow() {
		try {
			String entryGUID = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + currentGuid.replace("'", "''") + "'");
			ArbDbStatement st = Global.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			st.bindGuid(1, entryGUID);
			st.executeUpdate();
			st = Global.con.compileStatement(" delete from EntryBonds where GUID = ? ");
			st.bindGuid(1, entryGUID);
			st.executeUpdate();
		} catch (Exception e) {
			Global.addError("1906", e);
		}
		super.deleteRow();
	}

	// A new or changed bond is saved before it prints.
	private void clickPrint() {
		try {
			if ((isChangeCard || currentGuid.equals(zero)) && !addOrModified(false))
				return;
			Global.printerGlobal.printBond(currentGuid, isLatinName);
		} catch (Exception e) {
			Global.addError("1907", e);
		}
	}

	private void showItem(int position) {
		try {
			if (!isEdit())
				return;
			itemPos = position;
			boolean isRow = position < rows.size();
			BondRow r = isRow ? rows.get(position) : new BondRow();
			dialogItem = new Dialog(this);
			dialogItem.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogItem.setContentView(R.layout.bond_item);
			Global.setLayoutLang(dialogItem, R.id.layout_main);
			Global.setColorLayout(null, dialogItem, R.id.layout_main, true);
			setColumns(dialogItem.findViewById(R.id.layout_main), View.GONE);
			editItemAccount = (AccountsEdit) dialogItem.findViewById(R.id.editAccounts);
			editItemAccount.execute(this);
			editItemAccount.setGUID(r.accGUID);
			BillsBase.setText(dialogItem, R.id.editDebit, money(isFund ? r.credit : r.debit));
			BillsBase.setText(dialogItem, R.id.editCredit, money(isFund ? r.debit : r.credit));
			BillsBase.setText(dialogItem, R.id.editItemNotes, r.notes);
			dialogItem.findViewById(R.id.butItemDelete).setVisibility(isRow ? View.VISIBLE : View.GONE);
			int[] buttons = {R.id.butItemOK, R.id.butItemDelete, R.id.butItemCancel};
			for (int id : buttons)
				dialogItem.findViewById(id).setOnClickListener(new item_clicker());
			dialogItem.show();
		} catch (Exception e) {
			Global.addError("1908", e);
		}
	}

	private class item_clicker implements View.OnClickListener {
		public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.butItemOK) {
					String acc = editItemAccount.getGUID();
					if (acc.equals(zero)) {
						Global.showMes(R.string.meg_check_account);
						return;
					}
					BondRow r = itemPos < rows.size() ? rows.get(itemPos) : new BondRow();
					if (itemPos >= rows.size())
						rows.add(r);
					r.accGUID = acc;
					r.accName = Global.con.getValueStr("Accounts", Global.getFieldName(), "GUID = '" + acc.replace("'", "''") + "'", "");
					double a = BillsBase.getValue(dialogItem, R.id.editDebit);
					double b = BillsBase.getValue(dialogItem, R.id.editCredit);
					r.debit = isFund ? b : a;
					r.credit = isFund ? a : b;
					r.notes = ((EditText) dialogItem.findViewById(R.id.editItemNotes)).getText().toString();
				} else if (id == R.id.butItemDelete) {
					rows.remove(itemPos);
				}
				if (id != R.id.butItemCancel) {
					isChangeCard = true;
					reloadDetails();
				}
				dialogItem.dismiss();
			} catch (Exception e) {
				Global.addError("1909", e);
			}
		}
	}
}
