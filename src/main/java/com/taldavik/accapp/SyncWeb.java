/*
 * Uploads exported table CSVs to an FTP folder from a background thread and reports progress line
 * by line in a status text. The start button disables itself and runs execute on a new thread.
 * When the thread ends, whether execute returned or threw, the button is enabled again on the UI
 * thread. The static openFtp, download and closeFtp use no activity state, and a caller opens
 * once, transfers, then closes.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// Web sync over the FTP server of the web settings. The folder folderWeb holds Excel CSV files:
// the app uploads Groups.csv and Materials.csv; the web shop writes Customers.csv, OrdersWeb.csv
// and OrdersItemsWeb.csv, which ImportCustomersWeb and ImportOrderWeb bring in.
public class SyncWeb extends ArbDbStyleActivity {

	/**
	 * The upload order follows this array, and each name is both the exported table and the remote
	 * file name before ".csv".
	 */
	private static final String[] tablesUpload = { "Groups", "Materials" };
	private TextView textStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.sync_web);
			setTitle(getLang(getTitleID()));
			textStatus = (TextView) findViewById(R.id.textStatus);
			// The first status line names the target server, port and folder, and each addStatus
			// call appends a line below it.
			textStatus.setText(getLang(R.string.main_server) + ": " + Setting.serverWeb + ":" + Setting.portWeb + "/" + Setting.folderWeb + "\n");
			Button button = (Button) findViewById(R.id.buttonStart);
			button.setText(getLang(getTitleID()));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View v) {
					// The button stays disabled while the worker runs, so a second tap cannot
					// start a parallel upload.
					v.setEnabled(false);
					new Thread() {
						public void run() {
							try {
								execute();
							} catch (Exception e) {
								// The error is logged and its message shown, which for openFtp
								// failures says what went wrong.
								Global.addError("2831", e);
								addStatus(e.getMessage());
							}
							// This runs after both success and failure, so the button always comes
							// back.
							runOnUiThread(new Runnable() {
								public void run() {
									v.setEnabled(true);
								}
							});
						}
					}.start();
				}
			});
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
		} catch (Exception e) {
			Global.addError("2832", e);
		}
	}

	public int getTitleID() {
		return R.string.sync_web;
	}

	/**
	 * execute calls this from the worker thread, and views may only be changed on the UI thread,
	 * so the append is posted there.
	 */
	public void addStatus(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				textStatus.append(text + "\n");
			}
		});
	}

	/**
	 * Each table is exported into the local Web folder and stored under its name plus ".csv" in
	 * the directory openFtp entered. A false from storeFile throws an exception naming the file,
	 * which stops the loop, so later tables are not sent. The done line is added only when every
	 * table went up.
	 */
	public void execute() throws Exception {
		FTPClient ftp = openFtp();
		try {
			Excel excel = new Excel(Const.defPath + "Web//", true);
			for (String table : tablesUpload) {
				excel.exportTable(table);
				InputStream in = new FileInputStream(excel.getFile(table));
				try {
					if (!ftp.storeFile(table + ".csv", in)) {
						throw new Exception(getLang(R.string.sync_web_error) + " " + table + ".csv");
					}
				} finally {
					// Closing in finally releases the local file even when storeFile throws.
					in.close();
				}
				addStatus(table + ".csv");
			}
		} finally {
			closeFtp(ftp);
		}
		addStatus(getLang(R.string.sync_upload_done));
	}

	// Logged in and in folderWeb (made when missing); the exception's message tells what failed
	public static FTPClient openFtp() throws Exception {
		FTPClient ftp = new FTPClient();
		// UTF-8 on the control channel lets non-ASCII folder and file names pass, and the connect
		// attempt gives up after 15000 ms.
		ftp.setControlEncoding("UTF-8");
		ftp.setConnectTimeout(15000);
		try {
			ftp.connect(Setting.serverWeb, Setting.portWeb);
		} catch (Exception e) {
			// The wrapped exception names server:port for the user and keeps the original as its
			// cause.
			throw new Exception(Global.getLang(R.string.sync_web_error) + " " + Setting.serverWeb + ":" + Setting.portWeb, e);
		}
		if (!ftp.login(Setting.userWeb, Setting.passWeb)) {
			// The connection is closed before throwing, so a failed call leaves nothing open for
			// the caller.
			closeFtp(ftp);
			throw new Exception(Global.getLang(R.string.meg_sure_password));
		}
		// In passive mode the client opens the data connections, and binary type sends the CSV
		// bytes without line-ending conversion.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		String folder = Setting.folderWeb.trim();
		// An empty folder keeps the login directory. Otherwise the code tries to enter the folder,
		// and if that fails it creates the folder and enters it. It throws only when both fail, so
		// a missing "shop" folder is made on the first run.
		if (!folder.equals("") && !ftp.changeWorkingDirectory(folder) && !(ftp.makeDirectory(folder) && ftp.changeWorkingDirectory(folder))) {
			closeFtp(ftp);
			throw new Exception(Global.getLang(R.string.sync_web_error) + " " + folder);
		}
		return ftp;
	}

	// The server's <table>.csv into the excel's folder; false when the server has no such file
	public static boolean download(FTPClient ftp, Excel excel, String table) throws Exception {
		File file = excel.getFile(table);
		// Creating the parent folders lets the first download into a new local folder succeed.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		boolean isOK;
		try {
			isOK = ftp.retrieveFile(table + ".csv", out);
		} finally {
			out.close();
		}
		// A failed retrieve can still leave an empty or partial local file, so it is deleted and
		// callers never read it.
		if (!isOK) {
			file.delete();
		}
		return isOK;
	}

	public static void closeFtp(FTPClient ftp) {
		try {
			// Logout and disconnect run only on a live connection, and errors are logged rather
			// than thrown, so this can run in a finally block without hiding an earlier exception.
			if (ftp.isConnected()) {
				ftp.logout();
				ftp.disconnect();
			}
		} catch (Exception e) {
			Global.addError("2833", e);
		}
	}
}
