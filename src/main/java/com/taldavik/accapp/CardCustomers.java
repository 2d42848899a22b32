/*
 * Card screen for Customers rows with one linked-account picker, rights under card_customers and
 * three related tables registered. Saving a customer whose picker holds the zero GUID first
 * creates an account named after the customer through addAccount, then binds that account instead.
 * isCheckBeforeAdd blocks this case in demo once Accounts is at its cap.
 */
package com.taldavik.accapp;

import android.view.ViewGroup;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardCustomers extends ArbDbCardGeneral {
	private AccountsEdit editAccount;

	@Override
	public void startSetting() {
		try {
			maxDemo = ArbDbConst.maxCustomersDemo;
			titleText = Global.lang.getLang(R.string.card_customers);
			tableName = "Customers";
			isAdd = User.isAdd("card_customers");
			isModified = User.isModified("card_customers");
			isDelete = User.isDelete("card_customers");
			deleteTable = new ArbDbSearchActivity.DeleteTables[3];
			addDeleteTable(0, "Pos");
			addDeleteTable(1, "Bills", "CustGUID");
			addDeleteTable(2, "Appointments", "PatientGUID");
			ViewGroup g = (ViewGroup) findViewById(R.id.layoutNotes).getParent();
			g.addView(getLayoutInflater().inflate(R.layout.card_customers_fields, g, false), g.indexOfChild(findViewById(R.id.layoutNotes)));
			editAccount = (AccountsEdit) findViewById(R.id.editAccount);
			editAccount.execute(this);
		} catch (Exception e) {
			Global.addError("1324", e);
		}
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("AccountGUID", TTypeField.Guid);
	}

	@Override
	public void clearRow(boolean isReload) {
		super.clearRow(isReload);
		try {
			editAccount.clear();
		} catch (Exception e) {
			Global.addError("1325", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editAccount.setGUID(c.getGuid("AccountGUID"));
		} catch (Exception e) {
			Global.addError("1326", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
		try {
			String account = editAccount.getGUID();
			if (account.equals("00000000-0000-0000-0000-000000000000")) {
				account = addAccount(editName.getText().toString().trim(), editLatinName.getText().toString().trim());
				// Putting the new GUID back in the picker means a second save of the same card
				// binds this account instead of creating another.
				editAccount.setGUID(account);
			}
			st.bindGuid(++index, account);
		} catch (Exception e) {
			Global.addError("1327", e);
		}
		return index;
	}

	// In demo a customer that would get its own account is refused once the accounts are at their cap
	@Override
	public boolean isCheckBeforeAdd() {
		if (editAccount.getGUID().equals("00000000-0000-0000-0000-000000000000") && isDemoFull("Accounts", ArbDbConst.maxAccountsDemo))
			return false;
		return super.isCheckBeforeAdd();
	}

	// A customer without an account gets its own, under Setting.parentCustomerDef; its GUID
	static String addAccount(String name, String latinName) throws Exception {
		String guid = Global.newGuid();
		ArbDbStatement st = Global.con.compileStatement(" insert into Accounts (Number, GUID, Code, Name, LatinName, IsView, ModifiedDate, UserGUID, ParentGUID, Type) "
				+ " values (?, ?, ?, ?, ?, 1, ?, ?, ?, 1) ");
		// Number is one above the table's current maximum and Code comes from Global.getCode.
		// IsView and Type are written as the literal 1, and Type 1 is a normal account.
		st.bindInt(1, Global.getMaxNumber("Accounts") + 1);
		st.bindGuid(2, guid);
		st.bindStr(3, Global.getCode("Accounts", "Code", ""));
		st.bindStr(4, name);
		// An empty latin name falls back to the name, so both columns then hold the same text.
		st.bindStr(5, latinName.equals("") ? name : latinName);
		st.bindDateTime(6, Global.getDateTimeNow());
		st.bindGuid(7, Global.userGUID);
		st.bindGuid(8, Setting.parentCustomerDef);
		st.executeInsert();
		return guid;
	}
}
