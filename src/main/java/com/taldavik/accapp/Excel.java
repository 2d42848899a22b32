/*
 * Converts database tables to and from CSV text. Export writes a header of the given column names,
 * then runs a select over the same columns and quotes each value. Import parses the text into
 * rows, matches the header to the table's columns and binds each row into one insert statement
 * inside a transaction. getColumns reads the names and types from the connection's column listing,
 * and importText uses those types to choose int, double or string binding. The path and isReplace
 * fields are set once in the constructor and shared by every call.
 */
package com.taldavik.accapp;

import android.os.Environment;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

// One table as CSV text: a line of column names, then a line per row (fields with , " or a line
// break in quotes). Files are <external storage>/<path>/<Table>.csv; the LAN sync carries the text
// on one line, its line breaks as Const.codeLine. With isReplace a row whose GUID is already there
// is replaced, else it is kept.
public class Excel {

	/**
	 * Joined to the table name with no separator added, so it must end with a path separator.
	 */
	private String path;
	private boolean isReplace;

	public Excel(String path, boolean isReplace) {
		this.path = path;
		this.isReplace = isReplace;
	}

	public File getFile(String table) {
		return new File(Environment.getExternalStorageDirectory(), path + table + ".csv");
	}

	public String exportFile(String table, String[] columns) {
		try {
			// Line breaks inside quoted fields are replaced too; the other side's reverse replace
			// restores them before parsing. On failure the result is "", which imports as no rows
			// and leaves the table untouched.
			return getText(table, columns).replace("\n", Const.codeLine);
		} catch (Exception e) {
			Global.addError("2801", e);
		}
		return "";
	}

	// Every column of the table to its file
	public boolean exportTable(String table) {
		try {
			// Names come from the schema, so the header follows the table's own column order.
			ArrayList<String[]> cols = getColumns(table);
			String[] names = new String[cols.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = cols.get(i)[0];
			}
			File file = getFile(table);
			// The result of mkdirs is not checked; a folder that cannot be made shows up when the
			// stream opens.
			file.getParentFile().mkdirs();
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				// The byte order mark lets spreadsheet programs read the file as UTF-8
				out.write("\uFEFF" + getText(table, names));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Global.addError("2802", e);
		}
		return false;
	}

	// The host's rows for the client: they replace the table's when isClearSatabaseBeforeSyncing
	public void importFile(String table, String text) {
		try {
			// The delete is inside importText's transaction, so a failing row also restores the
			// cleared rows.
			importText(table, text.replace(Const.codeLine, "\n"), Setting.isClearSatabaseBeforeSyncing);
		} catch (Exception e) {
			Global.addError("2803", e);
		}
	}

	// The table's file, or with isAssets the demo file of the app's assets
	public boolean importTable(boolean isAssets, String table) {
		try {
			// The asset folder is fixed to sync_demo and does not use path.
			InputStream in = isAssets ? Global.act.getAssets().open("sync_demo/" + table + ".csv")
					: new FileInputStream(getFile(table));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, so the loop stops on any value of 0 or
				// less.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// Decoding happens once all the bytes are read, so a multi-byte character split
			// between two buffers stays whole. A table read from a file is never cleared first.
			importText(table, out.toString("UTF-8"), false);
			return true;
		} catch (Exception e) {
			Global.addError("2804", e);
		}
		return false;
	}

	/**
	 * A table with no rows gives only the header line and its "\n".
	 */
	private String getText(String table, String[] columns) throws Exception {
		StringBuilder text = new StringBuilder();
		String fields = "";
		for (int i = 0; i < columns.length; i++) {
			// fields is the unquoted select list, while the header line gets the CSV-quoted names.
			fields += (i > 0 ? ", " : "") + columns[i];
			text.append(i > 0 ? "," : "").append(quote(columns[i]));
		}
		text.append("\n");
		ArbDbCursor c = Global.con.rawQuery(" select " + fields + " from " + table);
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				for (int i = 0; i < columns.length; i++) {
					text.append(i > 0 ? "," : "").append(quote(c.getStr(columns[i])));
				}
				text.append("\n");
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return text.toString();
	}

	private static String quote(String value) {
		// For example a"b,c becomes "a""b,c"; a value without these characters is written as is.
		if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

	// Name and type of each column
	private ArrayList<String[]> getColumns(String table) throws Exception {
		// SQLite's column listing names its columns name and type, and the other engine's listing
		// uses Field and Type.
		boolean isLite = Global.con.typeSQL == ArbDbSQL.TypeSQL.SQLite;
		ArrayList<String[]> cols = new ArrayList<String[]>();
		ArbDbCursor c = Global.con.getColumnsName(table);
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// The type is upper-cased so that importText's contains checks also match a type
				// written as "int" or "Integer".
				cols.add(new String[] { c.getStr(isLite ? "name" : "Field"), c.getStr(isLite ? "type" : "Type").toUpperCase() });
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return cols;
	}

	// Only the named columns that the table has are written; the others keep their defaults
	private void importText(String table, String text, boolean isClear) throws Exception {
		ArrayList<String[]> rows = parse(text);
		ArrayList<String[]> cols = getColumns(table);
		if (rows.size() == 0 || cols.size() == 0) {
			return;
		}
		String[] head = rows.get(0);
		ArrayList<Integer> index = new ArrayList<Integer>();
		ArrayList<String> types = new ArrayList<String>();
		String fields = "", values = "";
		// Header names are trimmed and compared case-insensitively; fields takes the table's
		// spelling, and headers with no match are skipped. index keeps the CSV position and types
		// the column type, both in placeholder order. For example, the header code, Name ,Extra
		// against a table with Code and Name gives "Code, Name" and index [0, 1].
		for (int i = 0; i < head.length; i++) {
			for (String[] col : cols) {
				if (col[0].equalsIgnoreCase(head[i].trim())) {
					fields += (index.size() > 0 ? ", " : "") + col[0];
					values += (index.size() > 0 ? ", " : "") + "?";
					index.add(i);
					types.add(col[1]);
				}
			}
		}
		if (index.size() == 0) {
			return;
		}
		// Without isReplace the insert uses the ignore form of the dialect, so a duplicate key
		// leaves the stored row as it was.
		String sql = isReplace ? " replace into " : Global.con.typeSQL == ArbDbSQL.TypeSQL.SQLite ? " insert or ignore into " : " insert ignore into ";
		sql += table + " (" + fields + ") values (" + values + ") ";
		// If any row throws, setTransactionSuccessful is skipped and endTransaction rolls back the
		// whole import, delete included.
		Global.con.beginTransaction();
		try {
			if (isClear) {
				Global.con.execute(" delete from " + table);
			}
			for (int r = 1; r < rows.size(); r++) {
				String[] row = rows.get(r);
				ArbDbStatement st = Global.con.compileStatement(sql);
				for (int i = 0; i < index.size(); i++) {
					// A short line binds "" for its missing trailing fields.
					String value = index.get(i) < row.length ? row[index.get(i)] : "";
					// The type is matched by substring: INTEGER or BIGINT bind as int, DOUBLE or
					// REAL as double, and anything else as text.
					if (types.get(i).contains("INT")) {
						st.bindInt(i + 1, ArbConvert.StrToInt(value));
					} else if (types.get(i).contains("DOUBLE") || types.get(i).contains("REAL")) {
						st.bindDouble(i + 1, ArbConvert.StrToDouble(value));
					} else {
						st.bindStr(i + 1, value);
					}
				}
				st.executeInsert();
			}
			Global.con.setTransactionSuccessful();
		} finally {
			Global.con.endTransaction();
		}
	}

	private static ArrayList<String[]> parse(String text) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		ArrayList<String> row = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean isQuote = false;
		// A trailing "\n" is added so the last line is closed by the newline branch, like every
		// other line.
		text = text.replace("\uFEFF", "").replace("\r\n", "\n").replace('\r', '\n') + "\n";
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (isQuote) {
				if (c != '"') {
					field.append(c);
				} else if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
					field.append(c);
					i++;
				} else {
					isQuote = false;
				}
			} else if (c == '"') {
				isQuote = true;
			} else if (c == ',') {
				row.add(field.toString());
				field.setLength(0);
			} else if (c == '\n') {
				// A blank line is dropped, but a line of only commas still makes a row of empty
				// fields.
				if (row.size() > 0 || field.length() > 0) {
					row.add(field.toString());
					rows.add(row.toArray(new String[0]));
				}
				row.clear();
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		return rows;
	}
}
