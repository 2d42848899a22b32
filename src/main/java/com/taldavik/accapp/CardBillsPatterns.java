/*
 * Edits a bill-pattern record in the BillsPatterns table: default bill, cash, discount, extra and
 * tax accounts, a default store, the bill type, the default price type and four display flags. The
 * Type extra picks the group of patterns the card works on; it sets the title, filters loaded rows
 * through whereField and is written back as the last column, so new rows stay inside that group.
 * The base class calls setStartFields, clearRow, getRecordFiled and addAndModifiedRowFiled, and
 * the bind order follows the field list.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardBillsPatterns extends ArbDbCardGeneral {
	private AccountsEdit editDefBillAcc;
	private AccountsEdit editDefCashAcc;
	private AccountsEdit editDefDiscAcc;
	private AccountsEdit editDefExtraAcc;
	private AccountsEdit editDefTaxAcc;
	private StoresEdit editDefStore;
	
	private CheckBox checkAutoEntry;
	private CheckBox checkUnity;
	private CheckBox checkPrice;
	private CheckBox checkNotes;
	
	private Spinner spinnerBillType;
	private Spinner spinnerDefPrice;
	
	/**
	 * Pattern group read from the Type extra; it also filters loaded rows and is saved into the
	 * Type column.
	 */
	private int typeBill = 0;
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_billspatterns);
		startSetting();
	}
	
	@Override
	public void startSetting() {
		try {
			// getExtras() is read without a null check; with no extras the exception is logged
			// under "170" and base setup still runs with typeBill 0.
			typeBill = getIntent().getExtras().getInt("Type");
			
			String title = Global.lang.getLang(R.string.bills_patterns);
			// Only the standard-bills group gets its own title; every other group keeps the
			// generic patterns title.
			if(typeBill == Const.typeBillStander)
				title = Global.lang.getLang(R.string.standard_bills);
			
			((TextView)findViewById(R.id.textTitle)).setText(title);
			
			tableName = "BillsPatterns";
			// Limits the card to rows whose Type equals this group.
			whereField = "Type = "+Integer.toString(typeBill);
			isAdd = User.isAdd("bills_patterns");
			isModified = User.isModified("bills_patterns");
			isDelete = User.isDelete("bills_patterns");
			isOrderCard = true;
			
			editDefBillAcc = (AccountsEdit)findViewById(R.id.editDefBillAcc);
			editDefBillAcc.execute(this);

			editDefCashAcc = (AccountsEdit)findViewById(R.id.editDefCashAcc);
			editDefCashAcc.execute(this);
			
			editDefDiscAcc = (AccountsEdit)findViewById(R.id.editDefDiscAcc);
			editDefDiscAcc.execute(this);
			
			editDefExtraAcc = (AccountsEdit)findViewById(R.id.editDefExtraAcc);
			editDefExtraAcc.execute(this);
			
			editDefTaxAcc = (AccountsEdit)findViewById(R.id.editDefTaxAcc);
			editDefTaxAcc.execute(this);
			
			editDefStore = (StoresEdit)findViewById(R.id.editDefStore);
			editDefStore.execute(this);
			
			spinnerBillType = (Spinner)findViewById(R.id.spinnerBillType);
			// Fills the bill-type spinner; saving maps the selection through
			// Global.indexBillsPatterns, which also drives IsInput.
			Global.reloadBillsPatterns(this,spinnerBillType);
			
			spinnerDefPrice = (Spinner)findViewById(R.id.spinnerDefPrice);
			Global.reloadPriceType(this,spinnerDefPrice,false);
			
			checkAutoEntry = (CheckBox)findViewById(R.id.checkAutoEntry);
			checkUnity = (CheckBox)findViewById(R.id.checkUnity);
			checkPrice = (CheckBox)findViewById(R.id.checkPrice);
			checkNotes = (CheckBox)findViewById(R.id.checkNotes);
			
		} catch(Exception e) {
			Global.addError("170",e);
		}
		
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("DefBillAccGUID",TTypeField.Guid);
		addField("DefCashAccGUID",TTypeField.Guid);
		addField("DefDiscAccGUID",TTypeField.Guid);
		addField("DefExtraAccGUID",TTypeField.Guid);
		addField("DefTaxAccGUID",TTypeField.Guid);
		addField("DefStoreGUID",TTypeField.Guid);
		addField("BillType",TTypeField.Int);
		addField("DefPrice",TTypeField.Int);
		addField("IsAutoEntry",TTypeField.Boolean);
		addField("IsUnity",TTypeField.Boolean);
		addField("IsPrice",TTypeField.Boolean);
		addField("IsNotes",TTypeField.Boolean);
		addField("IsInput",TTypeField.Boolean);
		addField("Type",TTypeField.Int);
	}
	
	@Override
	public void clearRow(boolean isEmptyDefault) {
		super.clearRow(isEmptyDefault);
		
		try {
			editDefBillAcc.clear();
			editDefCashAcc.clear();
			editDefDiscAcc.clear();
			editDefExtraAcc.clear();
			editDefTaxAcc.clear();
			editDefStore.clear(true);
			spinnerBillType.setSelection(0);
			
			// New patterns start with all four display flags on and both spinners on their first
			// entry.
			checkAutoEntry.setChecked(true);
			checkUnity.setChecked(true);
			checkPrice.setChecked(true);
			checkNotes.setChecked(true);
			
			spinnerDefPrice.setSelection(0);
			
		} catch (Exception e) {
			Global.addError("172",e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editDefBillAcc.setGUID(c.getGuid("DefBillAccGUID"));
			editDefCashAcc.setGUID(c.getGuid("DefCashAccGUID"));
			editDefDiscAcc.setGUID(c.getGuid("DefDiscAccGUID"));
			editDefExtraAcc.setGUID(c.getGuid("DefExtraAccGUID"));
			editDefTaxAcc.setGUID(c.getGuid("DefTaxAccGUID"));
			editDefStore.setGUID(c.getGuid("DefStoreGUID"));
			
			// BillType and DefPrice are applied directly as spinner positions.
			int ind = c.getInt("BillType");
			spinnerBillType.setSelection(ind);
			
			ind = c.getInt("DefPrice");
			spinnerDefPrice.setSelection(ind);
			
			checkAutoEntry.setChecked(c.getBool("IsAutoEntry"));
			checkUnity.setChecked(c.getBool("IsUnity"));
			checkPrice.setChecked(c.getBool("IsPrice"));
			checkNotes.setChecked(c.getBool("IsNotes"));

		} catch (Exception e) {
			Global.addError("171",e);
		}

	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement s, int row) {
		// row enters as the last index already bound; fourteen values follow in setStartFields
		// order, so row+14 is returned, e.g. 2 in gives 16 out.
		row++;
		try {		
			s.bindGuid(row, editDefBillAcc.getGUID());
			row++;
			s.bindGuid(row, editDefCashAcc.getGUID());
			row++;
			s.bindGuid(row, editDefDiscAcc.getGUID());
			row++;
			s.bindGuid(row, editDefExtraAcc.getGUID());
			row++;
			s.bindGuid(row, editDefTaxAcc.getGUID());
			row++;
			s.bindGuid(row, editDefStore.getGUID());
			row++;
			s.bindInt(row, Global.indexBillsPatterns(spinnerBillType));
			row++;
			s.bindInt(row,Global.indexDefPrice(spinnerDefPrice));
			row++;
			
			s.bindBool(row, checkAutoEntry.isChecked());
			row++;
			s.bindBool(row, checkUnity.isChecked());
			row++;
			s.bindBool(row, checkPrice.isChecked());
			row++;
			s.bindBool(row, checkNotes.isChecked());
			row++;
			
			// bill types 0, 3 and 4 (buy, returned sale, input) are input bills
			int isInput = 0;
			// For example, index 3 sets IsInput to 1, while index 1 leaves it 0.
			if(Global.indexBillsPatterns(spinnerBillType)==0 || Global.indexBillsPatterns(spinnerBillType)==3 || Global.indexBillsPatterns(spinnerBillType)==4)
				isInput = 1;
			s.bindInt(row,isInput);
			row++;
			// Type is bound last from typeBill, so saved rows match the whereField filter set in
			// startSetting.
			s.bindInt(row,typeBill);
		} catch(Exception e) {
			Global.addError("174",e);
		}
		
		return row;
	}
}
