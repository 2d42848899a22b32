package com.taldavik.accapp;

import java.util.HashMap;

import com.dalvevex.arbdatabase.ArbDbCursor;

// Rights of the logged-in user per key (page id or pattern GUID), read from UserOptions on first use.
public class User {

	private static boolean isAdmin = false;
	private static String userGuid = null;
	private static final HashMap<String, boolean[]> rights = new HashMap<>();

	// Runs before the new user's GUID is set, so the rows are read on the first check.
	public static void reload(boolean isAdmin) {
		User.isAdmin = isAdmin;
		userGuid = null;
		rights.clear();
	}

	public static boolean isView(String key) {
		return get(key, 0);
	}

	public static boolean isAdd(String key) {
		return get(key, 1);
	}

	public static boolean isModified(String key) {
		return get(key, 2);
	}

	public static boolean isDelete(String key) {
		return get(key, 3);
	}

	private static boolean get(String key, int index) {
		try {
			if (!isAdmin && !Global.userGUID.equals(userGuid))
				load();
			if (isAdmin)
				return true;
			boolean[] r = rights.get(key);
			return r != null && r[index];
		} catch (Exception e) {
			Global.addError("4801", e);
		}
		return false;
	}

	private static void load() throws Exception {
		rights.clear();
		userGuid = Global.userGUID;
		isAdmin = Global.con.getValueBool("Users", "IsAdmin", "GUID = ?", false, userGuid);
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(" select Name, IsView, IsAdd, IsModified, IsDelete from UserOptions "
					+ " where ParentGUID = ? ", userGuid);
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				rights.put(c.getStr("Name"), new boolean[] { c.getBool("IsView"), c.getBool("IsAdd"),
						c.getBool("IsModified"), c.getBool("IsDelete") });
			}
		} finally {
			if (c != null)
				c.close();
		}
	}
}
