/*
 * Edits rows of the Hosts table, each holding a password and a type. The password is stored
 * encrypted and decrypted into a masked field on load. The type is chosen with three radio buttons
 * mapped to Const ids. A single binder supplies the same two values, in setStartFields order, for
 * both insert and update.
 */
package com.taldavik.accapp;

import android.text.InputType;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardWaiters extends ArbDbCardGeneral {

	private EditText editPassword;
	private RadioButton radioWaiter;
	private RadioButton radioMenu;
	private RadioButton radioPart;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_waiters);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			maxDemo = 3;
			titleText = Global.lang.getLang(R.string.card_waiters);
			tableName = "Hosts";
			isAdd = User.isAdd("card_waiters");
			isModified = User.isModified("card_waiters");
			isDelete = User.isDelete("card_waiters");
			// The array length of 2 matches the two addDeleteTable calls.
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0, "Parts");
			addDeleteTable(1, "Pos");
			editPassword = (EditText) findViewById(R.id.editPassword);
			// The text is masked as a password. Unlike the Users card, the decrypted stored
			// password is shown in this field.
			editPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			radioWaiter = (RadioButton) findViewById(R.id.radioWaiter);
			radioMenu = (RadioButton) findViewById(R.id.radioMenu);
			radioPart = (RadioButton) findViewById(R.id.radioPart);
		} catch (Exception e) {
			Global.addError("181", e);
		}
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("Password", TTypeField.String);
		addField("Type", TTypeField.Int);
	}

	@Override
	public void clearRow(boolean isReload) {
		super.clearRow(isReload);
		try {
			editPassword.setText("");
			radioWaiter.setChecked(true);
			radioMenu.setChecked(false);
			radioPart.setChecked(false);
		} catch (Exception e) {
			Global.addError("183", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editPassword.setText(Global.decrypt(c.getStr(c
					.getColumnIndex("Password"))));
			int type = c.getInt(c.getColumnIndex("Type"));

			// If the stored type matches none of the three ids, no button is checked and getType
			// later saves it as the waiter id.
			radioWaiter.setChecked(type == Const.hostWaiterID);
			radioMenu.setChecked(type == Const.hostMenuID);
			radioPart.setChecked(type == Const.hostPartID);

		} catch (Exception e) {
			Global.addError("184", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int appcount) {
		try {
			// Binds Password and then Type, the order declared in setStartFields. The password is
			// trimmed before encryption and the result is trimmed again.
			insert.bindStr(++appcount, Global.encrypt(
					editPassword.getText().toString().trim()).trim());
			insert.bindInt(++appcount, getType());
		} catch (Exception e) {
			Global.addError("187", e);
		}
		return appcount;
	}

	public int getType() {
		// Menu takes precedence over part. With neither checked, the waiter id is returned as the
		// default.
		if (radioMenu.isChecked()) {
			return Const.hostMenuID;
		} else if (radioPart.isChecked()) {
			return Const.hostPartID;
		} else {
			return Const.hostWaiterID;
		}
	}
}
