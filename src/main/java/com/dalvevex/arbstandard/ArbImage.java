package com.dalvevex.arbstandard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

// Image files under the external storage root: a card's image is dir + "images//" + GUID.
public class ArbImage {

	public static Bitmap loadImage(Context context, String dir, String name) {
		File file = new File(Environment.getExternalStorageDirectory() + dir + "images//" + name);
		if (!file.isFile()) return null;
		return BitmapFactory.decodeFile(file.getPath());
	}

	public static boolean loadImage(Context context, ImageView image, String dir, String name) {
		Bitmap bmp = loadImage(context, dir, name);
		if (bmp == null) return false;
		image.setImageBitmap(bmp);
		return true;
	}

	// Writes dir + name; a name ending in .jpg is written as JPEG, anything else as PNG.
	public static void saveBitmap(Bitmap bmp, String dir, String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory() + dir + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			boolean isJpg = file.getName().toLowerCase().endsWith(".jpg");
			bmp.compress(isJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
