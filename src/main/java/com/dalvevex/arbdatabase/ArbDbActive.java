package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

// Activation screen: the full version is on only when the billing service confirms the purchase.
public class ArbDbActive {

	private Activity act;
	private boolean isLock;

	public ArbDbActive(Activity activity) {
		this(activity, false);
	}

	// isLock: the demo is past its quota, so the app closes unless the purchase is confirmed.
	private ArbDbActive(Activity activity, boolean lock) {
		try {
			act = activity;
			isLock = lock;
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(ArbDbGlobal.getLang(R.string.glob_active));
			if (!ArbDbSecurity.isDemo) {
				builder.setMessage(ArbDbGlobal.getLang(R.string.glob_active_full));
				builder.setPositiveButton(ArbDbGlobal.getLang(R.string.glob_ok), null);
			} else {
				builder.setMessage(ArbDbGlobal.getLang(isLock ? R.string.glob_active_block : R.string.glob_active_demo));
				builder.setCancelable(!isLock);
				builder.setPositiveButton(ArbDbGlobal.getLang(R.string.glob_active), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						checkPurchase();
					}
				});
				builder.setNegativeButton(ArbDbGlobal.getLang(isLock ? R.string.glob_exit : R.string.glob_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (isLock) act.finish();
					}
				});
			}
			builder.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0631", e);
		}
	}

	private void checkPurchase() {
		try {
			if (ArbDbBilling.isPurchased(act, ArbDbTypeApp.base64PublicKey)) {
				ArbDbSecurity.isDemo = false;
				ArbDbGlobal.showMes(R.string.glob_active_full);
			} else {
				ArbDbGlobal.showMes(R.string.glob_active_unpaid);
				if (isLock) act.finish();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0632", e);
		}
	}

	// Every tenth start: a demo past its bill quota must be activated to go on.
	public static void isBlock() {
		try {
			if (ArbDbSecurity.isDemo && ArbDbGlobal.activity != null && (ArbDbSecurity.isDemoBill
					|| ArbDbGlobal.con.getCount("Bills", "") >= ArbDbConst.maxBillFull)) {
				new ArbDbActive(ArbDbGlobal.activity, true);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0633", e);
		}
	}
}
