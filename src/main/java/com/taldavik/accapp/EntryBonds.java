/*
 * Edits journal entries in the EntryBonds table and their lines in EntryBondsItems, keeping the
 * lines in a list that an EntryLines instance shows and edits. The card base drives the flow:
 * startSetting sets the table, the type filter and the rights, clearRow prepares a new entry,
 * getRecord loads one, and addRow and modifiedRow save through saveEntry once the base accepts.
 * saveEntry checks the balance, writes the header, then deletes and rewrites every line with its
 * contra account.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;

import java.util.ArrayList;

/**
 * Journal entry card ("type" 0) or opening entry (1): lines of accounts with debit and credit,
 * saved only when both sides are equal. An entry written by a bill or a bond is shown read-only.
 */
public class EntryBonds extends ArbDbCardActivity {

	private static final String zero = "00000000-0000-0000-0000-000000000000";

	/**
	 * Read from the "type" extra; it limits the card to one entry type and picks the rights key
	 * and the title.
	 */
	private int type = Const.typeEntryGeneral;
	private String keyUser = Const.entryBondsID;
	private CalendarEdit editDate;
	private ArrayList<EntryLines.Row> rows = new ArrayList<EntryLines.Row>();
	private EntryLines lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				type = extras.getInt("type", Const.typeEntryGeneral);
			// General entries are blocked in the demo Pocket mode; opening entries are not.
			if (type == Const.typeEntryGeneral && ArbDbSecurity.isDemo && TypeApp.modeApp == ModeApp.Pocket) {
				Global.showMesSupportedDemo();
				quit();
				return;
			}
			setContentView(R.layout.bill_entry_bonds);
			startSetting();
		} catch (Exception e) {
			Global.addError("880", e);
		}
	}

	@Override
	public void startSetting() {
		try {
			tableName = "EntryBonds";
			isCodeNumber = true;
			// Limits the card to entries of this type.
			whereField = "Type = " + Integer.toString(type);
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			keyUser = type == Const.typeEntryStart ? Const.entryOpenBondID : Const.entryBondsID;
			isAdd = User.isAdd(keyUser);
			isModified = User.isModified(keyUser);
			isDelete = User.isDelete(keyUser);
			titleText = getLang(type == Const.typeEntryStart ? R.string.open_entry_bond : R.string.entry_bonds);

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			lines = new EntryLines(this, R.layout.bill_entry_item, rows, false);
		} catch (Exception e) {
			Global.addError("881", e);
		}
		// super.startSetting runs even after a failure above; afterwards the code field is made
		// read-only, since the number is set by the code.
		super.startSetting();
		if (editCode != null)
			editCode.setKeyListener(null);
	}

	@Override
	public void clearRow() {
		super.clearRow();
		try {
			// entries of both types and bills' entries are numbered as one run, as the save numbers them
			editCode.setText(Integer.toString(Global.getMaxNumber(tableName) + 1));
			editDate.dateNow();
			rows.clear();
			reloadDetails();
			startChange();
		} catch (Exception e) {
			Global.addError("882", e);
		}
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		try {
			if (editCode != null)
				editCode.setText(Integer.toString(currentNumber));
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(" select Date, Notes from EntryBonds where GUID = ?", guid);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					editDate.setDate(c.getDate("Date"));
					editNotes.setText(c.getStr("Notes"));
				}
				// The first cursor is closed and nulled before the second query, so finally closes
				// only the lines cursor.
				c.close();
				c = null;
				rows.clear();
				c = Global.con.rawQuery(" select EntryBondsItems.AccountGUID, coalesce(Accounts." + Global.getFieldName() + ", '') as Name"
						+ ", EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes from EntryBondsItems"
						+ " left join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID"
						+ " where EntryBondsItems.ParentGUID = ? order by EntryBondsItems.Number ", guid);
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					EntryLines.Row r = new EntryLines.Row();
					r.accGUID = c.getGuid("AccountGUID");
					r.accName = c.getStr("Name");
					r.debit = c.getDouble("Debit");
					r.credit = c.getDouble("Credit");
					r.notes = c.getStr("Notes");
					rows.add(r);
				}
			} finally {
				if (c != null)
					c.close();
			}
			// The entry of a bill or a bond is rewritten by its owner, not here
			boolean isFree = Global.con.getCount("Bills", "EntryGUID = ?", guid) + Global.con.getCount("Bonds", "EntryGUID = ?", guid) == 0;
			// An entry whose GUID one bill holds gives a count of 1, so modify and delete turn off
			// even for a user with both rights.
			isModified = isFree && User.isModified(keyUser);
			isDelete = isFree && User.isDelete(keyUser);
			stateButton();
			reloadDetails();
			startChange();
		} catch (Exception e) {
			Global.addError("883", e);
		}
	}

	private void reloadDetails() {
		lines.reload();
	}

	@Override
	public boolean addRow(boolean isClear) {
		// The && lets saveEntry run only when the base accepts the row.
		return super.addRow(isClear) && saveEntry(isClear, true);
	}

	@Override
	public boolean modifiedRow(boolean isClear) {
		return super.modifiedRow(isClear) && saveEntry(isClear, false);
	}

	private boolean saveEntry(boolean isClear, boolean isAdd) {
		try {
			double debit = 0, credit = 0;
			String accDebit = zero, accCredit = zero;
			// Sums both sides and keeps the first account seen on each side.
			for (EntryLines.Row r : rows) {
				debit += r.debit;
				credit += r.credit;
				if (r.debit != 0 && accDebit.equals(zero))
					accDebit = r.accGUID;
				if (r.credit != 0 && accCredit.equals(zero))
					accCredit = r.accGUID;
			}
			if (rows.size() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			} else if (Math.abs(debit - credit) > 0.000001) {
				Global.showMes(R.string.bill_meg_unbalanced);
				return false;
			}
			String guid = isAdd ? Global.newGuid() : currentGuid;
			String notes = editNotes.getText().toString();
			// The insert has seven ? marks and the update five; both bind Date, Notes,
			// ModifiedDate and UserGUID at 1-4, then the insert adds Number and Type, and both end
			// with the GUID.
			ArbDbStatement st = Global.con.compileStatement(isAdd
					? " insert into EntryBonds (Date, Notes, ModifiedDate, UserGUID, Number, Type, GUID) values (?, ?, ?, ?, ?, ?, ?) "
					: " update EntryBonds set Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
			st.bindDate(1, editDate.getDate());
			st.bindStr(2, notes);
			st.bindDateTime(3, Global.getDateTimeNow());
			st.bindGuid(4, Global.userGUID);
			int index = 5;
			if (isAdd) {
				// The new number is one past the largest in EntryBonds, the same as clearRow's
				// preview unless the largest changed in between.
				st.bindInt(index++, Global.getMaxNumber(tableName) + 1);
				st.bindInt(index++, type);
			}
			st.bindGuid(index, guid);
			if (isAdd)
				st.executeInsert();
			else
				st.executeUpdate();

			// All old lines are deleted and rewritten numbered from 1, so the saved order is the
			// list's order.
			st = Global.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			st.bindGuid(1, guid);
			st.executeUpdate();
			// With A debit 100, B credit 60 and C credit 40, A gets contra B, and B and C get
			// contra A; a line with empty notes takes the entry's notes.
			for (int i = 0; i < rows.size(); i++) {
				EntryLines.Row r = rows.get(i);
				// The contra account of a line is the first account of the other side
				ArbDbEntryBondItems.addLine(guid, i + 1, r.accGUID, r.debit != 0 ? accCredit : accDebit, r.debit, r.credit,
						r.notes.equals("") ? notes : r.notes, Global.userGUID);
			}
			Global.showMes(isAdd ? R.string.meg_added_successfully : R.string.meg_update_successfully);
			// After saving, the card either clears for a new entry or reloads the saved one, and
			// the reload redoes the rights by the isFree test.
			if (isClear && (isAdd ? Setting.isNewAfterSave : Setting.isNewAfterModified))
				clearRow();
			else
				getRecord(guid);
			return true;
		} catch (Exception e) {
			Global.addError("884", e);
		}
		return false;
	}

	@Override
	public void deleteRow() {
		try {
			// The lines are removed before the base deletes the entry; if this fails, the error is
			// logged and the base delete still runs.
			ArbDbStatement st = Global.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			st.bindGuid(1, currentGuid);
			st.executeUpdate();
		} catch (Exception e) {
			Global.addError("885", e);
		}
		super.deleteRow();
	}
}
