/*
 * Card for Groups rows with a parent-group picker, ordering, color and image turned on, and rights
 * under card_groups. Materials and child Groups are registered as related tables. The ParentGUID
 * declared in setStartFields is loaded, cleared and bound by the matching hooks, and a save is
 * refused when the group names itself as parent.
 */
package com.taldavik.accapp;

import android.view.ViewGroup;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardGroups extends ArbDbCardGeneral {
	private GroupsEdit editParent;

	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_groups);
			tableName = "Groups";
			isAdd = User.isAdd("card_groups");
			isModified = User.isModified("card_groups");
			isDelete = User.isDelete("card_groups");
			isOrderCard = true;
			isColorCard = true;
			isImageCard = true;
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0, "Materials");
			addDeleteTable(1, "Groups", "ParentGUID");
			ViewGroup g = (ViewGroup) findViewById(R.id.layoutNotes).getParent();
			// The picker is inserted at the notes block's index, so it sits just above notes.
			g.addView(getLayoutInflater().inflate(R.layout.card_groups_fields, g, false), g.indexOfChild(findViewById(R.id.layoutNotes)));
			editParent = (GroupsEdit) findViewById(R.id.editParent);
			editParent.execute(this);
		} catch (Exception e) {
			Global.addError("1320", e);
		}
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("ParentGUID", TTypeField.Guid);
	}

	@Override
	public void clearRow(boolean isReload) {
		super.clearRow(isReload);
		try {
			editParent.clear();
		} catch (Exception e) {
			Global.addError("1321", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editParent.setGUID(c.getGuid("ParentGUID"));
		} catch (Exception e) {
			Global.addError("1322", e);
		}
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		// a group may not be its own parent
		if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && editParent.getGUID().equals(currentGuid)) {
			Global.showMes(R.string.meg_check_group);
			return false;
		}
		return true;
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
		try {
			// Binds one parameter after those already bound and returns the advanced index to the
			// base card.
			st.bindGuid(++index, editParent.getGUID());
		} catch (Exception e) {
			Global.addError("1323", e);
		}
		return index;
	}
}
