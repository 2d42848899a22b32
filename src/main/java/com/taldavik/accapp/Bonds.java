/*
 * Voucher card. onCreate takes the pattern GUID from the intent and loads the pattern's name,
 * default accounts and column flags before it builds the screen. The lines live in rows and are
 * drawn and edited by an EntryLines instance. getRecord refills them from the entry items that
 * aren't on the voucher's own account. On save, the base class acts first; saveBond then writes
 * the Bonds row, renames the entry and rewrites its items as one pair per line. Deleting removes
 * the entry's items and header before the base class deletes the voucher.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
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

	/**
	 * Set from the "PatternsGUID" extra before loadPattern runs; stays the zero GUID when the
	 * extra is absent.
	 */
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
	// Each line as posted to its account; the bond's account takes the other side.
	public ArrayList<EntryLines.Row> rows = new ArrayList<EntryLines.Row>();

	private String bondName = "";
	private EntryLines lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Only the plain voucher is refused in the pocket demo mode, not a subclass.
			if (getClass() == Bonds.class && ArbDbSecurity.isDemo && TypeApp.modeApp == ModeApp.Pocket) {
				Global.showMesSupportedDemo();
				quit();
				return;
			}
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getString("PatternsGUID") != null)
				patternsGUID = extras.getString("PatternsGUID");
			// The pattern is loaded before startSetting, which reads its name and flags.
			loadPattern();
			setContentView(getLayoutID());
			startSetting();
		} catch (Exception e) {
			Global.addError("1931", e);
		}
	}

	public int getLayoutID() {
		return R.layout.bond_bonds;
	}

	private void loadPattern() throws Exception {
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(" select " + Global.getFieldName() + " as Name, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit"
					+ ", IsFieldCredit, IsFieldNotes from BondsPatterns where GUID = ?", patternsGUID);
			c.moveToFirst();
			// An unknown pattern keeps the defaults: every column shown and the zero account.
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
			isCodeNumber = true;
			// Search and numbering are limited to this pattern's vouchers; quotes are doubled to
			// fit inside the SQL literal.
			whereField = "BondsPatternsGUID = '" + patternsGUID.replace("'", "''") + "'";
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			// Rights are checked per pattern.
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
			Global.addError("1932", e);
		}
		super.startSetting();
		if (editCode != null)
			editCode.setKeyListener(null);
	}

	public void startDetails() {
		lines = new EntryLines(this, R.layout.bond_item, rows, isFund) {
			@Override
			public void startDialog(View root) {
				// In the line dialog hidden columns are GONE; on the main screen they are
				// INVISIBLE, so the header columns keep their width.
				setColumns(root, View.GONE);
			}
		};
		setColumns(findViewById(R.id.layout_main), View.INVISIBLE);
	}

	private void setColumns(View root, int hide) {
		int[] texts = {R.id.textDebitName, R.id.textCreditName, R.id.textNotesName};
		int[] edits = {R.id.editDebit, R.id.editCredit, R.id.editItemNotes};
		// In fund mode the two amount columns are labelled receipt and payment instead of debit
		// and credit.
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
		super.clearRow();
		try {
			editDate.dateNow();
			// A new voucher starts on the pattern's default account with no lines.
			editAccounts.setGUID(defAccGUID);
			rows.clear();
			reloadDetails();
			startChange();
		} catch (Exception e) {
			Global.addError("1933", e);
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
				c = Global.con.rawQuery(" select Date, Notes, AccountGUID, EntryGUID from Bonds where GUID = ?", guid);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					editDate.setDate(c.getDate("Date"));
					notes = c.getStr("Notes");
					acc = c.getGuid("AccountGUID");
					entryGUID = c.getGuid("EntryGUID");
				}
				// The first cursor is closed and nulled before the variable is reused, so finally
				// closes only the second one.
				c.close();
				c = null;
				editNotes.setText(notes);
				editAccounts.setGUID(acc);
				String lineNotes = getLineNotes(notes, currentNumber);
				rows.clear();
				// Items on the voucher account itself are left out: they are the balancing halves
				// that saveBond writes, which leaves one row per line.
				c = Global.con.rawQuery(" select EntryBondsItems.AccountGUID, coalesce(Accounts." + Global.getFieldName() + ", '') as Name"
						+ ", EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes from EntryBondsItems"
						+ " left join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID"
						+ " where EntryBondsItems.ParentGUID = ? and EntryBondsItems.AccountGUID <> ? order by EntryBondsItems.Number ",
						entryGUID, acc);
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					EntryLines.Row r = new EntryLines.Row();
					r.accGUID = c.getGuid("AccountGUID");
					r.accName = c.getStr("Name");
					r.debit = c.getDouble("Debit");
					r.credit = c.getDouble("Credit");
					r.notes = c.getStr("Notes");
					// Notes equal to the default line notes were filled in by saveBond, so they
					// show as empty and are refreshed on the next save.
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
			Global.addError("1934", e);
		}
	}

	// A line without notes takes the bond's notes, or the pattern name and number.
	private String getLineNotes(String notes, int number) {
		// E.g. empty notes, pattern name "Receipt" and number 7 give "Receipt: 7".
		return notes.equals("") ? bondName + ": " + Integer.toString(number) : notes;
	}

	public void reloadDetails() {
		lines.reload();
	}

	// Drops the lines without an amount and checks the accounts before a save.
	public boolean readDetails() {
		int count = rows.size();
		// The loop runs backwards so that removals don't shift the indexes still to be visited.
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
		// Valid only when the voucher has an account and every line has an account that differs
		// from it; a line on the voucher account itself fails the check.
		boolean isAccount = !acc.equals(zero);
		for (EntryLines.Row r : rows)
			isAccount = isAccount && !r.accGUID.equals(zero) && !r.accGUID.equals(acc);
		if (!isAccount)
			Global.showMes(R.string.meg_check_account);
		return isAccount;
	}

	@Override
	public boolean addRow(boolean isClear) {
		// saveBond runs only when the base addRow returns true.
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
			// A new voucher is numbered one above the highest in this pattern (41 gives 42); an
			// edit keeps its number.
			int number = isAdd ? Global.getMaxNumber(tableName, whereField) + 1 : currentNumber;
			String entryGUID = isAdd ? zero : Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = ?", guid);
			// A new voucher, or one whose stored entry is the zero GUID, gets a fresh entry first.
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
			// Only the insert binds Number and pattern before GUID, so GUID falls at index 7 for
			// an update and 9 for an insert.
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
			// The entry's notes are always the pattern name and number, never the voucher's own
			// notes.
			st.bindStr(2, bondName + ": " + Integer.toString(number));
			st.bindDateTime(3, Global.getDateTimeNow());
			st.bindGuid(4, Global.userGUID);
			st.bindGuid(5, entryGUID);
			st.executeUpdate();
			// Items are replaced in full and renumbered from 1, in line order.
			st = Global.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			st.bindGuid(1, entryGUID);
			st.executeUpdate();
			String lineNotes = getLineNotes(notes, number);
			int n = 0;
			for (EntryLines.Row r : rows) {
				String rowNotes = r.notes.equals("") ? lineNotes : r.notes;
				// Each line yields two items with mirrored amounts, e.g. debit 100 on account A
				// writes A debit 100 and the voucher account credit 100.
				ArbDbEntryBondItems.addLine(entryGUID, ++n, r.accGUID, acc, r.debit, r.credit, rowNotes, Global.userGUID);
				ArbDbEntryBondItems.addLine(entryGUID, ++n, acc, r.accGUID, r.credit, r.debit, rowNotes, Global.userGUID);
			}
			Global.showMes(isAdd ? R.string.meg_added_successfully : R.string.meg_update_successfully);
			if (isClear && (isAdd ? Setting.isNewAfterSave : Setting.isNewAfterModified))
				clearRow();
			else
				getRecord(guid);
			return true;
		} catch (Exception e) {
			Global.addError("1935", e);
		}
		return false;
	}

	@Override
	public void deleteRow() {
		try {
			// The entry GUID is read before anything is deleted; a failure is logged and the base
			// delete still runs.
			String entryGUID = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = ?", currentGuid);
			ArbDbStatement st = Global.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			st.bindGuid(1, entryGUID);
			st.executeUpdate();
			st = Global.con.compileStatement(" delete from EntryBonds where GUID = ? ");
			st.bindGuid(1, entryGUID);
			st.executeUpdate();
		} catch (Exception e) {
			Global.addError("1936", e);
		}
		super.deleteRow();
	}

	// A new or changed bond is saved before it prints.
	private void clickPrint() {
		try {
			// If the save fails, nothing prints.
			if ((isChangeCard || currentGuid.equals(zero)) && !addOrModified(false))
				return;
			Global.printerGlobal.printBond(currentGuid, isLatinName);
		} catch (Exception e) {
			Global.addError("1937", e);
		}
	}
}
