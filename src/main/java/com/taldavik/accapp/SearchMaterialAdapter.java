/*
 * Loads material rows (GUID, code, name, price, quantity) once from a SQL query in the constructor
 * and serves them to a list shown inside a dialog. getView recycles row views through a holder
 * kept in the view tag, fills them from the loaded array and stripes their backgrounds,
 * highlighting the position stored in selectRow. rowCount drives getCount and is reset to 0 if
 * loading fails.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class SearchMaterialAdapter extends BaseAdapter 
{
    /**
     * Sized to the query's row count before reading, so an entry stays null if fewer rows are read
     * than counted.
     */
    public TListRow[] row;
    private int rowColor = 0;
    /**
     * While this is -1, no position matches it and no row is highlighted.
     */
    private int selectRow = -1;
    private int selectColor = -1;
    private int rowCount = 0;
    private Dialog dlg;
    
    public static class TListRow
    {        
    	public String guid = "";
    	public String name = "";
    	public String code = "";
    	public double qty = 0;
    	public double price = 0;
    }
        
    public SearchMaterialAdapter(Dialog dialog, String sql) 
    {        
		try
		{
	    	rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
	    	selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);
	    	dlg = dialog;
	    	
			ArbDbCursor c = null;
			try 
			{
				c = Global.con.rawQuery(sql);
				// The query must return columns named GUID, Code, Name, Price and Qty.
				rowCount = c.getCountRow();
				row = new TListRow[rowCount];
				int i = -1;
				c.moveToFirst();
				while(c.isAfterLast() == false)
				{						
					i ++;
					row[i] = new TListRow();	
		    		row[i].guid = c.getGuid(c.getColumnIndex("GUID"));
		    		row[i].code = c.getStr(c.getColumnIndex("Code"));
		    		row[i].name = c.getStr(c.getColumnIndex("Name"));
		    		row[i].price = c.getDouble(c.getColumnIndex("Price")); 
		    		row[i].qty = c.getDouble(c.getColumnIndex("Qty")); 
					c.moveToNext();
				}
			} 
			finally
			{
				if(c != null)
					c.close();
			}
		}
		catch(Exception e)
		{
			Global.addError("102", e);
			// Resetting to 0 makes the list show nothing, even if row was partly filled before the
			// failure.
			rowCount = 0;
		}
    }

    public int getCount() 
    {
        return rowCount;
    }

    public Object getItem(int position) 
    {
        // Returns the position itself, not the TListRow at that position.
        return position;
    }

    public long getItemId(int position) 
    {
        return position;
    }

    private class WordView
    {        
        TextView textCode;
        TextView textName;
        TextView textPrice;
        TextView textQty;
        
        public void setBackgroundColor(int color)
        {
        	textCode.setBackgroundColor(color);
        	textName.setBackgroundColor(color);
        	textQty.setBackgroundColor(color);
        	textPrice.setBackgroundColor(color);
        }
        
        public void setTextColor(int color)
        {
        	textCode.setTextColor(color);
        	textName.setTextColor(color);
        	textQty.setTextColor(color);
        	textPrice.setTextColor(color);
        }
    };
    
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	try
    	{	        
	        WordView holder;
	        LayoutInflater inflate = dlg.getLayoutInflater();
	        // A new view is inflated and its holder built only when there is no recycled view to
	        // reuse.
	        if (convertView == null) 
	        {
	            holder = new WordView();
	            convertView = inflate.inflate(R.layout.box_details_search, null);
	            
	            holder.textCode = (TextView) convertView.findViewById(R.id.textCode);
	            Global.setSizeTextView(holder.textCode);
	            
	            holder.textName = (TextView) convertView.findViewById(R.id.textName);
	            Global.setSizeTextView(holder.textName);
	            
	            holder.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
	            Global.setSizeTextView(holder.textPrice);
	            
	            holder.textQty = (TextView) convertView.findViewById(R.id.textQty);
	            Global.setSizeTextView(holder.textQty);
	            
	            convertView.setTag(holder);
	        } 
	        else 
	        {
	            holder = (WordView) convertView.getTag();
	        }
	        
	        // Null entries are blanked explicitly; otherwise a recycled view would keep the
	        // previous row's text.
	        if(row[position] != null)
	        {
	            holder.textCode.setText(row[position].code);
	            holder.textName.setText(row[position].name);
	            holder.textQty.setText(ArbDbFormat.qty(row[position].qty));
	            holder.textPrice.setText(ArbDbFormat.price(row[position].price));
	        }
	        else 
	        {
	            holder.textCode.setText("");
	            holder.textName.setText("");
	            holder.textQty.setText("");
	            holder.textPrice.setText("");
	        }
			
			// Selection takes priority over striping: even positions are white and odd ones use
			// rowColor, so position 3 gets rowColor when selectRow is -1.
			if(SearchMaterialAdapter.this.selectRow == position)
			{
				holder.setBackgroundColor(selectColor);
			}
			else if(position % 2 == 0)
		    {
				holder.setBackgroundColor(Color.WHITE);
		    }
			else
			{
				holder.setBackgroundColor(rowColor);
			}
			
			holder.setTextColor(Color.BLACK);
    	}
	    catch(Exception e)
	    {
	    	// After a failure the view is still returned, possibly unfilled.
	    	Global.addError("308", e);
	    }
    	
        return convertView;
    }
}
