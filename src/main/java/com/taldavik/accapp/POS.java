/*
 * Runs a point-of-sale bill screen: bill lines are kept in the in-memory array detailsRow, shown
 * through a PosAdapter, and the bill header is written to the table named by tableName while the
 * adapter saves the lines. Materials are added by GUID, either at once or after a unit-choice
 * dialog; each addMaterial overload works out more detail and passes it on until the
 * seven-argument version merges or appends a line. addRow inserts a new header, modifiedRow
 * updates the current one, and deleteState or deleteFinal marks or removes it. The search box
 * lists bills with their table names and opens the chosen one through getRecord.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.PosPricesAdapter;
import com.taldavik.acclib.PosSearchAdapter;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

/**
 * Relies on inherited members such as tableName, currentGuid, currentNumber, isChangeCard,
 * getRecord and clearRow, which this class reads and calls but does not declare.
 */
public class  POS extends ArbDbPrinterActivity {


	/**
	 * Created by reloadDetails and null until then; setOrderPrinter and refreshDetails do nothing
	 * while it is null.
	 */
	public PosAdapter detailsAdapter;

	/**
	 * Passed unchanged to each new PosAdapter together with isEditRow and isShowUnity.
	 */
	public int detailsID = 0;
	public boolean isEditRow = true;
	public boolean isRateDisc = false;
	public boolean isRateTax = false;
	/**
	 * Also decides whether adding a material by GUID alone may open the unit dialog; when false,
	 * unit 0 is always used.
	 */
	public boolean isShowUnity = true;
	/**
	 * Read by the seven-argument addMaterial to pick the sign of every added or merged quantity.
	 */
	public boolean isDeleteOrder = false;
	public boolean isHoldTotal = false;
	public int typePOS = 0;
	
	/**
	 * Index of the last filled slot in detailsRow, so -1 means no lines and indexDetails + 1 is
	 * the line count.
	 */
	public int indexDetails = -1;
	/**
	 * Slots 0..indexDetails are filled in order by addMaterial; the array has 1000 slots.
	 */
	private DetailsMaterialAdapter.TListRow[] detailsRow = new DetailsMaterialAdapter.TListRow[1000];

	/**
	 * When true, addRow stores the current date and time instead of the given ones, and
	 * modifiedRow moves a bill from an earlier day to today with a new NumberDay.
	 */
	public boolean isSaveDatePrinting = false;																
	/**
	 * Kept in a field so showOptionUnity can tell whether a unit dialog is already open, and so
	 * unity_clicker can close it.
	 */
	private Dialog dialogUnity;
	private Dialog dialogDelete;

	public TextView textTitle;
	
	@Override
	public void startSetting() {
		isLatinName = false;
		super.startSetting();

		loadFontTotal();
	
	}
			
	public void loadFontTotal() {
		try {
			// load font
			Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/total.ttf");
			
			textTitle = (TextView) findViewById(R.id.textTitle);
			// setTextAppearance also replaces the text color, so the current colors are saved here
			// and restored right after the appearance is set.
			ColorStateList colors = textTitle.getTextColors();
			if (Setting.typeSize == ArbStyleActivity.TypeSize.Small) {
				textTitle.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			} else {
				textTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);
			}
			textTitle.setTextColor(colors);
			textTitle.setTypeface(typeFace);
			
		} catch (Exception e) {
			// A missing font asset or title view ends up here and leaves the title unchanged.
			Global.addError("269", e);
		}
	}
	
	/**
	 * Opens the bill whose GUID arrives in the "GUID" intent extra; nothing happens when the extra
	 * is absent, null, empty or equal to the all-zero GUID.
	 */
	public void getRowGuid() {
		try {
			if (getIntent().getExtras() != null) {
				String guid = getIntent().getExtras().getString("GUID");
				if (guid != null) {
					if (!guid.equals("00000000-0000-0000-0000-000000000000") && !guid.equals("")) {
						getRecord(guid);
						
						// Must run after getRecord, which resets both edit flags to true; an
						// exported bill then has modifying and deleting turned off again.
						boolean isExport = Global.con.getValueBool("Pos", "IsExport", "GUID = '" + guid + "'", false);
						if(!isExport) {
							// activation state modified/delete POS
							setStateButton(true);
						} else {
							// lock state modified / delete POS
							setStateButton(false);
						}
						this.stateButton();
						startChange();
					}
				}
			}
		} catch (Exception e) {
			Global.addError("019", e);
		}
	}
	
	/**
	 * Sets the inherited isModifiedHold and isDeleteHold flags together; they are never set apart
	 * in this class.
	 */
	public void setStateButton(boolean isEnable) {
		isModifiedHold = isEnable;
		isDeleteHold = isEnable;
	}
	
	public void getRecord(String guid) {
		// Both flags are turned back on before loading, so a locked exported bill does not leave
		// the next bill locked.
		setStateButton(true);
		super.getRecord(guid);
	}

	public boolean newRow() {
		setStateButton(true);
		return super.newRow();
	}
	
	/**
	 * Builds a fresh PosAdapter over the whole array when isStart is true or no adapter exists;
	 * otherwise passes the current line count, for example 3 after the third line is added, and
	 * the list is bound again either way.
	 */
	public void reloadDetails(boolean isStart) {
		try {
			ListView list = (ListView) findViewById(R.id.listDetails);
	
			if (isStart || detailsAdapter == null) {
				detailsAdapter = new PosAdapter(this, null, null, list, detailsRow, currentGuid, detailsID, isEditRow, isShowUnity);
			} else {
				detailsAdapter.excute(detailsRow, indexDetails + 1, currentGuid, false);
			}
			list.setAdapter(detailsAdapter);
		} catch (Exception e) {
			Global.addError("018", e);
		}
	}
	
	public void setOrderPrinter(String guid) {
		if (detailsAdapter != null) {
			detailsAdapter.setPrinter(guid);
		}
	}
	
	public void refreshDetails() {
		if (detailsAdapter != null) {
			detailsAdapter.refresh();
		}
	}
	
	/**
	 * Counts the non-empty unit names of the material; with two or three (say Unity and Unit2 set,
	 * Unit3 empty gives 2) the unit dialog opens, otherwise one unit of the base unit is added
	 * with no barcode.
	 */
	public void addMaterial(String guidMat) {
		if (!isShowUnity) {
			addMaterial(guidMat, 1, "");
		} else {
			try {
				
				int count = 0;
				String u1 = "";
				String u2 = "";
				String u3 = "";
				int defUnit = 0;
				String sql = "";

				sql = " select Unity, Unit2, Unit3, Unit2Fact, Unit3Fact, DefUnit ";
				sql = sql + " from Materials ";
				sql = sql + " where GUID = '" + guidMat + "' ";
				
				ArbDbCursor c = null;
				try {
					c = Global.con.rawQuery(sql);
					c.moveToFirst();
					if (!c.isAfterLast()) {
						u1 = c.getStr("Unity");
						u2 = c.getStr("Unit2");
						u3 = c.getStr("Unit3");
						defUnit = c.getInt("DefUnit");
						if (!u1.equals("")) {
							count++;
						}
						if (!u2.equals("")) {
							count++;
						}
						if (!u3.equals("")) {
							count++;
						}
					}
				} finally {
					if (c != null) {
						c.close();
					}
				}
				
				// A material that is not found gives a count of 0 and takes the direct path, where
				// the later queries find no row and nothing is added.
				if (count > 1) {
					showOptionUnity(guidMat, u1, u2, u3, defUnit);
				} else {
					addMaterial(guidMat, 1, "");
				}
				
			} catch (Exception e) {
				Global.addError("051", e);
			}
		}
	}

	/**
	 * Starts from the base price read through Global.getPriceFieldPOS; if the barcode equals
	 * Barcode2 or Barcode3, that unit's factor, name and id replace the defaults and the price is
	 * read again from the suffixed column.
	 */
	public void addMaterial(String guidMat, double qty, String barcode) {
		try {
			String sql = "";

			ArbDbCursor c1 = null;
			String fieldPrice = "";
			double price = 0;
			double fact = 1;
			String unityName = "";
			int unityID = 0;
			
			sql = " select Barcode2, Barcode3, Unit2Fact, Unit3Fact, Unity, Unit2, Unit3, " + Global.getPriceFieldPOS() + " as Price, PriceGUID ";
			sql = sql + " from Materials ";
			sql = sql + " where GUID = '" + guidMat + "' ";

			try {
				c1 = Global.con.rawQuery(sql);
				c1.moveToFirst();
				if (!c1.isAfterLast()) {
					price = c1.getDouble(c1.getColumnIndex("Price"));
					if (!barcode.equals("")) {
						String b2 = c1.getStr(c1.getColumnIndex("Barcode2"));
						String b3 = c1.getStr(c1.getColumnIndex("Barcode3"));
						if (b2.equals(barcode)) {
							fieldPrice = "2";
							fact = c1.getDouble(c1.getColumnIndex("Unit2Fact"));
							unityName = c1.getStr(c1.getColumnIndex("Unit2"));
							unityID = 1;
						}
						// Checked after Barcode2, so when both barcodes equal the scanned one,
						// unit 3 wins.
						if (b3.equals(barcode)) {
							fieldPrice = "3";
							fact = c1.getDouble(c1.getColumnIndex("Unit3Fact"));
							unityName = c1.getStr(c1.getColumnIndex("Unit3"));
							unityID = 2;
						}
					}
				}
			} finally{
				if(c1 != null){
					c1.close();
				}
			}
			
			
			// An empty barcode or one matching neither column leaves unit 0, factor 1, an empty
			// unit name and the base price.
			if (!fieldPrice.equals("")) {
				ArbDbCursor c2 = null;
				// reload price in defined unity
				sql = " select " + Global.getPriceFieldPOS() + "" + fieldPrice + " as Price ";
				sql = sql + " from Materials ";
				sql = sql + " where GUID = '" + guidMat + "' ";

				try {
					c2 = Global.con.rawQuery(sql);
					c2.moveToFirst();
					if (!c2.isAfterLast()) {
						price = c2.getDouble(c2.getColumnIndex("Price"));
					}
				} finally{
					if(c2 != null){
						c2.close();
					}
				}
			}

			addMaterial(guidMat, qty, price, unityID, unityName, fact, "");
	
		} catch (Exception e) {
			Global.addError("051", e);
		}
	}

	/**
	 * Either raises the quantity of a matching existing line or appends a new line, then refreshes
	 * the list and selects the line touched; the quantity is negated for delete orders, so qty 2
	 * becomes -2.
	 */
	public void addMaterial(String guidMat, double qty, double price, int unityID, String unityName, double fact, String notes) {
		try {
			String sql = "";
			String unitPrice = "";
			double unitFact = 1;
			int factOrder = 1;
			
			// delete orders add negative quantities
			if(isDeleteOrder)
				factOrder = -1;
			
			isChangeCard = true;
			
			boolean isEnable = true;
			// A line matches only when material and unityID are equal and its notes are empty;
			// isEnable turns false at the first match, so at most one line is merged.
			if (Setting.isAccumulationMaterial) {
				for (int i = 0; i <= indexDetails; i++) {
					if (isEnable) {
						if (detailsRow[i].matGUID.equals(guidMat)) {
							if (detailsRow[i].unityID == unityID && detailsRow[i].notes.equals("")) {
								detailsRow[i].qty = detailsRow[i].qty + (qty * unitFact * factOrder);
								reloadDetails(false);
								isEnable = false;
								detailsAdapter.setSelect(detailsRow[i].guid);
							}
						}
					}
				}
			}

			// The query only supplies the material GUID, name and PriceGUID for the new line; its
			// price comes from the price argument.
			if (isEnable) {

				sql = " select GUID, " + Global.getFieldName() + " as Name, " + Global.getPriceFieldPOS() + "" + unitPrice + " as Price, PriceGUID ";
				sql = sql + " from Materials ";
				sql = sql + " where GUID = '" + guidMat + "' ";

				ArbDbCursor c = null;
				try {
					c = Global.con.rawQuery(sql);
					c.moveToFirst();
					if (!c.isAfterLast()) {
						// Incremented before the slot is written, so indexDetails keeps pointing
						// at the last filled slot.
						indexDetails++;
						
						detailsRow[indexDetails] = new DetailsMaterialAdapter.TListRow();
						detailsRow[indexDetails].number = indexDetails + 1;
						detailsRow[indexDetails].guid = Global.newGuid();
						detailsRow[indexDetails].matGUID = c.getGuid("GUID");
						detailsRow[indexDetails].matName = c.getStr("Name");
						detailsRow[indexDetails].qty = qty * unitFact * factOrder;
						detailsRow[indexDetails].price = price;
						detailsRow[indexDetails].fact = fact;
						detailsRow[indexDetails].unityID = unityID;
						detailsRow[indexDetails].unityName = unityName;
						detailsRow[indexDetails].notes = notes;
						
						// The adapter is given the new line before it is asked to select it by
						// GUID.
						reloadDetails(false);

						detailsAdapter.setSelect(detailsRow[indexDetails].guid);
						
						// May open the quick-price dialog for the material's price list right
						// after the line is added.
						showPrices(c.getGuid("PriceGUID"));
					}
				} finally{
					if(c != null){
						c.close();
					}
				}
			}

		} catch (Exception e) {
			Global.addError("051", e);
		}
		// Outside the try block, so it runs even when adding failed.
		reloadTotal();
	}
	

	public void reloadTotal() {
	}
	
	public void reloadMats(String guidCard) {
	}

	public double getNumberCal() {
		return 0;
	}

	/**
	 * Returns one more than the largest NumberDay among rows whose DateTime is at or after the day
	 * start that Global.getStartDateMigrate computes for the date; for a largest value of 14 it
	 * returns 15, and it returns 0 when an error is logged before the increment.
	 */
	public int getNumberDay(String date) {
		int res = 0;
		try{
			String dateTime = Global.getStartDateMigrate(date);
			// A start later than now is moved back one day; the check compares strings, so both
			// values must share the same sortable format.
			if (dateTime.compareTo(Global.getDateTimeNow()) > 0) {
				dateTime = ArbDateTime.incDay(dateTime, -1);
			}
			res = Global.con.getValueMax(tableName, "NumberDay", "DateTime >= '" + dateTime + "' ");
			res++;
		} catch (Exception e) {
			Global.addError("037", e);
		}
		return res;
	}
	
	/**
	 * Saves a new bill: refuses when the adapter holds no lines, takes the next Number after the
	 * largest in the table, inserts the header, then has the adapter save the lines under the new
	 * GUID; returns false on an empty bill or any error.
	 */
	public boolean addRow(boolean isClear, double disc, double discCelsius, double extra, double extraCelsius, double tax, double taxCelsius, double totalNet,
			 String date, String dateTime, String deliveryDate,
             String customerGuid, String hostGuid, String tableGuid,
             int typeBill, String notes, int stateBill) {

		try {
			if (detailsAdapter.getTotalRows() == 0) {
				Global.showMes(R.string.no_material);
				return false;
			} else {
				double total = detailsAdapter.getTotal();
				int number = Global.getMaxNumber(tableName) + 1;
				int numberDay = getNumberDay(date);
				String guid = Global.newGuid();
				
				// Each bind uses index and then increments it, so the binds must follow the column
				// list in exactly the same order; the 25th bind, UserGUID, needs no increment.
				int index = 1;

				String sql = "";
				sql = sql + " insert into " + tableName + " ";
				sql = sql + " (Number, NumberDay, GUID, CustomerGUID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Printer, TypeBill, "
                + "Notes, IsExport, ExportGUID, ModifiedDate, UserGUID) ";
				sql = sql + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
				ArbDbStatement insert =  Global.con.compileStatement(sql);
				
				insert.bindInt(index, number);
				index++;
				insert.bindInt(index, numberDay);
				index++;
				insert.bindGuid(index, guid);
				index++;				
				insert.bindGuid(index, customerGuid);
				index++;
								
				insert.bindInt(index, stateBill);
				index++;
				insert.bindGuid(index, hostGuid);
				index++;
				insert.bindGuid(index, tableGuid);
				index++;
				if (isSaveDatePrinting) {
					insert.bindDate(index, Global.getDateNow());
				} else {
					insert.bindDate(index, date);
				}
				index++;
				if (isSaveDatePrinting) {
					insert.bindDateTime(index, Global.getDateTimeNow());
				} else {
					insert.bindDateTime(index, dateTime);
				}
				index++;
				insert.bindDateTime(index, deliveryDate);
				index++;
				insert.bindDouble(index, total);
				index++;
				insert.bindDouble(index, totalNet);
				index++;
				insert.bindDouble(index, disc);
				index++;
				insert.bindDouble(index, discCelsius);
				index++;
				insert.bindDouble(index, extra);
				index++;
				insert.bindDouble(index, extraCelsius);
				index++;
				insert.bindDouble(index, tax);
				index++;
				insert.bindDouble(index, taxCelsius);
				index++;
				// A new bill always starts with Printer 0, IsExport 0 and an ExportGUID of all
				// zeros.
				insert.bindInt(index, 0); // Printer
				index++;
				insert.bindInt(index, typeBill);
				index++;
				
				insert.bindStr(index, notes);
				index++;
				insert.bindInt(index, 0);
				index++;
				insert.bindGuid(index, "00000000-0000-0000-0000-000000000000");
				index++;
				insert.bindDateTime(index, Global.getDateTimeNow());
				index++;
				insert.bindGuid(index, Global.userGUID);
				
				
				insert.executeInsert();
				
				detailsAdapter.saveDetails(guid);
												
				Global.showMes(R.string.meg_added_successfully);
				
				// Clears the form only when the caller asks and the setting allows it; otherwise
				// the saved bill is loaded back by number and GUID.
				if (isClear && Setting.isNewAfterSave) {
					clearRow();
				} else {
					getRecord(number, guid);
				}
				
				return true;
			}
		} catch (Exception e) {
			Global.addError("037", e);
			return false;
		}
	}
	
	/**
	 * Updates the current bill, found by currentGuid, with the given values, the adapter total and
	 * a fresh ModifiedDate and UserGUID, then saves the lines through the adapter.
	 */
	public boolean modifiedRow(boolean isClear, double disc, double discCelsius, double extra, double extraCelsius, double tax, double taxCelsius, double totalNet,
			String date, String dateTime, String deliveryDate,
			String customerGuid, String hostGuid, String tableGuid,
			int typeBill, String notes, int stateBill) {

		try {
			if (detailsAdapter.getTotalRows() == 0) {
				Global.showMes(R.string.no_material);
				return false;
			} else {
				// -1 means NumberDay stays as it is; it changes only when isSaveDatePrinting is on
				// and the bill's date is not today, in which case date and time also become now.
				int numberDay = -1;
				if (isSaveDatePrinting) {
					if (!date.equals(Global.getDateNow())) {
						date = Global.getDateNow();
						dateTime = Global.getDateTimeNow();
						numberDay = getNumberDay(date);
					}
				}
				double total = detailsAdapter.getTotal();
				int index = 1;
				String sql = "";
				
				sql = sql + " update " + tableName + " set ";
				// The NumberDay placeholder and its bind are both left out when unchanged, which
				// keeps the later bind positions in step with the SQL; the GUID of the where
				// clause is always bound last.
				if (numberDay != -1) {
					sql = sql + " NumberDay = ?, ";
				}
				sql = sql + " CustomerGUID = ?, HostGUID = ?, TableGUID = ?, StateBill = ?, Notes = ?, Date = ?, DateTime = ?, DeliveryDate = ?, Total = ?, TotalNet = ?, Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, TypeBill = ?, ModifiedDate = ?, UserGUID = ? " +
						"where GUID = ? ";
				ArbDbStatement insert =  Global.con.compileStatement(sql);

				if (numberDay != -1) {
					insert.bindInt(index, numberDay);
					index++;
				}
				
				insert.bindGuid(index, customerGuid);
				index++;	
				insert.bindGuid(index, hostGuid);
				index++;
				insert.bindGuid(index, tableGuid);
				index++;
				
				insert.bindInt(index, stateBill);
				index++;
				insert.bindStr(index, notes);
				index++;
				insert.bindDate(index, date);
				index++;
				insert.bindDateTime(index, dateTime);
				index++;
				insert.bindDateTime(index, deliveryDate);
				index++;
				insert.bindDouble(index, total);
				index++;
				insert.bindDouble(index, totalNet);
				index++;
				insert.bindDouble(index, disc);
				index++;
				insert.bindDouble(index, discCelsius);
				index++;
				insert.bindDouble(index, extra);
				index++;
				insert.bindDouble(index, extraCelsius);
				index++;
				insert.bindDouble(index, tax);
				index++;
				insert.bindDouble(index, taxCelsius);
				index++;
				insert.bindInt(index, typeBill);
				index++;

				insert.bindDateTime(index, Global.getDateTimeNow());
				index++;
				insert.bindGuid(index, Global.userGUID);
				index++;
				insert.bindGuid(index, currentGuid);
				
				insert.executeUpdate();
				
				detailsAdapter.saveDetails(currentGuid);
				Global.showMes(R.string.meg_update_successfully);
				
				if (isClear && Setting.isNewAfterModified) {
					clearRow();
				} else {
					getRecord(currentNumber, currentGuid);
				}
				
				return true;
			}
		} catch (Exception e) {
			Global.addError("049", e);
			return false;
		}
	}	
		
	public void reloadOrder(String guidCard) {
		getRecord(guidCard);
	}
	
	public void clickDeleteBill(View v) {
		clickDeleteRow();
	}
	
	public void clickDeleteRow() {
		showOptionDelete();
	}
	
	/**
	 * Each button carries an Integer tag that delete_clicker reads: 2 marks the bill deleted, 1
	 * removes it for good, 0 only closes the dialog.
	 */
	private void showOptionDelete() {
		try {
			dialogDelete = new Dialog(this);
			dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogDelete.setContentView(R.layout.option_delete);
			
			Global.setLayoutLang(dialogDelete, R.id.layout_main);
			Global.setColorLayout(null, dialogDelete, R.id.layout_main, true);

			((TextView) dialogDelete.findViewById(R.id.textTitle)).setText(getLang(R.string.delete_options));
			
			Button butDelete = (Button) dialogDelete.findViewById(R.id.butDelete);
			butDelete.setTag(2);
			butDelete.setOnClickListener(new delete_clicker());
			
			Button butDeleteFinal = (Button) dialogDelete.findViewById(R.id.butDeleteFinal);
			butDeleteFinal.setTag(1);
			butDeleteFinal.setOnClickListener(new delete_clicker());
	
			Button butCancel = (Button) dialogDelete.findViewById(R.id.butCancel);
			butCancel.setTag(0);
			butCancel.setOnClickListener(new delete_clicker());
	
			dialogDelete.setCanceledOnTouchOutside(true);
			dialogDelete.show();
		} catch (Exception e) {
			Global.addError("273", e);
		}
	}
		
	private class delete_clicker implements View.OnClickListener {

		public void onClick(View v) {
			// The unboxing cast means every button using this listener must carry an Integer tag.
			int id = (Integer) v.getTag();
			if (id == 2) {
				deleteState();
				dialogDelete.dismiss();
			} else if (id == 1) {
				deleteFinal();
				dialogDelete.dismiss();
			} else {
				dialogDelete.dismiss();
			}
		}
	}
	
	/**
	 * Keeps the bill and its lines in the database but sets StateBill to Const.stateBillDelete,
	 * then clears the form.
	 */
	public void deleteState() {
		// update state 
		try {
			String sql = " update " + tableName
					+ " set "
					+ " StateBill = " + Integer.toString(Const.stateBillDelete)
					+ " where GUID = '" + currentGuid + "' ";
			Global.con.execute(sql);
			clearRow();
			dialogDelete.dismiss();
		} catch (Exception e) {
			Global.addError("058", e);
		}

	}
	
	/**
	 * Removes the header row of the current bill and every PosItems row whose ParentGUID is that
	 * bill, then clears the form.
	 */
	public void deleteFinal() {

		try {

			detailsAdapter.saveDetails(currentGuid);
			
			String sql = "delete from " + tableName + " where GUID = '" + currentGuid + "'";
			Global.con.execute(sql);

			sql = "delete from PosItems where ParentGUID = '" + currentGuid + "'";
			Global.con.execute(sql);
						
			clearRow();
		} catch (Exception e) {
			Global.addError("058", e);
		}
	}

	public void openCashDrawerNew() {
		// Uses the default bills printer from Setting.
		Global.printerGlobal.openCashDrawerNew(Setting.printerBillsDef);
	}
	
	/**
	 * Builds the search list query; find matches the name field or the bill number, and the
	 * adapter's own condition is joined with and.
	 */
	public String getSqlAdapter(String find) {
		super.getSqlAdapter(find);
		
		String sql = "";
		try {
			String where = "";
			String whereFieldAdapter = getwhereAdapter();
			
			if (!find.equals("")) {
				// escape quotes of the search text for the SQL literal
				String findSql = find.replace("'", "''");
				where = " (" + Global.getFieldName() + " LIKE '%" + findSql + "%') ";
				
				where = where + " or (Pos.Number LIKE '%" + findSql + "%') ";
			}

			sql = " select Pos.Number as Number, Pos.Guid as GUID, '' as Code ";
			// The shown Name has three lines: the bill number, the first ten characters of Date,
			// and the table label followed by the table name, or nothing when the bill has no
			// table because of the left join and coalesce.
			sql = sql + ", (Pos.Number || '\n' || substr(Pos.Date, 1, 10) || '\n' || '" + Global.getLang(R.string.table) + ": ' || coalesce(Tables." + Global.getFieldName() + ", ''))" ;
			sql = sql + " as Name ";

			sql = sql + " from Pos ";
			sql = sql + " left join Tables on Tables.GUID = Pos.TableGUID";
			
			if (!where.equals("")) { 
				// the two or-terms stay in one pair of parentheses, so the filter covers both
				sql = sql + " where (" + where + ")";
				if (!whereFieldAdapter.equals("")) {
					sql = sql + " and " + whereFieldAdapter;
				}
			} else {
				if (!whereFieldAdapter.equals("")) {
					sql = sql + " where " + whereFieldAdapter;
				}
			}
			
			// Groups bills by StateBill first, then shows the newest date and highest number first
			// inside each group.
			sql = sql + " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";			
		} catch (Exception e) {
			Global.addError("259", e);
		}
		
		return sql;
	}
	
	/**
	 * Picking a row in the search list loads that bill and closes the search dialog.
	 */
	public ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity a, Dialog d, String sql) {
		PosSearchAdapter adapter = new PosSearchAdapter(a, d, ArbDbGlobal.con, sql, Setting.isShowCode, "");
		adapter.setOnSetRow(new ArbDbAdapter.OnSetRow(){
			public void onSetRow(ArbDbGlobal.ArRow r){
				POS.this.getRecord(r.getGuid());
				POS.this.closeDialogSearch();
			}
		});
		return adapter;
	}
	
	/**
	 * The button's tag is a TListRow whose guid field holds the material GUID, as set in
	 * showOptionUnity, not a line GUID.
	 */
	private class unity_clicker implements View.OnClickListener {

		public void onClick(View v) {
			DetailsMaterialAdapter.TListRow row = (DetailsMaterialAdapter.TListRow) v.getTag();

			String matGuid = row.guid;
			double qty = 1;
			double price = 1;
			int unityID = row.unityID;
			String unityName = row.unityName;
			double fact = 1;
			String notes = "";
			
			// Reads all three prices and both factors at once; if getPriceFieldPOS returns X, they
			// come from columns X, X2 and X3.
			String sql = " select Unit2Fact, Unit3Fact, " + Global.getPriceFieldPOS() + " as Price1, " + Global.getPriceFieldPOS() + "2 as Price2, " + Global.getPriceFieldPOS() + "3 as Price3 ";
			sql = sql + " from Materials ";
			sql = sql + " where GUID = '" + matGuid + "' ";

			double unit2Fact = 0;
			double unit3Fact = 0;
			double price1 = 0;
			double price2 = 0;
			double price3 = 0;

			ArbDbCursor c = null;
			try {
				try {

					c = Global.con.rawQuery(sql);
					c.moveToFirst();
					if (!c.isAfterLast()) {
						unit2Fact = c.getDouble("Unit2Fact");
						unit3Fact = c.getDouble("Unit3Fact");
						price1 = c.getDouble("Price1");
						price2 = c.getDouble("Price2");
						price3 = c.getDouble("Price3");
					}
				} finally{
					if(c != null){
						c.close();
					}
				}
			} catch (Exception e){
				Global.addError("024", e);
			}

			// Unit 0 uses the base price with factor 1, unit 1 uses X2 with Unit2Fact, unit 2 uses
			// X3 with Unit3Fact; one unit is added with no notes.
			if (row.unityID == 0) {
				price = price1;
				fact = 1;
			} else if (row.unityID == 1) {
				price = price2;
				fact = unit2Fact;
			} else if (row.unityID == 2) {
				price = price3;
				fact = unit3Fact;
			}
			
			addMaterial(matGuid, qty, price, unityID, unityName, fact, notes);

			dialogUnity.dismiss();
		}
	}
	
	private void showOptionUnity(String guidMat, String unit1, String unit2, String unit3, int defUnit) {
		try {
			// A second call while the dialog is showing does nothing, so quick repeated taps open
			// only one dialog.
			if (dialogUnity == null || !dialogUnity.isShowing()) {
				dialogUnity = new Dialog(this);
				dialogUnity.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogUnity.setContentView(R.layout.option_unity);
				Global.setLayoutLang(dialogUnity, R.id.layout_main);
				Global.setColorLayout(null, dialogUnity, R.id.layout_main, true);

				TextView textTitle = (TextView) dialogUnity.findViewById(R.id.textTitle);
				textTitle.setText(getLang(R.string.units));

				if (!unit1.equals("")) {
					DetailsMaterialAdapter.TListRow row  = new DetailsMaterialAdapter.TListRow();

					row.guid = guidMat;
					row.unityID = 0;
					row.unityName = unit1;

					Button butUnit1 = (Button) dialogUnity.findViewById(R.id.butUnit1);
					butUnit1.setText(unit1);
					butUnit1.setTag(row);
					butUnit1.setOnClickListener(new unity_clicker());
					
					// The material's default unit gets a blue background so it stands out among
					// the buttons.
					if (defUnit == 0) {
						butUnit1.setBackgroundColor(Color.rgb(0, 159, 227));
					}
					
				} else {
					// Units with an empty name have their whole button layout hidden.
					dialogUnity.findViewById(R.id.layoutUnit1).setVisibility(View.GONE);
				}

				if (!unit2.equals("")) {
					DetailsMaterialAdapter.TListRow row  = new DetailsMaterialAdapter.TListRow();

					row.guid = guidMat;
					row.unityID = 1;
					row.unityName = unit2;
					
					Button butUnit2 = (Button) dialogUnity.findViewById(R.id.butUnit2);
					butUnit2.setText(unit2);
					butUnit2.setTag(row);
					butUnit2.setOnClickListener(new unity_clicker());
					
					if (defUnit == 1) {
						butUnit2.setBackgroundColor(Color.rgb(0, 159, 227));
					}
					
				} else {
					dialogUnity.findViewById(R.id.layoutUnit2).setVisibility(View.GONE);
				}
				if (!unit3.equals("")) {
					DetailsMaterialAdapter.TListRow row  = new DetailsMaterialAdapter.TListRow();

					row.guid = guidMat;
					row.unityID = 2;
					row.unityName = unit3;

					Button butUnit3 = (Button) dialogUnity.findViewById(R.id.butUnit3);
					butUnit3.setText(unit3);
					butUnit3.setTag(row);
					butUnit3.setOnClickListener(new unity_clicker());

					if (defUnit == 2) {
						butUnit3.setBackgroundColor(Color.rgb(0, 159, 227));
					}
					
				} else {
					dialogUnity.findViewById(R.id.layoutUnit3).setVisibility(View.GONE);
				}
				
				dialogUnity.setCanceledOnTouchOutside(true);
				dialogUnity.show();
			}
		} catch (Exception e) {
			Global.addError("273", e);
		}
	}
	
	private void showPrices(String priceGUID) {
		// Runs only when quick prices are enabled and the material's PriceGUID differs from the
		// all-zero GUID.
		if (Setting.isUseQuickPrice && !priceGUID.equals("00000000-0000-0000-0000-000000000000")) {
			try {
				String sql = " select * from Prices ";
				sql = sql + " where GUID = '" + priceGUID + "'";
				
				final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
								
				PosPricesAdapter adapter = new PosPricesAdapter(null, searchTable.dialog, Global.con, sql, true, "");
				searchTable.execute(adapter);
				
				adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
					public void onSetRow(ArbDbGlobal.ArRow r) {
						// The chosen price row's name is parsed as a number and passed to
						// detailsAdapter.setTotal, then the dialog closes.
						detailsAdapter.setTotal(ArbConvert.StrToDouble(r.getName()));				
						searchTable.close();
					}
				});
			} catch (Exception e) {
				Global.addError("116", e);
			}
		}
	}
	
	public void showCalculator(double total)  {
		new Calculator(this, total);
	}
}
