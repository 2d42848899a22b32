/*
 * Preview screen for a rendered print image. setImageReport, run by the sender, writes the bitmap
 * as a PNG into the cache folder and puts its path and printer GUID in the Intent. startSetting
 * reads both back, decodes the file and shows it. Print sends the decoded bitmap to
 * Global.printerGlobal and closes the screen, and the file is deleted once the activity finishes.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Shows the image of a print job (Setting.isPrintPreview) and sends it to its printer on Print.
 */
public class GeneralPreview extends ArbDbStyleActivity {

	private Bitmap bmp;
	private String printerGUID = "";
	private File file;

	/**
	 * Callers free their bitmap right after this call, so the image travels as a PNG file in the
	 * cache folder, named in the Intent.
	 */
	public static void setImageReport(Intent intent, Bitmap bmp, String printerGUID) {
		try {
			// nanoTime in the name keeps the files of separate previews apart.
			File f = new File(Global.act.getCacheDir(), "preview_" + System.nanoTime() + ".png");
			FileOutputStream out = new FileOutputStream(f);
			try {
				// PNG is lossless, so the quality argument has no effect on the image.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			intent.putExtra("Image", f.getPath());
			intent.putExtra("PrinterGUID", printerGUID);
		} catch (Exception e) {
			Global.addError("705", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prn_general_preview);
		startSetting();
		Global.setLayoutLang(this, R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main);
	}

	@Override
	public void startSetting() {
		super.startSetting();
		try {
			((Button) findViewById(R.id.prnPrint)).setText(getLang(R.string.prn_print));
			printerGUID = getIntent().getStringExtra("PrinterGUID");
			file = new File(getIntent().getStringExtra("Image"));
			FileInputStream in = new FileInputStream(file);
			try {
				// decodeStream gives null for data it cannot decode; Print then only closes the
				// screen.
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			((ImageView) findViewById(R.id.prnImage)).setImageBitmap(bmp);
		} catch (Exception e) {
			Global.addError("706", e);
		}
	}

	public void clickPrint(View v) {
		try {
			if (bmp != null) {
				Global.printerGlobal.printReport(bmp, printerGUID);
			}
			finish();
		} catch (Exception e) {
			Global.addError("707", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is recreated for a configuration change, so the
		// file is kept for the new instance.
		if (isFinishing() && file != null) {
			file.delete();
		}
	}
}
