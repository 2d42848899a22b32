/*
 * Runs the restaurant point-of-sale screen: it edits one open restaurant bill at a time, with its
 * lines, table, customer, waiter, dates, state and discount, extra and tax, on top of the POS base
 * activity. onCreate fills the base-class settings in startSetting, hooks up the widgets and the
 * group/material lists, then clearRow prepares a blank bill. reloadTotal recomputes the net from
 * the details adapter each time the discount, extra or tax text changes or a % / $ toggle flips.
 * saveBill turns the same inputs into stored amounts for addRow and modifiedRow, which first pass
 * isCheckBeforeAddModified. getRecord loads an existing bill, and the print handlers save before
 * printing when there are unsaved edits.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbstandard.ArbConvert;

 public class PosRestaurant extends POS 
 {
 	private TextView textNumber;
 	private TextView textNumberDay;
 	
 	private EditText editTotal;
 	private EditText editNet;
 	private EditText editDiscount;
 	private EditText editExtra;
 	private EditText editTax;
 	
 	private CalendarEdit editDate;
 	private CalendarEdit editDeliveryDate;
 	private TablesEdit editTables;
 	private CustomersEdit editCustomers;
 	private WaitersEdit editHosts;
 	private Spinner spinnerState;
 	
 	private Button butTax;
 	private Button butDiscount;
 	
 	private TextView textDate;	
 	private ImageView imagePosDelete;
 	//---------------------begin menu------------------------------
 	private final int posAddID = 0;	
 	private final int posMinusID = 1;
 	private final int posNotesID = 2;
 	private final int posDeleteID = 3;
 	private final int posOpenDrawerID = 4;
 	private final int posGiftID = 5;
 	private final int posUpID = 6;
 	private final int posDownID = 7;
 	//---------------------end menu------------------------------
    /** Called when the activity is first created. */
   @Override
    protected void onCreate(Bundle savedInstanceState) 
    {    
        // The layout must be set before startSetting, because startSetting looks up every widget
        // with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_rest);
        Global.posRest = this;
        typePOS = Const.typeRest;
        startSetting();
     }

    /**
     * Sets all base-class fields before super.startSetting runs, then builds the blank bill and
     * the lists. The text watchers are attached only after the first clearRow, so the setText
     * calls in that first clear do not trigger reloadTotal. Any exception is logged under code 269
     * and leaves the screen partly set up.
     */
    @Override
    public void startSetting() {
    	try 
    	{
    		isEditRow = true;
    		
    		super.detailsID = R.layout.box_details_rest;
		 	super.isSearchButton = true;
		 	super.codeField = "Number";
		 	super.nameField = "Date"; 
		 	super.latinNameField = "Date";
		 	super.tableName = "Pos";
		 	super.isAdd = User.isAdd("restaurant");
		 	super.isModified = User.isModified("restaurant");
		 	super.isDelete = User.isDelete("restaurant");	
		 	// Restricts the base lookups to restaurant bills whose state is below the close state.
		 	// getwhereAdapter can replace this filter when all bills are to be shown.
		 	super.whereField = " (StateBill < " + Integer.toString(Const.stateBillClose) + " and TypeBill = " +  Integer.toString(Const.typeRest) + ") ";
		 	super.maxDemo = ArbDbConst.maxCountDemo();
		 	
		 	super.titleText = Global.getLang(Global.getRestaurantName());
		    
		 	editDate = (CalendarEdit)findViewById(R.id.editDate);
		 	editDate.execute(this);
		 	textDate = (TextView) findViewById(R.id.textDate);
		 	textDate.setText(Global.getLang(R.string.date) + ": " + Global.getTimeNowShort());
		 	
		 	editDeliveryDate = (CalendarEdit)findViewById(R.id.editDeliveryDate);
		 	editDeliveryDate.execute(this);
		 	
		    editTables = (TablesEdit)findViewById(R.id.editTables);
		    editTables.textViewID = R.id.textTables;		    
		    editTables.execute(this);
		    
		    editCustomers = (CustomersEdit)findViewById(R.id.editCustomers);
		    editCustomers.textViewID = R.id.textCustomers;
		    editCustomers.execute(this);
		    
		    editHosts = (WaitersEdit)findViewById(R.id.editHosts);
		    editHosts.textViewID = R.id.textHosts;
		    editHosts.execute(this);
		    
		    textNumber = (TextView)findViewById(R.id.textNumber);
		    textNumberDay = (TextView)findViewById(R.id.textNumberDay);
		    editTotal = (EditText)findViewById(R.id.editTotal);
		    editNet = (EditText)findViewById(R.id.editNet);
		    editDiscount = (EditText)findViewById(R.id.editDiscount);
		    editExtra = (EditText)findViewById(R.id.editExtra);
		    editTax = (EditText)findViewById(R.id.editTax);
		    
		    butTax = (Button)findViewById(R.id.butTax);
		    butDiscount = (Button)findViewById(R.id.butDiscount);
		    
		    spinnerState = (Spinner)findViewById(R.id.spinnerState);
		    Global.reloadState(this, spinnerState, false);
		    
		    TextView textGroups = (TextView)findViewById(R.id.textGroups);
		    // The tag picks the editor in card_click: 0 opens CardGroups, and any other value
		    // opens CardMaterials.
		    textGroups.setTag(0);
		 	textGroups.setOnClickListener(new card_click());
		 	
		 	TextView textMats = (TextView)findViewById(R.id.textMats);
		    textMats.setTag(1);
		    textMats.setOnClickListener(new card_click());
		    
		    reloadNoteRest();
		    
		    imagePosDelete = (ImageView)findViewById(R.id.imagePosDelete);
		    // Starts with delete-order mode off, so the delete icon is disabled until the user
		    // turns the mode on.
		    setStateDeleteOrder(false);
		 	
		 
		    Button butPrint = (Button)this.findViewById(R.id.butPrint);
		    butPrint.setOnLongClickListener(new  print_latin_clicker());
		    
		    Button butPrintOrders = (Button)this.findViewById(R.id.butPrintOrders);
		    butPrintOrders.setOnLongClickListener(new  order_latin_clicker());
		    if (!Setting.isShowTax)
		    	findViewById(R.id.layoutTax).setVisibility(View.GONE);
		    
		    if (!Setting.isShowDisc)
		    	findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
		    
		    if (!Setting.isShowExtra)
		    	findViewById(R.id.layoutExtra).setVisibility(View.GONE);
		    
		    // The net row is hidden only when tax, discount and extra are all hidden, because then
		    // the net can only equal the total.
		    if (!Setting.isShowTax && !Setting.isShowDisc && !Setting.isShowExtra)
		    	findViewById(R.id.layoutNet).setVisibility(View.GONE);
		    
		    // Level 0 only applies the stored Setting.indexViewRest to the bill panels, without
		    // changing or saving it.
		    setViewRestBill(0);
		    
		    super.isShowUnity=Setting.isShowUnityPOS;

			// Base setup runs after every super field above is set. clearRow follows and relies on
			// the details adapter and other state it prepares.
			super.startSetting();
			clearRow();
			   
			try { 	
				ListView listGroups =(ListView)this.findViewById(R.id.listGroups);
				
				String sql = "";
				
				// Сгруппированное представление
				sql = " select GUID, Number, Code, " + Global.getFieldName() + " as Name, Color as Color from Groups ";				
				sql += " where (IsView = 1) ";
				sql += " order by Ord, " + Global.getFieldName();
				
				GroupsAdapter groupsAdapter = new GroupsAdapter(this,null,Global.con, sql, false ,Const.defPath); 
				listGroups.setAdapter(groupsAdapter);
				groupsAdapter.setBox(0);
				// With no visible groups, both lists are hidden and their text placeholders are
				// shown. Clicking a placeholder opens the matching card editor through card_click.
				if (groupsAdapter.rowCount == 0)
				{
					listGroups.setVisibility(View.GONE);
					findViewById(R.id.textGroups).setVisibility(View.VISIBLE);
					findViewById(R.id.listMats).setVisibility(View.GONE);
					findViewById(R.id.textMats).setVisibility(View.VISIBLE);
				}
				else
				{					
					listGroups.setVisibility(View.VISIBLE);
					findViewById(R.id.textGroups).setVisibility(View.GONE);
				}
			}
			catch(Exception e)
			{
				Global.addError("054", e);
			}
			if (!Setting.isShowUnityPOS)
		    	findViewById(R.id.layoutUnity).setVisibility(View.GONE);
			
			editDiscount.addTextChangedListener(editorChange);
			editExtra.addTextChangedListener(editorChange);
			editTax.addTextChangedListener(editorChange);
			
			// Choosing a table in the table picker can switch the screen to that table's open bill
			// (see changeTable).
			editTables.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid()
		    {
				@Override
				public void onSetGuid(String guid, String find) {
					changeTable(guid);
				}				
		    });
			
			// These calls run after clearRow and the listeners are in place: details and the
			// current row GUID are refreshed, change tracking starts, and the group panel is
			// resized last.
			reloadDetails(true);
		 	getRowGuid();
		 	
		 	startChange();
		 	
			setGroupsView();		 			
		} 
		catch (Exception e) 
		{
			Global.addError("269", e);
		}
	}
    
    /**
     * Wires the eight command views (view up/down, gift, add, minus, notes, delete, drawer) to one
     * shared details_click, which tells them apart by tag. Notes also gets a long click that lists
     * notes by their latin name.
     */
    private void reloadNoteRest()
    {
    	try 
    	{
    		//----------------------------up view-----------------------
    		LinearLayout layoutPosUpView = (LinearLayout) findViewById(R.id.layoutPosUpView);
    		layoutPosUpView.setTag(posUpID);
    		layoutPosUpView.setOnClickListener(new details_click());
    		
    		//----------------------------down view-----------------------
    		LinearLayout layoutPosDownView = (LinearLayout) findViewById(R.id.layoutPosDownView);
    		layoutPosDownView.setTag(posDownID);
    		layoutPosDownView.setOnClickListener(new details_click());
    		
    		//----------------------------gift-----------------------
    		LinearLayout layoutPosGift = (LinearLayout) findViewById(R.id.layoutPosGift);
    		layoutPosGift.setTag(posGiftID);
    		layoutPosGift.setOnClickListener(new details_click());
    		
    		//----------------------------add qty-----------------------
    		LinearLayout layoutPosAdd = (LinearLayout) findViewById(R.id.layoutPosAdd);
    		layoutPosAdd.setTag(posAddID);
    		layoutPosAdd.setOnClickListener(new details_click());
    		//----------------------------minus qty-----------------------
    		LinearLayout layoutPosMinus = (LinearLayout) findViewById(R.id.layoutPosMinus);
    		layoutPosMinus.setTag(posMinusID);
    		layoutPosMinus.setOnClickListener(new details_click());
    		//----------------------------notes-----------------------
    		LinearLayout layoutPosNotes = (LinearLayout) findViewById(R.id.layoutPosNotes);
    		layoutPosNotes.setTag(posNotesID);
    		layoutPosNotes.setOnClickListener(new details_click());
    		layoutPosNotes.setOnLongClickListener(new notes_show_clicker());
    		//----------------------------delete order-----------------------
    		LinearLayout layoutPosDelete = (LinearLayout) findViewById(R.id.layoutPosDelete);
    		layoutPosDelete.setTag(posDeleteID);
    		layoutPosDelete.setOnClickListener(new details_click());
    		//----------------------------open drawer-----------------------
    		LinearLayout layoutOpenDrawer = (LinearLayout) findViewById(R.id.layoutOpenDrawer);
    		layoutOpenDrawer.setTag(posOpenDrawerID);
    		layoutOpenDrawer.setOnClickListener(new details_click());    	
		} 
		catch (Exception e) 
		{
			Global.addError("269", e);
		}
    }
    
    /**
     * The group panel gets a weight of Setting.groupHeight / 10 with zero height, so it takes that
     * share of its parent. For example, 7 gives a weight of 0.7. A value of exactly 10 leaves the
     * layout from the XML unchanged.
     */
    private void  setGroupsView()
    {
    	if (Setting.groupHeight != 10)
    	{
    		try 
        	{
        		LinearLayout layoutGroupsView = (LinearLayout) findViewById(R.id.layoutGroupsView);
        		LinearLayout.LayoutParams childParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        		childParam1.weight = (float)Setting.groupHeight / 10;
        		layoutGroupsView.setLayoutParams(childParam1);
    		} 
    		catch (Exception e) 
    		{
    			Global.addError("269", e);
    		}
    	}
    }
    
    /**
     * Shows characters 11 to 15 of the date-time string. For a string laid out as yyyy-MM-dd
     * HH:mm:ss this gives HH:mm. A string shorter than 16 characters throws
     * StringIndexOutOfBoundsException.
     */
    private void setTimeShow(String dateTime)
    {
    	textDate.setText(Global.getLang(R.string.date) + ": " + dateTime.substring(11, 16));
    }
    
    /**
     * Re-entry guard shared by changeTable and getRecord. While it is true, a table change does
     * not search for another bill, so loading a record that sets the table cannot start a second
     * load.
     */
    private boolean isChangeTable = false;
    private void changeTable(String tableGUID)
    {
    	if (!isChangeTable)
    	{
    		isChangeTable = true;
    		//Цель метода: При вибору столика,если он в счёте, то автоматически подставляем счёт
    		if (currentGuid.equals("00000000-0000-0000-0000-000000000000") && !tableGUID.equals("00000000-0000-0000-0000-000000000000") && indexDetails ==-1)
    		{
    			// Looks for a bill on the chosen table whose state is below the close state.
    			// getRecord runs only if the GUID found is not the all-zero value.
    			String where =  " TableGUID = '" + tableGUID + "' and StateBill < " + Integer.toString(Const.stateBillClose);
    			String newGuid = Global.con.getValueGuid("Pos", "GUID", where);
    			if (!newGuid.equals("00000000-0000-0000-0000-000000000000"))
    			{
    				getRecord(newGuid);
    			}
    		}
    		// The flag is cleared on the normal path only. If getRecord throws here, the flag
    		// stays set, and later table changes are ignored until getRecord's finally block runs
    		// again.
    		isChangeTable = false;
    	}    	
    }
    
    /**
     * level is -1 (the up command), 1 (down) or 0 (just apply). Setting.indexViewRest stays in
     * 0..5 because a step past either end returns early. Each panel layoutViewBill0k is hidden
     * when the index is above k. With index 2, panels 00 and 01 are hidden and 02 to 04 stay
     * visible. The up and down icons are disabled at 0 and 5.
     */
    private void setViewRestBill(int level)
    {
    	if ((level == 1 && Setting.indexViewRest >= 5) || (level == -1 && Setting.indexViewRest == 0))
    		return;
    	
		if (level == 1)
	 	{	
	 		Setting.indexViewRest ++;
	 	}
	 	if (level == -1)
	 	{
	 		Setting.indexViewRest --;
	 	}
	 	
	 	if (Setting.indexViewRest > 0)
	 		findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
	 	else
	 		findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);
	 	
	 	if (Setting.indexViewRest > 1)
	 		findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
	 	else
	 		findViewById(R.id.layoutViewBill01).setVisibility(View.VISIBLE);
	 	
	 	if (Setting.indexViewRest > 2)
	 		findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
	 	else
	 		findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);
	 	
	 	if (Setting.indexViewRest > 3)
	 		findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
	 	else
	 		findViewById(R.id.layoutViewBill03).setVisibility(View.VISIBLE);
	 	
	 	if (Setting.indexViewRest > 4)
	 		findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
	 	else
	 		findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);
	 	
	 	findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
	 	findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 5);
	 	
	 	// The new index is handed to Setting.setIndexViewRest only when it actually changed, so
	 	// the refresh at startup does not call it.
	 	if (level != 0)
	 		Setting.setIndexViewRest();
    }
    
    /**
     * Keeps the isDeleteOrder flag and the delete icon's enabled state in step. The flag is
     * flipped by the delete command and reset to false on clear and on load.
     */
    private void setStateDeleteOrder(boolean state)
    {
    	isDeleteOrder = state;
    	this.imagePosDelete.setEnabled(isDeleteOrder); 
    }
    
    /**
     * Opens a search dialog over the visible notes, sorted by Ord. The name column is the latin
     * name when isLatin is true. Price is aliased as Hold, so picking a note adds that price as
     * well as the note text.
     */
    private void showNotes(boolean isLatin)
    {
    	try 
    	{
    		String fieldName = Global.getFieldName();
    		if (isLatin)    			
    			fieldName = Global.getFieldLatinName();
    				
    		String sql = "";
    		
    		sql = " select GUID, Number, '' as Code, " + fieldName + " as Name, Color as Color, Price as Hold from Notes ";				
    		sql += " where IsView = 1 ";
    		sql += " order by Ord ";
    	
    		ArbDbSearchTable stable = new ArbDbSearchTable(this);
    		
	    	PosNotesAdapter defAdapter = new PosNotesAdapter(null, stable.dialog, Global.con, sql, true, Const.defPath);	
    		stable.execute(defAdapter);
    		defAdapter.setOnSetRow(new ArbDbAdapter.OnSetRow()
    		{
    			@Override
    			public void onSetRow(ArbDbGlobal.ArRow row) 
    			{
    				// Applies the picked note and its price through the details adapter, then
    				// closes the dialog. This means one note per opening.
    				detailsAdapter.setNotes(row.getName());
    				detailsAdapter.addPrice(ArbConvert.StrToDouble(row.getHold()));
    				stable.close();
    			}		
    		});
		} 
		catch (Exception e) 
		{
			Global.addError("116", e);
		}
    }
 //---------------------------reloadMats----------------------------------
	@Override
	public void reloadMats(String filterGUID)
	{
		try 
		{
			String sql = "";
		
			sql = "select GUID, Number, Code, ";
						
			if (Setting.isShowPrice)
				sql += "[" + Global.getFieldName() + "] || ' - ' || [" + Global.getPriceFieldPOS() + "]";
			else
				sql += Global.getFieldName();
				
			sql += " as Name, Color as Color from Materials ";
			
			sql += " where GroupGUID = '" + filterGUID + "' and (IsView = 1) ";
			sql += " order by Ord, " + Global.getFieldName();
			
			MaterialsAdapter materialAdapter = new MaterialsAdapter(this,null,Global.con, sql, false,Const.defPath); 
			ListView list =(ListView)this.findViewById(R.id.listMats);
			list.setAdapter(materialAdapter);
			if (materialAdapter.rowCount == 0)
			{
				list.setVisibility(View.GONE);
				findViewById(R.id.textMats).setVisibility(View.VISIBLE);
			}
			else				
			{
				list.setVisibility(View.VISIBLE);
				findViewById(R.id.textMats).setVisibility(View.GONE);
			}				
		} 
		catch (Exception e) 
		{
			Global.addError("271", e);
		}
	}	
	
	//--------------------------------------clearRow----------------------------------
    @Override
	public void clearRow() 
	{
   	 	// isHoldTotal is set for the whole reset so that reloadTotal, which the discount, extra
   	 	// and tax watchers fire when those fields are cleared, does not write the total into the
   	 	// title. The finally block always clears it.
   	 	isHoldTotal = true;
   	 	try {
   	 		Global.addMes("clearRow: Start");
   	 		super.clearRow();
   	 		// indexDetails of -1 is also the value changeTable requires before it will switch to a
   	 		// table's bill.
   	 		indexDetails = -1;
    	
   	 		setStateDeleteOrder(false);

   	 		reloadDetails(true);
	    	
   	 		// The % / $ modes go back to the defaults in Setting. A loaded bill can change them in
   	 		// getRecord, and the user can flip them with clickDiscount and clickTax.
   	 		isRateDisc = Setting.isRateDisc;
   	 		isRateTax = Setting.isRateTax;
	    	
   	 		editCustomers.setGUID(Setting.cashCustomersDef);
   	 		editHosts.clear();
   	 		editTables.clear();
	    
   	 		editDate.dateNow();
   	 		setTimeShow(Global.getDateTimeNow());
   	 		editDeliveryDate.dateNow();
   	 		editNotes.setText("");

   	 		editDiscount.setText("");
   	 		editExtra.setText("");
   	 		editTax.setText("");
   	 		editTotal.setText("");
   	 		editNet.setText("");
	    	
	    	spinnerState.setSelection(Setting.stateBill);
	    	    	
	    	if (Setting.taxDef != 0)
	    	{		
	    		editTax.setText(ArbDbFormat.price(Setting.taxDef));
	    		// With a nonzero default, removing the key listener stops keyboard edits, so the
	    		// default tax stays as set. The same applies to the discount below.
	    		editTax.setKeyListener(null);
	    	}

	    	if (Setting.discDef != 0)
	    	{	  		
	    		editDiscount.setText(ArbDbFormat.price(Setting.discDef));
	    		editDiscount.setKeyListener(null);
	    	}
	    	
	    	String date = editDate.getDate();
	    		       	
	    	// The bill number shown is the current maximum plus one. For example, a highest stored
	    	// number of 41 shows 42. It is display only and is not saved here.
	    	int number = Global.getMaxNumber(tableName) + 1;	    				
				    	
	    	textNumber.setText(Global.lang.getLang(R.string.bill_number) + ": " +  Integer.toString(number));
			textNumberDay.setText(Global.lang.getLang(R.string.no_daily) + ": " + Integer.toString(getNumberDay(date)));

			reloadTotal();
			startChange();
			Global.addMes("clearRow: End");
   	 	} 
	    catch(Exception e) 
	    {
	    	Global.addError("272", e); 
	    } finally
	    {
	    	isHoldTotal = false;
	    }
	}
   
   	/**
   	 * Converts the screen into stored amounts and passes them to the add or modify overload. With
   	 * the rate mode on, the field holds a percent. Total 100, discount 10% and extra 5 give disc
   	 * 10. Tax 15% applies to 100 - 10 + 5 = 95, giving tax 14.25. In amount mode the field value
   	 * is used as it is and the matching rate stays 0. The net is read from editNet as reloadTotal
   	 * last wrote it. Errors are logged under 049 and return false.
   	 */
   	public boolean saveBill(boolean isPosPrint, boolean isAdd)
	{
   		//Цель метода: Сохранение счета
		boolean ok = false;
		try 
		{
			double total = detailsAdapter.getTotal();
	    				
			double disc = 0;
			double discCelsius = 0;	
			if (isRateDisc)
			{
				discCelsius = ArbConvert.StrToDouble(editDiscount.getText().toString());
		    	disc = (total*discCelsius)/100;
			}
			else
			{
				disc = ArbConvert.StrToDouble(editDiscount.getText().toString());
			}
				
			double extra = ArbConvert.StrToDouble(editExtra.getText().toString());
			double extraCelsius = 0;	
			
			double tax = 0;
			double taxCelsius = 0;
			if (isRateTax)
			{
				taxCelsius = ArbConvert.StrToDouble(editTax.getText().toString());
				// Tax is taken on the total after discount and extra, the same order reloadTotal
				// uses for the net, so the saved tax matches what was shown.
				tax = ((total-disc+extra)*taxCelsius)/100;
			}
			else
			{
				tax = ArbConvert.StrToDouble(editTax.getText().toString());
			}

			double netTotal = ArbConvert.StrToDouble(editNet.getText().toString());
				
			String customerGUID = editCustomers.getGUID();
			String hostGUID = editHosts.getGUID();
			String tableGUID = editTables.getGUID();
			String date = editDate.getDate();
			String dateTime = editDate.getDateTime();			
			String deliveryDate = editDeliveryDate.getDate();			
				
			String notes = editNotes.getText().toString();
			int stateBill = Global.indexState(spinnerState);
				
			int typeBill = Const.typeRest;
			
			if (isAdd)
				ok = addRow(isPosPrint, disc, discCelsius, extra, extraCelsius, tax, taxCelsius, netTotal, 
						date, dateTime, deliveryDate, customerGUID, hostGUID, tableGUID, typeBill, notes, stateBill);
			else
				ok = modifiedRow(isPosPrint, disc, discCelsius, extra, extraCelsius, tax, taxCelsius, netTotal,
						date, dateTime, deliveryDate, customerGUID, hostGUID, tableGUID, typeBill, notes, stateBill);
				
		} 
		catch (Exception e) 
		{
			Global.addError("049", e);
		}
		return ok;
	}
    
	/**
	 * Nothing is saved unless the pre-save check passes. The base addRow runs before saveBill
	 * calls the overload that takes the amounts.
	 */
	@Override
	public boolean addRow(boolean isPosPrint)
	{
   	 	boolean ok = false;
   	 	if (isCheckBeforeAddModified())
   	 	{
   		 	super.addRow(isPosPrint);
   		 	ok = saveBill(isPosPrint, true);
   	 	}
   	 	return ok;
	}
    
	/**
	 * Same gate and order as addRow, but for an existing bill: the base modifiedRow runs, then
	 * saveBill calls the overload that takes the amounts.
	 */
	@Override
	public boolean modifiedRow(boolean isPosPrint)
	{
		boolean ok = false; 
   	 	if (isCheckBeforeAddModified())
   	 	{
   	 		super.modifiedRow(isPosPrint);
			ok = saveBill(isPosPrint, false);   		
		} 
		return ok;
   	}
 
	//-------------------------------Кнопки-----------------------------------
	@Override
    public void setStateButton(boolean state)
    {
    	// Print orders and Save follow the same enabled state the base class applies to its own
    	// buttons.
    	super.setStateButton(state);
    	findViewById(R.id.butPrintOrders).setEnabled(state);
    	findViewById(R.id.butSave).setEnabled(state);	
    }
	
    /**
     * Loads one bill into the screen. isChangeTable stays true for the whole load, so if setting
     * the table raises onSetGuid, changeTable returns at once. The finally block resets it even on
     * failure. If no row matches, the fields keep their old values, but details and totals are
     * still reloaded.
     */
    @Override
    public void getRecord(String guid)
    {
    	isChangeTable = true;
 	 	try {
	    	//Чтение данных
	    	super.getRecord(guid);
	    	setStateDeleteOrder(false);
	    	indexDetails = -1;
	    	
	    	try 
	    	{
	    	 		String where = " where GUID = '" + guid + "'";
	        	 		
	    	 		String sql = "";    
	    	 		sql = " select Number, NumberDay, GUID, CustomerGUID, HostGUID, TableGUID, Date, DateTime, StateBill, Notes," +
	    	 				" Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius from " + tableName;
		                	        	 	
	    	 		sql += where;   	 		        	 		        	 		
	         	
	    	 		ArbDbCursor c = null;
	        	 	try 
	        	 	{
	        	 			c = Global.con.rawQuery(sql); 
	        			
	        	 			// moveToFirst followed by isAfterLast checks for an empty result. The
	        	 			// finally block closes the cursor on every path.
	        	 			c.moveToFirst();
	        	 			if (!c.isAfterLast()) 
	        	 			{			           	 		  
	        	 				String date = c.getDate(c.getColumnIndex("Date"));
	        	 				editCustomers.setGUID(c.getGuid(c.getColumnIndex("CustomerGUID")));
	        	 				editTables.setGUID(c.getGuid(c.getColumnIndex("TableGUID")));
	        	 				editHosts.setGUID(c.getGuid(c.getColumnIndex("HostGUID")));
	        	 				editDate.setDate(date);		        				
	        	 				setTimeShow(c.getDateTime(c.getColumnIndex("DateTime")));
	        		        		        			        	        		  
	        	 				editNotes.setText(c.getGuid(c.getColumnIndex("Notes")));
	        	 				textNumber.setText(Global.lang.getLang(R.string.bill_number) + ": " + c.getStr(c.getColumnIndex("Number")));
	        	 				textNumberDay.setText(Global.lang.getLang(R.string.no_daily) + ": " + c.getStr(c.getColumnIndex("NumberDay")));	        			    		
	        		         			
	        	 				double disc = c.getDouble(c.getColumnIndex("Disc"));
	        	 				double discCelsius = c.getDouble(c.getColumnIndex("DiscCelsius"));
	        	 				// The rate mode is inferred from the stored rate: a nonzero
	        	 				// DiscCelsius restores % mode and shows the rate, otherwise the
	        	 				// amount is shown in $ mode. A bill stored with a 0% rate
	        	 				// therefore reloads in $ mode. Tax follows the same rule below.
	        	 				isRateDisc = discCelsius != 0;
	        	 				if (isRateDisc)
	        	 					editDiscount.setText(ArbDbFormat.price(discCelsius));
	        	 				else
	        	 					editDiscount.setText(ArbDbFormat.price(disc));
	        	 					        			
	        	 				editExtra.setText(ArbDbFormat.price(c.getDouble(c.getColumnIndex("Extra"))));
	        		        			        	
	        	 				double tax = c.getDouble(c.getColumnIndex("Tax"));
	        	 				double taxCelsius = c.getDouble(c.getColumnIndex("TaxCelsius"));
	        	 				isRateTax = taxCelsius != 0;
	        	 				if (isRateTax)
	        	 					editTax.setText(ArbDbFormat.price(taxCelsius));
	        	 				else			
	        	 					editTax.setText(ArbDbFormat.price(tax));		
	        		        	
	        	 				spinnerState.setSelection(c.getInt(c.getColumnIndex("StateBill")));	
	        	 			}
	        	 		} finally 
	        	 		{
	        	 			if (c != null)
	        	 			{	        	
	        	 				c.close();        	
	        	 			}
	        	 		}
	    	 		// Details are reloaded before reloadTotal, because the total is read from the
	    	 		// details adapter.
	    	 		reloadDetails(true);
	    	 		reloadTotal();	    			        		    		
	    	 	} 
	    	 	catch(Exception e) 
	    	 	{
	    	 		Global.addError("050", e); 
	    	 	}
	    	stateButton();    		
 	 	} finally
 	 	{
 	 		isChangeTable = false;
 	 	}
    }
    
   /**
    * Attached to the discount, extra and tax fields in startSetting. Only afterTextChanged acts,
    * recomputing the totals on every edit, including programmatic setText calls.
    */
   private TextWatcher editorChange = new TextWatcher() 
   {             
	   public void afterTextChanged(Editable s)  
	   {    		    	
		   reloadTotal();	    	  
	   }
	   public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	   {
	   }
	   public void onTextChanged(CharSequence s, int start, int before, int count)
	   {
	   }
	};
	
	/**
	 * Toggles between % and $ without changing the typed value. For example, 10 then means 10%
	 * instead of 10 in money. reloadTotal updates the button label and the net.
	 */
	public void clickDiscount(View view)
    {
	 	 isRateDisc = !isRateDisc;    	 
	 	 reloadTotal();
    }
	 
	public void clickTax(View view)
    {    	 
	 	isRateTax = !isRateTax;
	 	reloadTotal();    	
	}
    
	/**
	 * Updates the % / $ labels, shows the raw total, then computes the net as discount first, then
	 * extra, then tax on the result. Total 100, 10% discount, extra 5 and 15% tax give 90, then
	 * 95, then 109.25. A zero total leaves the net empty and skips the adjustments. The title is
	 * written only when isHoldTotal is false.
	 */
	@Override
	public void reloadTotal()
    {
		try 
		{	    		    
			if (isRateTax)
				butTax.setText("%");
			else
				butTax.setText("$");

			if (isRateDisc)
				butDiscount.setText("%");
			else
				butDiscount.setText("$");
	    	    			
			double total = detailsAdapter.getTotal();
	    		
			double discount = ArbConvert.StrToDouble(editDiscount.getText().toString());
			double extra = ArbConvert.StrToDouble(editExtra.getText().toString());
			double tax = ArbConvert.StrToDouble(editTax.getText().toString());
	    		    		    	
			editTotal.setText(ArbDbFormat.price(total));
					
			if (total != 0)
			{	
				if (isRateDisc)
					total = total - ((total * discount) / 100);
				else
					total = total - discount;
			
				total = total + extra;			
				if (isRateTax)
					total = total + ((total * tax) / 100);
				else
					total = total + tax;
				
				editNet.setText(ArbDbFormat.price(total));
			}
			else
				editNet.setText("");
			
		
			if (!isHoldTotal)
				textTitle.setText(ArbDbFormat.price(total));
			
		} 
		catch (Exception e) 
		{
			Global.addError("274", e);
		}    	 
    }
	 
	@Override
	public void stateButton()
	{
		super.stateButton();
		// When all bills are listed, the grid icon is enabled whatever state the base class set.
		if (Setting.isShowAllBillPOS)
			imageGrid.setEnabled(true);
	}
	 
	//-----------------------------------оплаты------------------------------------- 
	public void clickPrintPos(boolean isLatinName)
    {
   	 	// нажатие на кнопку оплата 
		//Цель метода: Oплата счета (сохраняется, печатается и закрываеться)
   	 	try 
   	 	{   		 	 
   	 		if (!isModifiedHold)   	 		
	   	 	{   	 		
	   	 		printPOS(currentGuid, true, this, isLatinName);
	    	 		//Закрываем счет
		    	if (Setting.isCloseAfterPrint || Setting.isNewAfterSave)
		    		clearRow();	        		    		
	   	 	}
	   	else	        		
	   	{
	   			isSaveDatePrinting = true;
	   			try
	   			{
	        			if (addOrModified(false))			        		
	        			{
	        				// Read the net before clearRow, which blanks editNet, so the calculator
	        				// still gets the amount that was just printed.
	        				double holdTotal = ArbConvert.StrToDouble(editNet.getText().toString());
	        				printPOS(currentGuid, true, this, isLatinName);
	            
	        				//Закрываем счет
	        
	        				if (Setting.isCloseAfterPrint || Setting.isNewAfterSave)
	                	   	 	clearRow();	        		    		
	        		    
	        				// holdTotal is the net read before clearRow, so the calculator gets
	        				// the printed amount even though the screen is now blank.
	        				if (Setting.isShowCalculatorAfterPrinting)
	        					showCalculator(holdTotal);
	        			}
	    		}
    	 		finally
    	 		{
    	 			isSaveDatePrinting = false;
    	 		}
    	 	}
		   	  	 	
	    } 
	    catch(Exception e) 
	    {
	    	Global.addError("275", e); 
	    }
   	 }
	 
	public void clickPrint(View view)
    {
		clickPrintPos(false);	 		 	 
	 }
	 
	/**
	 * Saves first, then prints the bill's orders only if the save succeeded. isLatinName selects
	 * latin names, and a long click on the print-orders button passes true.
	 */
	public void clickOrders(boolean isLatinName)
    {
		//Цель метода: печать новых заказов
   	 	try 
   	 	{        		 
	     	if (addOrModified(false))			        		
	    	{
	     		printOrder(this, isLatinName);        		
	    	}	    		
		} 
	    catch(Exception e) 
	    {
	    	Global.addError("276", e); 
	    }
    }
	
	public void clickPrintOrders(View view)
    {
		clickOrders(false);			 		 	 
	 }
	 
	
    /**
     * Adds a table check to the base check. When Setting.isCheckingTablesUsed is on and a table is
     * set, a save is refused with a message if another bill below the close state uses that table.
     * The current bill is excluded by GUID so it does not block itself. An exception during the
     * check is logged and the save is still allowed.
     */
    @Override
	public boolean isCheckBeforeAddModified()
    {        	 	
   	 	boolean ok = false;
   	 	if (super.isCheckBeforeAddModified())
   	 	{
   	 		try 
   	 		{
   	 			if(Setting.isCheckingTablesUsed)
   	 			{
   	 				String tableGUID = editTables.getGUID();
   	 				if (!tableGUID.equals("00000000-0000-0000-0000-000000000000"))
   	 				{        	
	   	 				String where = " TableGUID = '" + tableGUID + "' and StateBill < " + Integer.toString(Const.stateBillClose);
	   	 				if (!currentGuid.equals("00000000-0000-0000-0000-000000000000"))
	   	 					where += " and GUID <> '" + currentGuid + "' ";
	 			
	   	 				// Any result other than the -1 passed as default is taken to mean the
	   	 				// table is held by another open bill.
	   	 				int stateBill = Global.con.getValueInt("Pos", "StateBill", where, -1);
	   	 				if (stateBill != -1)
	   	 				{
	   	 					Global.showMes(R.string.meg_table_used_save);
	   	 					return ok;
	   	 				}
   	 				}
   	 			}
   	 		} 
   	 		catch(Exception e) 
   	 		{
   	 			Global.addError("185", e); 
   	 		}        	 		
   	 		ok = true;
   	 	}
   	 	return ok;
    }
     
   @Override
   public String getwhereAdapter()
   {
	   super.getwhereAdapter();
   	 	    	 	
		// With isShowAllBillPOS on, the list shows every unexported bill of this POS type in any
		// state. Otherwise it uses whereField, which shows only open restaurant bills.
		return Setting.isShowAllBillPOS ? " (TypeBill = " +  Integer.toString(typePOS) + ") and (IsExport = 0) " : whereField;
	}
	//*******************************************************************************	
	private class print_latin_clicker implements View.OnLongClickListener 
	{
		public boolean onLongClick(View v) 
		{			    	
			clickPrintPos(true);
			return true;
		}
	}
	//*******************************************************************************	
	private class order_latin_clicker implements View.OnLongClickListener 
	{
		public boolean onLongClick(View v) 
		{			    	
			clickOrders(true);
			return true;
		}
	}
	
	private class details_click implements View.OnClickListener 
	{
		public void onClick(View view) 
		{
			// The tag was set in reloadNoteRest. A view without an Integer tag would fail this
			// cast.
			int posIndex =  (Integer) view.getTag();
			if (posIndex == posAddID)
			{
				detailsAdapter.setAddQty();
			}
			else if (posIndex == posMinusID)
			{
				detailsAdapter.setMinusQty();
			}
			else if (posIndex == posNotesID)
			{
				showNotes(false);
			}
			else if (posIndex == posDeleteID)
			{
				// Each click flips delete-order mode and keeps the icon in step through
				// setStateDeleteOrder.
				setStateDeleteOrder(!isDeleteOrder);
			}
			else if (posIndex == posOpenDrawerID)
			{
				PosRestaurant.this.openCashDrawerNew();
			}
			else if (posIndex == posGiftID)
			{
				detailsAdapter.setGiftQty();
			}
			else if (posIndex == posUpID)
			{
				// Up reduces the index, showing more bill panels. Down at 941 increases it, hiding
				// more. setViewRestBill ignores steps past 0 or 5.
				setViewRestBill(-1);
			}
			else if (posIndex == posDownID)
			{
				setViewRestBill(1);
			}
		}
	}
	
	private class notes_show_clicker implements View.OnLongClickListener 
	{
		public boolean onLongClick(View v) 
		{			    	
			showNotes(true);
			
			return true;
		}
	}
	
	private class card_click implements View.OnClickListener 
	{
		public void onClick(View view) 
		{
			// The tags 0 and 1 come from startSetting. Any tag other than 0 opens the materials
			// editor.
			int posIndex =  (Integer) view.getTag();
			Intent intent;
			if (posIndex == 0)
			{
		    	intent = new Intent(PosRestaurant.this, CardGroups.class);
				startActivity(intent);
			}			
			else
			{
				intent = new Intent(PosRestaurant.this, CardMaterials.class);
				startActivity(intent);	
			}				
		}
	}	

}
