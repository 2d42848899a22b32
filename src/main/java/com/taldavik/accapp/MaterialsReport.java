/*
 * Filter screen for a sales-by-material report on POS bills. The date range, user, group, material
 * and bill state narrow the rows, and check boxes pick the columns. clickOK builds one grouped
 * query with its argument list kept in step and opens ReportPreview with it. A second query with
 * the same from and where gives the grand total. A long press on OK uses latin names.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

import java.util.ArrayList;
import java.util.Arrays;

// Materials sold on the POS bills of the period: quantity, average price and total per material and unit
public class MaterialsReport extends GeneralReport {
	private CalendarEdit editStartDate, editEndDate;
	private UsersEdit editUsers;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private Spinner spinnerState;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rpt_materials_report);
		try {
			title = getString(R.string.materials_report);
			((TextView) findViewById(R.id.textTitle)).setText(title);
			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			editStartDate.startYearReport();
			editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
			editEndDate.execute(this);
			editUsers = (UsersEdit) findViewById(R.id.editUsers);
			editUsers.execute(this);
			editGroups = (GroupsEdit) findViewById(R.id.editGroups);
			editGroups.execute(this);
			editMaterials = (MaterialsEdit) findViewById(R.id.editMaterials);
			editMaterials.execute(this);
			spinnerState = (Spinner) findViewById(R.id.spinnerState);
			Global.reloadState(this, spinnerState, true);

			startSeting();
			Setting.settingCheckBox(this, R.id.layout_option, title, false);
			// A material passed in by the caller, read by startSeting, preselects the material
			// box.
			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				editMaterials.setGUID(materialGUID);
			((Button) findViewById(R.id.arb_db_buttonOK)).setOnLongClickListener(new latin_clicker());
		} catch (Exception e) {
			Global.addError("1907", e);
		}
	}

	private class latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickOK(true);
			return true;
		}
	}

	public void clickOK(View view) {
		clickOK(false);
	}

	public void clickOK(boolean isLatin) {
		try {
			String fieldName = isLatin ? Global.getFieldLatinName() : Global.getFieldName();
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String groupGUID = editGroups.getGUID();
			// This local hides the field, so the report uses the box's current choice rather than
			// the one passed in.
			String materialGUID = editMaterials.getGUID();
			String userGUID = editUsers.getGUID();
			int stateBill = Global.indexState(spinnerState);

			String from = " from PosItems inner join Pos on Pos.GUID = PosItems.ParentGUID "
					+ " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
			// the values of where's ? marks
			ArrayList<String> args = new ArrayList<String>(Arrays.asList(startDate, endDate));
			String where = " where Pos.Date >= ? and Pos.Date <= ? ";
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Materials.GroupGUID = ? ";
				args.add(groupGUID);
			}
			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and PosItems.MaterialGUID = ? ";
				args.add(materialGUID);
			}
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.UserGUID = ? ";
				args.add(userGUID);
			}
			// The state is written into the SQL with no argument; -1 means every state.
			if (stateBill != -1)
				where += " and Pos.StateBill = " + Integer.toString(stateBill);

			// The unit name follows PosItems.Unity: 1 gives Unit2, 2 gives Unit3, anything else
			// Unity. Price is the weighted average, so 2 at 5 and 3 at 10 give a total of 40 over
			// 5, which is 8. A zero quantity gives 0 instead of a division by zero.
			String sql = " select Materials.Code as Code, Materials." + fieldName + " as Name,"
					+ " Case PosItems.Unity When 1 then Materials.Unit2 When 2 then Materials.Unit3 else Materials.Unity end as Unity,"
					+ " sum(PosItems.Qty) as Qty,"
					+ " Case when sum(PosItems.Qty) <> 0 then sum(PosItems.Qty * PosItems.Price) / sum(PosItems.Qty) else 0 end as Price,"
					+ " sum(PosItems.Qty * PosItems.Price) as Total, Materials.GUID as MaterialGUID"
					+ from + where
					+ " group by Materials.GUID, Materials.Code, Materials." + fieldName + ", PosItems.Unity, Materials.Unity, Materials.Unit2, Materials.Unit3 "
					+ " order by Materials." + fieldName + ", PosItems.Unity ";

			String s = ";";
			if (((CheckBox) findViewById(R.id.checkCode)).isChecked())
				s += "Code;";
			if (((CheckBox) findViewById(R.id.checkMaterials)).isChecked())
				s += "Name;";
			if (((CheckBox) findViewById(R.id.checkUnity)).isChecked())
				s += "Unity;";
			if (((CheckBox) findViewById(R.id.checkQty)).isChecked())
				s += "Qty;";
			if (((CheckBox) findViewById(R.id.checkPrice)).isChecked())
				s += "Price;";
			if (((CheckBox) findViewById(R.id.checkTotal)).isChecked())
				s += "Total;";

			Intent intent = new Intent(this, ReportPreview.class);
			intent.putExtra("layout", R.layout.bills_preview);
			intent.putExtra("previewID", R.layout.box_bills_preview);
			intent.putExtra("title", title);
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("sql", sql);
			intent.putExtra("args", args.toArray(new String[0]));
			intent.putExtra("fields", s);

			ArbDbCursor c = null;
			try {
				// The same from, where and args make this total equal to the sum of the report's
				// Total column.
				c = Global.con.rawQuery(" select sum(PosItems.Qty * PosItems.Price) as Total " + from + where, args.toArray(new String[0]));
				c.moveToFirst();
				if (!c.isAfterLast())
					intent.putExtra("Total00", Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(c.getDouble(c.getColumnIndex("Total"))));
			} finally {
				if (c != null)
					c.close();
			}
			startActivity(intent);
			// The check boxes are saved only after the preview has been started without error.
			Setting.settingCheckBox(this, R.id.layout_option, title, true);
		} catch (Exception e) {
			Global.addError("1908", e);
		}
	}
}
