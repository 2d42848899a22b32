/*
 * Runs the given select once, in its constructor, capped at 100 rows. It copies each row's Number,
 * Code, Name and GUID columns, and Hold when present, into row. getView then shows the code and
 * name of each entry, with row colours that alternate.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ArbDbSearchAdapter extends BaseAdapter {

	/**
	 * View holder kept in each row view's tag, so a recycled view skips the findViewById lookups.
	 */
	private class WordView {
		TextView textCode;
		TextView textName;
		public void setBackgroundColor(int color) {
			textCode.setBackgroundColor(color);
			textName.setBackgroundColor(color);
		}
		public void setTextColor(int color){
			textCode.setTextColor(color);
			textName.setTextColor(color);
		}
	}
	/**
	 * Indexed by list position; the search activity's click listener reads entries from here.
	 */
	public ArbDbGlobal.ArRow[] row;
	private int rowCount = 0;
	private ArbDbStyleActivity act;
	private Dialog dlg;
	private int rowColor = 0;
	
	/**
	 * Hook called from the constructor after rowColor is set and before the query runs.
	 */
	public void startSetting() {}
	public void clickCell(String guidClick) {}
	
	public ArbDbSearchAdapter(ArbDbStyleActivity act, Dialog dlg, ArbDbSQL con, String sql) { 
				
		rowColor = ArbDbGlobal.getRowDefaultColor();
		startSetting();
		// getField always emits an "as Hold" alias, so this check is true for queries built by
		// getSqlAdapter. The index is never 0 there because the query starts with " select ".
		int posHold = sql.indexOf("as Hold");
		try {
			boolean isFieldHold = false;
			if(posHold > 0) isFieldHold = true;
			this.act = act;
			this.dlg = dlg;
			String guid = "",code = "",name = "";
			int number = 0;

			ArbDbCursor cursor = null;
			try{
				cursor = con.rawQuery(sql + " limit 100 ");
				rowCount = cursor.getCountRow();
		
				// With no rows the constructor returns here and row stays null; the finally block
				// still closes the cursor.
				if(rowCount <= 0) return;
				row = new ArbDbGlobal.ArRow[rowCount];
				// Starts at -1 and is incremented before use, so the first row lands at index 0.
				// This needs the cursor to yield no more rows than getCountRow reported.
				int i = -1;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()){ 
					guid = cursor.getGuid(cursor.getColumnIndex("GUID"));
					
					number = cursor.getInt(
							 cursor.getColumnIndex("Number"));
					
					code = cursor.getStr( 
							 cursor.getColumnIndex("Code"));
					
					name = cursor.getStr(
							 cursor.getColumnIndex("Name"));
					i++;
					row[i] = new ArbDbGlobal.ArRow();
					row[i].setRow(number, code, name, guid);
										
					if(isFieldHold) {
						row[i].setHold(cursor.getStr( 
										 cursor.getColumnIndex("Hold")));
					}
					cursor.moveToNext();
				}
			}finally {
				if(cursor != null) {
					cursor.close();	
				}
			}
			if(rowCount < 1) rowCount = 1;
		}catch(Exception e){
			// Any load failure is logged and leaves an empty list.
			ArbDbGlobal.addError("0137", e);
			rowCount = 0;
		}
	} 
	
	@Override
	public int getCount() {
		return rowCount; 
	} 

	@Override
	public Object getItem(int position) {
		return position;
	} 

	@Override
	public long getItemId(int position) {
		return position; 
	} 
	
	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) { 
		
		try{
			WordView wordView;
			LayoutInflater inflater = null;
			// The search activity passes a null activity and its dialog, so the dialog's inflater
			// is used in that case.
			if(dlg == null ) {
				inflater = act.getLayoutInflater();
			}else {
				inflater = dlg.getLayoutInflater();
			}
			
			View view = null;
			if (convertView == null) {
				wordView = new WordView();
				view = inflater.inflate(R.layout.arb_db_list_search, null);
				
				wordView.textCode = (TextView)view.findViewById(R.id.textArbCode);
				ArbDbGlobal.setSizeTextView(wordView.textCode);
				wordView.textName = (TextView)view.findViewById(R.id.textArbName);
				ArbDbGlobal.setSizeTextView(wordView.textName);

				view.setTag(wordView);
			} else {
				view = convertView;
				wordView = (WordView) view.getTag();
			}
			// Visibility is set for each row, as a recycled view may come from a row without a code.
			if(row[position] == null || row[position].getCode().equals("")) {
				wordView.textCode.setVisibility(View.GONE);
			}else {
				wordView.textCode.setVisibility(View.VISIBLE);
			}
			
			if(row[position] != null) {
				wordView.textCode.setText(row[position].getCode());
				wordView.textName.setText(row[position].getName());
			}else {
				wordView.textCode.setText("");
				wordView.textName.setText("");
			}
			// Even positions are white and odd ones use rowColor: position 0 is white, position 1
			// uses rowColor.
			if(position % 2 == 0) {
				wordView.setBackgroundColor(Color.WHITE);
			}else{
				wordView.setBackgroundColor(rowColor);
			}
			
			wordView.setTextColor(Color.BLACK);
			
			convertView = view;
		}catch(Exception e){
			ArbDbGlobal.addError("0136", e);
		}
		// If an exception occurs before convertView is reassigned, the view that was passed in is
		// returned unchanged.
		return convertView; 
	} 
	
	
}
