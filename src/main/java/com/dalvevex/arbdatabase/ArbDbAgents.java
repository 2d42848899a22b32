package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;

// How to become or find a commercial agent of the program
public class ArbDbAgents {

	public void Execute(Activity act) {
		try {
			new AlertDialog.Builder(act).setTitle(ArbDbGlobal.getLang(R.string.commercial_agents))
					.setMessage(ArbDbGlobal.getLang(R.string.main_agents))
					.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), null).show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0531", e);
		}
	}
}
