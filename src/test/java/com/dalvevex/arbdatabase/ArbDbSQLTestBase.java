/*
 * Abstract base for data-layer tests. Each subclass supplies connection() for one back end and
 * inherits every test. open fails the test with the connection's message when opening fails.
 * openWithRow also applies the arb_db_tables script and inserts one Pos row with known values,
 * which the read tests check through cursor getters, the getValue helpers, counts and max.
 * scriptContext feeds an inline script to updateFile and executeFile in place of a raw resource,
 * so the GO splitting and the "//n" section numbering can be tested.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

// The data-layer tests, run through ArbDbSQL on each back end by a subclass.
public abstract class ArbDbSQLTestBase {

	/**
	 * GUID is the key of the inserted row. ZERO is what a GUID column bound with an empty string
	 * reads back as, which the read tests assert.
	 */
	static final String GUID = "8DC7CE8C-1111-2222-3333-89FD4D713CF2";
	static final String ZERO = "00000000-0000-0000-0000-000000000000";

	abstract ArbDbSQL.TConnection connection();

	ArbDbSQL open(Context context) {
		ArbDbSQL con = new ArbDbSQL(context, connection());
		assertTrue(con.message(), con.open());
		return con;
	}

	// A context whose every raw resource reads as script.
	static Context scriptContext(final String script) {
		final Context base = RuntimeEnvironment.getApplication();
		// Whatever id is asked for, openRawResource returns the same script, so the tests pass 0
		// as the resource id.
		final Resources res = new Resources(base.getAssets(), base.getResources().getDisplayMetrics(),
				base.getResources().getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8));
			}
		};
		// Only getResources is replaced, and everything else comes from the application context.
		return new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return res;
			}
		};
	}

	static boolean exists(ArbDbSQL con, String table) {
		try {
			// Any exception counts as a missing table, so a misspelt name also gives false.
			con.rawQuery("select * from " + table).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	ArbDbSQL openWithRow() throws Exception {
		ArbDbSQL con = open(RuntimeEnvironment.getApplication());
		// Version 0 runs every section numbered above 0, which builds the full schema.
		con.updateFile(R.raw.arb_db_tables, 0);
		ArbDbStatement st = con.compileStatement(" insert into Pos (GUID, Number, CustomerGUID, Date, DateTime, Total, IsExport, Notes)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?)");
		st.bindGuid(1, GUID);
		st.bindInt(2, 7);
		// An empty GUID is bound here and reads back as ZERO.
		st.bindGuid(3, "");
		// The value includes a time, but the read tests expect "2024-03-05 00:00:00", so the date
		// binding keeps only the day.
		st.bindDate(4, "2024-03-05 14:20:10");
		st.bindDateTime(5, "2024-03-05 14:20:10");
		st.bindDouble(6, 12.5);
		st.bindBool(7, true);
		st.bindStr(8, "note");
		st.executeInsert();
		return con;
	}

	@Test
	public void schemaScriptCreatesEveryTable() throws Exception {
		ArbDbSQL con = open(RuntimeEnvironment.getApplication());
		assertTrue(con.updateFile(R.raw.arb_db_tables, 0));
		assertFalse(con.message(), con.message().contains("ArbSQLiteDB 0") || con.message().contains("ArbMySQL 0"));
		for (String table : ArbDbTables.tablesAll) {
			assertTrue(table, exists(con, table));
		}
		// MoveStores and OrdersItemsWeb are checked by name in addition to tablesAll.
		assertTrue(exists(con, "MoveStores"));
		assertTrue(exists(con, "OrdersItemsWeb"));
	}

	@Test
	public void boundRowReadsBackThroughRawQuery() throws Exception {
		ArbDbCursor c = openWithRow().rawQuery("select * from Pos");
		assertEquals(1, c.getCountRow());
		c.moveToFirst();
		assertFalse(c.isAfterLast());
		assertEquals(GUID, c.getGuid(c.getColumnIndex("GUID")));
		assertEquals(GUID, c.getGuid("GUID"));
		assertEquals(7, c.getInt(c.getColumnIndex("Number")));
		assertEquals(7, c.getInt("Number"));
		assertEquals(ZERO, c.getGuid("CustomerGUID"));
		assertEquals("2024-03-05 00:00:00", c.getDate(c.getColumnIndex("Date")));
		assertEquals("2024-03-05 00:00:00", c.getDate("Date"));
		assertEquals("2024-03-05 14:20:10", c.getDateTime(c.getColumnIndex("DateTime")));
		assertEquals("2024-03-05 14:20:10", c.getDateTime("DateTime"));
		assertEquals(12.5, c.getDouble(c.getColumnIndex("Total")), 0);
		assertEquals(12.5, c.getDouble("Total"), 0);
		assertTrue(c.getBool(c.getColumnIndex("IsExport")));
		assertTrue(c.getBool("IsExport"));
		assertEquals("note", c.getStr(c.getColumnIndex("Notes")));
		assertEquals("note", c.getStr("Notes"));
		c.moveToNext();
		assertTrue(c.isAfterLast());
		c.close();
	}

	@Test
	public void boundRowReadsBackThroughGetValue() throws Exception {
		ArbDbSQL con = openWithRow();
		String where = "GUID = '" + GUID + "'";
		assertEquals(7, con.getValueInt("Pos", "Number", where, 0));
		assertEquals(12.5, con.getValueDouble("Pos", "Total", where, 0), 0);
		assertTrue(con.getValueBool("Pos", "IsExport", where, false));
		assertEquals("note", con.getValueStr("Pos", "Notes", where, ""));
		assertEquals(ZERO, con.getValueGuid("Pos", "CustomerGUID", where));
		// The Date test matches the stored midnight value. DateTime 14:20:10 is at or after
		// 14:20:00 but before 14:21:00, which gives the counts 1 and 0.
		assertEquals(1, con.getCount("Pos", "IsExport = 1 and Date = '2024-03-05 00:00:00' and DateTime >= '2024-03-05 14:20:00'"));
		assertEquals(0, con.getCount("Pos", "DateTime >= '2024-03-05 14:21:00'"));
		assertEquals(7, con.getValueMax("Pos", "Number", ""));
		// getValueMax yields 0 when no row matches the filter.
		assertEquals(0, con.getValueMax("Pos", "Number", "Number > 7"));
	}

	@Test
	public void executeUpdateRewritesRow() throws Exception {
		ArbDbSQL con = openWithRow();
		ArbDbStatement st = con.compileStatement(" update Pos set Number = ?, IsExport = ? where GUID = ? ");
		st.bindInt(1, 8);
		st.bindBool(2, false);
		st.bindGuid(3, GUID);
		st.executeUpdate();
		// An empty where applies no filter, and with a single row the value read is the updated
		// one.
		assertEquals(8, con.getValueInt("Pos", "Number", "", 0));
		assertFalse(con.getValueBool("Pos", "IsExport", "", true));
	}

	@Test
	public void updateFileRunsOnlyNewerSections() throws Exception {
		// Three sections numbered //1 to //3 are separated by GO, and DlB's statement spans two
		// lines. With version 1, only sections 2 and 3 must run.
		ArbDbSQL con = open(scriptContext("//1\ncreate table DlA (Id int)\nGO\n//2\ncreate table DlB\n(Id int)\nGO\n"
				+ "//3\ncreate table DlC (Id int)\nGO\n"));
		assertTrue(con.updateFile(0, 1));
		assertFalse(exists(con, "DlA"));
		assertTrue(exists(con, "DlB"));
		assertTrue(exists(con, "DlC"));
	}

	@Test
	public void executeFileSplitsOnGo() throws Exception {
		// Four statements, and the last has no closing GO. A count of 2 with max Id 2 means the
		// two-line insert of 2 ran and the final insert of 3 did not.
		ArbDbSQL con = open(scriptContext("create table DlD (Id int)\nGO\ninsert into DlD (Id) values (1)\nGO\n"
				+ "insert into\nDlD (Id) values (2)\nGO\ninsert into DlD (Id) values (3)\n"));
		assertTrue(con.executeFile(0));
		assertEquals(2, con.getCount("DlD", ""));
		assertEquals(2, con.getValueMax("DlD", "Id", ""));
	}

}
