package com.dalvevex.arbstandard;

import android.os.Environment;

import java.io.File;

public class ArbDirctory {

	// dir is relative to the external storage root, e.g. ArbDbConst.defPath + "images//".
	public static void CreateDir(String dir) {
		new File(Environment.getExternalStorageDirectory(), dir).mkdirs();
	}
}
