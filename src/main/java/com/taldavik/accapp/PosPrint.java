/*
 * Renders one point-of-sale bill as a bitmap by reading the Pos row, its PosItems and their joined
 * names for a single GUID and painting them onto a canvas. Excute creates the bitmap and then runs
 * the drawing steps in a fixed order. Each step takes the current vertical offset and returns the
 * offset below what it drew, so every section stacks under the one before it. Each query step
 * closes its cursor in a finally block and passes the values to drawing helpers inherited from
 * PaperBillPrint. Failures are logged with a code and a fallback value is returned.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class PosPrint extends PaperBillPrint
{
	/**
	 * Builds the whole bill image and returns it cropped to the drawn height, or null if any step
	 * throws.
	 */
	public Bitmap Excute(String guid, int size, boolean isBold, boolean isLatinName, boolean isbigSize)
	{
		try
		{
			// The style fields are stored before setPageHeight and bitmap creation so that sizing
			// and every later drawing step see the same settings.
			this.isBold = isBold;
			previewSize = size;
			this.isLatinName = isLatinName;
			if(isbigSize)
				setBigSize();
			setPageHeight("PosItems", guid);
			// pageWidth and pageHeight come from the inherited fields set above, so pageHeight is
			// an upper bound and not the final size.
			Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);

			// Each draw call receives the running offset and returns the new one, so the order of
			// these calls is the top-to-bottom order on paper.
			int top = 0;
			top = drawLogo(canvas, top);
			top = drawInformationTop(canvas, top);
			top = drawBill(guid, canvas, top);
			top = drawDetails(guid, canvas, top); 
			top = drawTotal(guid, canvas, top);
			top = drawInformationBottom(canvas, top);
			top = drawSpace(canvas, top);
			if(isbigSize)
				drawLine(canvas, 0, top);
			// Keeps only rows 0 to top, dropping the unused space left over from the pageHeight
			// allotment.
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);
			return bmp;
		}
		catch(Exception ex)
		{
			Global.addError("150", ex);
			return null;
		}        
	}
	
	/**
	 * Draws the bill header: title, numbers, table, date, waiter, customer, time and notes. Fields
	 * with empty text are skipped, and the method returns the offset below the last row.
	 */
	public int drawBill(String guid, Canvas canvas, int top)
	{
		try
		{
			boolean isBorder = false;
			Rect aRect;
			String number="", no_daily="", date="", time="", table="", customer="", host="", notes="";
			boolean isTime = true;
			
			// getFieldName picks the name column used in the joins. coalesce turns a missing
			// customer, table or host into an empty string, which the checks below use to skip
			// that field.
			String where = " where Pos.GUID = '" + guid + "'";
			String sql = " select Pos.Number, Pos.NumberDay, coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Tables." + getFieldName() + ", '') as TableName, coalesce(Hosts." + getFieldName() + ", '') as HostName, " +
					" Pos.Date, Pos.DateTime, Pos.Notes from Pos " +
					" left join Customers on Customers.GUID = Pos.CustomerGUID " +
					" left join Tables on Tables.GUID = Pos.TableGUID " +
					" left join Hosts on Hosts.GUID = Pos.HostGUID ";
			sql = sql + where;
			ArbDbCursor c = null;
			try
			{
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				// With no matching row every field stays empty, so only the title is drawn,
				// followed by blank rows.
				if(!c.isAfterLast())
				{
					number = c.getStr("Number");
					no_daily = c.getStr("NumberDay");
					date = ArbDbFormat.date(c.getDate("Date"));
					time = ArbDbFormat.time(c.getDateTime("DateTime"));
					customer = c.getStr("CustomerName");
					table = c.getStr("TableName");
					host = c.getStr("HostName");
					notes = c.getStr("Notes");
				}
			}
			finally
			{
				if(c != null)
					c.close();
			}
			
			// Right-language layout keeps the left and right halves as shown below and aligns text
			// right; the else branch aligns text left and swaps which half holds each field.
			if (isUseRightLang())
			{
				aRect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
				// When isShowBillNumber is set the title stands alone and both numbers go on their
				// own row; otherwise the daily number is appended to the title.
				if(Setting.isShowBillNumber)
					rectTextCenter(canvas, aRect, getLangName(R.string.bill), isBorder, 2);
				else
					rectTextCenter(canvas, aRect, getLangName(R.string.bill) + ": " + no_daily, isBorder, 2);
				
				// Only half a row is added after the title, so the next row overlaps the lower
				// half of the title rectangle.
				top = (int)(top + pageRowHeight * 0.5);
				if(Setting.isShowBillNumber)
				{
					top = top + (pageRowHeight * 1);
					aRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextRight(canvas, aRect, getLangName(R.string.no_daily) + ": " + no_daily, isBorder);
					aRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, aRect, getLangName(R.string.number) + ": " + number, isBorder);
				}
				top = top + pageRowHeight;
				// Time takes the first free half-row slot. It goes beside the date when there is
				// no table, beside the customer when there is no waiter, and otherwise on its own
				// row. isTime records that it was already placed.
				if(!table.equals(""))
				{
					aRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextRight(canvas, aRect, getLangName(R.string.table) + ": " + table, isBorder);
				}
				else if(!time.equals(""))
				{
					aRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextRight(canvas, aRect, getLangName(R.string.time) + ": " + time, isBorder);
					isTime = false;
				}
				if(!date.equals(""))
				{
					aRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, aRect, getLangName(R.string.date) + ": " + date, isBorder);
				}
				top = top + pageRowHeight;
				if(!host.equals(""))
				{
					aRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextRight(canvas, aRect, getLangName(R.string.waiter) + ": " + host, isBorder);
				}
				else if(!time.equals(""))
				{
					if(isTime)
					{
						aRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
						rectTextRight(canvas, aRect, getLangName(R.string.time) + ": " + time, isBorder);
						isTime = false;
					}
				}
				if(!customer.equals(""))
				{
					aRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, aRect, getLangName(R.string.customer) + ": " + customer, isBorder);
				}
				// Example: with both table and waiter set, isTime is still true here, so time gets
				// a full-width row.
				if(!time.equals(""))
				{
					if(isTime)
					{
						top = top + pageRowHeight;
						aRect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
						rectTextRight(canvas, aRect, getLangName(R.string.time) + ": " + time, isBorder);
					}
				}
				if(!notes.equals(""))
				{
					top = top + pageRowHeight;
					aRect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
					rectTextRight(canvas, aRect, getLangName(R.string.notes) + ": " + notes, isBorder);
				}
					
				// Leaves the offset below the last header row for drawDetails.
				top = top + pageRowHeight;
			}
			else
			{
				aRect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
				if(Setting.isShowBillNumber)
					rectTextCenter(canvas, aRect, getLangName(R.string.bill), isBorder, 2);
				else
					rectTextCenter(canvas, aRect, getLangName(R.string.bill) + ": " + no_daily, isBorder, 2);
				
				top = (int)(top + pageRowHeight * 0.5);
				if(Setting.isShowBillNumber)
				{
					top = top + (pageRowHeight * 1);
					aRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextLeft(canvas, aRect, getLangName(R.string.number) + ": " + number, isBorder);
					aRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextLeft(canvas, aRect, getLangName(R.string.no_daily) + ": " + no_daily, isBorder);
				}
				top = top + pageRowHeight;
				// Left-language order puts date on the left half and table or time on the right
				// half, and on the next row customer on the left and waiter or time on the right.
				if(!date.equals(""))
				{
					aRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextLeft(canvas, aRect, getLangName(R.string.date) + ": " + date, isBorder);
				}
				if(!table.equals(""))
				{
					aRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextLeft(canvas, aRect, getLangName(R.string.table) + ": " + table, isBorder);
				}
				else if(!time.equals(""))
				{
					aRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextLeft(canvas, aRect, getLangName(R.string.time) + ": " + time, isBorder);
					isTime = false;
				}
				top = top + pageRowHeight;
				if(!customer.equals(""))
				{
					aRect = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
					rectTextLeft(canvas, aRect, getLangName(R.string.customer) + ": " + customer, isBorder);
				}
				if(!host.equals(""))
				{
					aRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
					rectTextLeft(canvas, aRect, getLangName(R.string.waiter) + ": " + host, isBorder);
				}
				else if(!time.equals(""))
				{
					if(isTime)
					{
						aRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
						rectTextLeft(canvas, aRect, getLangName(R.string.time) + ": " + time, isBorder);
						isTime = false;
					}
				}
				if(!time.equals(""))
				{
					if(isTime)
					{
						top = top + pageRowHeight;
						aRect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
						rectTextLeft(canvas, aRect, getLangName(R.string.time) + ": " + time, isBorder);
					}
				}
				if(!notes.equals(""))
				{
					top = top + pageRowHeight;
					aRect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
					rectTextLeft(canvas, aRect, getLangName(R.string.notes) + ": " + notes, isBorder);
				}

				top = top + pageRowHeight;
			}
			return top;
		}
		catch(Exception ex)
		{
			Global.addError("050", ex);
			// Returns 0 on failure, so later sections start again from the top of the bitmap.
			return 0;
		}        
	}
	
	/**
	 * Reads the bill's discount, extra, tax and totals as strings and passes them to the inherited
	 * drawTotal overload.
	 */
	public int drawTotal(String guid, Canvas canvas, int top)
	{
		try
		{
			// Default to "0" so a missing bill row still prints zero totals.
			String disc="0", extra="0", tax="0", total="0", totalNet="0";
			
			String where = " where Pos.GUID = '" + guid + "'";
			// Discount and tax are shown as a percentage when the percentage field is set
			String sql = " select Extra, Total, TotalNet " +
					" , Case Coalesce(Pos.DiscCelsius, 0) " +
					"   When 0 then Coalesce(Pos.Disc, 0) " +
					"   else Coalesce(Pos.DiscCelsius, 0) || '%' " +
					"  end as Disc " +
					" , Case Coalesce(Pos.TaxCelsius, 0) " +
					"   When 0 then Coalesce(Pos.Tax, 0) " +
					"   else Coalesce(Pos.TaxCelsius, 0) || '%' " +
					"  end as Tax " +
					" from Pos ";
			sql = sql + where;
			ArbDbCursor c = null;
			try
			{
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if(!c.isAfterLast())
				{
					disc = c.getStr("Disc");
					extra = c.getStr("Extra");
					tax = c.getStr("Tax");
					total = c.getStr("Total");
					totalNet = c.getStr("TotalNet");
				}
			}
			finally
			{
				if(c != null)
					c.close();
			}
			return drawTotal(canvas, top, disc, extra, tax, total, totalNet);
		}
		catch(Exception ex)
		{
			Global.addError("050", ex);
			// On failure one row of space is reserved so the next section does not overwrite this
			// one.
			return top + pageRowHeight;
		}        
	}
	
	/**
	 * Draws the item table: one header row, then one row for each item line with non-zero
	 * quantity, then the collected tax lines.
	 */
	public int drawDetails(String guid, Canvas canvas, int top)
	{
		try
		{
			String sql;
			// startTax runs before the rows, addTax runs once per drawn row, and drawTax runs
			// after the loop; the three calls must stay in this order.
			startTax();
			boolean isBorder = true;
				
			String where = " where PosItems.ParentGUID = '" + guid + "'";
			// With accumulation on, rows that share material, notes, unit, price and tax are
			// merged. Example: two rows with the same price and quantities 2 and 3 become one row
			// with quantity 5 and summed total.
			if(Setting.isAccumulationMaterialInPrinter)
			{
				sql = " select Materials." + getFieldName() + " as MaterialName, sum(PosItems.Qty) as Qty, " +
					" sum(PosItems.Qty * PosItems.Price) as Total, PosItems.Notes " +
					" ,PosItems.Unity as UnityID " +
					" ,case PosItems.Unity " +
					" When 1 then Materials.Unit2 " +
					" When 2 then Materials.Unit3 " +
					" else '' " +
					" end as UnityName " +
					" ,case PosItems.Unity " +
					" When 1 then Materials.Unit2Fact " +
					" When 2 then Materials.Unit3Fact " +
					" else 1 " +
					" end as Fact " +
					" , Coalesce(Taxes." + getFieldName() + ", '') as TaxName " +
					" , Coalesce(Taxes.Price, 0) as TaxPrice " +
					" from PosItems as PosItems " +
					" inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
					" left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
				sql = sql + where;
				sql = sql + " group by Materials." + getFieldName() + ", PosItems.Notes, PosItems.Unity, Materials.Unit2, Materials.Unit3, " +
					" Materials.Unit2Fact, Materials.Unit3Fact, PosItems.Price, Coalesce(Taxes." + getFieldName() + ", ''), Coalesce(Taxes.Price, 0) ";
			}
			else
			{
				sql = " select Materials." + getFieldName() + " as MaterialName, PosItems.Qty, " +
						" (PosItems.Qty * PosItems.Price) as Total, PosItems.Notes " +
						" ,PosItems.Unity as UnityID " +
						" ,case PosItems.Unity " +
						" When 1 then Materials.Unit2 " +
						" When 2 then Materials.Unit3 " +
						" else '' " +
						" end as UnityName " +
						" ,case PosItems.Unity " +
						" When 1 then Materials.Unit2Fact " +
						" When 2 then Materials.Unit3Fact " +
						" else 1 " +
						" end as Fact " +
						" , Coalesce(Taxes." + getFieldName() + ", '') as TaxName " +
						" , Coalesce(Taxes.Price, 0) as TaxPrice " +
						" from PosItems as PosItems " +
						" inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID " +
						" left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
				sql = sql + where;
			}
			ArbDbCursor c = null;
			try
			{
				c = Global.con.rawQuery(sql);
	
				// The first pass only decides whether the notes and tax columns are needed, so the
				// header and every row use the same column layout.
				boolean isEnableNotes = false, isEnableTax = false;
				c.moveToFirst();
				while(!c.isAfterLast())
				{
					if(!c.getStr("Notes").equals("") || !c.getStr("UnityName").equals(""))
						isEnableNotes = true;
					if(c.getDouble("TaxPrice") != 0)
						isEnableTax = true;
					c.moveToNext();
				}
				
				// The header is drawn at the current top without advancing it; each item row
				// advances one row height before drawing.
				drawDetails(canvas, top, isBorder, 
						getLangName(R.string.name), getLangName(R.string.qty), getLangName(R.string.price), getLangName(R.string.total), 
						getLangName(R.string.tax), getLangName(R.string.notes), 
						isEnableNotes, isEnableTax, false);
		
				c.moveToFirst();
				while(!c.isAfterLast())
				{
					String materialName = c.getStr("MaterialName");
					// A zero unit factor is treated as 1 so the division below cannot divide by
					// zero.
					double fact = c.getDouble("Fact");
					if(fact == 0)
						fact = 1;
					double qty = c.getDouble("Qty");
					double price = 0;
					// Price is derived from the line total over the raw quantity before the unit
					// factor is applied. Example: Qty 12, Total 24 and Fact 12 give price 2 and
					// displayed quantity 1.
					if(qty != 0)
						price = c.getDouble("Total") / qty;
					qty = qty / fact;
					String notes = c.getStr("Notes");
					String unityName = c.getStr("UnityName");
					// The unit name is merged into the notes. Example: unit "Box" with notes
					// "cold" gives "Box / cold"; with empty notes it gives the unit label followed
					// by ": Box".
					if(!unityName.equals(""))
					{
						if(notes.equals(""))
							notes = getLangName(R.string.unity) + ": " + unityName;
						else
							notes = unityName + " / " + notes;
					}
						
					// Lines whose quantity is zero are skipped entirely and add no tax.
					if(qty != 0)
					{
						top = top + pageRowHeight;
						String taxName = c.getStr("TaxName");
						double taxPrice = c.getDouble("TaxPrice");
						addTax(price, qty, taxPrice, taxName);
						drawDetails(canvas, top, isBorder, materialName, qty, price, qty * price, taxName, notes, isEnableNotes, isEnableTax, false);
					}
					c.moveToNext();
				}
			}
			finally
			{
				if(c != null)
					c.close();
			}
			// Tax lines are drawn below the last item row, and drawTax returns the offset below
			// them.
			top = drawTax(canvas, top);
			
			return top;
		}
		catch(Exception ex)
		{
			Global.addError("050", ex);
			// On failure one row of space is reserved below the current offset.
			return top + pageRowHeight;
		}        
	}
}
