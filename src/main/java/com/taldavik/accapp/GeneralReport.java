package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbPartActivity;

// Base of the report filter screens: preselected account/material, option check boxes, Cancel
public class GeneralReport extends ArbDbPartActivity {

	public String accountGUID = "00000000-0000-0000-0000-000000000000";
	public String materialGUID = "00000000-0000-0000-0000-000000000000";
	public String[] optionGUID = new String[0];
	public String[] optionName = new String[0];

	// Runs after the subclass has built its widgets: direction, colours and the preselected GUIDs
	public void startSeting() {
		try {
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				accountGUID = extras.getString("AccountGUID", accountGUID);
				materialGUID = extras.getString("MaterialGUID", materialGUID);
			}
		} catch (Exception e) {
			Global.addError("1701", e);
		}
	}

	public void startOption() {
	}

	// The option boxes built by getPartMain(.., false): their saved state, keyed by screen and GUID
	public void loadOption() {
		try {
			for (TButton but : buttonMain) {
				but.setChecked(Setting.getBool(getClass().getSimpleName() + "_" + but.guid, false));
			}
		} catch (Exception e) {
			Global.addError("1702", e);
		}
	}

	public void saveOption() {
		try {
			for (TButton but : buttonMain) {
				Setting.setBool(getClass().getSimpleName() + "_" + but.guid, but.isChecked());
			}
		} catch (Exception e) {
			Global.addError("1703", e);
		}
	}

	// The checked option GUIDs quoted and comma separated, "" when none is checked
	public String getOption() {
		String res = "";
		try {
			for (TButton but : buttonMain) {
				if (but.isChecked()) {
					res += (res.equals("") ? "" : ", ") + "'" + but.guid + "'";
				}
			}
		} catch (Exception e) {
			Global.addError("1704", e);
		}
		return res;
	}

	public void clickCancel(View v) {
		finish();
	}
}
