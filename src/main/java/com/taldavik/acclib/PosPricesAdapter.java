/*
 * Turns every non-zero price column of the queried rows into a box of its own. The constructor
 * runs the SQL again, checks Price0 to Price11 on each row with addPrice, and packs the boxes it
 * finds at the front of row. It then pads row with nulls up to a whole number of list rows and
 * calls setStartSetting.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosPricesAdapter extends ArbDbBoxAdapter{

	public PosPricesAdapter(ArbDbStyleActivity activity, Dialog dialog,
			ArbDbSQL con, String sql, boolean isShowCode, String defPath) {
		super(activity, dialog, con, sql, isShowCode, defPath);
		imageID = R.drawable.bills;
		
		try {
			indexSelect = -1;
			ArbDbCursor cs = null;
			int index = -1;
			try {
				cs = con.rawQuery(sql);
				// Room for the twelve prices of each row, and for the nulls that pad the last list row.
				rowCount = cs.getCountRow() * 12 + columnCount;
				row = new ArbDbGlobal.ArRow[rowCount];							

				cs.moveToFirst();
				while (!cs.isAfterLast()) {
					// one box per non-zero price column (Price0..Price11)
					for (int i = 0; i < 12; i++) {						
						index++;
						// A zero price stores nothing, so index steps back and the next price
						// reuses the same slot.
						if (!addPrice(cs, index, i, defPath)) index--;
		                // Tracks the number of boxes stored so far, including when the last price
		                // checked was zero.
		                rowCountFull = index + 1;
					}
					cs.moveToNext();
				}
			} finally {
				if (cs != null) cs.close();
			}		
		} catch (Exception e) {
			// On failure rowCount becomes 0 and the method returns before the padding step and
			// setStartSetting.
			ArbDbGlobal.addError("0056", e);
			rowCount = 0;
			return;
		}
		
		try {
            // index now counts the boxes. rowCount is that count divided by columnCount, rounded
            // up: 5 boxes in 3 columns give 2 rows, so row[5] is set to null.
            index++;
			rowCount = index / columnCount;
			if (rowCount * columnCount < index) rowCount = rowCount + 1;
			while (rowCount * columnCount > index) {
				row[index] = null;
				index++;
			}			
		} catch (Exception e) {
			ArbDbGlobal.addError("0027", e);
		}
		setStartSetting();
		if (rowCount < 1) rowCount = 0;
	}	
    /**
     * Reads column Price<code>. If it is non-zero, stores a box at count with the formatted price
     * and the column number, and returns true; otherwise returns false.
     */
    private boolean addPrice(ArbDbCursor cs, int count, int code, String defPath) throws Exception {		
		boolean retValue = false;
		double price = cs.getDouble("Price" + Integer.toString(code));
		if (price != 0) {
			row[count] = new ArbDbGlobal.ArRow();
			row[count].setRow(code, "", ArbDbFormat.price(price), Integer.toString(code));
			row[count].color = 0xffffffff;
			retValue = true;
		}
		return retValue;
	}
}
