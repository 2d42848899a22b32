/*
 * Runs the app's start-up in order. onCreate publishes the activity globally, and startTimer opens
 * the database list and the first listed database. openDB then runs openConnection and updateDB,
 * which brings the schema up to date, and after that showProgram and the login dialog. setUserSql
 * checks the login against Users and then calls setUser. Several steps, such as startDemoDB,
 * setStartLang, showMenu and showSetting, are empty methods here that a subclass can override.
 * ArbDbGlobal holds the shared state: con, connection and userGUID.
 */
package com.dalvevex.arbdatabase;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Main screen of the framework: splash, the database list and the chosen database (made from the
 * schema script when new, updated when its stored version is older), login, the parts, the menu.
 */
public class ArbDbMainActivity extends ArbDbPartActivity {

	/**
	 * The first back press sets this and shows a hint, and the second quits; setUser clears it.
	 */
	public boolean isDoubleClose = false;
	public String mesBill = "";
	// Set by ArbDbDatabaseManagement: the next new database also gets the demo data
	boolean isDemoDB = false;
	private Dialog dialogLogin;
	/**
	 * Permissions waiting to be requested, shared by all permission() calls and emptied once the
	 * request is sent.
	 */
	private final ArrayList<String> permissions = new ArrayList<String>();
	private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

	// Extras of the screen opened by showActivityReconnect
	public static class TParameter {
		private final Bundle bundle = new Bundle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that getLang already works during it; TLang returns ""
		// while activity is null.
		ArbDbGlobal.activity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			findViewById(R.id.imageSetting).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSetting();
				}
			});
			findViewById(R.id.imageServer).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickSocket();
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0500", e);
		}
	}

	// The splash shows while the database list and the first database open
	public void startTimer() {
		showSplash(true);
		// Runs once after 1000 ms on this thread's looper; the splash stays visible until
		// showProgram calls showSplash(false).
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					ArbDbGlobal.openConnectionDB(ArbDbMainActivity.this);
					ArbDbSQL.TConnection[] list = ArbDbDatabaseManagement.getConnections();
					// If the list is empty, it falls back to the current ArbDbGlobal.connection,
					// which starts as TConnection(0).
					openDB(list.length > 0 ? list[0] : ArbDbGlobal.connection);
				} catch (Exception e) {
					ArbDbGlobal.addError("0501", e);
				}
			}
		}, 1000);
	}

	void showSplash(boolean isSplash) {
		try {
			findViewById(R.id.linearLayoutSplash).setVisibility(isSplash ? View.VISIBLE : View.GONE);
			findViewById(R.id.linearLayoutMain).setVisibility(isSplash ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			ArbDbGlobal.addError("0502", e);
		}
	}

	public boolean openDB(ArbDbSQL.TConnection connection) {
		// Stored globally before opening because openConnection reads it and setStatusMain later
		// shows its text.
		ArbDbGlobal.connection = connection;
		if (openConnection()) {
			reloadLanguageDB();
			showProgram();
			return true;
		}
		return false;
	}

	// Opens ArbDbGlobal.connection; on failure the database list is shown again
	public boolean openConnection() {
		try {
			// The global con is replaced only when open succeeds; otherwise the previous
			// ArbDbGlobal.con stays.
			ArbDbSQL con = new ArbDbSQL(this, ArbDbGlobal.connection);
			if (con.open()) {
				ArbDbGlobal.con = con;
				updateDB();
				return true;
			}
			ArbDbGlobal.addMes(con.message());
			ArbDbGlobal.showMes(R.string.main_error_open);
			new ArbDbDatabaseManagement();
		} catch (Exception e) {
			ArbDbGlobal.addError("0503", e);
		}
		return false;
	}

	// A database without the table Users is new: the whole script, then its start rows
	private void updateDB() throws Exception {
		ArbDbSQL con = ArbDbGlobal.con;
		// The database counts as new when the count query on Users yields no value.
		boolean isNew = con.getValueSQL(" select count(*) as Num from Users ", "Num", "").equals("");
		// A new database starts from version 0, so the whole table script runs.
		int version = isNew ? 0 : ArbDbSetting.getInt("versionDatabase", 0, zeroGUID);
		int last = getVersionFile(R.raw.arb_db_tables);
		// Example: stored version 3 and a script whose highest section is //5 run the sections
		// after 3, then store 5 so the next open skips them.
		if (version < last) {
			con.updateFile(R.raw.arb_db_tables, version);
			ArbDbSetting.setInt("versionDatabase", last, zeroGUID);
		}
		if (isNew) {
			// The start rows come before startDB, and the language index is saved under the
			// zero-GUID key.
			con.executeFile(R.raw.main_start);
			ArbDbSetting.indexLangDB = ArbConst.getIndexLang(this);
			ArbDbSetting.setInt("indexLangDB", ArbDbSetting.indexLangDB, zeroGUID);
			startDB();
			setStartLang();
			if (isDemoDB) {
				startDemoDB();
			}
		}
		// Cleared on every open, so the demo data goes only to the next new database.
		isDemoDB = false;
	}

	// The highest "//N" section of an ArbDbSQL.updateFile script
	private int getVersionFile(int rawID) throws Exception {
		// Example: sections //1, //2 and //4 give 4; only lines that start with "//" after
		// trimming are read.
		int version = 0;
		BufferedReader buf = new BufferedReader(new InputStreamReader(getResources().openRawResource(rawID)));
		try {
			String line;
			while ((line = buf.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("//")) {
					version = Math.max(version, ArbConvert.StrToInt(line.substring(2)));
				}
			}
		} finally {
			buf.close();
		}
		return version;
	}

	// Account mode: default accounts, cash customer, store, bill and bond patterns
	public void startDB() {
		startAccountDef();
	}

	public void startAccountDef() {
		try {
			// Failures are logged as 0504 and not thrown, so updateDB goes on to setStartLang.
			ArbDbGlobal.con.executeFile(R.raw.account_def);
			ArbDbGlobal.con.executeFile(R.raw.main_account_def);
		} catch (Exception e) {
			ArbDbGlobal.addError("0504", e);
		}
	}

	public void startDemoDB() {
	}

	public void setStartLang() {
	}

	public void reloadLanguageDB() {
	}

	public void reloadLang() {
		reloadLanguageLayout();
		supportInvalidateOptionsMenu();
	}

	public void reloadLanguageLayout() {
		ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
	}

	public void reloadSecurity() {
		if (ArbDbSecurity.isDemo) {
			setDemo();
		}
	}

	public void setDemo() {
	}

	public void reloadStyle() {
		ArbDbGlobal.setColorLayout(this, R.id.layout_main, true);
	}

	public void setStyle(int id) {
		ArbDbSetting.styleIndex = id;
		reloadStyle();
	}

	public void reloadBalance() {
	}

	public void showProgram() {
		// No user counts as logged in until setUserSql succeeds.
		ArbDbGlobal.userGUID = zeroGUID;
		showSplash(false);
		reloadStyle();
		showLogin();
	}

	public void showLogin() {
		try {
			// Prevents a second login dialog from stacking on one that is already showing.
			if (dialogLogin != null && dialogLogin.isShowing()) {
				return;
			}
			dialogLogin = new Dialog(this);
			dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogLogin.setContentView(R.layout.main_login);
			// The dialog can only be closed by OK on success or by Cancel, which quits the app.
			dialogLogin.setCancelable(false);
			ArbDbGlobal.setLayoutLang(dialogLogin, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null, dialogLogin, R.id.layout_main, true);
			((TextView) dialogLogin.findViewById(R.id.textTitle)).setText(getLang(R.string.login));
			final EditText editUser = (EditText) dialogLogin.findViewById(R.id.editLoginUser);
			final EditText editPassword = (EditText) dialogLogin.findViewById(R.id.editLoginPassword);
			editUser.setHint(getLang(R.string.main_user));
			editPassword.setHint(getLang(R.string.main_password));
			dialogLogin.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The user name is trimmed but the password is used as typed.
					if (setUserSql(editUser.getText().toString().trim(), editPassword.getText().toString())) {
						dialogLogin.dismiss();
					} else {
						ArbDbGlobal.showMes(R.string.meg_sure_password);
					}
				}
			});
			dialogLogin.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogLogin.dismiss();
					quit();
				}
			});
			dialogLogin.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0505", e);
		}
	}

	// A row of Users whose name or Latin name is userName and whose password matches
	public boolean setUserSql(String userName, String userPass) {
		String guid = "", name = "";
		boolean isAdmin = false;
		try {
			// Passwords are compared in their stored encoded form, so the typed one is encoded
			// first.
			String pass = ArbDbGlobal.encrypt(userPass).trim();
			ArbDbCursor c = ArbDbGlobal.con.rawQuery(" select GUID, Name, LatinName, Password, IsAdmin from Users ");
			try {
				c.moveToFirst();
				// Stops at the first row whose Name or LatinName matches without regard to case
				// and whose password matches exactly.
				while (guid.equals("") && !c.isAfterLast()) {
					if ((userName.equalsIgnoreCase(c.getStr("Name")) || userName.equalsIgnoreCase(c.getStr("LatinName")))
							&& c.getStr("Password").equals(pass)) {
						guid = c.getGuid("GUID");
						name = c.getStr(ArbDbGlobal.getFieldName());
						isAdmin = c.getBool("IsAdmin");
					}
					c.moveToNext();
				}
			} finally {
				c.close();
			}
			// With no match it returns false, and the dialog stays open with a message.
			if (!guid.equals("")) {
				ArbDbGlobal.userGUID = guid;
				setUser(guid, name, isAdmin);
				showStartHelp();
				return true;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0506", e);
		}
		return false;
	}

	public void setUser(String guid, String name, boolean isAdmin) {
		ArbDbGlobal.userGUID = guid;
		isDoubleClose = false;
		showSplash(false);
	}

	public void showStartHelp() {
	}

	public void logout() {
		try {
			ArbDbGlobal.userGUID = zeroGUID;
			((LinearLayout) findViewById(R.id.layout_parts)).removeAllViews();
			setStatusMain("");
			showLogin();
		} catch (Exception e) {
			ArbDbGlobal.addError("0507", e);
		}
	}

	// The status line is the subtitle of the action bar: user and database
	public void setStatusMain(String text) {
		try {
			// An empty text clears the subtitle; otherwise it shows "<text> - <connection text>".
			getSupportActionBar().setSubtitle(text.equals("") ? "" : text + " - " + ArbDbGlobal.connection.text);
		} catch (Exception e) {
			ArbDbGlobal.addError("0508", e);
		}
	}

	public void showMenu() {
	}

	public void showSetting() {
	}

	public void clickSocket() {
	}

	public TParameter getParameterInt(String name, int value) {
		TParameter parameter = new TParameter();
		parameter.bundle.putInt(name, value);
		return parameter;
	}

	public TParameter getParameterGUID(String name, String value) {
		TParameter parameter = new TParameter();
		parameter.bundle.putString(name, value);
		return parameter;
	}

	public TParameter getParameterBool(String name, boolean value) {
		TParameter parameter = new TParameter();
		parameter.bundle.putBoolean(name, value);
		return parameter;
	}

	public void showActivityReconnect(Class<?> cls) {
		showActivityReconnect(cls, null);
	}

	// A MySQL link lost meanwhile is opened again before the screen starts
	public void showActivityReconnect(Class<?> cls, TParameter parameter) {
		try {
			// Nothing is reconnected when con is null; the screen still starts.
			if (ArbDbGlobal.con != null && ArbDbGlobal.con.isClosed()) {
				ArbDbGlobal.con.reconnect();
			}
			Intent intent = new Intent(this, cls);
			if (parameter != null) {
				intent.putExtras(parameter.bundle);
			}
			startActivity(intent);
		} catch (Exception e) {
			ArbDbGlobal.addError("0509", e);
		}
	}

	public void permissionWRITE_EXTERNAL_STORAGE() {
		permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public void permissionREAD_PHONE_STATE() {
		permission(Manifest.permission.READ_PHONE_STATE);
	}

	public void permissionBLUETOOTH() {
		permission(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		// From Android 12 (API S), the runtime permissions BLUETOOTH_CONNECT and BLUETOOTH_SCAN
		// are also asked for.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permission(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		}
	}

	public void permissionFullWifi() {
		permission(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE);
	}

	// The permissions not granted yet, asked together once the calls in a row are done
	private void permission(String... names) {
		try {
			// Only the call that finds the list empty posts the request. Later calls before it
			// runs just add names, e.g. permissionBLUETOOTH on S asks for all four names at once.
			boolean isPost = permissions.isEmpty();
			for (String name : names) {
				if (ContextCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED && !permissions.contains(name)) {
					permissions.add(name);
				}
			}
			if (isPost && !permissions.isEmpty()) {
				new Handler().post(new Runnable() {
					public void run() {
						// Request code 1; the list is cleared after sending, so the next call
						// posts a new request.
						ActivityCompat.requestPermissions(ArbDbMainActivity.this, permissions.toArray(new String[0]), 1);
						permissions.clear();
					}
				});
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0510", e);
		}
	}

	public void showMessageDialog(int id) {
		try {
			new AlertDialog.Builder(this).setMessage(getLang(id)).setPositiveButton(getLang(R.string.acc_ok), null).show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0511", e);
		}
	}

	public void showMessageStart() {
		showMessageDialog(R.string.main_start_message);
	}

	public void openHelp() {
		showMessageDialog(R.string.main_help);
	}

	public void quit() {
		closeAll();
	}

	public void closeAll() {
		// finishAffinity closes this activity and those below it in the same task.
		finishAffinity();
	}

	@Override
	public void onBackPressed() {
		if (isDoubleClose) {
			quit();
		} else {
			isDoubleClose = true;
			ArbDbGlobal.showMes(R.string.main_press_again);
		}
	}

	// The action bar holds the menu and the styles; the diagnostics log is there for developers
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids used by onOptionsItemSelected: 1 is the menu, 2 diagnostics, 3 the style.
		menu.add(0, 1, 0, getLang(R.string.menu)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 2, 0, getLang(R.string.main_diagnostics));
		menu.add(0, 3, 0, getLang(R.string.main_style));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(2).setVisible(ArbDbSetting.isDeveloper);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			showMenu();
		} else if (item.getItemId() == 3) {
			new AlertDialog.Builder(this).setTitle(getLang(R.string.main_style)).setItems(getResources().getStringArray(R.array.main_styles),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog, int which) {
							// which is the index in main_styles; ArbDbGlobal's colour lookup falls
							// back to style 0 when it is out of range.
							setStyle(which);
						}
					}).show();
		} else {
			// Reached by any other item, which among those added here is only the diagnostics item
			// 2.
			new ArbDbProcessor();
		}
		return true;
	}
}
