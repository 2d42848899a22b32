/*
 * Builds a screen for an inventory report on materials. onCreate wires date, user, group, material
 * and store editors plus price, unit and price-policy spinners, and startOption lists the visible
 * bill patterns as options. The OK button, or a long press that switches to Latin names, makes
 * clickOK build a grouped SQL query over bill items from the current selections, along with a
 * semicolon-separated list of columns. Both go to MaterialsInventoryPreview through an Intent.
 * Setting.settingCheckBox and saveOption run after each launch.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;

public class MaterialsInventoryReport extends GeneralReport {
	
	/**
	 * Holds the localized report title, which is shown in the header and passed as the key
	 * argument to every Setting.settingCheckBox call.
	 */
	private String title ="";
	private CalendarEdit editStartDate;
	private CalendarEdit editEndDate;
	private UsersEdit editUsers;
	private StoresEdit editStores;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private PriceSpinner spinnerPrice;
	private UnitySpinner spinnerUntiy;
	private PricePolicySpinner spinnerPricePolicy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materials_inventory_report);
		try {
			title = getString(R.string.materials_inventory_report);
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(title);

			editStartDate = (CalendarEdit)findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			// startYearReport is applied only to the start date; the end date editor keeps
			// whatever execute set.
			editStartDate.startYearReport();
			editEndDate = (CalendarEdit)findViewById(R.id.editEndDate);
			editEndDate.execute(this);
			editUsers = (UsersEdit)findViewById(R.id.editUsers);
			editUsers.execute(this);
			editGroups = (GroupsEdit)findViewById(R.id.editGroups);
			editGroups.execute(this);
			editMaterials = (MaterialsEdit)findViewById(R.id.editMaterials);
			editMaterials.execute(this);
			editStores = (StoresEdit)findViewById(R.id.editStores);
			editStores.execute(this);
			spinnerPrice = (PriceSpinner)findViewById(R.id.spinnerPrice);
			spinnerPrice.execute(this,true);
			spinnerPrice.setSelection(0);
			spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					changePrice();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			spinnerUntiy = (UnitySpinner)findViewById(R.id.spinnerUntis);
			spinnerUntiy.execute(this);
			spinnerPricePolicy = (PricePolicySpinner)findViewById(R.id.spinnerPricePolicy);
			spinnerPricePolicy.execute(this);
			// The policy starts at Const.priceCostLastPurchase and is only read back as indexCost
			// in clickOK.
			spinnerPricePolicy.setSelection(Const.priceCostLastPurchase);
			
			// startOption must run first so the option arrays and the patterns view exist before
			// the settings and loadOption calls below.
			startOption();
			
			startSeting();
			// Called here with false and again from clickOK with true after the preview has
			// started.
			Setting.settingCheckBox(this, R.id.layout_option, title, false);
			
			// This materialGUID is the inherited field, not the local of the same name in clickOK;
			// the material editor is preset only when it differs from the all-zero GUID.
			if (!materialGUID.equals ("00000000-0000-0000-0000-000000000000"))
				editMaterials.setGUID(materialGUID);
			
			loadOption();
			
			Button butOK = (Button) findViewById(R.id.arb_db_buttonOK);
			// Only the long press is attached here; it runs the report with the Latin name field.
			butOK.setOnLongClickListener(new latin_clicker());			

		} catch (Exception e) {
			// Any failure while building the screen is passed to Global.addError under code "255"
			// instead of propagating.
			Global.addError ("255", e);
		}
	}

	/**
	 * The price policy spinner, its label and its text colour are enabled only while the price
	 * spinner index equals Const.priceCost.
	 */
	private void changePrice() {
		final TextView textPricePolicy = (TextView)findViewById(R.id.textPricePolicy);
		if (spinnerPrice.getIndex() == Const.priceCost)
		{
			spinnerPricePolicy.setEnabled(true);
			textPricePolicy.setEnabled(true);
			spinnerPricePolicy.adapter.setColorText(Color.BLACK);
		}
		else
		{
			spinnerPricePolicy.setEnabled(false);
			textPricePolicy.setEnabled(false);
			// grey text for the disabled price policy
			spinnerPricePolicy.adapter.setColorText(-6250336);
		}
	}

	/**
	 * Returns an SQL fragment for the Case expressions: index 0 gives the column
	 * Materials.DefUnit, so each material's own default unit decides; any other index gives the
	 * literal index minus one. For example, index 2 gives "1", which selects Unit2Fact, the price
	 * column with suffix 2, and Unit2.
	 */
	private String getUnity ()
	{
		final int indexUnity = spinnerUntiy.getIndex();
		return indexUnity == 0 ? "Materials.DefUnit" : Integer.toString(indexUnity - 1);
	}
	
	public void clickOK(View v)
	{
		clickOK (false);
	}

	
	public void clickOK(boolean isLatin)
	{
		try{

			String fieldName = Global.getFieldName();
			if (isLatin) 
				fieldName = Global.getFieldLatinName();
			boolean isCost = false;
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String groupGUID = editGroups.getGUID();
			String materialGUID = editMaterials.getGUID();
			String storeGUID = editStores.getGUID();
			String userGUID = editUsers.getGUID();
			final CheckBox checkUsers = (CheckBox)findViewById(R.id.checkUsers);
			final CheckBox checkStore = (CheckBox)findViewById(R.id.checkStores);
			
			String fieldPrice = spinnerPrice.getGUID();
			final int indexCost = spinnerPricePolicy.getIndex();
			// An empty price GUID falls back to Materials.Consumer and sets isCost; otherwise the
			// GUID is used as a Materials column name.
			if (fieldPrice.equals("")) {
				fieldPrice = "Materials.Consumer";
				isCost = true;
			} else 
				fieldPrice = "Materials." + fieldPrice;
			
			String sql = " select ";
			// Qty sums each item's quantity, negated when the pattern has IsInput 0, divided by
			// the chosen unit factor row by row. For example, 10 in and 4 out with Unit2Fact 2
			// gives (10 - 4) / 2 = 3. Total is returned as an empty string.
			sql += " Materials.Code, Materials."+ fieldName +" as Name, " +
					" sum( " +
					" Case BillsPatterns.IsInput " +
					"   When 0 then BillItems.Qty * -1 " +
					"   else BillItems.Qty " +
					" end " +
					" /" +
					" Case " + this.getUnity() +
					"   When 1 then Materials.Unit2Fact " +
					"   When 2 then Materials.Unit3Fact " +
					"   else 1 " +
					" end ) as Qty" +
					",Case " + this.getUnity() +
					"   When 1 then " + fieldPrice + "2" +
					"   When 2 then " + fieldPrice + "3" +
					"   else " + fieldPrice +
					" end as Price " +
					" , '' as Total " +
					",Case " + this.getUnity() +
					"   When 1 then Materials.Unit2 " +
					"   When 2 then Materials.Unit3 " +
					"   else Materials.Unity " +
					" end as Unity ";

			// Users is left-joined, so Coalesce turns items without a user into an empty name.
			if (checkUsers.isChecked())
				sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
			else
				sql += " , '' as UserName ";

			sql += " , Materials.Guid as MaterialGUID ";
			sql += ",Case " + this.getUnity() +
					"   When 1 then Materials.Unit2Fact " +
					"   When 2 then Materials.Unit3Fact " +
					"   else 1 " +
					" end as UnitFact";

			// Likewise the stores box: without it the rows are not split per store.
			if (checkStore.isChecked())
				sql += " , Coalesce(Stores." + fieldName + ", '') as StoreName ";
			else
				sql += " , '' as StoreName ";
			
			// The inner joins drop any item whose bill, pattern, material or store row is missing.
			sql += " from BillItems " +
					" inner join Bills on Bills.Guid = BillItems.ParentGUID " +
					" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "+ 
					" inner join Materials on Materials.Guid = BillItems.MaterialGUID "+ 
					" inner join Stores on Stores.Guid = Bills.StoreGUID "+ 
					" left join Users on Users.Guid = BillItems.UserGUID ";
			
			// Both bounds are inclusive and compared as quoted strings, using getDate for the
			// start and getDateEnd for the end.
			String where = " where Bills.Date >= '" + startDate + "'" ;
			where += " and Bills.Date <= '" + endDate + "'" ;

			if (!groupGUID.equals ("00000000-0000-0000-0000-000000000000"))
				where += " and Materials.GroupGUID = '" + groupGUID + "'" ;

			if (!materialGUID.equals ("00000000-0000-0000-0000-000000000000"))
				where += " and BillItems.MaterialGUID = '" + materialGUID + "'" ;

			if (!userGUID.equals ("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.UserGUID = '" + userGUID + "'" ;

			if (!storeGUID.equals ("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.StoreGUID = '" + storeGUID + "'" ;

			sql += where;

			// The string from getOption is placed inside an IN list; an empty result adds no
			// pattern filter.
			String patternsWehere = getOption ();
			if (!patternsWehere.equals (""))
				patternsWehere = " and BillsPatternsGUID in (" + patternsWehere + ")";
			
			sql += patternsWehere;

			// Grouping by Bills.StoreGUID (stores box checked) gives one row per material per store.
			sql += " group by Materials.Guid, Materials.Code, " + (checkStore.isChecked() ? "Bills.StoreGUID, " : "") + "Materials." + fieldName +
					",Case Materials.DefUnit " +
					"   When 1 then " + fieldPrice + "2" +
					"   When 2 then " + fieldPrice + "3" +
					"   else " + fieldPrice +
					" end ";

			// Grouping by the user name splits rows per user, matching the UserName column chosen
			// above.
			if (checkUsers.isChecked())
				sql += " , Users." + fieldName;

			sql += " order by Materials." + fieldName + "";


			// The list starts with ";" and every chosen column is followed by ";". For example,
			// Code, Name and Qty checked give ";Code;Name;Qty;".
			String fields = ";";
			
			final CheckBox checkCode = (CheckBox)findViewById(R.id.checkCode);
			if( checkCode.isChecked() )
				fields +=  "Code;";

			final CheckBox checkMaterials = (CheckBox)findViewById(R.id.checkMaterials);
			if( checkMaterials.isChecked() )
				fields +=  "Name;";

			final CheckBox checkQty = (CheckBox)findViewById(R.id.checkQty);
			if( checkQty.isChecked() )
				fields +=  "Qty;";

			final CheckBox checkPrice = (CheckBox)findViewById(R.id.checkPrice);
			if( checkPrice.isChecked() )
				fields +=  "Price;";

			final CheckBox checkTotal = (CheckBox)findViewById(R.id.checkTotal);
			if( checkTotal.isChecked() )
				fields +=  "Total;";

			final CheckBox checkUnity = (CheckBox)findViewById(R.id.checkUnity);
			if( checkUnity.isChecked() )
				fields +=  "Unity;";

			final CheckBox checkStores = (CheckBox)findViewById(R.id.checkStores);
			if( checkStores.isChecked() )
				fields +=  "StoreName;";

			if( checkUsers.isChecked() )
				fields +=  "UserName;";
			
			// The preview receives its layouts, title, date text, query, column list and the cost
			// flags as extras.
			Intent intent = new Intent(this, MaterialsInventoryPreview.class);
			intent.putExtra("layout", R.layout.materials_inventory_preview);
			intent.putExtra("previewID", R.layout.box_materials_inventory_preview);
			intent.putExtra("title", Global.getLang(R.string.materials_inventory_preview));
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
			intent.putExtra("sql", sql);
			intent.putExtra("fields", fields);
			intent.putExtra("isCost", isCost);
			intent.putExtra("indexCost", indexCost);
			startActivity(intent);

			Setting.settingCheckBox(this, R.id.layout_option, title, true);
			saveOption ();
		} catch (Exception e) {
			// Failures while building or launching the report go to Global.addError under code
			// "257".
			Global.addError ("257", e);
		}
	}

	@Override 
	public void clickCancel(View v)
	{
		finish();
	}

	@Override
	public void startOption() {
		try {
			restartButtonMain();
			LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_options_add);
			// Only patterns with IsView = 1 are offered, ordered by Ord and then by name.
			String sql = " select GUID, " + Global.getFieldName() + " as Name from BillsPatterns where IsView = 1 ";
			sql += " order by Ord, " + Global.getFieldName() + "";
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				int count = c.getCountRow();
				// Both arrays are sized to the row count; i starts at -1 and is incremented before
				// each store, so the first row lands at index 0.
				optionGUID = new String[count];
				optionName = new String[count];
				c.moveToFirst();
				int i=-1;
				while (c.isAfterLast() == false) {
					i++;
					optionGUID[i] = c.getGuid(c.getColumnIndex("GUID"));
					optionName[i] = c.getStr(c.getColumnIndex("Name"));
					c.moveToNext();
				}
			} finally {
				// The cursor is closed in finally even when reading a row throws.
				if (c != null) 
					c.close();
			}

			// The pattern names and GUIDs are turned into an option block by getPartMain and
			// appended to layout_options_add.
			linearLayout.addView (getPartMain (Global.getLang(R.string.bills_patterns), optionGUID, optionName, false));
		} catch (Exception e) {
			Global.addError ("509", e);
		}
	}

	
	private class latin_clicker implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			clickOK (true);
			// Returning true consumes the long press, so it is not handled again as an ordinary
			// event.
			return true;
		}
	}


}
