package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Shared state of the framework (open database, database list, main activity, language, user)
 * and its static helpers. The main activity sets activity, con and conDB when it opens.
 */
public class ArbDbGlobal {

	public static ArbDbSQL con = null;
	// Local SQLite database "db" whose table db lists the user's databases.
	public static ArbDbSQL conDB = null;
	public static ArbDbSQL.TConnection connection = new ArbDbSQL.TConnection(0);
	public static ArbDbMainActivity activity = null;
	public static TLang lang = new TLang();
	public static String message = "";
	public static String userGUID = "00000000-0000-0000-0000-000000000000";

	// Colours of each ArbDbSetting.styleIndex: back, text, row, selected row.
	private static final int[][] colors = {
			{0xFFFAFAFA, 0xFF212121, 0xFFFFFFFF, 0xFF90CAF9},
			{0xFFE8F5E9, 0xFF1B5E20, 0xFFF1F8E9, 0xFFA5D6A7}};

	public static class ArRow {
		private int number = 0;
		private String code = "";
		private String name = "";
		private String guid = "";
		private String hold = "";
		public int color = 0xffffffff;

		public void setRow(int number, String code, String name, String guid) {
			this.number = number;
			this.code = code;
			this.name = name;
			this.guid = guid;
		}

		public void setHold(String hold) {
			this.hold = hold;
		}

		public int getNumber() {
			return number;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getGuid() {
			return guid;
		}

		public String getHold() {
			return hold;
		}
	}

	// Language table: the string resources in the language of ArbDbSetting.indexLangUser
	// (ArbConst.langCodes); a language without its own resources shows the default English.
	public static class TLang {
		private Context context = null;
		private int index = -1;
		private Resources res = null;

		private Resources getRes() {
			if (activity == null) return null;
			if (res == null || context != activity || index != ArbDbSetting.indexLangUser) {
				context = activity;
				index = ArbDbSetting.indexLangUser;
				Configuration conf = new Configuration(activity.getResources().getConfiguration());
				conf.setLocale(new Locale(ArbConst.langCodes[index >= 0 && index < ArbConst.langCodes.length ? index : 0]));
				res = activity.createConfigurationContext(conf).getResources();
			}
			return res;
		}

		public String getLang(int id) {
			try {
				Resources r = getRes();
				if (r != null) return r.getString(id);
			} catch (Exception e) {
				addError("0601", e);
			}
			return "";
		}

		// A key that names no string is returned as it is, e.g. a name typed by the user.
		public String getLang(String key) {
			try {
				Resources r = getRes();
				int id = (r == null || key.equals("")) ? 0 : r.getIdentifier(key, "string", activity.getPackageName());
				if (id != 0) return r.getString(id);
			} catch (Exception e) {
				addError("0602", e);
			}
			return key;
		}

		// Writes every string as a name=value line to defPath + "lang_<code>.txt".
		public void saveLang() {
			try {
				Resources r = getRes();
				File file = new File(Environment.getExternalStorageDirectory(), ArbDbConst.defPath
						+ "lang_" + r.getConfiguration().locale.getLanguage() + ".txt");
				file.getParentFile().mkdirs();
				OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				try {
					for (Field f : R.string.class.getFields()) {
						out.write(f.getName() + "=" + r.getString(f.getInt(null)).replace("\n", "\\n") + "\n");
					}
				} finally {
					out.close();
				}
				Toast.makeText(activity, getLang(R.string.glob_lang_saved) + " " + file.getPath(), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				addError("0603", e);
			}
		}
	}

	public static String getLang(int id) {
		return lang.getLang(id);
	}

	public static String getLang(String key) {
		return lang.getLang(key);
	}

	public static synchronized void addMes(String text) {
		message = message + text + "\n";
	}

	public static void addError(String code, Exception e) {
		addMes("Error " + code + ": " + e);
		Log.e("ArbDb", code, e);
	}

	// A worker thread (the merge of POS bills) has no looper: its message is shown on the UI thread
	public static void showMes(final int id) {
		try {
			final ArbDbMainActivity act = activity;
			if (act != null) act.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(act, getLang(id), Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			addError("0604", e);
		}
	}

	public static void showMesSupportedDemo() {
		showMes(R.string.glob_supported_demo);
	}

	// True while the main activity runs; without it the settings follow the device.
	public static boolean isApplication() {
		return activity != null;
	}

	// Opens the database list, made with the first database (connection 0) in it.
	public static void openConnectionDB(Context act) {
		try {
			if (conDB != null) return;
			ArbDbSQL.TConnection c = new ArbDbSQL.TConnection(0);
			c.database = "db";
			c.text = "db";
			conDB = new ArbDbSQL(act, c);
			conDB.open();
			conDB.execute("create table if not exists db (GUID TEXT PRIMARY KEY, Number INTEGER, Name TEXT, Server TEXT,"
					+ " DatabaseName TEXT, UserName TEXT, Password TEXT, Type INTEGER)");
			if (conDB.getCount("db", "") == 0) {
				ArbDbSQL.TConnection first = new ArbDbSQL.TConnection(0);
				ArbDbStatement st = conDB.compileStatement("insert into db (GUID, Number, Name, Server, DatabaseName, UserName, Password, Type)"
						+ " values (?, 1, ?, '', ?, '', '', 0)");
				st.bindGuid(1, newGuid());
				st.bindStr(2, first.text);
				st.bindStr(3, first.database);
				st.executeInsert();
			}
		} catch (Exception e) {
			addError("0605", e);
		}
	}

	public static String newGuid() {
		return UUID.randomUUID().toString();
	}

	private static String now(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	// Dates are stored as "yyyy-MM-dd 00:00:00", date-times as "yyyy-MM-dd HH:mm:ss".
	public static String getDateNow() {
		return now("yyyy-MM-dd") + " 00:00:00";
	}

	public static String getDateTimeNow() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	public static String getTimeNow() {
		return now("HH:mm:ss");
	}

	public static String getTimeNowShort() {
		return now("HH:mm");
	}

	// Stored passwords are kept as Base64 of their UTF-8 bytes.
	public static String encrypt(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			addError("0606", e);
		}
		return "";
	}

	public static String decrypt(String text) {
		try {
			return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			addError("0607", e);
		}
		return "";
	}

	public static int getMaxNumber(String table) {
		return getMaxNumber(table, "");
	}

	public static int getMaxNumber(String table, String where, String... args) {
		return con.getValueMax(table, "Number", where, args);
	}

	// Next number code among the rows of where, "1" when there is none.
	public static String getCode(String table, String codeField, String where) {
		String type = con.typeSQL == ArbDbSQL.TypeSQL.SQLite ? "integer" : "signed";
		return Integer.toString(con.getValueMax(table, "Cast(" + codeField + " as " + type + ")", where) + 1);
	}

	// In demo, true when the rows of where in the table reach max
	public static boolean isDemoFull(String table, String where, int max) {
		return ArbDbSecurity.isDemo && con.getCount(table, where) >= max;
	}

	// True when no other row (GUID other than guid, within where) has the value; values are the find's ? marks.
	private static boolean isUnique(String table, String find, String guid, String where, String... values) {
		ArrayList<String> args = new ArrayList<String>(Arrays.asList(values));
		if (!guid.equals("")) {
			find += " and GUID <> ?";
			args.add(guid);
		}
		if (!where.trim().equals("")) find += " and (" + where + ")";
		return con.getCount(table, find, args.toArray(new String[0])) == 0;
	}

	public static boolean checkCode(String table, String code, String where) {
		return checkCode(table, code, "", where);
	}

	public static boolean checkCode(String table, String code, String guid, String where) {
		return isUnique(table, "Code = ?", guid, where, code);
	}

	public static boolean checkName(String table, String name, String where) {
		return checkName(table, name, "", where);
	}

	public static boolean checkName(String table, String name, String guid, String where) {
		return isUnique(table, "Name = ?", guid, where, name);
	}

	public static boolean checkBarcode(String table, String barcode) {
		return checkBarcode(table, barcode, "");
	}

	public static boolean checkBarcode(String table, String barcode, String guid) {
		return isUnique(table, "(Barcode = ? or Barcode2 = ? or Barcode3 = ?)", guid, "", barcode, barcode, barcode);
	}

	// Tax of ratio percent on value.
	public static double getTax(double value, double ratio) {
		return value * ratio / 100;
	}

	public static String getFieldName() {
		return ArbDbSetting.isUseLatinName ? "LatinName" : "Name";
	}

	public static String getFieldLatinName() {
		return "LatinName";
	}

	public static void freeBitmap(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) bmp.recycle();
	}

	private static int getColor(int i) {
		int style = ArbDbSetting.styleIndex >= 0 && ArbDbSetting.styleIndex < colors.length ? ArbDbSetting.styleIndex : 0;
		return colors[style][i];
	}

	public static int getRowDefaultColor() {
		return getColor(2);
	}

	public static int getRowSelectColor() {
		return getColor(3);
	}

	public static void setLayoutLang(Activity act, int id) {
		setLayoutLang(act.findViewById(id));
	}

	public static void setLayoutLang(Dialog dialog, int id) {
		setLayoutLang(dialog.findViewById(id));
	}

	// Right to left with ArbDbSetting.isUseRightLang, left to right otherwise.
	private static void setLayoutLang(View v) {
		try {
			v.setLayoutDirection(ArbDbSetting.isUseRightLang ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		} catch (Exception e) {
			addError("0608", e);
		}
	}

	public static void setColorLayout(Activity act, int id) {
		setColorLayout(act, id, false);
	}

	public static void setColorLayout(Activity act, int id, boolean isText) {
		setColorLayout(act.findViewById(id), isText);
	}

	public static void setColorLayout(Activity act, Dialog dialog, int id, boolean isText) {
		setColorLayout(dialog.findViewById(id), isText);
	}

	// The back colour of the style; with isText its text colour on every plain TextView inside.
	private static void setColorLayout(View v, boolean isText) {
		try {
			v.setBackgroundColor(getColor(0));
			if (isText) setColorText(v);
		} catch (Exception e) {
			addError("0609", e);
		}
	}

	private static void setColorText(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) setColorText(g.getChildAt(i));
		} else if (v.getClass() == TextView.class) {
			((TextView) v).setTextColor(getColor(1));
		}
	}

	// Text size of ArbDbSetting.typeSize: 14, 18 or 22 sp.
	public static void setSizeTextView(TextView v) {
		int size = 22;
		if (ArbDbSetting.typeSize == ArbStyleActivity.TypeSize.Small) size = 14;
		else if (ArbDbSetting.typeSize == ArbStyleActivity.TypeSize.Medium) size = 18;
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
}
