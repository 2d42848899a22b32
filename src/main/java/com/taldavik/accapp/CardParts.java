/*
 * Card for Parts rows that links each part to a printer picker and a host picker, with rights
 * under card_parts and Materials registered as the related table. setStartFields declares
 * PrinterGUID and then HostGUID, and getRecordFiled, clearRow and addAndModifiedRowFiled handle
 * the two pickers in that same order.
 */
package com.taldavik.accapp;

import android.view.ViewGroup;

import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardParts extends ArbDbCardGeneral {
	private PrintersEdit editPrinter;
	private WaitersEdit editHost;

	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_parts);
			tableName = "Parts";
			isAdd = User.isAdd("card_parts");
			isModified = User.isModified("card_parts");
			isDelete = User.isDelete("card_parts");
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Materials");
			ViewGroup g = (ViewGroup) findViewById(R.id.layoutNotes).getParent();
			// The extra fields go in at the notes block's index, so they show just above notes.
			g.addView(getLayoutInflater().inflate(R.layout.card_parts_fields, g, false), g.indexOfChild(findViewById(R.id.layoutNotes)));
			editPrinter = (PrintersEdit) findViewById(R.id.editPrinter);
			editPrinter.execute(this);
			editHost = (WaitersEdit) findViewById(R.id.editHost);
			editHost.execute(this);
		} catch (Exception e) {
			Global.addError("1316", e);
		}
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("PrinterGUID", TTypeField.Guid);
		addField("HostGUID", TTypeField.Guid);
	}

	@Override
	public void clearRow(boolean isReload) {
		super.clearRow(isReload);
		try {
			editPrinter.clear();
			editHost.clear();
		} catch (Exception e) {
			Global.addError("1317", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editPrinter.setGUID(c.getGuid("PrinterGUID"));
			editHost.setGUID(c.getGuid("HostGUID"));
		} catch (Exception e) {
			Global.addError("1318", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
		try {
			// The bind order has to follow the field order in setStartFields, because each ++index
			// takes the next statement parameter.
			st.bindGuid(++index, editPrinter.getGUID());
			st.bindGuid(++index, editHost.getGUID());
		} catch (Exception e) {
			Global.addError("1319", e);
		}
		return index;
	}
}
