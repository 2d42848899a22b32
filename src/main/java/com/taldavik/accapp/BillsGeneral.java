/*
 * Screen for editing one bill's header (date, account, customer, store, payment type, notes) on
 * top of BillsBase, which supplies the rows, totals and the addRowBill/modifiedRowBill save calls.
 * startSetting binds the edits and must run before any other method here, because the others use
 * the edit fields it assigns. The account, customer and payment spinner are kept in step by three
 * change handlers that share the isChangeCustomers flag, so one handler's update is not undone by
 * another. It also manages the entry bond linked to a bill and the POS bills merged into it, whose
 * links are released when the merge is cancelled.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosBillsAdapter;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;

public class BillsGeneral extends BillsBase {

	/**
	 * Compared with Const.typeBillStander: a standard bill starts with defBillAccGUID as its
	 * account, and changePayment leaves its account alone.
	 */
	public int billType = 0;
	public String billsPatternsGUID = "";
	public String billName = "";
	/**
	 * Account set whenever the payment spinner is on Const.paymentMonetaryID; see changePayment
	 * and changeCustomers.
	 */
	public String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defBillAccGUID = "00000000-0000-0000-0000-000000000000";

	public String defStoreGUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * Loaded by getRecord and reset by clearRow; changeEntry uses it to show or hide the entry
	 * bond button, and clickEntryBonds passes it to EntryBonds.
	 */
	public String entryGUID = "00000000-0000-0000-0000-000000000000";

	private AccountsEdit editAccounts;
	private CustomersEdit editCustomers;
	private StoresEdit editStores;
	private Spinner spinnerPayment;
	
	/**
	 * While true, changePayment, changeCustomers and changeAccounts return without acting;
	 * startSetting and getRecord raise it so the values they load are not rewritten by those
	 * handlers.
	 */
	private boolean isChangeCustomers = false;

	public void startSetting() {
		try {
			isImageCard = true;
						
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			
			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.textViewID = R.id.textAccounts;
			editAccounts.execute(this);
			editAccounts.clear();
			// editAccounts was cleared just above, so only a standard bill ends up with a preset
			// account.
			if (billType == Const.typeBillStander)
				editAccounts.setGUID(defBillAccGUID);
			else
				editAccounts.clear();

			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.textViewID = R.id.textCustomers;
			editCustomers.execute(this);
			editCustomers.clear();

			editStores = (StoresEdit) findViewById(R.id.editStores);
			editStores.textViewID = R.id.textStores;
			editStores.execute(this);
			editStores.setGUID(defStoreGUID);

			spinnerPayment = (Spinner) findViewById(R.id.spinnerPayment);
			Global.reloadPayment(this, spinnerPayment);
			spinnerPayment.setSelection(0);

			Button butPrint = (Button) findViewById(R.id.butPrint);
			butPrint.setOnLongClickListener(new print_latin_clicker());

			Button butIntegratedBilling = (Button) findViewById(R.id.butIntegratedBilling);
			butIntegratedBilling.setOnLongClickListener(new integrate_clicker());

			// Called after every edit is bound; the flag is raised right after so the handlers
			// attached below stay inert until it is lowered before startChange.
			super.startSetting();
			isChangeCustomers = true;

			editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				public void onSetGuid(String guded, String code) {
					changeCustomers(guded);
				}
			});

			editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				public void onSetGuid(String guded, String code) {
					changeAccounts(guded);
				}
			});

			spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					changePayment();
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			if (!Setting.isShowTax)
				findViewById(R.id.layoutTax).setVisibility(View.GONE);
			if (!Setting.isShowDisc)
				findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			if (!Setting.isShowExtra)
				findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			// The net layout is hidden only when tax, discount and extra are all hidden.
			if (!(Setting.isShowTax || Setting.isShowDisc || Setting.isShowExtra))
				findViewById(R.id.layoutNet).setVisibility(View.GONE);
			
			isChangeCustomers = false;
			startChange();
		} catch (Exception e) {
			Global.addError("155", e);
		}
	}

	/**
	 * On a payment change, a monetary payment sets the account to defCashAccGUID, and any other
	 * payment sets it to the current customer's AccountGUID from Customers. For example, with
	 * customer C whose AccountGUID is A, switching away from monetary sets the account to A.
	 * Standard bills and bills with no customer are skipped.
	 */
	private void changePayment() {
		try {
			if (billType == Const.typeBillStander || isChangeCustomers) return;
			if( editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000") ) return;
			isChangeCustomers = true;
			int payment = Global.indexPayment(spinnerPayment);
			if (payment == Const.paymentMonetaryID)
				editAccounts.setGUID(defCashAccGUID);
			else {
				String hold = Global.con.getValueGuid("Customers", "AccountGUID",
						"GUID = '" + editCustomers.getGUID() + "'");
				editAccounts.setGUID(hold);
			}
			isChangeCustomers = false;
		} catch (Exception e) {
			Global.addError("520", e);
		}
	}

	/**
	 * Same rule as changePayment, but it uses the GUID just chosen and also runs for standard
	 * bills.
	 */
	private void changeCustomers(String guid) {
		try {
			if (isChangeCustomers) return;
			isChangeCustomers = true;
			int payment = Global.indexPayment(spinnerPayment);
			if (payment == Const.paymentMonetaryID)
				editAccounts.setGUID(defCashAccGUID);
			else {
				String hold = Global.con.getValueGuid("Customers",
						"AccountGUID", "GUID = '" + guid + "'");
				editAccounts.setGUID(hold);
			}
			isChangeCustomers = false;
		} catch (Exception e) {
			Global.addError("523", e);
		}
	}

	/**
	 * Reverse lookup: picks the customer whose AccountGUID is the chosen account. With a monetary
	 * payment the account is the cash account, so the customer is left unchanged.
	 */
	private void changeAccounts(String guid) {
		try {
			if (isChangeCustomers) return;
			int payment = Global.indexPayment(spinnerPayment);
			if (payment == Const.paymentMonetaryID) return;
			isChangeCustomers = true;
			String hold = Global.con.getValueGuid("Customers", "GUID",
					"AccountGUID = '" + guid + "'");
			editCustomers.setGUID(hold);
			isChangeCustomers = false;
		} catch (Exception e) {
			Global.addError("524", e);
		}
	}

	/**
	 * Resets the bill to a new, savable, non-import state: it drops the entry link, hides the
	 * integrated billing button, recomputes totals and hides the entry bond button.
	 */
	public void clearRow() {
		super.clearRow();
		try {
			entryGUID = "00000000-0000-0000-0000-000000000000";
		
			setTypeImport(false);
			reloadTotal();
			changeEntry();		
			startChange();
		} catch (Exception e) {
			Global.addError("156", e);
		}
	}

	
	/**
	 * The button text shows the Number of the EntryBonds row whose GUID is entryGUID.
	 */
	public void changeEntry() {
		try {
			if (entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
				findViewById(R.id.butEntryBonds).setVisibility(View.GONE);
			} else {
				int number = Global.con.getValueInt("EntryBonds", "Number",
						"GUID = '" + entryGUID + "'", -1);
				Button butEntryBonds = (Button) findViewById(R.id.butEntryBonds);
				butEntryBonds.setText(Global.getLang(R.string.entry_bonds) + ": " + Integer.toString(number));
				butEntryBonds.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Global.addError("475", e);
		}
	}

	/**
	 * Validation runs in this order: addItems(false), then a check that at least one row exists,
	 * then the account (only when isAutoBonds) and the store (always). Each failure shows a
	 * message and returns false, as does any exception. The result is whatever addRowBill or
	 * modifiedRowBill returns.
	 */
	public boolean saveBill(boolean isClear, boolean isAdd) {
		try {
			// Check goods and filter records
			addItems(false);
			if (getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}

			// Read after addItems so the checks and the save use the edits' current values.
			String accGUID = editAccounts.getGUID();
			String custGUID = editCustomers.getGUID();
			String storeGUID = editStores.getGUID();

			// Check Account and Store
			if (isAutoBonds
					&& accGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_account);
				return false;
			} else if (storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}

			BillsBase.BillTotal billTotal = getTotal();
			
			String date = editDate.getDate();
			String notes = editNotes.getText().toString();
			int payment = Global.indexPayment(spinnerPayment);

			// A new bill takes its GUID before its image is saved under it.
			if (isAdd)
				currentGuid = Global.newGuid();
			if (isImageCard)
				saveImage(currentGuid);

			if (isAdd) {
				return addRowBill(isClear, currentGuid, date, billsPatternsGUID,
						payment, notes, accGUID, custGUID, storeGUID, billTotal);
			} else {
				return modifiedRowBill(isClear, currentGuid, date, billsPatternsGUID,
						payment, notes, accGUID, custGUID, storeGUID, billTotal);
			}

		} catch (Exception e) {
			Global.addError("402", e);
			return false;
		}
	}

	/**
	 * The base addRow result is ignored; the saved bill's result is returned.
	 */
	public boolean addRow(boolean isClear) {
		super.addRow(isClear);
		return saveBill(isClear, true);
	}

	public boolean modifiedRow(boolean isClear) {
		super.modifiedRow(isClear);
		return saveBill(isClear, false);
	}

	/**
	 * An imported bill cannot be saved, and only an imported bill shows the integrated billing
	 * button; isSave is simply the inverse of isImport.
	 */
	public void setTypeImport(boolean isImport) {
		boolean isSave;
		if (!isImport)
			isSave = true;
		else
			isSave = false;

		if (isImport)
			findViewById(R.id.butIntegratedBilling).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.butIntegratedBilling).setVisibility(View.GONE);

		setStateSave(isSave);
	}

	/**
	 * Loads one bill by GUID, further restricted by whereField when that is non-empty, and fills
	 * the edits from it. reloadTotal runs even if loading fails.
	 */
	public void getRecord(String guid) {
		super.getRecord(guid);

		try {
			String where = " where GUID = '" + guid + "'";

			String sql = " select Number, Date, PayType, Notes, CustAccGUID, CustGUID, StoreGUID, EntryGUID, IsImport, Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius from "
					+ tableName;
			
			sql += where;
			if (!whereField.equals(""))
				sql += " and " + whereField;

			ArbDbCursor c = null;

			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					String date = c.getDate("Date");
					editDate.setDate(date);
					
					editNotes.setText(c.getStr("Notes"));
					
					// Raised so that setting the stored account and customer is not rewritten by
					// the change handlers.
					isChangeCustomers = true;
									
					String accGUID = c.getGuid("CustAccGUID");
					editAccounts.setGUID(accGUID);
					
					String custGUID = c.getGuid("CustGUID");
					editCustomers.setGUID(custGUID);
					
					String storeGUID = c.getGuid("StoreGUID");
					editStores.setGUID(storeGUID);
					
					entryGUID = c.getGuid("EntryGUID");

					int payment = c.getInt("PayType");
					// PayType is used directly as the spinner position.
					spinnerPayment.setSelection(payment);
					
					setRowTotal(c);

					boolean isImport = c.getBool("IsImport");
					if( isImport ) {
						setTypeImport(isImport);
					} else {
						// A non-import bill stays savable only while no MoveStores row refers to
						// it as BillFromGUID or BillToGUID.
						setStateSave( Global.con.getCount("MoveStores", "BillFromGUID = '" + guid + "' or BillToGUID = '" + guid + "'") == 0 );
					}
					
					isChangeCustomers = false;

					clearItems();
					changeEntry();
				}
			} finally {
				// The cursor is closed even when reading a column throws.
				if (c != null)
					c.close();
			}

			reloadDetails(true);
		} catch (Exception e) {
			Global.addError("404", e);
		}
		reloadTotal();
	}

	public void clickEntryBonds(View v) {
		Intent mInt = new Intent(this, EntryBonds.class);
		mInt.putExtra("GUID", entryGUID);
		mInt.putExtra("type", Const.typeEntryGeneral);
		startActivity(mInt);
	}

	/**
	 * Lists the POS bills whose ExportGUID is this bill, passing Number under the aliases Code and
	 * Hold and DateTime under the alias Name to the adapter. Choosing one opens PosRestaurant when
	 * its TypeBill is Const.typeRest, otherwise PosSales, and then closes the list.
	 */
	public void clickIntegratedBilling(View v) {
		try {
			String sql = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, TypeBill from Pos ";
			sql += " where ExportGUID = '" + currentGuid + "'";
			final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
			PosBillsAdapter adapter = new PosBillsAdapter(null, searchTable.dialog, Global.con, sql, true, "");
			searchTable.execute(adapter);
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				public void onSetRow(ArbDbGlobal.ArRow r) {
					String guid = r.getGuid();
					int type = Global.con.getValueInt("Pos", "TypeBill", "GUID = '" + guid + "'", -1);

					Intent mInt;
					if( type == Const.typeRest)
						mInt = new Intent(BillsGeneral.this, PosRestaurant.class);
					else
						mInt = new Intent(BillsGeneral.this, PosSales.class);
					
					mInt.putExtra("GUID", guid);
					startActivity(mInt);
					searchTable.close();
				}
			});
		} catch (Exception e) {
			Global.addError("116", e);
		}
	}

	/**
	 * A long press on the integrated billing button asks whether to cancel the merge.
	 */
	private class integrate_clicker implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			restartIntegrate();
			return true;
		}
	}

	/**
	 * The entry GUID is read from the bill's row before super.deleteRow removes that row; the
	 * local variable shadows the field.
	 */
	public void deleteRow() {
		String entryGUID = Global.con.getValueGuid(tableName, "EntryGUID", "GUID = '" + currentGuid + "'");
		deleteEntryBond(entryGUID);
		super.deleteRow();
	}
	
	/**
	 * Items are deleted before their EntryBonds parent. Errors are logged, not rethrown, so the
	 * bill is still deleted.
	 */
	public void deleteEntryBond(String entryGUID) {
		try {
			String sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
			Global.con.execute(sql);

			sql = "delete from EntryBonds where GUID = '" + entryGUID + "'";
			Global.con.execute(sql);

		} catch (Exception e) {
			ArbDbGlobal.addError("458", e);
		}
	}

	/**
	 * With no pending edits it prints directly. Otherwise it saves through addOrModified(false)
	 * and prints only if that succeeds. After printing, the record is reloaded and change tracking
	 * restarts.
	 */
	public void clickPrintBill(boolean isLatinName) {
		try {
			if (!isModifiedHold) {
				printBill(isLatinName);
				getRecord(currentGuid);
				startChange();
			} else {
				if (addOrModified(false)) {
					printBill(isLatinName);
					getRecord(currentGuid);
					startChange();
				}
			}

		} catch (Exception e) {
			Global.addError("275", e);
		}
	}

	/**
	 * The dialog can only be dismissed with its buttons. OK releases every POS bill exported into
	 * this bill, deletes this bill together with its entry bond, and opens a new empty bill; the
	 * neutral button does nothing.
	 */
	private void restartIntegrate() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Global.getLang(R.string.meg_want_cancel_merger));
			builder.setCancelable(false);
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Global.con.execute("update Pos set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000' where ExportGUID = '"
									+ currentGuid + "'");
					deleteRow();
					newRow();
				}
			});
			builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Global.addError("346", e);
		}
	}

	/**
	 * A tap prints with isLatinName false; a long press on the print button, through
	 * print_latin_clicker, prints with true.
	 */
	public void clickPrint(View v) {
		clickPrintBill(false);
	}
	
	private class print_latin_clicker implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			clickPrintBill(true);
			return true;
		}
	}

}
