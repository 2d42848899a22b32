/*
 * Renders bills and account statements onto an Android Canvas as fixed-height rows, laid out
 * left-to-right or right-to-left. Callers size the page with setBigSize and setPageHeight and call
 * startTax before feeding item lines through addTax. They then draw sections top to bottom: each
 * draw method takes the current y position and returns the next one, so each result feeds the
 * following call. All cell text goes through rectTextCenter, rectTextLeft or rectTextRight, which
 * share the font, size and bold settings held in the fields.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbImage;

public class PaperBillPrint {
	
	/**
	 * When true, labels come from the activity's own string resources and the column direction is
	 * the opposite of Setting.isUseRightLang.
	 */
	public boolean isLatinName = false;
	/**
	 * Canvas layout width; 500 is the default and also the value at which drawLine draws nothing.
	 */
	public int pageWidth = 500;
	/**
	 * Height in pixels of one printed row; every draw method advances y in multiples or fractions
	 * of it.
	 */
	public int pageRowHeight = 50;
	public int pageHeight = 10000;
	/**
	 * Fraction of the measured text height added below the cell's vertical centre to place the
	 * baseline.
	 */
	public final float fontSize = (float)0.4;
	/**
	 * Added to Setting.sizeFontPrint to get the text size in pixels.
	 */
	public int previewSize = 5;
	/**
	 * Switches text to the default bold typeface and doubles frame thickness through getBorder.
	 */
	public boolean isBold = false;
	
	public void setBigSize() {
		pageWidth = 575;
		pageRowHeight = 65;
	}
	
	/**
	 * Draws a one-pixel-wide vertical bar from top to bottom on one edge of the canvas. It is
	 * drawn only when pageWidth is not 500, for example after setBigSize. In right-to-left mode it
	 * sits at x = 0, otherwise at the rightmost pixel column.
	 */
	public void drawLine(Canvas cnv, int top, int bottom) {
		if (pageWidth != 500) {
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			p.setStrokeWidth(getBorder());
			Rect r;
			if (isUseRightLang()){
				r = new Rect(0, top, 1, bottom);
			} else {
				r = new Rect(cnv.getWidth() - 1, top, cnv.getWidth(), bottom);
			}
			cnv.drawRect(r, p);
		}
	}
	
	public void setPageHeight(String table, String parentGUID) {
		// Counts the rows whose ParentGUID equals the given value and sizes the page for that many
		// rows.
		int r = Global.con.getCount(table, "ParentGUID = '" + parentGUID + "'");
		setPageHeight(r);
	}
	
	public void setPageHeight(int r) {
		// Leaves room for 25 extra rows beyond the item rows. With pageRowHeight 50 and 4 items:
		// 50*4 + 50*25 = 1450 pixels.
		pageHeight = pageRowHeight * r + pageRowHeight * 25;
		Global.addMes("PageHeight: " + Integer.toString(pageHeight));
	}
	
	/**
	 * One accumulated tax bucket. A ratio of 0 marks the slot as free, price holds the summed line
	 * amounts and tax the summed tax on them.
	 */
	public class TTax {
		public double ratio = 0;
		public double price = 0;
		public double tax = 0;
		public String name = "";
	}
	
	/**
	 * Fixed set of ten buckets, created by startTax; addTax and drawTax read it directly, so
	 * startTax must run first.
	 */
	public TTax[] Tax;
	public void startTax() {
		Tax = new TTax[10];
		for (int i = 0; i < Tax.length; i++) {
			Tax[i] = new TTax();
		}
	}
	
	/**
	 * Resolves a string resource id either from the activity resources (Latin labels) or through
	 * Global.getLang.
	 */
	public String getLangName(int id) {
		if (isLatinName) {
			return Global.act.getString(id);
		} else {
			return Global.getLang(id);
		}
	}
	
	public String getFieldName() {
		if (isLatinName) {
			return Global.getFieldLatinName();
		} else {
			return Global.getFieldName();
		}
	}
	
	/**
	 * isLatinName inverts the global right-to-left setting, so Latin labels on a right-to-left
	 * setup are laid out left-to-right.
	 */
	public boolean isUseRightLang() {
		if (isLatinName) {
			return !Setting.isUseRightLang;
		} else {
			return Setting.isUseRightLang;
		}
	}
	
	/**
	 * Adds price*quantity to the bucket whose ratio equals taxRatio, or claims the first free
	 * bucket. Lines with a zero price or zero ratio are ignored. Once all ten buckets hold other
	 * ratios, a new ratio is dropped without notice. Ratios are compared with exact double
	 * equality, so 15.0 and 15.00001 land in separate buckets.
	 */
	public void addTax(double price, double quantity, double taxRatio, String name) {
		if (price != 0 && taxRatio != 0) {
			boolean isNew = true;
			int x = 0;
			// No break here. Each ratio is stored at most once, since a slot is only claimed when
			// no match exists, so only one bucket can match.
			for (x = 0; x < Tax.length; x++){
				if (Tax[x].ratio == taxRatio) {
					isNew = false;
					Tax[x].tax += Global.getTax(price * quantity, Tax[x].ratio);
					Global.addMes("tax: " + Double.toString(Global.getTax(price * quantity, Tax[x].ratio)));
					Tax[x].price += price * quantity;
				}
			}
			if (isNew) {
				for (x = 0; x < Tax.length; x++){
					if (Tax[x].ratio == 0) {
						Tax[x].ratio = taxRatio;
						Tax[x].tax = Global.getTax(price * quantity, Tax[x].ratio);
						Global.addMes("tax: " + Double.toString(Global.getTax(price * quantity, Tax[x].ratio)));
						Tax[x].price = price * quantity;
						Tax[x].name = name;
						break;
					}
				}
			}
		}
	}

	public Typeface getFont() {
		// An indexLangUser of 1 selects print_ar.ttf and any other value print_en.ttf; the font is
		// loaded from assets on every call.
		if (Setting.indexLangUser == 1) {
			return Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_ar.ttf");
		} else {
			return Typeface.createFromAsset(Global.act.getAssets(), "fonts/print_en.ttf");
		}
	}
	
    public int getFontSize() {
    	return previewSize + Setting.sizeFontPrint;
    }	
    
    public int getBorder() {
    	// Frame thickness in pixels: 2 when bold, else 1.
    	return isBold ? 2 : 1;
    }	
	
	//normalSize
	public void rectTextCenter(Canvas c, Rect rect, String txt, boolean border) {
		// Same as the sized variant with a scale of 1.
		rectTextCenter(c, rect, txt, border, 1);
	}
	
	//size
	public void rectTextCenter(Canvas c, Rect rect, String txt, boolean border, int size) {
		// Draws txt horizontally centred in rect, scaled by size. With border, the default fill
		// style paints rect black and then an inset rect white, leaving a black frame
		// getBorder()*size wide. That inset is written back into the caller's Rect.
		try {
			Paint p = new Paint();
			if (border) {
				p.setColor(Color.BLACK);
				p.setStrokeWidth(10);
				c.drawRect(rect, p);
				p.setColor(Color.WHITE);
				p.setStrokeWidth(10);
				rect.set(rect.left + getBorder()*size, rect.top + getBorder()*size, rect.right - getBorder()*size, rect.bottom - getBorder()*size);
				c.drawRect(rect, p);
			}
			// The asset font is set first and then replaced by default bold when isBold, so bold
			// text never uses the asset font.
			p.setTypeface(getFont());
			p.setColor(Color.BLACK);
			p.setTextAlign(Align.CENTER);
			p.setTextSize(getFontSize()*size);
			if (isBold) {
				p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			}
			
			Rect r = new Rect();
			p.getTextBounds(txt, 0, txt.length(), r);
			
			// Drops the baseline below the centre by 0.4 of the glyph height per scale step. For a
			// 0..50 row, 10-pixel glyphs and size 1: 25 + 4 - 1 = 28.
			float y = rect.centerY() + r.height() * fontSize*size - 1;
			c.drawText(txt, rect.left + (rect.right - rect.left) /2, y, p);		
		} catch (Exception e) {
			Global.addError("151", e);
		}
	}
	
	/**
	 * Same framing and baseline rule as rectTextCenter at scale 1, but the text starts at
	 * rect.left; the frame is drawn with getBorder() thickness.
	 */
	public void rectTextLeft(Canvas c, Rect rect, String txt, boolean border) {
		try {
			Paint p = new Paint();
			if (border) {
				p.setColor(Color.BLACK);
				p.setStrokeWidth(getBorder());
				c.drawRect(rect, p);
				p.setColor(Color.WHITE);
				p.setStrokeWidth(getBorder());
				rect.set(rect.left + getBorder(), rect.top + getBorder(), rect.right - getBorder(), rect.bottom - getBorder());
				c.drawRect(rect, p);
			}
			p.setTypeface(getFont());
			p.setColor(Color.BLACK);
			p.setTextAlign(Align.LEFT);
			if (isBold) {
				p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			}
			p.setTextSize(getFontSize());
			
			Rect r = new Rect();
			p.getTextBounds(txt, 0, txt.length(), r);
			
			float y = rect.centerY() + r.height() * fontSize;
			c.drawText(txt, rect.left, y, p);		
		} catch (Exception e) {
			Global.addError("152", e);
		}
	}
	
	/**
	 * Mirror of rectTextLeft: the text is right-aligned so it ends at rect.right.
	 */
	public void rectTextRight(Canvas c, Rect rect, String txt, boolean border) {
		try {
			Paint p = new Paint();
			if (border) {
				p.setColor(Color.BLACK);
				p.setStrokeWidth(getBorder());
				c.drawRect(rect, p);
				p.setColor(Color.WHITE);
				p.setStrokeWidth(getBorder());
				rect.set(rect.left + getBorder(), rect.top + getBorder(), rect.right - getBorder(), rect.bottom - getBorder());
				c.drawRect(rect, p);
			}
			p.setTypeface(getFont());
			p.setColor(Color.BLACK);
			p.setTextAlign(Align.RIGHT);
			p.setTextSize(getFontSize());
			if (isBold) {
				p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			}
			
			Rect r = new Rect();
			p.getTextBounds(txt, 0, txt.length(), r);
				
			float y = rect.centerY() + r.height() * fontSize;
			c.drawText(txt, rect.right, y, p);		
		} catch (Exception e) {
			Global.addError("153", e);
		}
	}	
	
	/**
	 * Formats the numbers with the database quantity and price formats, then draws the row.
	 */
	public void drawDetails(Canvas c, int top, boolean border, String name, double quantity, double price, double total, String tax, String notes, boolean isNote, boolean isTax, boolean isFromOrder) {
		drawDetails(c, top, border, name, ArbDbFormat.qty(quantity), ArbDbFormat.price(price), ArbDbFormat.price(total), tax, notes, isNote, isTax, isFromOrder);	
	}
	
	/**
	 * Splits the canvas width into columns and draws one item row of pageRowHeight starting at
	 * top. In order mode only name, quantity and notes appear; otherwise price, total and optional
	 * tax and notes columns follow. The last column takes the rounding remainder, so the row fills
	 * the canvas width exactly.
	 */
	public void drawDetails(Canvas c, int top, boolean border, String name, String quantity, String price, String total, String tax, String notes, boolean isNote, boolean isTax, boolean isFromOrder) {
		int space = c.getWidth() / 6;
		// column widths: w1 name, w2 unit, w3 quantity, w4 price, w5 total, w6 tax, w7 notes
		int w1 = 0;
		int w2 = 0;
		int w3 = 0;
		int w4 = 0;
		int w5 = 0;
		int w6 = 0;
		int w7 = 0;
		// Order rows at width 500: without notes w2 = 166, name 332 and quantity 166. With notes
		// w2 = 100, name 200, quantity 100 and notes 200. w4 and w5 stay 0, so price, total and
		// the gift cell are never drawn.
		if (isFromOrder) {
			w2 = c.getWidth() / 3;
			if (isNote) {
				w2 = c.getWidth() / 5;
			}
			w1 = w2 * 2 ;
			w3 = w2 * 1;
			if (isNote) {
				w7 = c.getWidth() - (w1 + w3);
			}
		} else {
			// Bill rows at width 500 without notes or tax: w2 = 83, so name 249, quantity, price
			// and total 83 each, and total widened to 85. With notes and tax: w2 = 58, name 174,
			// three 58 columns, tax 29 and notes 123.
			w2 = c.getWidth() / 6;
			if (isNote && isTax) {
				w2 = (int)(c.getWidth() / 8.5);
			} else if (isNote) {
				w2 = c.getWidth() / 8;
			} else if (isTax) {
				w2 = (int)(c.getWidth() / 6.5);
			}
			w1 = w2 * 3 ;
			w3 = w2 * 1;
			w4 = w2 * 1;
			w5 = w2 * 1;
			if (isTax) {
				w6 = w2 / 2;
			}
			if (isNote && isTax) {
				w7 = c.getWidth() - (w1 + w3 + w4 + w5 + w6);
			} else if (isNote) {
				w7 = c.getWidth() - (w1 + w3 + w4 + w5);
			} else if (isTax) {
				w6 = c.getWidth() - (w1 + w3 + w4 + w5);
			} else {
				w5 = c.getWidth() - (w1 + w3 + w4);
			}
		}

		// Right-to-left rows are built from x = 0 in reverse column order, so the name cell ends
		// at the right edge.
		if (isUseRightLang()) {
			int start = 0;
			Rect r;
			if (isTax) {
				r = new Rect(start, top, start + w6, top + pageRowHeight);
				rectTextCenter(c, r, tax, border);
				start += w6;
			}
			if (isNote) {
				r = new Rect(start, top, start + w7, top + pageRowHeight);
				rectTextCenter(c, r, notes, border);
				start += w7;
			}
			// When both price and total are empty text, one merged cell spanning both columns
			// shows the gift label instead.
			if (price.equals("") && total.equals("") && w4 != 0 && w5 != 0) {
				r = new Rect(start, top, start + w4 + w5, top + pageRowHeight);
				rectTextCenter(c, r, getLangName(R.string.gift), border);
				start += w4 + w5;
			} else {
				if (w5 != 0) {
					r = new Rect(start, top, start + w5, top + pageRowHeight);
					rectTextCenter(c, r, total, border);
					start += w5;
				}
				if (w4 != 0) {
					r = new Rect(start, top, start + w4, top + pageRowHeight);
					rectTextCenter(c, r, price, border);
					start += w4;
				}
			}
			r = new Rect(start, top, start + w3, top + pageRowHeight);
			rectTextCenter(c, r, quantity, border);
			start += w3;
			r = new Rect(start, top, start + w1, top + pageRowHeight);
			rectTextCenter(c, r, name, border);
		} else {
			int start = 0;
			Rect r;
			r = new Rect(start, top, start + w1, top + pageRowHeight);
			rectTextCenter(c, r, name, border);
			start += w1;
			r = new Rect(start, top, start + w3, top + pageRowHeight);
			rectTextCenter(c, r, quantity, border);
			start += w3;
			if (price.equals("") && total.equals("") && w4 != 0 && w5 != 0) {
				r = new Rect(start, top, start + w4 + w5, top + pageRowHeight);
				rectTextCenter(c, r, getLangName(R.string.gift), border);
				start += w4 + w5;
			} else {
				if (w4 != 0) {
					r = new Rect(start, top, start + w4, top + pageRowHeight);
					rectTextCenter(c, r, price, border);
					start += w4;
				}
				if (w5 != 0) {
					r = new Rect(start, top, start + w5, top + pageRowHeight);
					rectTextCenter(c, r, total, border);
					start += w5;
				}
			}
			if (isNote) {
				r = new Rect(start, top, start + w7, top + pageRowHeight);
				rectTextCenter(c, r, notes, border);
				start += w7;
			}
			if (isTax) {
				r = new Rect(start, top, start + w6, top + pageRowHeight);
				rectTextCenter(c, r, tax, border);
				start += w6;
			}
		}
	}
	
	/**
	 * Account-statement row: formats the debit and credit sums as prices, then draws the row.
	 */
	public void drawDetails(Canvas c, int top, boolean border, String accountName, double debitSum, double creditSum, String notes, boolean isNote) {
		drawDetails(c, top, border, accountName, ArbDbFormat.price(debitSum), ArbDbFormat.price(creditSum), notes, isNote);	
	}
	
	public void drawDetails(Canvas c, int top, boolean border, String accountName, String debitSum, String creditSum, String notes, boolean isNote) {
		int space = c.getWidth() / 6;
		// column widths: w1 account name, w2 unit, w3 debit, w4 credit, w5 notes
		int w1 = 0;
		int w2 = 0;
		int w3 = 0;
		int w4 = 0;
		int w5 = 0;

			// Width 500 without notes: w2 = 100 and debit and credit 100 each, and the name is
			// recomputed as 500 - 200 = 300. With notes: w2 = 71, name 213, debit and credit 71
			// each, and notes take the remaining 145. w2 itself is only a unit and gets no column.
			w2 = c.getWidth() / 5;
			if (isNote) {
				w2 = c.getWidth() / 7;
			}
			w1 = w2 * 3 ;
			w3 = w2 * 1;
			w4 = w2 * 1;
			if (isNote) {
				w5 = c.getWidth() - (w1 + w3 + w4);
			} else {
				w1 = c.getWidth() - (w3 + w4);
			}

		// Right-to-left order from x = 0 is notes, debit, credit, then name on the right. Debit
		// stays left of credit in both directions.
		if (isUseRightLang()) {
			int start = 0;
			Rect r;
			if (isNote) {
				r = new Rect(start, top, start + w5, top + pageRowHeight);
				rectTextCenter(c, r, notes, border);
				start += w5;
			}
			r = new Rect(start, top, start + w3, top + pageRowHeight);
			rectTextCenter(c, r, debitSum, border);
			start += w3;
			r = new Rect(start, top, start + w4, top + pageRowHeight);
			rectTextCenter(c, r, creditSum, border);
			start += w4;
			r = new Rect(start, top, start + w1, top + pageRowHeight);
			rectTextCenter(c, r, accountName, border);
		} else {
			int start = 0;
			Rect r;
			r = new Rect(start, top, start + w1, top + pageRowHeight);
			rectTextCenter(c, r, accountName, border);
			start += w1;
			r = new Rect(start, top, start + w3, top + pageRowHeight);
			rectTextCenter(c, r, debitSum, border);
			start += w3;
			r = new Rect(start, top, start + w4, top + pageRowHeight);
			rectTextCenter(c, r, creditSum, border);
			start += w4;
			if (isNote) {
				r = new Rect(start, top, start + w5, top + pageRowHeight);
				rectTextCenter(c, r, notes, border);
				start += w5;
			}
		}
	}	

	/**
	 * Draws the company image three rows high and returns top advanced by that height. It returns
	 * top unchanged when companyGUID equals the compared constant or no image loads.
	 */
	public int drawLogo(Canvas c, int top) {
		int res = 0;
		try {
			if (!Setting.companyGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Bitmap b = ArbImage.loadImage(Global.act, ArbDbConst.defPath, Setting.companyGUID);
				if (b != null) {
					int h = pageRowHeight * 3;
					int d = 0;
					// The image box is twice as wide as it is high and centred when the canvas is
					// wider. Width 500 and row 50 give h = 150 and d = 100, so the box spans x
					// 100..400; on narrower canvases it spans the full width.
					if (c.getWidth() > h * 2) {
						d = (c.getWidth() - (h * 2)) / 2;
					}
					Rect source = new Rect(d, top, c.getWidth() - d, top + h);
					c.drawBitmap(b, null, source, null);
					res = pageRowHeight * 3;
				}
			}
		} catch (Exception e) {
			Global.addError("459", e);
		}
		// Without an image, or when it fails to load or draw, top is returned unchanged.
		return top + res;
	}

	/**
	 * Prints Setting.companyInformation one centred row per newline-separated line, skipping empty
	 * lines. "A\n\nB" yields two rows. It returns the advanced top, the same top for empty text,
	 * and 0 after an exception.
	 */
	public int drawInformationTop(Canvas c, int top) {
		try {
			String codeLine = "\n";
			String info = Setting.companyInformation;
			if (info.equals("")) {return top;}
			int n = 0;
			String row;
			Rect r;
			while (info.indexOf(codeLine) >= 0) {
				 n = info.indexOf(codeLine);
				 row = info.substring(0, n);
				 // The consumed line and its newline are cut off, so the loop ends once no newline
				 // remains. The tail after the last newline is printed below.
				 info = info.substring(n + codeLine.length(), info.length()); 
				 if (!row.equals("")) {
					 r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
					 rectTextCenter(c, r, row, false);
					 top += pageRowHeight;
				 }
			}
			if (!info.equals("")) {
				r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextCenter(c, r, info, false);
				top += pageRowHeight;
			}
		} catch (Exception e) {
			Global.addError("459", e);
			top = 0;
		}
		return top;
	}

	/**
	 * Same line-splitting and return rules as drawInformationTop, applied to
	 * Setting.printerInformation.
	 */
	public int drawInformationBottom(Canvas c, int top) {
		try {
			String codeLine = "\n";
			String info = Setting.printerInformation;
			if (info.equals("")) {return top;}
			int n = 0;
			String row;
			Rect r;
			while (info.indexOf(codeLine) >= 0) {
				 n = info.indexOf(codeLine);
				 row = info.substring(0, n);
				 info = info.substring(n + codeLine.length(), info.length()); 
				 if (!row.equals("")) {
					 r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
					 rectTextCenter(c, r, row, false);
					 top += pageRowHeight;
				 }
			}
			if (!info.equals("")) {
				r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextCenter(c, r, info, false);
				top += pageRowHeight;
			}
		} catch (Exception e) {
			Global.addError("459", e);
			top = 0;
		}
		return top;
	}
	
	//total, discount, extra, tax, net
	public int drawTotal(Canvas c, int top, String disc, String extra, String tax, String total, String totalNet) {
		boolean border = false;
		if (isUseRightLang()) {
			if (!disc.equals("0") || !extra.equals("0") || !tax.equals("0")) {
				top += pageRowHeight;
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextRight(c, r, getLangName(R.string.total) + ": " + total, border);
			}
			if (!disc.equals("0")) {
				top += pageRowHeight;
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextRight(c, r, getLangName(R.string.discount1) + ": " + disc, border);
			}
			if (!extra.equals("0")) {
				top += pageRowHeight;
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextRight(c, r, getLangName(R.string.acc_extra) + ": " + extra, border);
			}
			if (!tax.equals("0")) {
				top += pageRowHeight;
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextRight(c, r, getLangName(R.string.tax) + ": " + tax, border);
			}
			top += pageRowHeight;
			// The net line always appears, boxed with a frame and 1.5 rows high.
			Rect r = new Rect(0, top, c.getWidth(), top + (int)(pageRowHeight * 1.5));
			rectTextCenter(c, r, getLangName(R.string.net) + ": " + totalNet, true);
		} else {
			if (!disc.equals("0") || !extra.equals("0") || !tax.equals("0")) {
				top += pageRowHeight;
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextLeft(c, r, getLangName(R.string.total) + ": " + total, border);
			}
			if (!disc.equals("0")) {
				top += pageRowHeight;
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextLeft(c, r, getLangName(R.string.discount1) + ": " + disc, border);
			}
			if (!extra.equals("0")) {
				top += pageRowHeight;
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextLeft(c, r, getLangName(R.string.acc_extra) + ": " + extra, border);
			}
			if (!tax.equals("0")) {
				top += pageRowHeight;
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				rectTextLeft(c, r, getLangName(R.string.tax) + ": " + tax, border);
			}
			top += pageRowHeight;
			Rect r = new Rect(0, top, c.getWidth(), top + (int)(pageRowHeight * 1.5));
			rectTextCenter(c, r, getLangName(R.string.net) + ": " + totalNet, true);
		}
		// Here top is the net box's top; adding two rows leaves half a row of gap under the
		// 1.5-row box.
		return top + pageRowHeight*2;
	}
	
	/**
	 * Prints Setting.footerPrint rows, where row n holds n + 1 carets: "^", "^^", and so on. It
	 * returns the advanced top, or 0 after an exception.
	 */
	public int drawSpace(Canvas c, int top) {
		try {
			int n = 0;
			for (n = 0; n < Setting.footerPrint; n++) {
				Rect r = new Rect(0, top, c.getWidth(), top + pageRowHeight);
				String row = "";
				int x = 0;
				for (x = 0; x <= n; x++) {
					row = row + "^";
				}
				rectTextCenter(c, r, row, false);
				top += pageRowHeight;
			}
		} catch (Exception e) {
			Global.addError("459", e);
			top = 0;
		}
		return top;
	}
	
	/**
	 * Draws a four-column tax table for every used bucket, in bucket order, with a header before
	 * the first. It returns the y of the last drawn row, or top unchanged when no bucket is used.
	 * A null Tax, when startTax was not called, is caught and logged.
	 */
	public int drawTax(Canvas c, int top) {
		int x = 0;
		int top1 = top;
		boolean border = false;
		boolean first = true;
		try {
			for (x = 0; x < Tax.length; x++) {
				if (Tax[x].ratio != 0) {
					if (first) {
						first = false;
						int space = c.getWidth() / 4;
						String ratio = getLangName(R.string.ratio);
						String tax = getLangName(R.string.tax);
						String net = getLangName(R.string.net);
						String price = getLangName(R.string.total);
						if (isUseRightLang()) { 
							// The header sits one full row below top, while each data row steps
							// only (int)(pageRowHeight / 1.5), which is 33 for 50-pixel rows,
							// inside cells a full row tall.
							top1 += pageRowHeight;
							int start = 0;
							Rect r = new Rect(start, top1, start + space, top1 + pageRowHeight);
							rectTextCenter(c, r, price, border);
							start += space;
							r = new Rect(start, top1, start + space, top1 + pageRowHeight);
							rectTextCenter(c, r, net, border);
							start += space;
							r = new Rect(start, top1, start + space, top1 + pageRowHeight);
							rectTextCenter(c, r, tax, border);
							start += space;
							r = new Rect(start, top1, start + space, top1 + pageRowHeight);
							rectTextCenter(c, r, ratio, border);	    							
						} else {
							top1 += pageRowHeight;
							int start = 0;
							Rect r = new Rect(start, top1, start + space, top1 + pageRowHeight);
							rectTextCenter(c, r, ratio, border);
							start += space;
							r = new Rect(start, top1, start + space, top1 + pageRowHeight);
							rectTextCenter(c, r, tax, border);
							start += space;
							r = new Rect(start, top1, start + space, top1 + pageRowHeight);
							rectTextCenter(c, r, net, border);  
							start += space;
							r = new Rect(start, top1, start + space, top1 + pageRowHeight);
							rectTextCenter(c, r, price, border);
		
						}	
					}
				    String ratio = Tax[x].name + "  " + ArbDbFormat.price(Tax[x].ratio) + " %";
				    String tax = ArbDbFormat.price(Tax[x].tax);
				    // Net subtracts the tax parsed back from its formatted text, so it matches the
				    // printed tax after rounding rather than the raw sum.
				    String net = ArbDbFormat.price(Tax[x].price - ArbConvert.StrToDouble(tax));
				    String price = ArbDbFormat.price(Tax[x].price);
					// Four equal columns; at width 500 each is 125 pixels, and any remainder from
					// the division is left blank at the right.
					int space = c.getWidth() / 4;
				    
					if (isUseRightLang()) { 
						top1 += (int)(pageRowHeight / 1.5);
						int start = 0;
						Rect r = new Rect(start, top1, start + space, top1 + pageRowHeight);
						rectTextCenter(c, r, price, border);
						start += space;
						r = new Rect(start, top1, start + space, top1 + pageRowHeight);
						rectTextCenter(c, r, net, border);
						start += space;
						r = new Rect(start, top1, start + space, top1 + pageRowHeight);
						rectTextCenter(c, r, tax, border);
						start += space;
						r = new Rect(start, top1, start + space, top1 + pageRowHeight);
						rectTextCenter(c, r, ratio, border);    							
					} else {
						top1 += (int)(pageRowHeight / 1.5);
						int start = 0;
						Rect r = new Rect(start, top1, start + space, top1 + pageRowHeight);
						rectTextCenter(c, r, ratio, border);
						start += space;
						r = new Rect(start, top1, start + space, top1 + pageRowHeight);
						rectTextCenter(c, r, tax, border);
						start += space;
						r = new Rect(start, top1, start + space, top1 + pageRowHeight);
						rectTextCenter(c, r, net, border);
						start += space;
						r = new Rect(start, top1, start + space, top1 + pageRowHeight);
						rectTextCenter(c, r, price, border);
		
					}
				}
			}
		} catch (Exception e) {
			Global.addError("409", e);
		}
		return top1;
	}

}
