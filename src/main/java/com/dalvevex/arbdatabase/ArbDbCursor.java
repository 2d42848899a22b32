/*
 * Each instance runs one query at construction and keeps its row count. Callers go moveToFirst,
 * read while isAfterLast is false, moveToNext, then close. Every reader branches on whether an
 * Android Cursor is held; otherwise it reads the JDBC ResultSet with the index shifted by one.
 * Text readers turn a NULL into a fixed value instead of null.
 */
package com.dalvevex.arbdatabase;

import android.database.Cursor;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbSQLiteDB;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * One query result over an Android Cursor (SQLite) or a JDBC ResultSet (MySQL). Column indexes
 * count from 0 on both, as the Cursor's do.
 */
public class ArbDbCursor {

	/**
	 * Set only for SQLite; when null, rs is the result in use.
	 */
	private Cursor cur = null;
	private Statement st = null;
	private ResultSet rs = null;
	/**
	 * Row count read once at construction; the MySQL isAfterLast also uses it.
	 */
	private int count = 0;

	// args are the values of the SQL's ? marks
	public ArbDbCursor(ArbDbSQL.TypeSQL typeSQL, ArbSQLiteDB conLite, ArbMySQL conMy, String SQL, String... args) throws Exception {
		try {
			if (typeSQL == ArbDbSQL.TypeSQL.SQLite) {
				// With no arguments null is passed, which SQLite takes as a query without
				// parameters.
				cur = conLite.con.rawQuery(SQL, args.length == 0 ? null : args);
				count = cur.getCount();
			} else {
				// A scrollable result is needed so the constructor can jump to the last row to
				// count and then rewind.
				PreparedStatement pst = conMy.con.prepareStatement(SQL, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				st = pst;
				for (int i = 0; i < args.length; i++) {
					// Every argument is bound as a string, at JDBC positions starting from 1.
					pst.setString(i + 1, args[i]);
				}
				rs = pst.executeQuery();
				// The last row's number is the count; an empty result leaves it 0.
				if (rs.last()) {
					count = rs.getRow();
				}
				// Rewinds so moveToFirst and next start from the beginning.
				rs.beforeFirst();
			}
		} catch (Exception e) {
			// Releases whatever was opened before the error, then passes the error to the caller.
			close();
			throw e;
		}
	}

	/**
	 * Dates are kept as text "yyyy-MM-dd HH:mm:ss": a date drops its time to 00:00:00, a date-time
	 * gets its missing seconds or loses a fraction.
	 */
	static String toDate(String s, boolean isDate) {
		if (s == null) {
			return "";
		}
		// A date, or any value exactly 10 characters long, keeps its first 10 characters plus "
		// 00:00:00".
		if (s.length() >= 10 && (isDate || s.length() == 10)) {
			return s.substring(0, 10) + " 00:00:00";
		}
		// A 16-character yyyy-MM-dd HH:mm gets ":00" seconds.
		if (s.length() == 16) {
			return s + ":00";
		}
		// Longer values are cut to 19 characters, dropping fractions of a second.
		if (s.length() > 19) {
			return s.substring(0, 19);
		}
		return s;
	}

	public void moveToFirst() throws Exception {
		if (cur != null) {
			cur.moveToFirst();
		} else {
			rs.first();
		}
	}

	public void moveToNext() throws Exception {
		if (cur != null) {
			cur.moveToNext();
		} else {
			rs.next();
		}
	}

	public boolean isAfterLast() throws Exception {
		if (cur != null) {
			return cur.isAfterLast();
		}
		// count == 0 is needed because JDBC's isAfterLast is false on an empty result, which would
		// never end a read loop.
		return count == 0 || rs.isAfterLast();
	}

	public int getCountRow() {
		return count;
	}

	public int getColumnIndex(String name) throws Exception {
		if (cur != null) {
			return cur.getColumnIndexOrThrow(name);
		}
		// JDBC columns count from 1, so 1 is taken off to match the Cursor indexes callers use.
		return rs.findColumn(name) - 1;
	}

	private String getText(int index) throws Exception {
		if (cur != null) {
			return cur.getString(index);
		}
		// The index is shifted back to JDBC's count from 1.
		return rs.getString(index + 1);
	}

	public String getStr(int index) throws Exception {
		String s = getText(index);
		// A NULL reads as "".
		return s == null ? "" : s;
	}

	public String getStr(String name) throws Exception {
		return getStr(getColumnIndex(name));
	}

	public String getGuid(int index) throws Exception {
		String s = getText(index);
		// A NULL GUID reads as the empty-row GUID string rather than null.
		return s == null ? "00000000-0000-0000-0000-000000000000" : s;
	}

	public String getGuid(String name) throws Exception {
		return getGuid(getColumnIndex(name));
	}

	public int getInt(int index) throws Exception {
		if (cur != null) {
			return cur.getInt(index);
		}
		return rs.getInt(index + 1);
	}

	public int getInt(String name) throws Exception {
		return getInt(getColumnIndex(name));
	}

	public double getDouble(int index) throws Exception {
		if (cur != null) {
			return cur.getDouble(index);
		}
		return rs.getDouble(index + 1);
	}

	public double getDouble(String name) throws Exception {
		return getDouble(getColumnIndex(name));
	}

	// Stored as 1/0; "true" is also read as true.
	public boolean getBool(int index) throws Exception {
		String s = getStr(index);
		// For example "1" or "TRUE" read true, "0" and "" read false.
		return s.equalsIgnoreCase("true") || ArbConvert.StrToDouble(s) != 0;
	}

	public boolean getBool(String name) throws Exception {
		return getBool(getColumnIndex(name));
	}

	public String getDate(int index) throws Exception {
		// Reads the raw text, so a NULL date becomes "".
		return toDate(getText(index), true);
	}

	public String getDate(String name) throws Exception {
		return getDate(getColumnIndex(name));
	}

	public String getDateTime(int index) throws Exception {
		return toDate(getText(index), false);
	}

	public String getDateTime(String name) throws Exception {
		return getDateTime(getColumnIndex(name));
	}

	public int getColor(int index) throws Exception {
		// Colours are stored as whole numbers.
		return getInt(index);
	}

	/**
	 * Each part is closed only if it was opened, and errors are logged rather than thrown, so the
	 * constructor's catch can call it after a partial open.
	 */
	public void close() {
		try {
			if (cur != null) {
				cur.close();
			}
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("ArbDbCursor 001", e);
		}
	}

}
