/*
 * Inserts one EntryBonds header row with empty notes and Type 0, then returns its new GUID for the
 * lines to use as ParentGUID.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

/**
 * Writes the header of a journal entry. An empty or zero number takes the next free one.
 */
public class ArbDbEntryBonds {

	public static String addEntryBonds(String date, String number, String userGuid) {
		try {
			String guid = ArbDbGlobal.newGuid();
			int num = ArbConvert.StrToInt(number);
			// A parsed number of zero or below is replaced by the table's highest Number plus one,
			// e.g. a maximum of 41 gives 42.
			if (num <= 0)
				num = ArbDbGlobal.getMaxNumber("EntryBonds") + 1;
			ArbDbStatement insert = ArbDbGlobal.con.compileStatement(
					" insert into EntryBonds (GUID, Number, Date, Notes, Type, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?) ");
			insert.bindGuid(1, guid);
			insert.bindInt(2, num);
			insert.bindDate(3, date);
			insert.bindStr(4, "");
			insert.bindInt(5, 0);
			insert.bindDateTime(6, ArbDbGlobal.getDateTimeNow());
			insert.bindGuid(7, userGuid);
			insert.executeInsert();
			return guid;
		} catch (Exception e) {
			ArbDbGlobal.addError("0151", e);
		}
		// On any failure the error is logged and the zero GUID is returned, so callers can test
		// the result against it.
		return "00000000-0000-0000-0000-000000000000";
	}
}
