/*
 * Edits a bond-pattern record in the BondsPatterns table: a default account, a default face
 * account and four field flags. The Type extra selects the group: it picks the title, filters rows
 * through whereField, is saved as the last column, and decides whether the default face row is
 * visible. The base card calls the overridden methods, and addAndModifiedRowFiled binds values in
 * the order setStartFields declares them.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardBondsPatterns extends ArbDbCardGeneral {
	private AccountsEdit editDefAcc;
	private AccountsEdit editDefFace;
	
	private CheckBox checkFieldAccount;
	private CheckBox checkFieldDebit;
	private CheckBox checkFieldCredit;
	private CheckBox checkFieldNotes;
	
	/**
	 * Group number from the Type extra; 0 and 2 have their own titles.
	 */
	private int typeBill = 0;
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_bondspatterns);
		startSetting();
	}
	
	@Override
	public void startSetting() {
		try {
			typeBill = getIntent().getExtras().getInt("Type");
			String title = Global.lang.getLang(R.string.bonds_patterns);
			// Group 0 gets the smart input title, 2 the movement fund title, and 1 or any other
			// value the generic bonds title.
			if(typeBill==0)
				title = Global.lang.getLang(R.string.smart_input_patterns);
			else if(typeBill==2)
				title = Global.lang.getLang(R.string.movement_fund_patterns);
			
			((TextView)findViewById(R.id.textTitle)).setText(title);
			
			tableName = "BondsPatterns";
			whereField = "Type = "+Integer.toString(typeBill);
			// The default face row shows only for group 0, yet its value is read and saved in
			// every group.
			if(typeBill==0)
				findViewById(R.id.layoutDefFace).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.layoutDefFace).setVisibility(View.GONE);
			// Rights are looked up under the bills_patterns key, as in the bill patterns card.
			isAdd = User.isAdd("bills_patterns");
			isModified = User.isModified("bills_patterns");
			isDelete = User.isDelete("bills_patterns");
			isOrderCard = true;
			
			editDefAcc = (AccountsEdit)findViewById(R.id.editDefAcc);
			editDefAcc.execute(this);
			
			editDefFace = (AccountsEdit)findViewById(R.id.editDefFace);
			editDefFace.execute(this);
		
			checkFieldAccount = (CheckBox)findViewById(R.id.checkFieldAccount);
			checkFieldDebit = (CheckBox)findViewById(R.id.checkFieldDebit);
			checkFieldCredit = (CheckBox)findViewById(R.id.checkFieldCredit);
			checkFieldNotes = (CheckBox)findViewById(R.id.checkFieldNotes);
			
		} catch(Exception e) {
			Global.addError("170",e);
		}
		
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("DefAccGUID",TTypeField.Guid);
		addField("DefAccFaceGUID",TTypeField.Guid);
		addField("IsFieldAccount",TTypeField.Boolean);
		addField("IsFieldDebit",TTypeField.Boolean);
		addField("IsFieldCredit",TTypeField.Boolean);
		addField("IsFieldNotes",TTypeField.Boolean);
		addField("Type",TTypeField.Int);
	}
	
	@Override
	public void clearRow(boolean isEmptyDefault) {
		super.clearRow(isEmptyDefault);
		
		try {
			// Both account pickers are emptied through their text, and the four flags default to
			// on.
			editDefAcc.setText("");
			editDefFace.setText("");
			checkFieldAccount.setChecked(true);
			checkFieldDebit.setChecked(true);
			checkFieldCredit.setChecked(true);
			checkFieldNotes.setChecked(true);
			
		} catch (Exception e) {
			Global.addError("172",e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editDefAcc.setGUID(c.getGuid(c.getColumnIndex("DefAccGUID")));
			editDefFace.setGUID(c.getGuid(c.getColumnIndex("DefAccFaceGUID")));

			checkFieldAccount.setChecked(c.getBool(c.getColumnIndex("IsFieldAccount")));
			checkFieldDebit.setChecked(c.getBool(c.getColumnIndex("IsFieldDebit")));
			checkFieldCredit.setChecked(c.getBool(c.getColumnIndex("IsFieldCredit")));
			checkFieldNotes.setChecked(c.getBool(c.getColumnIndex("IsFieldNotes")));

		} catch (Exception e) {
			Global.addError("171",e);
		}

	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement s, int row) {
		// row enters as the last index already bound; seven values follow, so row+7 is returned.
		row++;
		try {		
			s.bindGuid(row, editDefAcc.getGUID());
			row++;
			s.bindGuid(row, editDefFace.getGUID());
			row++;
			
			s.bindBool(row, checkFieldAccount.isChecked());
			row++;
			s.bindBool(row, checkFieldDebit.isChecked());
			row++;
			s.bindBool(row, checkFieldCredit.isChecked());
			row++;
			s.bindBool(row, checkFieldNotes.isChecked());
			row++;
			
			// Type goes last so saved rows stay inside this card's whereField filter.
			s.bindInt(row,typeBill);
		} catch(Exception e) {
			Global.addError("174",e);
		}
		
		return row;
	}
}
