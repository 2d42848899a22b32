/*
 * Base bill activity that keeps the bill's lines in memory, shows them through GridAdapter, and
 * edits one line at a time in a dialog opened by tapping the grid. The discount, extra and tax
 * fields recompute the totals through a text watcher, and isHoldTotal silences that while fields
 * are filled in bulk. addRowBill and modifiedRowBill call writeBill, which writes the Bills row
 * and replaces all of its BillItems with the grid lines converted to base units. When isAutoBonds
 * is set and no entry exists, it also creates a journal entry, and then runs the entry line
 * builder for the bill. The public flags decide which dialog fields show and whether a price is
 * proposed.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.ArrayList;

/**
 * Bill card: the items grid (qty and price in the chosen unit), the totals with discount, extra and
 * tax, the writing of Bills and BillItems with the automatic journal entry, and printing.
 */
public class BillsBase extends ArbDbPrinterActivity {

	/**
	 * GUID the code treats as not set: new lines carry it, lines holding it are dropped, and a
	 * bill holding it as EntryGUID gets a new entry.
	 */
	static final String zero = "00000000-0000-0000-0000-000000000000";

	// A rate (*Celsius non-zero) is a percentage; the amount beside it is what it comes to.
	public static class BillTotal {
		/**
		 * Sum of qty * price over the lines, before discount, tax and extra.
		 */
		public double total = 0;
		public double totalNet = 0;
		public double disc = 0;
		public double discCelsius = 0;
		public double extra = 0;
		public double extraCelsius = 0;
		public double tax = 0;
		public double taxCelsius = 0;
	}

	// Qty is in the chosen unit; BillItems keeps it in base units (qty * fact).
	private static class BillRow {
		String matGUID = zero;
		String matName = "";
		String unityName = "";
		String notes = "";
		int unityID = 0;
		/**
		 * unityID 0 falls to the base unit in loadItems' case expression, which has factor 1; a
		 * new line starts at quantity 1.
		 */
		double qty = 1;
		double price = 0;
		double fact = 1;
	}

	// Rows of up to five cells (name, unit, three columns) and, when isAddRow, a last row that adds.
	public static class GridAdapter extends BaseAdapter {
		public ArrayList<String[]> cells = new ArrayList<String[]>();
		public boolean isUnity = true;
		public boolean isAddRow = true;
		private Activity act;

		public GridAdapter(Activity act) {
			this.act = act;
		}

		public int getCount() {
			// One extra position holds the add row; its index equals cells.size(), which showItem
			// also reads as a new line.
			return cells.size() + (isAddRow ? 1 : 0);
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {
			try {
				if (v == null)
					v = act.getLayoutInflater().inflate(R.layout.bill_row, parent, false);
				// The add row shows a label and four blank cells; every row array needs five
				// entries, because all five ids are filled.
				String[] c = position < cells.size() ? cells.get(position)
						: new String[] {"+ " + Global.getLang(R.string.bill_add_item), "", "", "", ""};
				int[] ids = {R.id.textName, R.id.textUnity, R.id.textQty, R.id.textPrice, R.id.textTotal};
				for (int i = 0; i < ids.length; i++) {
					TextView text = (TextView) v.findViewById(ids[i]);
					text.setText(c[i]);
					Global.setSizeTextView(text);
				}
				v.findViewById(R.id.textUnity).setVisibility(isUnity ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				Global.addError("860", e);
			}
			return v;
		}
	}

	public CalendarEdit editDate;
	/**
	 * When set, writeBill creates a journal entry for a bill that has none.
	 */
	public boolean isAutoBonds = false;
	public boolean isInput = false;
	public boolean isUnity = true;
	public boolean isPrice = true;
	public boolean isNotes = true;
	/**
	 * Price column passed to UnitsAdapter; "0" proposes no price.
	 */
	public String priceField = "0";
	public String defDiscAccGUID = zero;
	public String defExtraAccGUID = zero;

	private ArrayList<BillRow> rows = new ArrayList<BillRow>();
	private GridAdapter gridAdapter;
	private EditText editTotal, editDiscount, editExtra, editTax, editNet;
	/**
	 * Whether the discount and tax fields hold a percentage rather than an amount: taken from
	 * Setting for a new bill and from the saved rates for a loaded one.
	 */
	private boolean isRateDisc = false;
	private boolean isRateTax = false;
	/**
	 * While true, reloadTotal returns at once, so the watchers fired by setValue during clearRow
	 * and setRowTotal do not recompute half-filled totals.
	 */
	private boolean isHoldTotal = false;
	private boolean isLoadRecord = false;
	private Dialog dialogItem;
	private MaterialsEdit editItemMat;
	private Spinner spinnerUnity;
	private UnitsAdapter unitsAdapter;
	/**
	 * Index of the line open in the dialog (equal to rows.size() for a new one) and the spinner
	 * position of its unit.
	 */
	private int itemPos = 0;
	private int unitPos = 0;

	@Override
	public void startSetting() {
		try {
			// Bills and transfers have no Code or Name: the search lists them by number and date
			isCodeNumber = true;
			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";
			// A bill pattern's own rights replace the add, modify and delete defaults.
			if (this instanceof BillsGeneral) {
				String key = ((BillsGeneral) this).billsPatternsGUID;
				isAdd = User.isAdd(key);
				isModified = User.isModified(key);
				isDelete = User.isDelete(key);
			}
			editTotal = (EditText) findViewById(R.id.editTotal);
			editNet = (EditText) findViewById(R.id.editNet);
			editDiscount = (EditText) findViewById(R.id.editDiscount);
			editExtra = (EditText) findViewById(R.id.editExtra);
			editTax = (EditText) findViewById(R.id.editTax);
			EditText[] shows = {editTotal, editNet};
			for (EditText edit : shows)
				if (edit != null)
					edit.setKeyListener(null);
			EditText[] inputs = {editDiscount, editExtra, editTax};
			for (EditText edit : inputs)
				if (edit != null)
					edit.addTextChangedListener(new total_watcher());
			View layoutUnity = findViewById(R.id.layoutUnity);
			if (layoutUnity != null)
				layoutUnity.setVisibility(isUnity ? View.VISIBLE : View.GONE);

			gridAdapter = new GridAdapter(this);
			gridAdapter.isUnity = isUnity;
			ListView list = (ListView) findViewById(R.id.listDetails);
			list.setAdapter(gridAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showItem(position);
				}
			});
		} catch (Exception e) {
			Global.addError("861", e);
		}
		// Runs after the local views are bound; the code field is then made read-only, because
		// writeBill assigns the number on insert.
		super.startSetting();
		if (editCode != null)
			editCode.setKeyListener(null);
	}

	@Override
	public void clearRow() {
		// Holds the totals so that the three setValue calls and clearItems each skip reloadTotal;
		// a single reloadTotal runs at the end.
		isHoldTotal = true;
		super.clearRow();
		try {
			if (editDate != null)
				editDate.dateNow();
			isRateDisc = Setting.isRateDisc;
			isRateTax = Setting.isRateTax;
			setValue(editDiscount, 0);
			setValue(editExtra, 0);
			setValue(editTax, 0);
			clearItems();
			reloadDetails(false);
		} catch (Exception e) {
			Global.addError("862", e);
		}
		isHoldTotal = false;
		reloadTotal();
	}

	@Override
	public void getRecord(String guid) {
		// The reloadTotal that ends the load clears the change flag the loaded fields raised
		isLoadRecord = true;
		super.getRecord(guid);
		// The code field shows the bill number.
		if (editCode != null)
			editCode.setText(Integer.toString(currentNumber));
	}

	@Override
	public void stateButton() {
		super.stateButton();
		View butSave = findViewById(R.id.butSave);
		// With isModifiedHold false, saving stays disabled even where the base class would enable
		// it.
		if (butSave != null && !isModifiedHold)
			butSave.setEnabled(false);
	}

	// Merged bills and bills of a stock transfer are neither saved nor deleted here.
	public void setStateSave(boolean isSave) {
		isModifiedHold = isSave;
		isDeleteHold = isSave;
		if (gridAdapter != null) {
			// The add row is hidden when the bill can't be saved; showItem refuses to open in that
			// state as well.
			gridAdapter.isAddRow = isSave;
			gridAdapter.notifyDataSetChanged();
		}
		stateButton();
	}

	public void clearItems() {
		rows.clear();
	}

	// Drops the lines without a material or quantity.
	public void addItems(boolean isReload) {
		// The loop runs backwards so that a removal doesn't shift the indexes still to be visited.
		for (int i = rows.size() - 1; i >= 0; i--)
			if (rows.get(i).matGUID.equals(zero) || rows.get(i).qty == 0)
				rows.remove(i);
		if (isReload)
			reloadDetails(false);
	}

	public int getTotalRows() {
		return rows.size();
	}

	public void reloadDetails(boolean isStart) {
		try {
			// isStart reloads the lines of currentGuid from the database; false only redraws the
			// grid from the list in memory.
			if (isStart) {
				clearItems();
				loadItems(currentGuid);
			}
			gridAdapter.cells.clear();
			for (BillRow r : rows)
				gridAdapter.cells.add(new String[] {r.matName, r.unityName, ArbDbFormat.qty(r.qty),
						ArbDbFormat.price(r.price), ArbDbFormat.price(r.qty * r.price)});
			gridAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Global.addError("863", e);
		}
	}

	public void loadItems(String billGuid) throws Exception {
		// Unity 1 and 2 select the material's second and third unit with its factor; any other
		// value is the base unit with factor 1.
		String sql = " select BillItems.MaterialGUID, Materials." + Global.getFieldName() + " as Name"
				+ ", BillItems.Qty, BillItems.Price, BillItems.Unity, BillItems.Notes"
				+ ", case BillItems.Unity when 1 then Materials.Unit2 when 2 then Materials.Unit3 else Materials.Unity end as UnityName"
				+ ", case BillItems.Unity when 1 then Materials.Unit2Fact when 2 then Materials.Unit3Fact else 1 end as Fact"
				+ " from BillItems inner join Materials on Materials.GUID = BillItems.MaterialGUID"
				+ " where BillItems.ParentGUID = ? order by BillItems.Number ";
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(sql, billGuid);
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				BillRow r = new BillRow();
				r.matGUID = c.getGuid("MaterialGUID");
				r.matName = c.getStr("Name");
				r.unityID = c.getInt("Unity");
				r.unityName = c.getStr("UnityName");
				// A zero factor is taken as 1, so the division below never divides by zero.
				r.fact = c.getDouble("Fact") == 0 ? 1 : c.getDouble("Fact");
				// The stored Qty is in base units, e.g. 24 pieces with a box factor of 12 show as
				// 2 boxes; Price stays as stored, per chosen unit.
				r.qty = c.getDouble("Qty") / r.fact;
				r.price = c.getDouble("Price");
				r.notes = c.getStr("Notes");
				rows.add(r);
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	// Tax is on the total after discount; extra is added last as an amount.
	public BillTotal getTotal() {
		BillTotal t = new BillTotal();
		for (BillRow r : rows)
			t.total += r.qty * r.price;
		double disc = getValue(editDiscount);
		double tax = getValue(editTax);
		// A rate discount takes a share of the total, e.g. 10% of 200 gives a disc of 20.
		if (isRateDisc) {
			t.discCelsius = disc;
			t.disc = t.total * disc / 100;
		} else
			t.disc = disc;
		if (isRateTax) {
			t.taxCelsius = tax;
			// Rate tax applies to the total less discount, e.g. (200 - 20) * 5% = 9; with an extra
			// of 5 the net is 200 - 20 + 9 + 5 = 194.
			t.tax = (t.total - t.disc) * tax / 100;
		} else
			t.tax = tax;
		t.extra = getValue(editExtra);
		t.totalNet = t.total - t.disc + t.tax + t.extra;
		return t;
	}

	public void reloadTotal() {
		// Returns while fields are being filled in bulk.
		if (isHoldTotal)
			return;
		try {
			BillTotal t = getTotal();
			if (editTotal != null)
				editTotal.setText(ArbDbFormat.price(t.total));
			if (editNet != null)
				editNet.setText(ArbDbFormat.price(t.totalNet));
		} catch (Exception e) {
			Global.addError("864", e);
		}
		// Runs once per getRecord: the flag is cleared first, so later edits keep counting as
		// changes.
		if (isLoadRecord) {
			isLoadRecord = false;
			startChange();
		}
	}

	// A saved rate shows as the rate, otherwise the amount (as the setting reads it for an empty one).
	public void setRowTotal(ArbDbCursor c) {
		isHoldTotal = true;
		try {
			double discCelsius = c.getDouble("DiscCelsius");
			double taxCelsius = c.getDouble("TaxCelsius");
			// E.g. DiscCelsius 10 shows 10 as a rate, while DiscCelsius 0 with Disc 15 shows 15 as
			// an amount.
			isRateDisc = discCelsius != 0 || (c.getDouble("Disc") == 0 && Setting.isRateDisc);
			isRateTax = taxCelsius != 0 || (c.getDouble("Tax") == 0 && Setting.isRateTax);
			setValue(editDiscount, isRateDisc ? discCelsius : c.getDouble("Disc"));
			setValue(editTax, isRateTax ? taxCelsius : c.getDouble("Tax"));
			setValue(editExtra, c.getDouble("Extra"));
		} catch (Exception e) {
			Global.addError("865", e);
		}
		isHoldTotal = false;
	}

	public boolean addRowBill(boolean isClear, String guid, String date, String billsPatternsGUID, int payment, String notes,
			String accGUID, String custGUID, String storeGUID, BillTotal billTotal) {
		return saveRowBill(true, isClear, guid, date, billsPatternsGUID, payment, notes, accGUID, custGUID, storeGUID, billTotal);
	}

	public boolean modifiedRowBill(boolean isClear, String guid, String date, String billsPatternsGUID, int payment, String notes,
			String accGUID, String custGUID, String storeGUID, BillTotal billTotal) {
		return saveRowBill(false, isClear, guid, date, billsPatternsGUID, payment, notes, accGUID, custGUID, storeGUID, billTotal);
	}

	private boolean saveRowBill(boolean isAdd, boolean isClear, String guid, String date, String billsPatternsGUID, int payment,
			String notes, String accGUID, String custGUID, String storeGUID, BillTotal billTotal) {
		try {
			writeBill(isAdd, guid, date, billsPatternsGUID, payment, notes, accGUID, custGUID, storeGUID, billTotal);
			return endSave(isAdd, isClear, guid);
		} catch (Exception e) {
			Global.addError("866", e);
			// A failed insert resets currentGuid to the zero GUID, so the card no longer points at
			// a bill that wasn't written.
			if (isAdd)
				currentGuid = zero;
		}
		return false;
	}

	public boolean endSave(boolean isAdd, boolean isClear, String guid) {
		Global.showMes(isAdd ? R.string.meg_added_successfully : R.string.meg_update_successfully);
		// Setting decides whether the card starts a new bill or reloads the saved one; with
		// isClear false it always reloads.
		if (isClear && (isAdd ? Setting.isNewAfterSave : Setting.isNewAfterModified))
			clearRow();
		else
			getRecord(guid);
		return true;
	}

	// Writes the Bills row and its BillItems from the grid, then the journal entry of the bill.
	public void writeBill(boolean isAdd, String guid, String date, String billsPatternsGUID, int payment, String notes,
			String accGUID, String custGUID, String storeGUID, BillTotal t) throws Exception {
		// Insert and update bind the same first seventeen parameters; only the insert has Number
		// and EntryGUID before GUID, so index 18 falls on GUID for an update and on Number for an
		// insert.
		ArbDbStatement st = Global.con.compileStatement(isAdd
				? " insert into Bills (Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, ModifiedDate, UserGUID, Number, EntryGUID, GUID, IsPrinted, IsImport) "
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0) "
				: " update Bills set Date = ?, Notes = ?, BillsPatternsGUID = ?, PayType = ?, CustGUID = ?, CustAccGUID = ?, StoreGUID = ?, Total = ?, TotalNet = ?"
						+ ", Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
		st.bindDate(1, date);
		st.bindStr(2, notes);
		st.bindGuid(3, billsPatternsGUID);
		st.bindInt(4, payment);
		st.bindGuid(5, custGUID);
		st.bindGuid(6, accGUID);
		st.bindGuid(7, storeGUID);
		double[] values = {t.total, t.totalNet, t.disc, t.discCelsius, t.extra, t.extraCelsius, t.tax, t.taxCelsius};
		// The eight totals bind to parameters 8 to 15 in the column order of both statements.
		for (int i = 0; i < values.length; i++)
			st.bindDouble(8 + i, values[i]);
		st.bindDateTime(16, Global.getDateTimeNow());
		st.bindGuid(17, Global.userGUID);
		int index = 18;
		if (isAdd) {
			// Bills are numbered per pattern
			st.bindInt(index++, Global.getMaxNumber("Bills", "BillsPatternsGUID = ?", billsPatternsGUID) + 1);
			// A new bill starts with the zero entry GUID, so the entry step below creates an entry
			// when isAutoBonds is on.
			st.bindGuid(index++, zero);
		}
		st.bindGuid(index, guid);
		if (isAdd)
			st.executeInsert();
		else
			st.executeUpdate();

		// Items are replaced in full: deleted, then rewritten and numbered 1..n in grid order.
		st = Global.con.compileStatement(" delete from BillItems where ParentGUID = ? ");
		st.bindGuid(1, guid);
		st.executeUpdate();
		for (int i = 0; i < rows.size(); i++) {
			BillRow r = rows.get(i);
			st = Global.con.compileStatement(" insert into BillItems (GUID, ParentGUID, Number, MaterialGUID, Price, Qty, Unity, Notes, ModifiedDate, UserGUID, Printer) "
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0) ");
			st.bindGuid(1, Global.newGuid());
			st.bindGuid(2, guid);
			st.bindInt(3, i + 1);
			st.bindGuid(4, r.matGUID);
			st.bindDouble(5, r.price);
			// Stored in base units, e.g. 2 boxes with factor 12 write 24.
			st.bindDouble(6, r.qty * r.fact);
			st.bindInt(7, r.unityID);
			st.bindStr(8, r.notes);
			st.bindDateTime(9, Global.getDateTimeNow());
			st.bindGuid(10, Global.userGUID);
			st.executeInsert();
		}

		// Read back from the row, so an update keeps the entry it already has.
		String entryGUID = Global.con.getValueGuid("Bills", "EntryGUID", "GUID = ?", guid);
		if (isAutoBonds && entryGUID.equals(zero)) {
			entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", Global.userGUID);
			st = Global.con.compileStatement(" update Bills set EntryGUID = ? where GUID = ? ");
			st.bindGuid(1, entryGUID);
			st.bindGuid(2, guid);
			st.executeUpdate();
		}
		// Entry lines are then built for this bill GUID, whether or not an entry was just created.
		new ArbDbEntryBondItems().execute(guid);
	}

	@Override
	public void deleteRow() {
		try {
			// Items go first and the base then deletes the bill; a failure here is logged and the
			// bill is still deleted.
			ArbDbStatement st = Global.con.compileStatement(" delete from BillItems where ParentGUID = ? ");
			st.bindGuid(1, currentGuid);
			st.executeUpdate();
		} catch (Exception e) {
			Global.addError("867", e);
		}
		super.deleteRow();
	}

	public void printBill(boolean isLatinName) {
		try {
			Global.printerGlobal.printBill(currentGuid, isLatinName);
		} catch (Exception e) {
			Global.addError("868", e);
		}
	}

	private void showItem(int position) {
		try {
			// Nothing opens when the bill can't be modified.
			if (!isModifiedHold)
				return;
			itemPos = position;
			// A position equal to rows.size() is the add row, which creates a new line.
			boolean isRow = position < rows.size();
			dialogItem = new Dialog(this);
			dialogItem.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogItem.setContentView(R.layout.bill_item);
			Global.setLayoutLang(dialogItem, R.id.layout_main);
			Global.setColorLayout(null, dialogItem, R.id.layout_main, true);
			dialogItem.findViewById(R.id.layoutItemUnity).setVisibility(isUnity ? View.VISIBLE : View.GONE);
			dialogItem.findViewById(R.id.layoutItemNotes).setVisibility(isNotes ? View.VISIBLE : View.GONE);
			dialogItem.findViewById(R.id.editPrice).setEnabled(isPrice);
			// Delete is offered only for an existing line, so item_clicker's remove always has a
			// valid index.
			dialogItem.findViewById(R.id.butItemDelete).setVisibility(isRow ? View.VISIBLE : View.GONE);
			int[] buttons = {R.id.butItemOK, R.id.butItemDelete, R.id.butItemCancel};
			for (int id : buttons)
				dialogItem.findViewById(id).setOnClickListener(new item_clicker());

			spinnerUnity = (Spinner) dialogItem.findViewById(R.id.spinnerUnity);
			spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// Only a real change of unit replaces the price; the selection made below for
					// an existing line sets unitPos first and so keeps its saved price.
					if (pos != unitPos) {
						unitPos = pos;
						setText(dialogItem, R.id.editPrice, ArbDbFormat.priceNone(getUnitPrice(pos), false));
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			editItemMat = (MaterialsEdit) dialogItem.findViewById(R.id.editMaterials);
			editItemMat.execute(this);
			editItemMat.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				public void onSetGuid(String guid, String find) {
					setUnits(guid);
				}
			});

			BillRow r = isRow ? rows.get(position) : new BillRow();
			editItemMat.setGUID(r.matGUID);
			if (isRow) {
				// Finds the spinner position of the saved unit; if none matches, unitPos keeps its
				// previous value.
				for (int i = 0; i < unitsAdapter.getCount(); i++)
					if (unitsAdapter.getID(i) == r.unityID)
						unitPos = i;
				spinnerUnity.setSelection(unitPos);
				// The line's saved price is written after the unit has been selected.
				setText(dialogItem, R.id.editPrice, ArbDbFormat.priceNone(r.price, false));
			}
			// A new line shows quantity 1 from the BillRow defaults.
			setText(dialogItem, R.id.editQty, ArbDbFormat.qty(r.qty));
			setText(dialogItem, R.id.editItemNotes, r.notes);
			dialogItem.show();
		} catch (Exception e) {
			Global.addError("869", e);
		}
	}

	// A chosen material brings its units and the price of its default unit.
	private void setUnits(String guid) {
		try {
			unitsAdapter = new UnitsAdapter(this, guid, priceField);
			spinnerUnity.setAdapter(unitsAdapter);
			// rowDef is the position of the default unit; an empty list falls back to 0.
			unitPos = unitsAdapter.getCount() > 0 ? unitsAdapter.rowDef : 0;
			if (unitsAdapter.getCount() > 0)
				spinnerUnity.setSelection(unitPos);
			setText(dialogItem, R.id.editPrice, ArbDbFormat.priceNone(getUnitPrice(unitPos), false));
		} catch (Exception e) {
			Global.addError("870", e);
		}
	}

	// Price "0" is the pattern's "none": no price is proposed.
	private double getUnitPrice(int pos) {
		if (unitsAdapter == null || unitsAdapter.getCount() == 0 || priceField.equals("0"))
			return 0;
		return unitsAdapter.getPrice(pos);
	}

	private class item_clicker implements View.OnClickListener {
		public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.butItemOK) {
					String mat = editItemMat.getGUID();
					// A line can't be saved without a material.
					if (mat.equals(zero)) {
						Global.showMes(R.string.no_material);
						return;
					}
					BillRow r = itemPos < rows.size() ? rows.get(itemPos) : new BillRow();
					// The add row appends a line only on OK, so Cancel leaves no empty line
					// behind.
					if (itemPos >= rows.size())
						rows.add(r);
					r.matGUID = mat;
					r.matName = Global.con.getValueStr("Materials", Global.getFieldName(), "GUID = ?", "", mat);
					r.unityID = unitsAdapter.getID(unitPos);
					r.unityName = unitsAdapter.getName(unitPos);
					// A zero factor is treated as 1, the same as in loadItems.
					r.fact = unitsAdapter.getFact(unitPos) == 0 ? 1 : unitsAdapter.getFact(unitPos);
					r.qty = getValue(dialogItem, R.id.editQty);
					r.price = getValue(dialogItem, R.id.editPrice);
					r.notes = ((EditText) dialogItem.findViewById(R.id.editItemNotes)).getText().toString();
				} else if (id == R.id.butItemDelete) {
					rows.remove(itemPos);
				}
				// OK and Delete mark the card changed and redraw the grid and totals; Cancel only
				// closes the dialog.
				if (id != R.id.butItemCancel) {
					isChangeCard = true;
					reloadDetails(false);
					reloadTotal();
				}
				dialogItem.dismiss();
			} catch (Exception e) {
				Global.addError("871", e);
			}
		}
	}

	private class total_watcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Recomputes on every edit unless isHoldTotal is set.
			reloadTotal();
		}
	}

	private static void setValue(EditText edit, double value) {
		if (edit != null)
			edit.setText(value == 0 ? "" : ArbDbFormat.priceNone(value, false));
	}

	private static double getValue(EditText edit) {
		// A missing field reads as 0.
		return edit == null ? 0 : ArbConvert.StrToDouble(edit.getText().toString());
	}

	static void setText(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static double getValue(Dialog dialog, int id) {
		return getValue((EditText) dialog.findViewById(id));
	}
}
