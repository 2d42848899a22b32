/*
 * Renders the stored document for a GUID with the printer class that matches where the GUID is
 * found. It then copies that image onto a taller white bitmap whose top two row heights carry a
 * centred copy banner. Any exception or missing document yields null.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * The extra copy printed after a bill when Setting.isPrintRemoteSystem is on: the document of the
 * GUID (POS bill, bill, merged bill, bond or entry) under a "Copy" banner.
 */
public class RemoteSystemPrint extends PaperBillPrint {

	public Bitmap Excute(String guid, int size, boolean isBold, boolean isBigSize) {
		try {
			String where = "GUID = ?";
			Bitmap doc;
			// Checked in this order: Pos rows, imported bills, ordinary bills, and anything else
			// is printed as a bond or entry.
			if (Global.con.getCount("Pos", where, guid) > 0) {
				doc = new PosPrint().Excute(guid, size, isBold, false, isBigSize);
			} else if (Global.con.getValueBool("Bills", "IsImport", where, false, guid)) {
				doc = new MigratePrint().Excute(guid, size, isBold, false, isBigSize);
			} else if (Global.con.getCount("Bills", where, guid) > 0) {
				doc = new BillPrint().Excute(guid, size, isBold, false, isBigSize);
			} else {
				doc = new BondPrint().Excute(guid, size, isBold, false, isBigSize);
			}
			if (doc == null) {
				return null;
			}
			this.isBold = isBold;
			previewSize = size;
			// setBigSize runs before pageRowHeight is read, so the banner height is taken after
			// it.
			if (isBigSize)
				setBigSize();
			int banner = pageRowHeight * 2;
			Bitmap bmp = Bitmap.createBitmap(doc.getWidth(), doc.getHeight() + banner, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			rectTextCenter(canvas, new Rect(0, 0, bmp.getWidth(), banner), getLangName(R.string.prn_copy), true, 2);
			canvas.drawBitmap(doc, 0, banner, null);
			Global.freeBitmap(doc);
			return bmp;
		} catch (Exception e) {
			Global.addError("704", e);
			return null;
		}
	}
}
