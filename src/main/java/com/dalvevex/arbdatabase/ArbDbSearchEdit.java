/*
 * Lets the user pick one row of a database table, either by typing or from a list dialog, and
 * keeps that row's GUID alongside the shown text. execute must run first, since it stores the
 * activity and connection that every query and dialog uses; until it runs, losing focus starts no
 * search. find and setBoxAdapter build their SQL from getSqlField, getWhere and getOrder and take
 * the matching values from getArgs, while clear uses no typed text. Every choice ends in setGUID,
 * which rereads the row, sets the text and calls the listener.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

// Picker field over tableName: shows the chosen row ("Code-Name" with isShowCode) and keeps its
// GUID. Typed text is resolved on the search key or when focus leaves; several matches open the
// box dialog when isAutoBox; isShowBox opens it on a tap and takes no typing.
public class ArbDbSearchEdit extends EditText {

	public interface OnSetGuid {
		/**
		 * Called after each setGUID with the new GUID (guidZero when cleared or not found) and the
		 * text that led to it ("" for setGUID and clear).
		 */
		public void onSetGuid(String guid, String find);
	}

	/**
	 * The value of guid while no row is chosen.
	 */
	private static final String guidZero = "00000000-0000-0000-0000-000000000000";
	/**
	 * A static counter shared by every field, raised before each query any of them runs.
	 */
	public static int indexProcessorSelect = 0;

	/**
	 * With codeField "", getSqlField selects '' as Code and neither getWhere nor getArgs search a
	 * code. latinNameField replaces nameField when ArbDbSetting.isUseLatinName is set.
	 */
	public String tableName = "";
	public String codeField = "Code";
	public String nameField = "Name";
	public String latinNameField = "LatinName";
	public String orderField = "";
	/**
	 * whereField is ANDed into every search and list query, but setGUID's row lookup does not use
	 * it.
	 */
	public String whereField = "";
	/**
	 * Up to three more columns matched by equality with the typed text.
	 */
	public String searchField1 = "";
	public String searchField2 = "";
	public String searchField3 = "";
	public boolean isShowCode = true;
	public boolean isRight = false;
	public boolean isAutoBox = false;
	public boolean isShowBox = false;
	/**
	 * The id of a view in the activity; a tap on that view runs showCard.
	 */
	public int textViewID = 0;

	private ArbDbStyleActivity act;
	private ArbDbSQL con;
	private String guid = guidZero;
	/**
	 * The text setGUID showed for guid. While the field's text still equals it, find treats the
	 * choice as kept.
	 */
	private String textShow = "";
	/**
	 * True only while setGUID writes the text, so the watcher does not clear the GUID it has just
	 * set.
	 */
	private boolean isSetText = false;
	private OnSetGuid onSetGuid = null;
	private ArbDbSearchTable searchTable;

	public ArbDbSearchEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		startEdit();
	}

	public ArbDbSearchEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		startEdit();
	}

	public ArbDbSearchEdit(Context context) {
		super(context);
		startEdit();
	}

	private void startEdit() {
		// Text that no longer shows the chosen row (typing, setText) drops the GUID.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// For example, with "A1-Apple" chosen, typing one more letter sets guid back to
				// guidZero and empties textShow, so leaving the field then searches "A1-Applex".
				if (!isSetText && !s.toString().equals(textShow)) {
					guid = guidZero;
					textShow = "";
				}
			}
		});
	}

	public void execute(ArbDbStyleActivity act, ArbDbSQL con, int type) {
		try {
			this.act = act;
			this.con = con;
			if (isRight) setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			setSingleLine(true);
			setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// A null event comes from the keyboard's action key. For a key event only the
					// key-down runs the search, so one press does not search twice. Returning true
					// consumes the action.
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) find(getText().toString().trim(), true);
					return true;
				}
			});
			if (isShowBox) {
				// Without focus the field takes no keyboard input, and each tap opens the
				// unfiltered box.
				setFocusable(false);
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showSearch("");
					}
				});
			}
			View label = textViewID == 0 ? null : act.findViewById(textViewID);
			if (label != null) label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCard();
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0907", e);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// con is null until execute runs, so a field that was never set up makes no query when it
		// loses focus.
		if (!focused && con != null) find(getText().toString().trim(), false);
	}

	public Class<?> openCard() {
		// With no class returned, showCard does nothing until an override names an activity.
		return null;
	}

	/**
	 * An override can supply its own adapter. Its rows come from sql run on con.
	 */
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql) {
		return new ArbDbBoxAdapter(null, dlg, con, sql, isShowCode, ArbDbConst.defPath);
	}

	public void setOnSetGuid(OnSetGuid listener) {
		onSetGuid = listener;
	}

	public String getGUID() {
		return guid;
	}

	public void setGUID(String guid) {
		// The shown text is reloaded from the row, and the listener gets "" as the find text.
		setGUID(guid, "");
	}

	public void clear() {
		clear(false);
	}

	// isDefault picks the table's first row instead of leaving the field empty.
	public void clear(boolean isDefault) {
		String g = guidZero;
		try {
			if (isDefault && con != null) {
				indexProcessorSelect++;
				// Takes the first row in getOrder's order, with whereField applied. guidZero is
				// passed as the fallback value.
				g = con.getValueSQL(getSqlField() + getWhere("") + getOrder(), "GUID", guidZero);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0908", e);
		}
		setGUID(g);
	}

	public void showSearch(String find) {
		try {
			// Only one box at a time: a tap while it is showing does nothing.
			if (searchTable != null && searchTable.dialog.isShowing()) return;
			searchTable = new ArbDbSearchTable(act);
			// The ArbDbSearchTable constructor hides both search bars; this dialog filters, so
			// they are shown here.
			searchTable.dialog.findViewById(R.id.layoutArbSearch).setVisibility(View.VISIBLE);
			searchTable.dialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.VISIBLE);
			EditText editSearch = (EditText) searchTable.dialog.findViewById(R.id.editArbSearch);
			editSearch.setText(find);
			// Each edit in the box runs a fresh query and puts a new adapter on the same list.
			editSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					setBoxAdapter(s.toString().trim());
				}
			});
			// An empty find lists every row allowed by whereField.
			setBoxAdapter(find);
		} catch (Exception e) {
			ArbDbGlobal.addError("0909", e);
		}
	}

	private void setBoxAdapter(final String find) {
		try {
			indexProcessorSelect++;
			// The SQL and its values come from the same find, so the number of ? marks matches the
			// values given to withArgs.
			ArbDbBoxAdapter adapter = getBoxAdapter(searchTable.dialog, con.withArgs(getArgs(find)), getSqlField() + getWhere(find) + getOrder());
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbGlobal.ArRow r) {
					searchTable.close();
					// The find passed to the listener is the box text at the time this adapter was
					// built.
					setGUID(r.getGuid(), find);
				}
			});
			searchTable.execute(adapter);
		} catch (Exception e) {
			ArbDbGlobal.addError("0910", e);
		}
	}

	// A single match, or a single exact code/name match, is taken; otherwise the box opens.
	private void find(String find, boolean isKey) {
		try {
			// Empty text, or text still showing the chosen row, runs no query. The search key then
			// opens the full box when isAutoBox is set.
			if (find.equals("") || (!guid.equals(guidZero) && find.equals(textShow))) {
				if (isKey && isAutoBox) showSearch("");
				return;
			}
			int count = 0, exact = 0;
			String g = guidZero, gExact = guidZero;
			ArbDbCursor cursor = null;
			try {
				indexProcessorSelect++;
				cursor = con.rawQuery(getSqlField() + getWhere(find) + getOrder(), getArgs(find));
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					count++;
					g = cursor.getGuid("GUID");
					String code = cursor.getStr("Code"), name = cursor.getStr("Name");
					// Exact means a case-insensitive match with the code, the name or the shown
					// "Code-Name" form.
					if (find.equalsIgnoreCase(code) || find.equalsIgnoreCase(name) || find.equalsIgnoreCase(getShow(code, name))) {
						exact++;
						gExact = g;
					}
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null) cursor.close();
			}
			// For example, find "12" over rows "12-Bolt" and "123-Nut" gives count 2 and exact 1,
			// so Bolt is chosen. If neither test passes and the box does not open, guid stays
			// guidZero and the typed text stays.
			if (count == 1) setGUID(g, find);
			else if (exact == 1) setGUID(gExact, find);
			else if (isKey && isAutoBox) showSearch(find);
		} catch (Exception e) {
			ArbDbGlobal.addError("0911", e);
		}
	}

	private void setGUID(String newGuid, String find) {
		try {
			String text = "";
			// A null or empty GUID is taken as no choice.
			if (newGuid == null || newGuid.equals("")) newGuid = guidZero;
			if (!newGuid.equals(guidZero) && con != null) {
				ArbDbCursor cursor = null;
				try {
					indexProcessorSelect++;
					// The row is read again to get its shown text. A GUID with no row in tableName
					// becomes guidZero with empty text.
					cursor = con.rawQuery(getSqlField() + " where GUID = ?", newGuid);
					cursor.moveToFirst();
					if (cursor.isAfterLast()) newGuid = guidZero;
					else text = getShow(cursor.getStr("Code"), cursor.getStr("Name"));
				} finally {
					if (cursor != null) cursor.close();
				}
			}
			guid = newGuid;
			textShow = text;
			// The flag stays set only around setText, so the watcher leaves the new guid in place.
			isSetText = true;
			setText(text);
			isSetText = false;
			if (onSetGuid != null) onSetGuid.onSetGuid(guid, find);
		} catch (Exception e) {
			// The flag is cleared here too, in case the exception came after it was set.
			isSetText = false;
			ArbDbGlobal.addError("0912", e);
		}
	}

	private void showCard() {
		try {
			Class<?> card = openCard();
			if (card == null) return;
			Intent intent = new Intent(act, card);
			// With no row chosen, the activity is started without a GUID extra.
			if (!guid.equals(guidZero)) intent.putExtra("GUID", guid);
			act.startActivity(intent);
		} catch (Exception e) {
			ArbDbGlobal.addError("0913", e);
		}
	}

	private String getShow(String code, String name) {
		// For example, code "A1" and name "Apple" give "A1-Apple"; an empty code, or isShowCode
		// false, gives "Apple".
		if (isShowCode && code != null && !code.equals("")) return code + "-" + name;
		return name;
	}

	private String getNameField() {
		if (ArbDbSetting.isUseLatinName && !latinNameField.equals("")) return latinNameField;
		return nameField;
	}

	private String getSqlField() {
		// With codeField empty, the literal '' still gives the query a Code column for find and
		// getShow to read.
		String code = codeField.equals("") ? "''" : codeField;
		// For example, tableName "Items" with the defaults gives " select GUID, Number, Code as
		// Code, Name as Name from Items".
		return " select GUID, Number, " + code + " as Code, " + getNameField() + " as Name from " + tableName;
	}

	// The typed text goes in as the values of the ? marks, which getArgs gives in the same order.
	private String getWhere(String find) {
		// For example, with codeField Code, searchField1 Barcode and whereField "Active = 1", this
		// gives ((Name LIKE ?) or (Code LIKE ?) or (Code-Name form = ?) or (Barcode = ?)) and
		// (Active = 1).
		String where = "";
		if (!find.equals("")) {
			String name = getNameField();
			where = " (" + name + " LIKE ?) ";
			if (!codeField.equals("")) {
				where += " or (" + codeField + " LIKE ?) ";
				where += " or (" + con.sumFieldString(codeField, "'-'", name) + " = ?) ";
			}
			if (!searchField1.equals("")) where += " or (" + searchField1 + " = ?) ";
			if (!searchField2.equals("")) where += " or (" + searchField2 + " = ?) ";
			if (!searchField3.equals("")) where += " or (" + searchField3 + " = ?) ";
			where = " (" + where + ") ";
		}
		// whereField is applied even when nothing is typed.
		if (!whereField.equals("")) where += (where.equals("") ? "" : " and ") + " (" + whereField + ") ";
		return where.equals("") ? "" : " where " + where;
	}

	// MySQL's LIKE takes a backslash as its escape, so there it is doubled to stand for itself
	private String[] getArgs(String find) {
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		if (!find.equals("")) {
			// Only the LIKE values get % on both ends; the values tested for equality take the
			// typed text unchanged.
			String like = "%" + (con.typeSQL == ArbDbSQL.TypeSQL.MySQL ? find.replace("\\", "\\\\") : find) + "%";
			args.add(like);
			if (!codeField.equals("")) {
				args.add(like);
				args.add(find);
			}
			// These values are added in the same order getWhere adds the field tests.
			for (String field : new String[] {searchField1, searchField2, searchField3})
				if (!field.equals("")) args.add(find);
		}
		return args.toArray(new String[0]);
	}

	private String getOrder() {
		// For example, orderField "Number" gives " order by Number, Name", and an empty orderField
		// gives " order by Name".
		return " order by " + (orderField.equals("") ? "" : orderField + ", ") + getNameField();
	}
}
