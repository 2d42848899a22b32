// Stand-in for receipt printer devices and their vendors' SDKs (Epson, Bixolon, ESC/POS, CRS), which can't be had here.
// Each job is written to a file under <files>/prints/<brand>_<printer>/ (bill bitmap .png, text lines, barcode, drawer kick, buzzer .txt).
// Discovery reads the printers "attached" to the stand-in from <files>/prints/devices.txt (TCP:<ip>, BT:<address> or USB:<name>, one a line).
package com.dalvevex.arbprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Locale;

public class ArbPrinterBase {

	public static String message = "";

	private static int countJob = 0;

	public static class SpnModelsItem {
		private String name;

		public SpnModelsItem(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public boolean isAutoOpenDrawer = false;
	public boolean isBuzzer = false;
	public int footerPrint = 0;
	public ArbPrinterGlobal.TAlignment alignmentDef = ArbPrinterGlobal.TAlignment.Left;
	public ArbPrinterGlobal.TypeConnection typeConnection;
	public int modelPrinter;
	public String serverPrinter;
	public String targetPrinter = "";
	private int widthPrinter;
	private Activity act;
	private String brand;
	private String[] models;

	public ArbPrinterBase(Activity activity, String server, int model, ArbPrinterGlobal.TypeConnection typeConnection, int width, String brand, String[] models) {
		act = activity;
		serverPrinter = server;
		modelPrinter = model;
		this.typeConnection = typeConnection;
		widthPrinter = width;
		this.brand = brand;
		this.models = models;
	}

	public void loadModel(Spinner spinner) {
		try {
			ArrayAdapter<SpnModelsItem> adapter = new ArrayAdapter<>(act, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (String name : models) {
				adapter.add(new SpnModelsItem(name));
			}
			spinner.setAdapter(adapter);
		} catch (Exception e) {
			ArbDbGlobal.addError("0702", e);
		}
	}

	public void printTested(Bitmap bmp) {
		bill(serverPrinter, "test", bmp, isBuzzer, false);
	}

	/**
	 * Each job goes to a new file rather than a device. A blank server names the folder after the
	 * connection type. Any other server names it after itself, with every character other than a
	 * letter, digit, dot, underscore or hyphen turned into an underscore.
	 */
	private File job(String server, String kind, String ext) {
		String name = server.trim().equals("") ? typeConnection.name() : server.trim().replaceAll("[^A-Za-z0-9._-]", "_");
		File dir = new File(act.getFilesDir(), "prints/" + brand + "_" + name);
		dir.mkdirs();
		countJob++;
		File f = new File(dir, String.format(Locale.US, "%d_%04d_%s.%s", System.currentTimeMillis(), countJob, kind, ext));
		message += brand + " " + models[Math.max(0, Math.min(modelPrinter, models.length - 1))] + " " + kind + ": " + f.getPath() + "\n";
		return f;
	}

	private void write(String server, String kind, String text) {
		try {
			FileOutputStream out = new FileOutputStream(job(server, kind, "txt"));
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0703", e);
		}
	}

	private void after(String server, boolean buzzer, boolean drawer) {
		if (buzzer) {
			write(server, "buzzer", "buzzer\n");
		}
		if (drawer) {
			drawer(server);
		}
	}

	protected void bill(String server, String kind, Bitmap bmp, boolean buzzer, boolean drawer) {
		try {
			if (bmp == null || bmp.isRecycled()) {
				return;
			}
			FileOutputStream out = new FileOutputStream(job(server, kind, "png"));
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			after(server, buzzer, drawer);
		} catch (Exception e) {
			ArbDbGlobal.addError("0704", e);
		}
	}

	// Text receipt at 12 dots a character (paper width 576 dots when the printer row says auto).
	protected void text(String server, ArbPrinterGlobal.TBillText[] lines, boolean buzzer) {
		// Columns are the width divided by 12, so a width of 0 or less gives 576 / 12 = 48
		// columns.
		int cols = (widthPrinter > 0 ? widthPrinter : 576) / 12;
		StringBuilder s = new StringBuilder();
		for (ArbPrinterGlobal.TBillText t : lines) {
			if (t == null) {
				continue;
			}
			String left = t.textLeft, right = t.textRight;
			if (alignmentDef == ArbPrinterGlobal.TAlignment.Right) {
				left = t.textRight;
				right = t.textLeft;
			}
			if (!t.textCenter.equals("")) {
				s.append(spaces((cols - t.textCenter.length()) / 2)).append(t.textCenter).append('\n');
			}
			if (!left.equals("") || !right.equals("")) {
				s.append(left);
				if (!right.equals("")) {
					s.append(spaces(Math.max(1, cols - left.length() - right.length()))).append(right);
				}
				s.append('\n');
			}
			if (t.isLine) {
				s.append(new String(new char[cols]).replace('\0', '-')).append('\n');
			}
		}
		s.append(spaces(footerPrint).replace(' ', '\n'));
		write(server, "text", s.toString());
		after(server, buzzer, false);
	}

	private String spaces(int n) {
		return n > 0 ? new String(new char[n]).replace('\0', ' ') : "";
	}

	protected void barcode(String server, String data, int width, int height, int count, boolean buzzer, boolean drawer) {
		write(server, "barcode", "barcode: " + data + "\nwidth: " + width + "\nheight: " + height + "\ncount: " + count + "\n");
		after(server, buzzer, drawer);
	}

	protected void drawer(String server) {
		write(server, "drawer", "open drawer\n");
	}

	protected void log(String text) {
		message += brand + ": " + text + "\n";
	}

	// Takes the first device of devices.txt; with none listed nothing is found and targetPrinter stays empty.
	protected void discover(boolean isPrefix) {
		try {
			File f = new File(act.getFilesDir(), "prints/devices.txt");
			if (!f.exists()) {
				return;
			}
			BufferedReader in = new BufferedReader(new FileReader(f));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					int n = line.indexOf(':');
					String kind = n > 0 ? line.substring(0, n) : "";
					if (kind.equals("TCP")) {
						typeConnection = ArbPrinterGlobal.TypeConnection.Network;
					} else if (kind.equals("BT")) {
						typeConnection = ArbPrinterGlobal.TypeConnection.Bluetooth;
					} else if (kind.equals("USB")) {
						typeConnection = ArbPrinterGlobal.TypeConnection.USB;
					} else {
						continue;
					}
					// Epson passes true and keeps the kind, as in TCP:<ip>. Bixolon passes false
					// and keeps only the part after the colon.
					targetPrinter = isPrefix ? line : line.substring(n + 1);
					log("found " + line);
					return;
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0705", e);
		}
	}
}
