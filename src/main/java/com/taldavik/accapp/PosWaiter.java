/*
 * Runs a waiter's order screen: picking a group lists its materials, picking a material adds a row
 * to the shared detailsRow array or raises an existing row's quantity, and PosAdapter shows those
 * rows and sums the total. The field indexDetails marks the last filled row and is shared by
 * addMaterial, reloadDetails and clearRow. Sending or fetching needs a table GUID; when the table
 * field holds the all-zero GUID, a flag is set and the table search opens, and its onSetGuid
 * callback resumes the pending action. After a send, a progress dialog stays up until
 * closeDialogSend runs or a 10 second timer fires. endReceiveOrder then clears the form, printing
 * first when printGuid is not all-zero.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.TablesEdit;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.Timer;
import java.util.TimerTask;

public class PosWaiter extends ArbDbStyleActivity {
	/**
	 * Passed to PosAdapter both when it is built and when it is refreshed, so every load of the
	 * details list uses this one fixed GUID.
	 */
	public final String currentGuid="56b62b9c-8498-5cf8-a693-9fb1ffde864a";
	/**
	 * Filled from index 0 to indexDetails; startSetting sizes it at 1000 rows and addMaterial
	 * writes into it without checking that size.
	 */
	private DetailsMaterialAdapter.TListRow detailsRow[];
	public PosAdapter detailsAdapter;
	
	private TablesEdit editTable; 
	private CustomersEdit editCustomers;
	private EditText editNotes, editTotal;
	private String printGuid;
	/**
	 * Record which action was waiting when the table search was opened; onSetGuid tests
	 * isSendOrder first, and sendOrders2 and getOrder reset their own flag.
	 */
	private boolean isSendOrder=false, isGetOrder=false;
	private ProgressDialog dialogSend;

	/**
	 * Stored as tags on the action layouts in reloadNoteRest and matched in details_click to pick
	 * the action.
	 */
	private final int posAddID=0, posMinusID=1, posNotesID=2;
	/**
	 * Row layout resource handed to every new PosAdapter; onCreate sets it from the orientation
	 * before startSetting runs.
	 */
	public int detailsID = 0;
	public boolean isEditRow=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A result of 1 locks the sensor to landscape and uses the restaurant row layout; any
		// other value locks portrait and uses the sales row layout.
		if (getOrientation() == 1) {
			// Landscape:
			this.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					);
			detailsID = R.layout.box_details_rest;
			setContentView(R.layout.pos_host_landscape);
		} else {
			// Portrait:
			this.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
					);
			detailsID = R.layout.box_details_sales;
			setContentView(R.layout.pos_host_portrait);
		}
		
		if (!Setting.isShowUnityPOS)
			findViewById(R.id.layoutUnity).setVisibility(View.GONE);
		if (Setting.isShowGroupsOneScreen)
			findViewById(R.id.layoutGroupsButton).setVisibility(View.VISIBLE);
		
		// Registers the instance globally before loading starts, so code outside this activity can
		// call back into it.
		Global.posWaiter=this;
		// Each creation starts from empty Pos and PosItems tables.
		deleteHistory();
		startSetting();
		Global.setLayoutLang(this, R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main);
	}

	/**
	 * Resetting indexDetails to -1 makes the next addMaterial write at index 0;
	 * reloadDetails(true) then builds a fresh adapter, so old array entries stay in memory but are
	 * no longer shown.
	 */
	public void clearRow() {
		try {
			indexDetails = -1;
			editCustomers.setText("");
			editTable.setText("");
			editNotes.setText("");
			deleteHistory();
			reloadDetails(true);
			reloadTotal();
		} catch (Exception e) {
			Global.addError("260", e);
		}
	}

	@Override
	public void startSetting() {
		super.startSetting();
		// A new array on every startSetting call, which drops any rows added before it.
		detailsRow= new DetailsMaterialAdapter.TListRow[1000];
		try {

			//Activity:
			((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.restaurant));
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());
			ImageView image = (ImageView) findViewById(R.id.imageNew);
			image.setOnClickListener(new new_click());

			editTable = (TablesEdit) findViewById(R.id.editTables);
			editTable.execute(this);
			// Runs when a table is chosen in the search; only the action whose flag was set by
			// sendOrders or clickGetOrders is resumed with the chosen GUID.
			editTable.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String find) {
				if (isSendOrder)
					sendOrders2(guid);
				else
					if (isGetOrder)
						getOrder(guid);
				}
			});

			editCustomers=(CustomersEdit)findViewById(R.id.editCustomers);
			editCustomers.execute(this);
			
			editNotes = (EditText)findViewById(R.id.editNotes);
			editTotal = (EditText) findViewById(R.id.editTotal);
			// A null key listener keeps the total read-only while still showing it.
			editTotal.setKeyListener(null);
			
			// Groups:
			ListView listGroups = (ListView) findViewById(R.id.listGroups);
			// Lists visible groups in Ord order, then by name in the field Global.getFieldName
			// returns.
			String sql = "select GUID, Number, Code, " + Global.getFieldName()
					+ " as Name, Color as Color from Groups where (IsView = 1) ";
			sql += " order by Ord, " + Global.getFieldName();
			GroupsAdapter adapter = new GroupsAdapter(this,
					null, Global.con, sql, false, Const.defPath);
			listGroups.setAdapter(adapter);
			// setBox(0) is applied only when groups do not have their own screen.
			if (!Setting.isShowGroupsOneScreen)
				adapter.setBox(0);

			reloadNoteRest();
			
			showMatsState(false);
		} catch (Exception e) {
			Global.addError("052", e);
		}

		// Sits outside the try, so the details list is built even if the setup above threw partway
		// through.
		reloadDetails(true);
	}

	/**
	 * Hides the gift, drawer and delete actions, then tags add, minus and notes with their IDs and
	 * gives each its own details_click.
	 */
	private void reloadNoteRest() {
		try {
			findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
			findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
			findViewById(R.id.layoutPosDelete).setVisibility(View.GONE);

			LinearLayout layout = (LinearLayout)findViewById(R.id.layoutPosAdd);
			layout.setTag(posAddID);
			layout.setOnClickListener(new details_click());
			layout = (LinearLayout)findViewById(R.id.layoutPosMinus);
			layout.setTag(posMinusID);
			layout.setOnClickListener(new details_click());
			layout = (LinearLayout)findViewById(R.id.layoutPosNotes);
			layout.setTag(posNotesID);
			layout.setOnClickListener(new details_click());
		} catch (Exception e) {
			Global.addError("269", e);
		}
	}

	private class details_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			if (id == posAddID) {
				detailsAdapter.setAddQty();
			} else if (id == posMinusID) {
				detailsAdapter.setMinusQty();
			} else if (id == posNotesID) {
				showNotes();
			}
		}
	}
	
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Calls the overridden finish, so in one-screen mode with materials showing, the first
			// tap returns to the groups instead of closing.
			finish();
		}
	}

	private class new_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clearRow();
		}
	}

	public int indexDetails = -1;
	/**
	 * With isStart or no adapter it builds a new PosAdapter; otherwise it refreshes the existing
	 * one with indexDetails + 1 rows, for example 3 rows when indexDetails is 2. The adapter is
	 * set on the list again in both cases.
	 */
	public void reloadDetails(boolean isStart) {
		try {
	 		ListView list = (ListView) findViewById(R.id.listDetails);
	 		if (isStart || detailsAdapter == null)
				detailsAdapter = new PosAdapter(
						null, this, null, list, detailsRow,
						currentGuid,
						detailsID, isEditRow, Setting.isShowUnityPOS
						);
	 		else
	 			detailsAdapter.excute(detailsRow, indexDetails + 1,
					currentGuid, false);
			list.setAdapter(detailsAdapter);
		} catch (Exception e) {
			Global.addError("133", e);
		}
	}
	
	private boolean isShowMats = false;
	/**
	 * The group GUID is spliced into the SQL text; when Setting.isShowPrice is on, each name is
	 * joined to its POS price with " - " by the SQL || operator.
	 */
	public void reloadMats(String guid) {
		try {
			String sql = "select GUID, Number, Code, ";
			if (Setting.isShowPrice)
				sql += "[" + Global.getFieldName() + "] || ' - ' || [" + Global.getPriceFieldPOS() + "]";
			else
				sql += Global.getFieldName();
			sql += " as Name, Color as Color from Materials where GroupGUID = '" + guid + "' and (IsView = 1) ";
			sql += " order by Ord, " + Global.getFieldName();
			ListView listMats = (ListView) findViewById(R.id.listMats);
			listMats.setAdapter(new MaterialsAdapter(this,
					null, Global.con, sql, false, Const.defPath));
			showMatsState(true);
		} catch (Exception e) {
			Global.addError("262", e);
		}
	}
	
	/**
	 * With accumulation on, the first row of the same material whose notes are empty gets qty + 1
	 * and is selected, and isEnable then blocks any later match and the new row. Example: rows A
	 * with notes "" and A with notes "x", then adding A makes the first row's qty 2.
	 */
	public void addMaterial(String guidMat) {
		try {
			boolean isEnable = true;
			if (Setting.isAccumulationMaterial)
				for (int i = 0; i <= indexDetails; i++) {
				if (isEnable &&
						detailsRow[i].matGUID.equals(guidMat) &&
						detailsRow[i].notes.equals("")
						) {
					detailsRow[i].qty ++;
					reloadDetails(false);
					isEnable = false;
					detailsAdapter.setSelect(detailsRow[i].guid);
				}
			}
			if (isEnable) {
				// Row:
				String sql = " select GUID, " + Global.getFieldName() + " as Name, " + Global.getPriceFieldPOS()
					+ " as Price from Materials  where GUID = '" + guidMat + "'";
				ArbDbCursor c = null;
			    try {
					c = Global.con.rawQuery(sql);
					c.moveToFirst();
					// When no material has this GUID, nothing is added and indexDetails stays the
					// same.
					if (!c.isAfterLast()) {
						indexDetails++;
						detailsRow[indexDetails] = new DetailsMaterialAdapter.TListRow();
						// Row numbers are 1-based, so the row at index 0 is shown as 1.
						detailsRow[indexDetails].number = indexDetails + 1;
						detailsRow[indexDetails].guid = Global.newGuid();
						detailsRow[indexDetails].matGUID = c.getGuid(c.getColumnIndex("GUID"));
						detailsRow[indexDetails].matName = c.getStr(c.getColumnIndex("Name"));
						detailsRow[indexDetails].qty = 1;
						detailsRow[indexDetails].price = c.getDouble(c.getColumnIndex("Price"));
						detailsRow[indexDetails].notes = "";
						reloadDetails(false);
						
						detailsAdapter.setSelect(detailsRow[indexDetails].guid);
					}
			    } finally {
					if (c != null)
						c.close();
				}
			}
		} catch (Exception e) {
			Global.addError("048", e);
		}
		// Runs after the catch, so the total is refreshed even when adding failed.
		reloadTotal();
	}
	
	// Order:
	public void reloadOrder(String guid) {}
	public double getNumberCal() {return 0;}

	public void reloadTotal() {
		// Needs detailsAdapter, which startSetting creates through reloadDetails(true).
		double total = detailsAdapter.getTotal();
		editTotal.setText(ArbDbFormat.price(total));
	}

	// send Orders:
	public boolean sendOrders(boolean isCheckMat) {
		boolean isSent=false;
		isSendOrder = false;
		if (isCheckMat && detailsAdapter.getTotalRows() == 0)
			Global.showMes(R.string.no_material);
		else {
			String tableGuid = editTable.getGUID();
			if (tableGuid.equals("00000000-0000-0000-0000-000000000000")){
				isSendOrder = true;
				Global.showMes(R.string.meg_check_table);
				editTable.requestFocus();
				editTable.showSearch("");
			} else
				isSent=sendOrders2(tableGuid);
		} return isSent;
	}
	/**
	 * Raises the bill counter and shows the wait dialog before sendDetails runs, and returns the
	 * result of sendDetails.
	 */
	public boolean sendOrders2(String tableGuid) {
		boolean isSent=false;
		isSendOrder = false;
		if (!tableGuid.equals("00000000-0000-0000-0000-000000000000")) {
			Setting.incBill();
			showDialogSend();
			String customerGuid=editCustomers.getGUID(),
					notes = editNotes.getText().toString();
			isSent=detailsAdapter.sendDetails(tableGuid,
					customerGuid, notes);
		} return isSent;
	}

	private void showDialogSend() {
		try {
			dialogSend = ProgressDialog.show(this,
					"", getLang(R.string.meg_send_server), true);
			// Keeps this send's own dialog so the timer can check whether dialogSend still points
			// to it.
			final ProgressDialog dialog = dialogSend;
			// Delay 10 sec:
			final Handler handler = new Handler();
			Timer timerSend = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog == dialogSend && closeDialogSend())
								Global.showMes(R.string.meg_error_send);
						}
					});
				}
			};
			// After 10000 ms the timer thread posts to the Handler, which belongs to the thread
			// that ran showDialogSend. closeDialogSend returns true only if the dialog is still
			// showing, so the send error appears only when nothing dismissed the dialog first;
			// a later send's dialog is left to its own timer.
			timerSend.schedule(timerTask, 10000);
		} catch (Exception e) {
			Global.addError("263", e);
		}
	}
	public boolean closeDialogSend() {
		boolean isClosed;
		// Returns true only when this call is the one that dismissed a showing dialog, which the
		// timeout uses to choose whether to report an error.
		if (dialogSend != null && dialogSend.isShowing()) {
			dialogSend.dismiss(); isClosed = true;
		} else  isClosed = false;
		return isClosed;
	}

	public void clickGetOrders(View v) {
		try {
			isGetOrder = false;
			String tableGuid = editTable.getGUID();
			if (tableGuid.equals("00000000-0000-0000-0000-000000000000")){
				isGetOrder = true;
				Global.showMes(R.string.meg_check_table);
				editTable.requestFocus();
				editTable.showSearch("");
			} else
				getOrder(tableGuid);
		} catch (Exception e) {
			Global.addError("264", e);
		}
	}
	public void getOrder(String tableGuid) {
		isGetOrder = false;
		if (!tableGuid.equals("00000000-0000-0000-0000-000000000000")) {
			try {
				// The fetch itself is done by Global.act with the chosen table GUID.
				Global.act.getOrder(tableGuid);
			} catch (Exception e) {
				Global.addError("264", e);
			}
		}
	}

	public void clickSendOrders(View v) {
		try {
			// The all-zero printGuid tells endReceiveOrder to clear without printing. clickPrint
			// stores a new GUID instead, as its table may be picked only after the click.
			printGuid = "00000000-0000-0000-0000-000000000000";
			sendOrders(true);
		} catch (Exception e) {
			Global.addError("264", e);
		}
	}
	public void clickPrint(View v) {
		try {
			printGuid = Global.newGuid();
			sendOrders(false);
		} catch (Exception e) {
			Global.addError("265", e);
		}
	}
	// End send Order.
	
	// End Receive Orders (PosItems):
	public void endReceiveOrder() {
		try {
			// With a printGuid other than all-zero, the print string is the table GUID plus ";",
			// and the form is cleared only when printOrder returns true, so the order stays on
			// screen when it returns false.
			if (printGuid.equals("00000000-0000-0000-0000-000000000000")) {
				clearRow();
			} else {
				String printStr = editTable.getGUID() + ";";
				if (Global.act.printOrder(printStr))
					clearRow();
			}
		} catch (Exception e) {
			Global.addError("266", e);
		}
	}

	public void deleteHistory() {
		try {
			// Both tables are emptied in order; if the first delete throws, the second is skipped
			// and the error is logged.
			Global.con.execute("delete from Pos");
			Global.con.execute("delete from PosItems");
		} catch (Exception e) {
			Global.addError("267", e);
		}
	}

	public void setInfo(String customerGuid, String notes) {
		try {
			// Fills the customer and notes fields from the given values.
			editCustomers.setGUID(customerGuid);
			editNotes.setText(notes);
		} catch (Exception e) {
			Global.addError("268", e);
		}
	}

	private void showMatsState(boolean isEnable) {
		isShowMats = isEnable;
		showStateBox();
	}

	private void showStateBox() {
		// Does nothing unless groups use their own screen; then exactly one of the groups and
		// materials layouts is visible.
		if (Setting.isShowGroupsOneScreen) {
			if (isShowMats) {
				findViewById(R.id.layout_pos_rest_groups).setVisibility(View.GONE);
				findViewById(R.id.layout_pos_rest_mats).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.layout_pos_rest_groups).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_pos_rest_mats).setVisibility(View.GONE);
			}
		}
	}
	public void clickGroups(View v) {
		showMatsState(false);
	}
	@Override
	public void finish() {
		// In one-screen mode with materials showing, this goes back to the groups instead of
		// closing the activity.
		if (Setting.isShowGroupsOneScreen && isShowMats)
			showMatsState(false);
		else
			super.finish();
	}

	private void showNotes() {
		try {
			// The notes' Price column is read as Hold so the picked row carries its price along
			// with its name.
			String sql = " select GUID, Number, '' as Code, "
					+ Global.getFieldName() + " as Name, Color as Color, Price as Hold from Notes ";
			sql += " where IsView = 1 ";
			sql += " order by Ord ";
			final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
			PosNotesAdapter adapter = new PosNotesAdapter(null, searchTable.dialog,
					Global.con, sql, true, Const.defPath );
			searchTable.execute(adapter);
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbGlobal.ArRow r) {
					// Sets the picked note's name on the adapter, adds its price parsed from Hold,
					// then closes the search dialog.
					detailsAdapter.setNotes(r.getName());
					detailsAdapter.addPrice(ArbConvert.StrToDouble(r.getHold()));
					searchTable.close();

				}});
		} catch (Exception e) {
			Global.addError("116", e);
		}
	}

}
