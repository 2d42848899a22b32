/*
 * Provides a general card screen that shows, inserts and updates one row of tableName with the
 * fixed columns Number, GUID, Code, Name, LatinName, Notes and IsView. Optional columns are added
 * by flags: Ord when isOrderCard is set, Color when isColorCard is set, one named column in
 * fieldGeneral, and any extra columns registered with addField. onCreate calls setStartFields
 * before loadCreate, so a subclass can set those flags and fields before the layout is trimmed and
 * any SQL is built. Each SQL builder appends its optional parts in a fixed order, and the matching
 * bind code must follow that same order, with the empty hook methods filling the extra-field
 * placeholders.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbConvert;

public class ArbDbCardGeneral extends ArbDbCardActivity {

	public boolean isOrderCard = false;
	public boolean isNullLatinName = false;
	public String fieldGeneral = "";
	
	// Grows the extra field list by one entry, copying the existing ones
	public void addField(String Name, TTypeField Type) {
		try {
			if (fields == null) {
				fields = new TField[1];
			}
			else {
				int i;
				int n = fields.length;
				TField[] f = new TField[n];
				for (i = 0; i < n; i++) {
					f[i] = new TField();
					f[i].name = fields[i].name;
					f[i].type = fields[i].type;
				}
				fields = new TField[n + 1];
				for (i = 0; i < n; i++) {
					fields[i] = new TField();
					fields[i].name = f[i].name;
					fields[i].type = f[i].type;
				}
			}
			int i = fields.length -1;
			fields[i] = new TField();
			fields[i].name = Name;
			fields[i].type = Type;			
		} catch (Exception e) {
			ArbDbGlobal.addError("0127", e);
		}		
	}

	public enum TTypeField {
		None, String, Int, Double, Boolean, Guid, Time, Date, DateTime
	}	
	
	/**
	 * An inner (non-static) class, so it can only be created through an instance of the card.
	 */
	public class TField {
		public String name = "";
		public TTypeField type = TTypeField.None;
	}
	
	/**
	 * Stays null until the first addField call; every SQL helper below returns an empty string
	 * while it is null.
	 */
	public TField[] fields;
	
	@Override
	public void startSetting() {
		super.startSetting();
	}

    public void loadCreate() {
		try {
			// setContentView must come first so that the findViewById calls below can find the
			// layout's views.
			setContentView(R.layout.arb_db_card_general);
			startSetting();
			if (isOrderCard == false) {
				findViewById(R.id.layoutOrder).setVisibility(View.GONE);
			}
			if (isImageCard == false) {
				findViewById(R.id.layoutImage).setVisibility(View.GONE);
			}
			// An empty fieldGeneral means no extra general column, so its row is hidden; otherwise
			// fieldGeneral is passed to getLang to label that row.
			if (fieldGeneral.equals("")) {
				findViewById(R.id.layoutField).setVisibility(View.GONE);
			}
			else {
				TextView textField = (TextView) findViewById(R.id.textField);
				textField.setText(ArbDbGlobal.getLang(fieldGeneral));
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0121", e);
		}
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        try {
			// Runs before loadCreate so the flags and fields a subclass sets are in place when the
			// layout is trimmed.
			setStartFields();
			loadCreate();			
		} catch (Exception e) {
			ArbDbGlobal.addError("0122", e);
		}
    }
	
    @Override
	public void clearRow(boolean isAfter) {
		super.clearRow(isAfter);
		// Resets the changed flag, because clearing the edit boxes fires their text watchers.
		startChange();
	}
    
    /**
     * Appended after the fixed select list, so each name gets a leading comma; fields A and B give
     * ", A, B".
     */
    public String getRecordSql() {
    	try {
			if (fields != null) {
				String Result = "";				
				for (int i = 0; i < fields.length; i++) {
					Result += ", " + fields[i].name;
				}
				return Result;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0123", e);
		}
		return "";    	
    }
	
	/**
	 * Hook for subclasses to read their extra columns from the open cursor; it does nothing by
	 * default.
	 */
	public void getRecordFiled(ArbDbCursor cur) {
	}

	/**
	 * Looks the column up by the name in fieldGeneral; on any exception it logs the error and
	 * returns "".
	 */
	public String getFieldGeneral(ArbDbCursor cur) {
		try {
			return cur.getStr(cur.getColumnIndex(fieldGeneral));
		} catch (Exception e) {
			ArbDbGlobal.addError("0048", e);
		}	
		return "";
	}

    @Override
	public void getRecord(String GUID) {
		super.getRecord(GUID);
		try {
			// Single quotes in the GUID are doubled so the value stays inside the SQL string
			// literal.
			String where = " where GUID = '" + (GUID == null ? null : GUID.replace("'", "''")) + "'";
			String sql = " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView ";
			if (isOrderCard) {
				sql += " , Ord ";
			}
			if (isColorCard){
				sql += " , Color ";
			}
			if (fieldGeneral.equals("")==false) {
				sql += " , " + fieldGeneral;
			}
			sql += getRecordSql();
			sql += " from " + tableName;
			sql += where;
			ArbDbCursor cur = null;
			try {
				cur = ArbDbGlobal.con.rawQuery(sql);
				cur.moveToFirst();
				// If no row matches, the edit boxes keep their current contents.
				if (cur.isAfterLast() == false) {
					// editCode may be null on cards without a code box, and each code step checks
					// for this.
					if (editCode != null) {
						editCode.setText(cur.getStr(cur.getColumnIndex("Code")));
					}
					editName.setText(cur.getStr(cur.getColumnIndex("Name")));
					editLatinName.setText(cur.getStr(cur.getColumnIndex("LatinName")));
					editNotes.setText(cur.getStr(cur.getColumnIndex("Notes")));
					checkIsView.setChecked(cur.getBool(cur.getColumnIndex("IsView")));	
					if (isOrderCard) {
						editOrder.setText(Integer.toString(cur.getInt(cur.getColumnIndex("Ord"))));
					}
					if (isColorCard) {
						setColor(cur.getColor(cur.getColumnIndex("Color")));
					}
					if (fieldGeneral.equals("")==false) {
						editField.setText(getFieldGeneral(cur));
					}
					// Runs while the cursor is still open, before the finally block closes it.
					getRecordFiled(cur);
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}		
		} catch (Exception e) {
			ArbDbGlobal.addError("0049", e);
		}
		// Runs after the setText calls so that loading a record does not leave the card marked as
		// changed.
		startChange();		
	}
    
    /**
     * Adds the extra field names to the insert column list, in the same order as addRowSqlAfter's
     * placeholders.
     */
    public String addRowSqlBefore() {
    	try {
			if (fields != null) {
				String Result = "";				
				for (int i = 0; i < fields.length; i++) {
					Result += ", " + fields[i].name;
				}
				return Result;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0124", e);
		}
		return "";    	
    }

    /**
     * Emits one ", ? " per extra field, so three fields add three placeholders; the hooks must
     * bind each of them.
     */
    public String addRowSqlAfter() {
    	try {
			if (fields != null) {
				String Result = "";				
				for (int i = 0; i < fields.length; i++) {
					Result += ", ? ";
				}
				return Result;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0125", e);
		}
		return "";    	
    }
    
    /**
     * Shared by insert and update; an override binds its values from indexAdd + 1 and returns the
     * last index it used. The default binds nothing.
     */
    public int addAndModifiedRowFiled(ArbDbStatement st, int indexAdd) {
		return indexAdd;
    }

    public void addRowFiled(ArbDbStatement st, int indexAdd) {		
	}

    /**
     * Supplies the value bound to the fieldGeneral column on both insert and update.
     */
    public String setfieldGeneral() {
    	return editField.getText().toString();
    }
    
    /**
     * Called after the base-class check passes and before the inputs are read, so an override can
     * adjust the edit boxes first.
     */
    public void deforeSave() {		
	}
    
    @Override
	public boolean addRow(boolean isAfter) {
		if (super.addRow(isAfter) == false) {
			return false;
		}
		deforeSave();
		try {
			// The new Number is one more than the table's current maximum.
			int n = ArbDbGlobal.getMaxNumber(tableName) + 1;
			String GUID = ArbDbGlobal.newGuid();
			String code = "";
			if (editCode != null) {
				code = editCode.getText().toString();
			}			
			String name = editName.getText().toString().trim();
			String latinName = editLatinName.getText().toString();
			// Unless isNullLatinName is set, an empty latin name takes the trimmed name.
			if ((isNullLatinName == false) && (latinName.equals(""))) {
				latinName = name;
			}
			String notes = editNotes.getText().toString();
			boolean isView = checkIsView.isChecked();
			// The checks run in order: empty code, empty name, duplicate code, duplicate name. The
			// first failure shows its message and returns false before any SQL runs.
			if ((editCode != null) && (code.equals(""))) {
				ArbDbGlobal.showMes(R.string.meg_check_code);
				return false;
			}
			if (name.equals("")) {
				ArbDbGlobal.showMes(R.string.meg_check_name);
				return false;
			}
			if ((editCode != null) && (ArbDbGlobal.checkCode(tableName, code, whereField) == false)) {
				ArbDbGlobal.showMes(R.string.repeater_code);
				return false;			
			}
			if (ArbDbGlobal.checkName(tableName, name, whereField) == false) {
				ArbDbGlobal.showMes(R.string.repeater_name);
				return false;			
			}
			String sql = " insert into " + tableName
			+ "  (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID ";
			if (isOrderCard) {
				sql += ", Ord ";
			}
			if (isColorCard){
				sql += ", Color ";
			}
			if (fieldGeneral.equals("")==false) {
				sql += ", " + fieldGeneral;
			}			
			sql += addRowSqlBefore();
			sql += " )values( ";
			// These nine placeholders match the nine fixed columns; the optional ones follow in
			// the same order as the column list above.
			sql += " ?, ?, ?, ?, ?, ?, ?, ?, ? ";
			if (isOrderCard) {
				sql += ", ? ";
			}
			if (isColorCard){
				sql += ", ? ";
			}
			if (fieldGeneral.equals("")==false) {
				sql += ", ? ";
			}			
			sql += addRowSqlAfter();			
			sql += " ) ";
			ArbDbStatement st = ArbDbGlobal.con.compileStatement(sql);
			// Fixed values take indexes 1 to 9. With both Ord and Color on, Ord is 10 and Color is
			// 11, and the hooks then start at 12.
			int iAdd = 1; 
			st.bindInt(iAdd, n); 
			iAdd++;
			st.bindGuid(iAdd, GUID); 
			iAdd++;
			st.bindStr(iAdd, code);
			iAdd++;
			st.bindStr(iAdd, name); 
			iAdd++;
			st.bindStr(iAdd, latinName);
			iAdd++;
			st.bindStr(iAdd, notes); 
			iAdd++;
			st.bindBool(iAdd, isView); 
			iAdd++;
			st.bindDateTime(iAdd, ArbDbGlobal.getDateTimeNow()); 
			iAdd++;
			st.bindGuid(iAdd, ArbDbGlobal.userGUID); 
			if (isOrderCard) {
				iAdd++;
				int order = ArbConvert.StrToInt(editOrder.getText().toString()); 
				st.bindInt(iAdd, order); 
			}
			if (isColorCard) {
				iAdd++;
				st.bindInt(iAdd, colorCard);				
			}
			if (fieldGeneral.equals("")==false) {
				iAdd++;
				st.bindStr(iAdd, setfieldGeneral()); 
			}				
			// Each hook receives the index of the last bound parameter and starts at iAdd + 1; the
			// add-only hook follows the last index the shared hook bound.
			iAdd = addAndModifiedRowFiled(st, iAdd);
			addRowFiled(st, iAdd);
			st.executeInsert();
			// The image and the details are saved under the new GUID only after the insert has
			// run.
			if (isImageCard) {
				saveImage(GUID);
			}
			saveDetails(GUID);
			ArbDbGlobal.showMes(R.string.meg_added_successfully);
			// isAfter together with the isNewAfterSave setting decides whether the form is cleared
			// for a new entry.
			if (isAfter && ArbDbSetting.isNewAfterSave) {
				clearRow();
			}
			startChange();
			return true;
		} catch (Exception e) {
			ArbDbGlobal.addError("0020", e);
		}
		startChange();
		return false;
	}
    
    public void saveDetails(String GUID) {    	
	}
    
    /**
     * Builds ", A = ? , B = ? " for the update, in field order, before the where clause.
     */
    public String modifiedRowSql() {
    	try {
			if (fields != null) {
				String Result = "";				
				for (int i = 0; i < fields.length; i++) {
					Result += ", " + fields[i].name + " = ? ";
				}
				return Result;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0126", e);
		}
		return "";    	
    }
	    
    /**
     * Update-only hook, called after addAndModifiedRowFiled; it follows the same rule of starting
     * at indexAdd + 1 and returning the last index.
     */
    public int modifiedRowFiled(ArbDbStatement st, int indexAdd) {
		return indexAdd;		
	}
        
	@Override
	public boolean modifiedRow(boolean isAfter) {
		if (super.modifiedRow(isAfter) == false) {
			return false;
		}
		deforeSave();
		try {
			String code = "";
			if (editCode != null) {
				code = editCode.getText().toString();
			}			
			String name = editName.getText().toString().trim();
			String latinName = editLatinName.getText().toString();
			if ((isNullLatinName == false) && (latinName.equals(""))) {
				latinName = name;
			}		
			String notes = editNotes.getText().toString();
			boolean isView = checkIsView.isChecked();
			
			if ((editCode != null) && (code.equals(""))) {
				ArbDbGlobal.showMes(R.string.meg_check_code);
				return false;
			}
			if (name.equals("")) {
				ArbDbGlobal.showMes(R.string.meg_check_name);
				return false;
			}
			// Unlike addRow, both duplicate checks here also receive currentGuid.
			if ((editCode != null) && (ArbDbGlobal.checkCode(tableName, code, currentGuid, whereField) == false)) {
				ArbDbGlobal.showMes(R.string.repeater_code);
				return false;			
			}
			if (ArbDbGlobal.checkName(tableName, name, currentGuid, whereField) == false) {
				ArbDbGlobal.showMes(R.string.repeater_name);
				return false;			
			}
			String sql = " update " + tableName
			+ " set  Code = ?, Name = ?, LatinName = ?, Notes = ?, IsView = ?, ModifiedDate = ?, UserGUID = ? ";
			if (isOrderCard) {
				sql += " , Ord = ? ";
			}
			if (isColorCard){
				sql += " , Color = ? ";
			}
			if (fieldGeneral.equals("")==false) {
				sql += " , " + fieldGeneral + " = ? ";
			}
			sql += modifiedRowSql();
			sql += " where GUID = ?";
			ArbDbStatement st = ArbDbGlobal.con.compileStatement(sql);			
			// Code to UserGUID take indexes 1 to 7. For example, with Ord and fieldGeneral on and
			// no extra fields, Ord is 8, the general field is 9, and the where GUID is 10.
			int iAdd = 1; 
			st.bindStr(iAdd, code);
			iAdd++;
			st.bindStr(iAdd, name); 
			iAdd++;
			st.bindStr(iAdd, latinName);
			iAdd++;
			st.bindStr(iAdd, notes); 
			iAdd++;
			st.bindBool(iAdd, isView); 
			iAdd++;
			st.bindDateTime(iAdd, ArbDbGlobal.getDateTimeNow()); 
			iAdd++;
			st.bindGuid(iAdd, ArbDbGlobal.userGUID);
			if (isOrderCard) {
				int order = ArbConvert.StrToInt(editOrder.getText().toString());
				iAdd++;
				st.bindInt(iAdd, order); 
			}
			if (isColorCard) {
				iAdd++;
				st.bindColor(iAdd, colorCard);				
			}
			if (fieldGeneral.equals("")==false) {
				iAdd++;
				st.bindStr(iAdd, setfieldGeneral()); 
			}			
			iAdd = addAndModifiedRowFiled(st, iAdd);
			iAdd = modifiedRowFiled(st, iAdd);
			// The where-clause GUID always takes the last placeholder, after every hook has bound
			// its values.
			iAdd++;
			st.bindGuid(iAdd, currentGuid);
			st.executeUpdate();
			if (isImageCard) {
				saveImage(currentGuid);
			}
			saveDetails(currentGuid);
			ArbDbGlobal.showMes(R.string.meg_update_successfully);
			if (isAfter && ArbDbSetting.isNewAfterModified) {
				clearRow();
			}
			startChange();
			return true;		
		} catch (Exception e) {
			ArbDbGlobal.addError("0021", e);
		}
		startChange();
		return false;
	}
    
    /**
     * Hook that runs first in onCreate; a subclass sets its flags, fieldGeneral and addField calls
     * here.
     */
    public void setStartFields() {
	}

}
