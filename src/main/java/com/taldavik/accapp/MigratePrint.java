/*
 * Renders a merged bill into a bitmap: the inherited BillPrint sections draw the header, items and
 * totals, then drawPos adds the POS bills whose ExportGUID is this bill, and the image is cropped
 * to the height used. Each draw step takes the current top offset and returns the next one. The
 * order of the calls is therefore the order on the page.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

/**
 * Print of a bill that MigrateBilling merged from closed POS bills: the bill as BillPrint draws
 * it, followed by the list of the POS bills it holds (Pos.ExportGUID).
 */
public class MigratePrint extends BillPrint {

	@Override
	public Bitmap Excute(String guid, int size, boolean isBold, boolean isLatinName, boolean isbigSize) {
		try {
			if (isbigSize)
				setBigSize();
			this.isBold = isBold;
			previewSize = size;
			this.isLatinName = isLatinName;
			// The page is sized from the number of item rows plus POS rows, so the bitmap can hold
			// both lists before it is cropped.
			setPageHeight(Global.con.getCount("BillItems", "ParentGUID = ?", guid) + Global.con.getCount("Pos", "ExportGUID = ?", guid));

			Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			int top = 0;
			top = drawLogo(canvas, top);
			top = drawInformationTop(canvas, top);
			top = drawBill(guid, canvas, top);
			top = drawDetails(guid, canvas, top);
			top = drawTotal(guid, canvas, top);
			top = drawPos(guid, canvas, top);
			top = drawInformationBottom(canvas, top);
			top = drawSpace(canvas, top);
			if (isbigSize)
				drawLine(canvas, 0, top);
			// Crops the blank tail: only the first top pixels, the height the sections consumed,
			// are kept.
			return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);
		} catch (Exception e) {
			// Any failure is logged and yields null instead of a bitmap, so callers must check for
			// null.
			Global.addError("702", e);
			return null;
		}
	}

	/**
	 * One row per merged POS bill: date, number and net, under a header row.
	 */
	public int drawPos(String guid, Canvas canvas, int top) {
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(" select Number, Date, TotalNet from Pos where ExportGUID = ? order by Number ", guid);
			c.moveToFirst();
			if (!c.isAfterLast()) {
				// The header row is drawn at the current top; the loop advances top before each
				// data row, so the first row lands below the header.
				drawDetails(canvas, top, true, getLangName(R.string.prn_pos_bills), getLangName(R.string.number), getLangName(R.string.net), "", false);
				while (!c.isAfterLast()) {
					top += pageRowHeight;
					drawDetails(canvas, top, true, ArbDbFormat.date(c.getDate("Date")), c.getStr("Number"), ArbDbFormat.price(c.getDouble("TotalNet")), "", false);
					c.moveToNext();
				}
				// One row height moves past the last row and one leaves a gap before the bottom
				// information. With no POS bills, nothing is drawn and top comes back unchanged.
				top += pageRowHeight * 2;
			}
		} catch (Exception e) {
			// The error is logged and top, as far as it got, is returned so the rest of the print
			// still runs.
			Global.addError("703", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return top;
	}
}
