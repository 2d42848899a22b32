/*
 * Shows a search dialog over one database table and hands the chosen row back to the activity.
 * dialogSearch builds the dialog, and every edit of its search box calls setAdapterSearch. That
 * method gets a select statement from getSqlAdapter and loads the rows into the list through an
 * adapter. Subclasses set the public column fields before opening the dialog, and getField maps
 * those columns to the fixed aliases Number, Code, Name, GUID and Hold that the adapter reads.
 * getRecord and getwhereAdapter are empty hooks meant to be overridden.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

public class ArbDbSearchActivity extends ArbDbChangeActivity {
		
	/**
	 * When true, both search layouts are hidden and results go to the box adapter, which gets no
	 * row click handling.
	 */
	public boolean isSearchButton = false;
	
	public String tableName = "";
	/**
	 * getField selects these columns under fixed aliases, and an empty name puts an empty literal
	 * under the alias instead.
	 */
	public String numberField = "Number";
	public String guidField = "GUID";
	public String codeField = "Code";
	public String nameField = "Name";
	public String latinNameField = "LatinName";
	public String holdField = "";
	
	/**
	 * Raw SQL condition joined with and after the parenthesised match group.
	 */
	public String whereField = "";
	/**
	 * These three fields are compared to the search text by exact equality, not LIKE.
	 */
	public String searchField1 = "";
	public String searchField2 = "";
	public String searchField3 = "";
	
	/**
	 * addDeleteTable writes into this array by index, and this class never allocates it, so a
	 * subclass must create it with enough slots first.
	 */
	public DeleteTables[] deleteTable;
		
	public void addDeleteTable(int countDelete, String tableName) {
		addDeleteTable(countDelete, tableName,"");
	}
	public void addDeleteTable(int countDelete, String tableName,String field) {
		deleteTable[countDelete] = new DeleteTables();
		deleteTable[countDelete].tableName = tableName;
		deleteTable[countDelete].fieldName = field;
	}
	public class DeleteTables {
		String tableName = "";
		String fieldName = "";
	}
	/**
	 * Builds the select list in a fixed order: Number, Code, Name, GUID, Hold. With the defaults
	 * and an empty holdField it yields "Number as Number , Code as Code , Name as Name  , GUID as
	 * GUID  , '' as Hold". Every alias is always present, so the adapter's lookups by column name
	 * always find a column.
	 */
	private String getField() {
		String sql = "";
		try{
			if(!numberField.equals("")) {
				if(!sql.equals("")) sql += " , " ;
				sql += numberField + " as Number";
			}else{
				if(!sql.equals("")) sql += " , " ;
				sql += "'' as Number";
			}
			if(!codeField.equals("")) {
				if(!sql.equals("")) sql += " , " ;
				sql += codeField + " as Code";
			}else{
				if(!sql.equals("")) sql += " , " ;
				sql += "'' as Code";
			}
			// The Latin column replaces the name column only when the setting is on and a Latin
			// field is set; getSqlAdapter makes the same choice for matching and ordering.
			if(ArbDbSetting.isUseLatinName && !latinNameField.equals("")) {
				if(!sql.equals("")) sql += " , " ;
				sql += latinNameField + " as Name ";
			}else if(!nameField.equals("")) {
				if(!sql.equals("")) sql += " , " ;
				sql += nameField + " as Name ";
			}else{
				if(!sql.equals("")) sql += " , " ;
				sql += "'' as Name";
			}
			
			if(!guidField.equals("")) {
				if(!sql.equals("")) sql += " , " ;
				sql += guidField + " as GUID ";
			}else{
				if(!sql.equals("")) sql += " , " ;
				sql += "'' as GUID";
			}
			if(!holdField.equals("")) {
				if(!sql.equals("")) sql += " , " ;
				sql += holdField + " as Hold ";
			}else{
				if(!sql.equals("")) sql += " , " ;
				sql += "'' as Hold";
			}
		}catch(Exception e){
			ArbDbGlobal.addError("0023", e);
		}
		return sql;
	}
	private ListView listSearch;
	private Dialog dialogSearch ;
	public void closeDialogSearch() {
		if(dialogSearch != null && dialogSearch.isShowing()) {
			dialogSearch.dismiss();
		}
	}
	/**
	 * Returns false without opening a second dialog if one is already showing, and also on any
	 * failure; returns true once the dialog is shown.
	 */
	public boolean dialogSearch(String find) {
		
		try{
			if(dialogSearch != null && dialogSearch.isShowing()) return false;
			dialogSearch = new Dialog(this);
			dialogSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSearch.setContentView(R.layout.arb_db_search_table);
			ArbDbGlobal.setLayoutLang(dialogSearch, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null,dialogSearch,R.id.layout_main,true);
			
			if(isSearchButton) {
				dialogSearch.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
				dialogSearch.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
			}
			
			final EditText editSearch = (EditText) dialogSearch.findViewById(R.id.editArbSearch);
			// The text is set before the watcher is attached, so it fires no callback; the first
			// load is done explicitly below.
			editSearch.setText(find);
			listSearch = (ListView) dialogSearch.findViewById(R.id.listArbSearch);

			editSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				public void afterTextChanged(Editable s) {
					// Each edit builds a new query and a new adapter.
					setAdapterSearch(editSearch.getText().toString());
				}
			});
			dialogSearch.setCanceledOnTouchOutside(true);
			setAdapterSearch(find);
			dialogSearch.show();
			return true;
		}catch (Exception e) {
			ArbDbGlobal.addError("0024", e);
		}
		return false;
	}
	public void getRecord(int number,String guid) {}
	/**
	 * Returns "" when building fails. Terms come in this order: the LIKE matches on name and code
	 * and searchField1..3, joined by or inside one pair of parentheses, then whereField joined by
	 * and.
	 */
	public String getSqlAdapter(String find) {
		String sql = "";
		try{
			// escape quotes so the search text stays inside the SQL literals
			if(find != null) {
				find = find.replace("'", "''");
			}
			String fieldName = nameField;
			if(ArbDbSetting.isUseLatinName && !latinNameField.equals("")) {
				fieldName = latinNameField;
			}
			sql = " (" + fieldName + " LIKE '%"+ find + "%') ";
			if(!codeField.equals("")) {
				sql += " or (" + codeField + " LIKE '%"+ find + "%') ";
				// Also matches when the search text equals the value con.sumFieldString builds
				// from the code column, a '-' literal and the name column.
				sql += " or (" + ArbDbGlobal.con.sumFieldString(codeField,"'-'",fieldName) + " = '"+ find + "') ";
			}
			
			if(!searchField1.equals("")) {
				sql += " or (" + searchField1 + " = '"+ find + "')";
			}
			if(!searchField2.equals("")) {
				sql += " or (" + searchField2 + " = '"+ find + "')";
			}
			if(!searchField3.equals("")) {
				sql += " or (" + searchField3 + " = '"+ find + "')";
			}
			
			// All the or terms go inside one pair of parentheses so each later and applies to the
			// whole group. For find "ab" with columns Name and Code this gives " where (  (Name
			// LIKE '%ab%')  or (Code LIKE '%ab%') ... ) ".
			sql = " where ( " + sql + " ) ";
			
			if(!whereField.equals("")) {
				sql += " and " + whereField;
			}
			String field = getField();
			String where = sql;
			
			sql = " select " + field + " from " + tableName ;
			sql += " "+ where;
			
			// This local hides the whereField field; a non-empty result of the hook is added with
			// a second and.
			String whereField = getwhereAdapter();
			if(!whereField.equals("")) {
				sql += " and " + whereField;
			}
			
			// Results are ordered by the same column that was matched as the name.
			sql += " order by " + fieldName;
			
		}catch(Exception e){
			ArbDbGlobal.addError("0135", e);
			sql = "";
		}
		return sql;
	}
	public String getwhereAdapter() {
		return "";
	}
	/**
	 * The adapter builds the query, so a failure here is shown to the user as a toast and also
	 * logged.
	 */
	private void setAdapterSearch(String find) {
		try{
			String sql = getSqlAdapter(find);
			if(!isSearchButton) {
				final ArbDbSearchAdapter adapter = getDBSearchAdapter(null,dialogSearch,sql);
				listSearch.setAdapter(adapter);
				listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
						// A null entry in row is ignored, and the dialog stays open.
						if(adapter.row[position] != null) {
							getRecord(adapter.row[position].getNumber(),adapter.row[position].getGuid());
							dialogSearch.dismiss();
						}
					}
				});
			}else {
				ArbDbBoxAdapter adapter = getDBBoxAdapter(null,dialogSearch,sql);
				listSearch.setAdapter(adapter);
			}
		}catch(Exception e){
			Toast.makeText(ArbDbSearchActivity.this, " Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
			ArbDbGlobal.addError("0025", e);
		}
	}
	/**
	 * Factory methods that subclasses can override to supply other adapter types.
	 */
	public ArbDbSearchAdapter getDBSearchAdapter(ArbDbStyleActivity act,Dialog dlg,String sql) {
		return new ArbDbSearchAdapter(act,dlg,ArbDbGlobal.con,sql);
	}
	public ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity act,Dialog dlg,String sql) {
		return new ArbDbBoxAdapter(act,dlg,ArbDbGlobal.con,sql,ArbDbSetting.isShowCode,ArbDbConst.defPath);
	}
}
