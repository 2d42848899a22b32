/*
 * Wraps one compiled SQL statement for whichever backend the connection uses, so callers bind
 * values by index and run it without testing the database type themselves. The constructor decides
 * which of lite and my is created; each bind and execute method then tests lite to pick the
 * backend. Since the execute methods close the statement in finally, every value must be bound
 * before the one execute call.
 */
package com.dalvevex.arbdatabase;

import android.database.sqlite.SQLiteStatement;

import com.dalvevex.arbstandard.ArbSQLiteDB;

import java.sql.PreparedStatement;

/**
 * One statement with ? parameters (1-based) over SQLiteStatement or a JDBC PreparedStatement. It
 * runs once: executeInsert/executeUpdate close it. Booleans are bound as 1/0, dates as text
 * "yyyy-MM-dd HH:mm:ss".
 */
public class ArbDbStatement {

	/**
	 * The constructor creates only one of these, and every method tests lite first, so my is used
	 * whenever lite is null.
	 */
	private SQLiteStatement lite = null;
	private PreparedStatement my = null;

	public ArbDbStatement(ArbDbSQL.TypeSQL typeSQL, ArbSQLiteDB conLite, ArbMySQL conMy, String SQL) throws Exception {
		if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
			lite = conLite.con.compileStatement(SQL);
		} else {
			my = conMy.con.prepareStatement(SQL);
		}
	}

	public void bindInt(int index, int value) throws Exception {
		if (lite != null) {
			lite.bindLong(index, value);
		} else {
			my.setInt(index, value);
		}
	}

	public void bindDouble(int index, double value) throws Exception {
		if (lite != null) {
			lite.bindDouble(index, value);
		} else {
			my.setDouble(index, value);
		}
	}

	public void bindStr(int index, String value) throws Exception {
		// A null string is bound as "" rather than as SQL NULL on both backends.
		if (value == null) {
			value = "";
		}
		if (lite != null) {
			lite.bindString(index, value);
		} else {
			my.setString(index, value);
		}
	}

	// An empty GUID is stored as the zero GUID, which means "none".
	public void bindGuid(int index, String value) throws Exception {
		// Both null and "" become the zero GUID, so callers can pass an unset GUID field as it is.
		if (value == null || value.equals("")) {
			value = "00000000-0000-0000-0000-000000000000";
		}
		bindStr(index, value);
	}

	public void bindBool(int index, boolean value) throws Exception {
		// true is stored as the integer 1 and false as 0.
		bindInt(index, value ? 1 : 0);
	}

	public void bindDate(int index, String value) throws Exception {
		bindStr(index, ArbDbCursor.toDate(value, true));
	}

	public void bindDateTime(int index, String value) throws Exception {
		bindStr(index, ArbDbCursor.toDate(value, false));
	}

	public void bindColor(int index, int value) throws Exception {
		bindInt(index, value);
	}

	/**
	 * SQLite uses executeInsert and JDBC uses executeUpdate; the statement is closed even when the
	 * execute throws, so it cannot be run a second time.
	 */
	public void executeInsert() throws Exception {
		try {
			if (lite != null) {
				lite.executeInsert();
			} else {
				my.executeUpdate();
			}
		} finally {
			close();
		}
	}

	/**
	 * SQLite's executeUpdateDelete serves both update and delete statements; the statement is
	 * closed afterwards just as in executeInsert.
	 */
	public void executeUpdate() throws Exception {
		try {
			if (lite != null) {
				lite.executeUpdateDelete();
			} else {
				my.executeUpdate();
			}
		} finally {
			close();
		}
	}

	private void close() throws Exception {
		if (lite != null) {
			lite.close();
		} else {
			my.close();
		}
	}

}
