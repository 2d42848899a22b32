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
import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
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

	private static class EntryRow {
		String accGUID = zero;
		String accName = "";
		String notes = "";
		double debit = 0;
		double credit = 0;
	}

	private int type = Const.typeEntryGeneral;
	private String keyUser = Const.entryBondsID;
	private CalendarEdit editDate;
	private BillsBase.GridAdapter gridAdapter;
	private ArrayList<EntryRow> rows = new ArrayList<EntryRow>();
	private Dialog dialogItem;
	private AccountsEdit editItemAccount;
	private int itemPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				type = extras.getInt("type", Const.typeEntryGeneral);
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
			gridAdapter = new BillsBase.GridAdapter(this);
			gridAdapter.isUnity = false;
			ListView list = (ListView) findViewById(R.id.listDetails);
			list.setAdapter(gridAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showItem(position);
				}
			});
		} catch (Exception e) {
			Global.addError("881", e);
		}
		super.startSetting();
		if (editCode != null)
			editCode.setKeyListener(null);
	}

	@Override
	public void clearRow() {
		// Entries have no Code column: editCode shows the next number
		EditText code = editCode;
		editCode = null;
		super.clearRow();
		editCode = code;
		try {
			if (editCode != null)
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
			String guidSql = guid.replace("'", "''");
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(" select Date, Notes from EntryBonds where GUID = '" + guidSql + "'");
				c.moveToFirst();
				if (!c.isAfterLast()) {
					editDate.setDate(c.getDate("Date"));
					editNotes.setText(c.getStr("Notes"));
				}
				c.close();
				c = null;
				rows.clear();
				c = Global.con.rawQuery(" select EntryBondsItems.AccountGUID, coalesce(Accounts." + Global.getFieldName() + ", '') as Name"
						+ ", EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes from EntryBondsItems"
						+ " left join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID"
						+ " where EntryBondsItems.ParentGUID = '" + guidSql + "' order by EntryBondsItems.Number ");
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					EntryRow r = new EntryRow();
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
			String byEntry = "EntryGUID = '" + guidSql + "'";
			boolean isFree = Global.con.getCount("Bills", byEntry) + Global.con.getCount("Bonds", byEntry) == 0;
			isModified = isFree && User.isModified(keyUser);
			isDelete = isFree && User.isDelete(keyUser);
			stateButton();
			reloadDetails();
			startChange();
		} catch (Exception e) {
			Global.addError("883", e);
		}
	}

	private boolean isEdit() {
		return currentGuid.equals(zero) ? isAdd : isModified;
	}

	private static String money(double value) {
		return value == 0 ? "" : ArbDbFormat.priceNone(value, false);
	}

	private void reloadDetails() {
		double debit = 0, credit = 0;
		gridAdapter.cells.clear();
		for (EntryRow r : rows) {
			gridAdapter.cells.add(new String[] {r.accName, "", money(r.debit), money(r.credit), r.notes});
			debit += r.debit;
			credit += r.credit;
		}
		gridAdapter.isAddRow = isEdit();
		gridAdapter.notifyDataSetChanged();
		((TextView) findViewById(R.id.textDebit)).setText(ArbDbFormat.price(debit));
		((TextView) findViewById(R.id.textCredit)).setText(ArbDbFormat.price(credit));
	}

	@Override
	public boolean addRow(boolean isClear) {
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
			for (EntryRow r : rows) {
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
			ArbDbStatement st = Global.con.compileStatement(isAdd
					? " insert into EntryBonds (Date, Notes, ModifiedDate, UserGUID, Number, Type, GUID) values (?, ?, ?, ?, ?, ?, ?) "
					: " update EntryBonds set Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
			st.bindDate(1, editDate.getDate());
			st.bindStr(2, notes);
			st.bindDateTime(3, Global.getDateTimeNow());
			st.bindGuid(4, Global.userGUID);
			int index = 5;
			if (isAdd) {
				st.bindInt(index++, Global.getMaxNumber(tableName) + 1);
				st.bindInt(index++, type);
			}
			st.bindGuid(index, guid);
			if (isAdd)
				st.executeInsert();
			else
				st.executeUpdate();

			st = Global.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			st.bindGuid(1, guid);
			st.executeUpdate();
			for (int i = 0; i < rows.size(); i++) {
				EntryRow r = rows.get(i);
				// The contra account of a line is the first account of the other side
				st = Global.con.compileStatement(" insert into EntryBondsItems (GUID, ParentGUID, Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ModifiedDate, UserGUID) "
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
				st.bindGuid(1, Global.newGuid());
				st.bindGuid(2, guid);
				st.bindInt(3, i + 1);
				st.bindGuid(4, r.accGUID);
				st.bindGuid(5, r.debit != 0 ? accCredit : accDebit);
				st.bindDouble(6, r.debit);
				st.bindDouble(7, r.credit);
				st.bindStr(8, r.notes.equals("") ? notes : r.notes);
				st.bindDateTime(9, Global.getDateTimeNow());
				st.bindGuid(10, Global.userGUID);
				st.executeInsert();
			}
			Global.showMes(isAdd ? R.string.meg_added_successfully : R.string.meg_update_successfully);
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
			ArbDbStatement st = Global.con.compileStatement(" delete from EntryBondsItems where ParentGUID = ? ");
			st.bindGuid(1, currentGuid);
			st.executeUpdate();
		} catch (Exception e) {
			Global.addError("885", e);
		}
		super.deleteRow();
	}

	private void showItem(int position) {
		try {
			if (!isEdit())
				return;
			itemPos = position;
			boolean isRow = position < rows.size();
			EntryRow r = isRow ? rows.get(position) : new EntryRow();
			dialogItem = new Dialog(this);
			dialogItem.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogItem.setContentView(R.layout.bill_entry_item);
			Global.setLayoutLang(dialogItem, R.id.layout_main);
			Global.setColorLayout(null, dialogItem, R.id.layout_main, true);
			editItemAccount = (AccountsEdit) dialogItem.findViewById(R.id.editAccounts);
			editItemAccount.execute(this);
			editItemAccount.setGUID(r.accGUID);
			BillsBase.setText(dialogItem, R.id.editDebit, money(r.debit));
			BillsBase.setText(dialogItem, R.id.editCredit, money(r.credit));
			BillsBase.setText(dialogItem, R.id.editItemNotes, r.notes);
			dialogItem.findViewById(R.id.butItemDelete).setVisibility(isRow ? View.VISIBLE : View.GONE);
			int[] buttons = {R.id.butItemOK, R.id.butItemDelete, R.id.butItemCancel};
			for (int id : buttons)
				dialogItem.findViewById(id).setOnClickListener(new item_clicker());
			dialogItem.show();
		} catch (Exception e) {
			Global.addError("886", e);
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
					EntryRow r = itemPos < rows.size() ? rows.get(itemPos) : new EntryRow();
					if (itemPos >= rows.size())
						rows.add(r);
					r.accGUID = acc;
					r.accName = Global.con.getValueStr("Accounts", Global.getFieldName(), "GUID = '" + acc.replace("'", "''") + "'", "");
					r.debit = BillsBase.getValue(dialogItem, R.id.editDebit);
					r.credit = BillsBase.getValue(dialogItem, R.id.editCredit);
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
				Global.addError("887", e);
			}
		}
	}
}
