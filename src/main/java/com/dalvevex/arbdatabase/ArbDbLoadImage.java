/*
 * Decodes an image from a content Uri in two passes over two separate streams. The first pass
 * reads only the dimensions, and the second decodes the pixels with a power-of-two sample size
 * chosen from them.
 */
package com.dalvevex.arbdatabase;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

// Reads a picked image, halved until its longer side is at most 1024 pixels.
public class ArbDbLoadImage {

	private static final int maxSize = 1024;

	public Bitmap execute(Uri uri, Context context) {
		Bitmap bmp = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
			// filled.
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			// The scale doubles while the longer side divided by it exceeds 1024, e.g. 3000 px
			// gives 1, 2, then 4, because 3000 / 4 = 750.
			int scale = 1;
			while (Math.max(options.outWidth, options.outHeight) / scale > maxSize) scale *= 2;
			// New options clear inJustDecodeBounds so the second pass decodes pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			in = resolver.openInputStream(uri);
			try {
				bmp = BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0917", e);
		}
		// Returns null if opening or decoding throws, after logging code 0917.
		return bmp;
	}
}
