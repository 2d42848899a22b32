/*
 * Card screen for Accounts rows. startSetting fills the base card's settings (table, demo cap,
 * rights under card_accounts and five related tables), then inserts an extra layout with a
 * parent-account picker and a type spinner. The base card reaches these fields through the hooks:
 * setStartFields declares ParentGUID and Type, getRecordFiled loads them, clearRow resets them and
 * addAndModifiedRowFiled binds them in that same order.
 */
package com.taldavik.accapp;

import android.view.ViewGroup;
import android.widget.Spinner;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardAccounts extends ArbDbCardGeneral {
	private AccountsEdit editParent;
	private Spinner spinnerType;

	@Override
	public void startSetting() {
		try {
			maxDemo = ArbDbConst.maxAccountsDemo;
			titleText = Global.lang.getLang(R.string.card_accounts);
			tableName = "Accounts";
			isAdd = User.isAdd("card_accounts");
			isModified = User.isModified("card_accounts");
			isDelete = User.isDelete("card_accounts");
			// Slots 0 to 4 are filled below, so registering another table needs a larger array.
			deleteTable = new ArbDbSearchActivity.DeleteTables[5];
			addDeleteTable(0, "EntryBondsItems");
			addDeleteTable(1, "Customers");
			addDeleteTable(2, "Accounts", "ParentGUID");
			addDeleteTable(3, "Bonds");
			addDeleteTable(4, "Bills", "CustAccGUID");
			ViewGroup g = (ViewGroup) findViewById(R.id.layoutNotes).getParent();
			// The extra fields are inserted at the notes block's index, so they sit just above it.
			g.addView(getLayoutInflater().inflate(R.layout.card_accounts_fields, g, false), g.indexOfChild(findViewById(R.id.layoutNotes)));
			editParent = (AccountsEdit) findViewById(R.id.editParent);
			editParent.execute(this, "");
			spinnerType = (Spinner) findViewById(R.id.spinnerType);
			Global.reloadTypeAccount(this, spinnerType, false);
		} catch (Exception e) {
			Global.addError("1312", e);
		}
		// This call is outside the try, so the base card is still set up even if the setup above
		// throws.
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("ParentGUID", TTypeField.Guid);
		addField("Type", TTypeField.Int);
	}

	@Override
	public void clearRow(boolean isReload) {
		super.clearRow(isReload);
		try {
			editParent.clear();
			spinnerType.setSelection(0);
		} catch (Exception e) {
			Global.addError("1313", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			// For the spinner, Math.max keeps a stored Type of 0 or below at position 0, while
			// Type 2 selects position 1.
			editParent.setGUID(c.getGuid("ParentGUID"));
			// Type is 1 normal, 2 final: one more than the spinner position
			spinnerType.setSelection(Math.max(c.getInt("Type") - 1, 0));
		} catch (Exception e) {
			Global.addError("1314", e);
		}
	}

	// The parent may be neither the account nor one of its descendants: the tree walks would never end
	@Override
	public boolean isCheckBeforeAddModified() {
		// The parent's GUID is searched for wrapped in single quotes, so it matches only a whole
		// entry of the text that getParentAcccount returns.
		if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")
				&& Global.getParentAcccount(currentGuid).contains("'" + editParent.getGUID() + "'")) {
			Global.showMes(R.string.meg_check_account);
			return false;
		}
		return true;
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
		try {
			st.bindGuid(++index, editParent.getGUID());
			st.bindInt(++index, Global.indexTypeAccount(spinnerType));
		} catch (Exception e) {
			Global.addError("1315", e);
		}
		return index;
	}
}
