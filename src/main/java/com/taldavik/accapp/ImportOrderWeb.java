/*
 * Background task that downloads the web shop's order files over FTP and imports them. A progress
 * dialog shows while it runs and an alert gives the result afterwards.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.apache.commons.net.ftp.FTPClient;

// The orders of the web shop (OrdersWeb.csv and OrdersItemsWeb.csv of the web folder) into
// OrdersWeb and OrdersItemsWeb; orders already there are kept.
public class ImportOrderWeb extends AsyncTask<Void, Void, String> {

	private Activity act;
	private ProgressDialog dialog;

	public ImportOrderWeb(Activity act) {
		this.act = act;
	}

	@Override
	protected void onPreExecute() {
		try {
			dialog = ProgressDialog.show(act, "", Global.getLang(R.string.sync_please_wait), true);
		} catch (Exception e) {
			Global.addError("2841", e);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			Excel excel = new Excel(Const.defPath + "Web//", false);
			boolean isItems;
			FTPClient ftp = SyncWeb.openFtp();
			try {
				if (!SyncWeb.download(ftp, excel, "OrdersWeb")) {
					return Global.getLang(R.string.sync_web_no_file) + " OrdersWeb.csv";
				}
				// The items file is optional; without it only the orders are imported.
				isItems = SyncWeb.download(ftp, excel, "OrdersItemsWeb");
			} finally {
				// The FTP connection is closed before the import starts, and also when a download
				// throws.
				SyncWeb.closeFtp(ftp);
			}
			// The reported number is the row count difference: 40 before and 46 after reports 6.
			// Orders skipped as already present do not count.
			int count = Global.con.getCount("OrdersWeb", "");
			excel.importTable(false, "OrdersWeb");
			if (isItems) {
				excel.importTable(false, "OrdersItemsWeb");
			}
			return Global.getLang(R.string.sync_imported) + " " + (Global.con.getCount("OrdersWeb", "") - count);
		} catch (Exception e) {
			Global.addError("2842", e);
			// The exception message becomes the text of the alert.
			return e.getMessage();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// dialog stays null if show failed in onPreExecute.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			new AlertDialog.Builder(act).setMessage(result).setPositiveButton(Global.getLang(R.string.acc_ok), null).show();
		} catch (Exception e) {
			Global.addError("2843", e);
		}
	}
}
