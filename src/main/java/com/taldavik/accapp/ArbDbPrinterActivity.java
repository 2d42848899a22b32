package com.taldavik.accapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvevex.arbdatabase.ArbDbCardActivity;

/**
 * Card base of the documents that print (POS bills, bills): the locks of a bill that may no longer
 * change and the print entry points, which go through Global.printerGlobal.
 */
public class ArbDbPrinterActivity extends ArbDbCardActivity {

	public boolean isLatinName = false;
	// Cleared for a bill that may no longer change (merged into a bill): no save, no delete.
	public boolean isModifiedHold = true;
	public boolean isDeleteHold = true;
	public ImageView imageGrid;

	@Override
	public void startSetting() {
		imageGrid = (ImageView) findViewById(R.id.imageGrid);
		super.startSetting();
	}

	private boolean isNewBill() {
		return currentGuid == null || currentGuid.equals("") || currentGuid.equals("00000000-0000-0000-0000-000000000000");
	}

	/**
	 * Delete waits for the hold as well; the grid (list of bills) is enabled while the list has
	 * bills to show.
	 */
	@Override
	public void stateButton() {
		super.stateButton();
		try {
			View imageDelete = findViewById(R.id.imageDelete);
			if (imageDelete != null && !isDeleteHold) {
				imageDelete.setEnabled(false);
			}
			if (imageGrid != null && !tableName.equals("")) {
				imageGrid.setEnabled(Global.con.getCount(tableName, whereField) > 0);
			}
		} catch (Exception e) {
			Global.addError("709", e);
		}
	}

	/**
	 * A saved bill is changed only with the modify permission and while it is not held; the
	 * subclasses save on their own after super.modifiedRow, so the check is made here.
	 */
	@Override
	public boolean addOrModified(boolean isClear) {
		if (!isNewBill() && !(isModified && isModifiedHold)) {
			Global.showMes(R.string.act_no_permission);
			return false;
		}
		return super.addOrModified(isClear);
	}

	public void printPOS(String guid, boolean isPrintOrder, POS pos, boolean isLatinName) {
		try {
			Global.printerGlobal.printPOS(guid, isPrintOrder, pos, isLatinName);
		} catch (Exception e) {
			Global.addError("710", e);
		}
	}

	// The new items of the bill on screen go to their parts' printers and devices.
	public void printOrder(POS pos, boolean isLatinName) {
		try {
			Global.printerGlobal.printOrder(currentGuid, pos, isLatinName);
		} catch (Exception e) {
			Global.addError("711", e);
		}
	}

	public void reloadTitle() {
		setTitle(titleText);
	}

	public void showMes(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
