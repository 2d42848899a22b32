/*
 * Adapts the shared box adapter to materials. In menu mode it swaps in the menu row and box
 * layouts with backgrounds, and in every mode it sets the column count from settings and a
 * material icon. A tapped material goes to whichever of posRest, posWaiter or posMenu is set.
 */
package com.taldavik.accapp;

import android.app.Dialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class MaterialsAdapter extends ArbDbBoxAdapter {

	public MaterialsAdapter(ArbDbStyleActivity activity, Dialog dialog, ArbDbSQL con, String sql, boolean isShowCode, String defPath) {
		super(activity, dialog, con, sql, isShowCode, defPath);
	}
	@Override
	public void startSetting() {
		super.startSetting();
		if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu) {
			rowID = R.layout.row_menu;
			boxID = R.layout.box_menu;
			isBackground = true;
		}
		columnCount = Setting.materialCount;
		imageID = R.drawable.material;
	}
	@Override 
	public void clickCell(String guid) {
		super.clickCell(guid);

		try {
			// Only the first non-null of posRest, posWaiter and posMenu receives the material, and
			// only the posMenu case resets indexSelect to -1.
			if (Global.posRest != null) 
				Global.posRest.addMaterial( guid);
			else if (Global.posWaiter != null) 
				Global.posWaiter.addMaterial( guid);
			else if (Global.posMenu != null) { 
				Global.posMenu.showInfoMaterial( guid);
				indexSelect = -1;
			}
			Global.getFieldName();
		} catch (Exception e) {
			Global.addError( "254", e);
		}
	}
}
