// Stand-in for a CRS receipt printer, which can't be had here; same calls as the ESC driver, jobs go to files (see ArbPrinterBase).
package com.dalvevex.arbprint;

import android.app.Activity;

public class ArbPrinterCRS extends ArbPrinterESC {

	public ArbPrinterCRS(Activity activity, String server, int model, ArbPrinterGlobal.TypeConnection typeConnection, int width) {
		super(activity, server, model, typeConnection, width, "CRS", new String[] {"CRS 58 mm", "CRS 80 mm"});
	}
}
