/*
 * Edits a stock transfer between two stores. On save, saveMove writes the entered items as a
 * store-output bill on the source store and a store-input bill on the target store, both from the
 * same total, and records both bill GUIDs in the MoveStores row. Loading reads that row, takes
 * each store from its bill and reloads the items from the output bill. Deleting removes both bills
 * and their items before the inherited delete. billFromGUID and billToGUID are the state these
 * steps share.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;

/**
 * Stock transfer: the items leave one store by a store-output bill and enter the other by a
 * store-input bill; the MoveStores row joins the two.
 */
public class MoveStores extends BillsBase {

	private StoresEdit editStoresFrom;
	private StoresEdit editStoresTo;
	/**
	 * GUIDs of the two bills of the current transfer; clearRow resets them to zero, getRecord
	 * loads them, and only an add gives them new values.
	 */
	private String billFromGUID = zero;
	private String billToGUID = zero;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_move_stores);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			tableName = "MoveStores";
			titleText = getLang(R.string.stock_transfer);
			isAdd = User.isAdd(Const.moveStoresID);
			isModified = User.isModified(Const.moveStoresID);
			isDelete = User.isDelete(Const.moveStoresID);
			priceField = Global.getPriceField(Const.priceLastPurchase);

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			editStoresFrom = (StoresEdit) findViewById(R.id.editStoresFrom);
			editStoresFrom.textViewID = R.id.textStoresFrom;
			editStoresFrom.execute(this);
			editStoresTo = (StoresEdit) findViewById(R.id.editStoresTo);
			editStoresTo.textViewID = R.id.textStoresTo;
			editStoresTo.execute(this);
		} catch (Exception e) {
			Global.addError("875", e);
		}
		super.startSetting();
	}

	@Override
	public void clearRow() {
		super.clearRow();
		try {
			billFromGUID = zero;
			billToGUID = zero;
			editStoresFrom.clear(true);
			editStoresTo.clear();
			startChange();
		} catch (Exception e) {
			Global.addError("876", e);
		}
	}

	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		try {
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(" select Date, Notes, BillFromGUID, BillToGUID from MoveStores where GUID = ?", guid);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					editDate.setDate(c.getDate("Date"));
					editNotes.setText(c.getStr("Notes"));
					billFromGUID = c.getGuid("BillFromGUID");
					billToGUID = c.getGuid("BillToGUID");
					// The stores are not kept in MoveStores; each is read from the StoreGUID of
					// its bill.
					editStoresFrom.setGUID(Global.con.getValueGuid("Bills", "StoreGUID", "GUID = ?", billFromGUID));
					editStoresTo.setGUID(Global.con.getValueGuid("Bills", "StoreGUID", "GUID = ?", billToGUID));
				}
			} finally {
				if (c != null)
					c.close();
			}
			clearItems();
			// Items are loaded from the output bill alone; saveMove writes both bills from the
			// same screen.
			loadItems(billFromGUID);
			reloadDetails(false);
		} catch (Exception e) {
			Global.addError("877", e);
		}
		// Totals are recomputed even when loading failed.
		reloadTotal();
	}

	// The transfer writes two bills, so it counts twice against the demo cap on bills.
	@Override
	public boolean isCheckBeforeAdd() {
		// For example, with a cap of 100 and 99 bills, 99 + 2 = 101 exceeds it and the add is
		// refused.
		if (ArbDbSecurity.isDemo && Global.con.getCount("Bills", "") + 2 > Const.maxCountDemo()) {
			Global.showMes(R.string.act_demo_max);
			return false;
		}
		return true;
	}

	@Override
	public boolean addRow(boolean isClear) {
		// Short-circuit: saveMove runs only when the inherited add succeeds.
		return super.addRow(isClear) && saveMove(isClear, true);
	}

	@Override
	public boolean modifiedRow(boolean isClear) {
		return super.modifiedRow(isClear) && saveMove(isClear, false);
	}

	private boolean saveMove(boolean isClear, boolean isAdd) {
		try {
			// Runs before the checks below, which read getTotalRows and getTotal.
			addItems(false);
			String storeFrom = editStoresFrom.getGUID();
			String storeTo = editStoresTo.getGUID();
			// Checks run in order: no rows, then a missing store (zero GUID), then the same store
			// on both sides. Each shows its own message and returns false before anything is
			// written.
			if (getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			} else if (storeFrom.equals(zero) || storeTo.equals(zero)) {
				Global.showMes(R.string.meg_check_store);
				return false;
			} else if (storeFrom.equals(storeTo)) {
				Global.showMes(R.string.bill_meg_same_store);
				return false;
			}
			BillTotal total = getTotal();
			String date = editDate.getDate();
			String notes = editNotes.getText().toString();
			// A modify keeps the current GUID and the loaded bill GUIDs, so an edit rewrites the
			// same two bills. Only an add draws new ones.
			String guid = isAdd ? Global.newGuid() : currentGuid;
			if (isAdd) {
				billFromGUID = Global.newGuid();
				billToGUID = Global.newGuid();
			}
			writeBill(isAdd, billFromGUID, date, Const.patternsStoreOut, Const.paymentMonetaryID, notes, zero, zero, storeFrom, total);
			writeBill(isAdd, billToGUID, date, Const.patternsStoreIn, Const.paymentMonetaryID, notes, zero, zero, storeTo, total);

			// Both statements bind their first four values alike. The insert then binds Number,
			// both bill GUIDs and the GUID at 5 to 8, while the update binds only the GUID at 5.
			// index therefore ends on the GUID's slot in either form.
			ArbDbStatement st = Global.con.compileStatement(isAdd
					? " insert into MoveStores (Date, Notes, ModifiedDate, UserGUID, Number, BillFromGUID, BillToGUID, GUID) values (?, ?, ?, ?, ?, ?, ?, ?) "
					: " update MoveStores set Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
			st.bindDate(1, date);
			st.bindStr(2, notes);
			st.bindDateTime(3, Global.getDateTimeNow());
			st.bindGuid(4, Global.userGUID);
			int index = 5;
			if (isAdd) {
				// The transfer number is the table's current maximum plus one, e.g. 41 after 40.
				st.bindInt(index++, Global.getMaxNumber(tableName) + 1);
				st.bindGuid(index++, billFromGUID);
				st.bindGuid(index++, billToGUID);
			}
			st.bindGuid(index, guid);
			if (isAdd)
				st.executeInsert();
			else
				st.executeUpdate();
			return endSave(isAdd, isClear, guid);
		} catch (Exception e) {
			Global.addError("878", e);
		}
		return false;
	}

	@Override
	public void deleteRow() {
		try {
			// Each bill's items are deleted before its Bills row.
			String[] bills = {billFromGUID, billToGUID};
			for (String bill : bills) {
				ArbDbStatement st = Global.con.compileStatement(" delete from BillItems where ParentGUID = ? ");
				st.bindGuid(1, bill);
				st.executeUpdate();
				st = Global.con.compileStatement(" delete from Bills where GUID = ? ");
				st.bindGuid(1, bill);
				st.executeUpdate();
			}
		} catch (Exception e) {
			Global.addError("879", e);
		}
		// Runs even when removing the bills failed.
		super.deleteRow();
	}
}
