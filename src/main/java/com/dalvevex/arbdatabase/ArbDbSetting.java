/*
 * Keeps the settings in memory keyed by scope followed by name. The copy is loaded when first
 * needed and loaded again whenever ArbDbGlobal.con is no longer the connection it came from. Each
 * setter updates the copy and queues the write in pending, and writeRegister replaces the table
 * rows for the queued names. isEdit, which follows the settings screen's lifecycle, decides
 * whether that save happens at once or when the screen is destroyed. The typed getters and setters
 * all store text, and a missing or unreadable value gives the caller's default.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbSetting;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Base of the settings screen and the settings store. Values live in the table Options of the open
 * database (Name, Value, UserGUID): the scope UserGUID is a user, or the zero GUID for the whole
 * device. They are read from a memory copy; a write goes to the table at once, except while a
 * settings screen is open, whose writes are saved together by writeRegister.
 */
public class ArbDbSetting extends ArbDbStyleActivity {

	public static int beginYear = 2016;
	public static String companyInformation = "";
	public static String customerBill = "";
	public static String phoneBill = "";
	public static String emailBill = "";
	public static String database1 = "";
	public static int indexLangDB = 0;
	public static int indexLangUser = 0;
	public static int indexRun = 0;
	public static boolean startLangDB = true;
	public static boolean isDeveloper = false;
	public static boolean isFormatNumSystem = true;
	public static boolean isNewAfterModified = true;
	public static boolean isNewAfterSave = true;
	public static boolean isShowBillNumber = true;
	public static boolean isShowCode = true;
	public static boolean isShowLatinName = false;
	/**
	 * Makes ArbDbSearchEdit show, search and sort by its latinNameField.
	 */
	public static boolean isUseLatinName = false;
	public static boolean isUseRightLang = false;
	// The device language is right to left, so Android mirrors the screens by itself.
	public static boolean isUseRightAutoLang = false;
	public static boolean isStartHelp = true;
	public static int numberMaxBox = 16;
	public static int showDecimalNumbers = 2;
	public static int styleIndex = 0;
	public static int styleIndexOld = 0;
	/**
	 * Sets the buttons per row in ArbDbPartActivity: 3 for Small, 4 for Medium, 5 for Large.
	 */
	public static ArbStyleActivity.TypeSize typeSize = ArbStyleActivity.TypeSize.Small;

	private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * The key is the scope followed by the name, such as the zero GUID followed by "startApp".
	 */
	private static HashMap<String, String> memory = null;
	/**
	 * The connection memory was loaded from; a different ArbDbGlobal.con makes the next read or
	 * write reload.
	 */
	private static ArbDbSQL memoryCon = null;
	/**
	 * Keyed like memory, so writing the same key twice queues only the latest value, in the order
	 * keys were first written.
	 */
	private static LinkedHashMap<String, String[]> pending = new LinkedHashMap<>();
	private static boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While the screen lives, setValue queues writes instead of saving them.
		isEdit = true;
	}

	@Override
	protected void onDestroy() {
		// The flag is cleared before the final save, so any write after this point is saved at
		// once.
		isEdit = false;
		writeRegister();
		super.onDestroy();
	}

	public static String getUserGUID() {
		return ArbDbGlobal.userGUID;
	}

	// Loads the memory copy from the open database, then the values the framework keeps itself.
	public static void reloadMemorySetting() {
		try {
			// Queued writes are saved before memory is rebuilt from the table, so the new copy
			// includes them.
			writeRegister();
			memory = new HashMap<>();
			memoryCon = ArbDbGlobal.con;
			// With no connection, memory stays empty and every getter returns its default.
			if (memoryCon != null) {
				ArbDbCursor c = memoryCon.rawQuery(" select Name, Value, UserGUID from Options ");
				try {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						memory.put(c.getStr("UserGUID") + c.getStr("Name"), c.getStr("Value"));
						c.moveToNext();
					}
				} finally {
					c.close();
				}
			}
			ArbSetting.Message += "reloadMemorySetting: " + memory.size() + "\n";
			// memory is loaded and memoryCon now equals ArbDbGlobal.con, so this read does not
			// reload again.
			isStartHelp = getBool("isStartHelp", true, zeroGUID);
			isUseRightAutoLang = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
			// reload reads its counters through getInt, which uses the copy just loaded.
			ArbDbSecurity.reload();
		} catch (Exception e) {
			ArbDbGlobal.addError("0611", e);
		}
	}

	private static String getValue(String key, String scope) {
		if (memory == null || memoryCon != ArbDbGlobal.con) reloadMemorySetting();
		return memory.get(scope + key);
	}

	private static void setValue(String key, String value, String scope) {
		if (memory == null || memoryCon != ArbDbGlobal.con) reloadMemorySetting();
		memory.put(scope + key, value);
		pending.put(scope + key, new String[]{key, value, scope});
		// Outside a settings screen, each set is saved by its own writeRegister call.
		if (!isEdit) writeRegister();
	}

	// Saves the pending writes in one transaction.
	public static void writeRegister() {
		ArbDbSQL con = ArbDbGlobal.con;
		// With nothing queued, or no connection, this returns and keeps pending for a later call.
		if (pending.isEmpty() || con == null) return;
		try {
			con.beginTransaction();
			try {
				for (String[] v : pending.values()) {
					// Deleting before inserting leaves one row per name and scope, with a new GUID
					// each time.
					ArbDbStatement st = con.compileStatement(" delete from Options where Name = ? and UserGUID = ? ");
					st.bindStr(1, v[0]);
					st.bindGuid(2, v[2]);
					st.executeUpdate();
					st = con.compileStatement(" insert into Options (GUID, Name, Value, UserGUID) values (?, ?, ?, ?) ");
					st.bindGuid(1, ArbDbGlobal.newGuid());
					st.bindStr(2, v[0]);
					st.bindStr(3, v[1]);
					st.bindGuid(4, v[2]);
					st.executeInsert();
				}
				con.setTransactionSuccessful();
			} finally {
				// If a statement throws, setTransactionSuccessful is skipped, the exception
				// reaches the outer catch, and pending is not cleared, so the next call tries
				// these writes again.
				con.endTransaction();
			}
			ArbSetting.Message += "writeRegister: " + pending.size() + "\n";
			pending.clear();
		} catch (Exception e) {
			ArbDbGlobal.addError("0612", e);
		}
	}

	public static String getStr(String key, String def) {
		return getStr(key, def, getUserGUID());
	}

	public static String getStr(String key, String def, String scope) {
		String value = getValue(key, scope);
		// A stored value, even "", takes the place of the default.
		return value == null ? def : value;
	}

	public static int getInt(String key, int def) {
		return getInt(key, def, getUserGUID());
	}

	public static int getInt(String key, int def, String scope) {
		try {
			String value = getValue(key, scope);
			// A value that does not parse, such as "abc", is logged and gives def.
			if (value != null) return Integer.parseInt(value);
		} catch (Exception e) {
			ArbDbGlobal.addError("0613", e);
		}
		return def;
	}

	public static double getDouble(String key, double def) {
		return getDouble(key, def, getUserGUID());
	}

	public static double getDouble(String key, double def, String scope) {
		try {
			String value = getValue(key, scope);
			if (value != null) return Double.parseDouble(value);
		} catch (Exception e) {
			ArbDbGlobal.addError("0614", e);
		}
		return def;
	}

	public static boolean getBool(String key, boolean def) {
		return getBool(key, def, getUserGUID());
	}

	public static boolean getBool(String key, boolean def, String scope) {
		String value = getValue(key, scope);
		// Any stored value other than "1" reads as false; "true", for example, gives false.
		return value == null ? def : value.equals("1");
	}

	public static void setStr(String key, String value) {
		setStr(key, value, getUserGUID());
	}

	public static void setStr(String key, String value, String scope) {
		setValue(key, value, scope);
	}

	public static void setInt(String key, int value) {
		setInt(key, value, getUserGUID());
	}

	public static void setInt(String key, int value, String scope) {
		// The value is written in the text form that Integer.parseInt reads back in getInt.
		setValue(key, Integer.toString(value), scope);
	}

	public static void setDouble(String key, double value) {
		setDouble(key, value, getUserGUID());
	}

	public static void setDouble(String key, double value, String scope) {
		// Double.toString writes 2.5 as "2.5", which Double.parseDouble reads back.
		setValue(key, Double.toString(value), scope);
	}

	public static void setBool(String key, boolean value) {
		setBool(key, value, getUserGUID());
	}

	public static void setBool(String key, boolean value, String scope) {
		setValue(key, value ? "1" : "0", scope);
	}

	// Number of starts of the program on this device.
	public static int getStartApp() {
		return getInt("startApp", 0, zeroGUID);
	}

	public static int setStartApp() {
		// Returns the new count; on the first start it goes from 0 to 1.
		int count = getStartApp() + 1;
		setInt("startApp", count, zeroGUID);
		return count;
	}

	// The help is shown on the first start only.
	public static void setStartHelp() {
		isStartHelp = false;
		setBool("isStartHelp", false, zeroGUID);
	}

	// Counts the orders sent by a client; past ArbDbConst.maxCountDemo the demo quota is used up.
	public static void incBill() {
		int count = getInt("countBill", 0, zeroGUID) + 1;
		setInt("countBill", count, zeroGUID);
		// The order that takes the count past the limit sets the flag at once, without waiting for
		// ArbDbSecurity.reload.
		if (count > ArbDbConst.maxCountDemo()) ArbDbSecurity.isDemoBill = true;
	}
}
