/*
 * Shows the restaurant menu as two lists: the groups marked IsView, and the visible materials of
 * one group with their POS price. The screen registers itself in Global.posMenu so the list
 * adapters can call back into it, for example to load a group's materials through reloadMats.
 * showInfoMaterial opens a dialog with one material's price, unit, notes and image.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbImage;

public class PosMenu extends ArbDbStyleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_menu);
		// Set before startSetting, since setBox(0) there opens the first group, and the adapters
		// reach this screen through this reference.
		Global.posMenu = this;
		startSetting();
		Global.setLayoutLang(this, R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main);
	}

	@Override
	public void startSetting() {
		super.startSetting();
		try {
			((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.menu_restaurant));
			findViewById(R.id.imageMenu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Groups; the first one is opened at once (GroupsAdapter.clickCell calls reloadMats).
			ListView listGroups = (ListView) findViewById(R.id.listGroups);
			// Names come from the language-dependent name column; rows are ordered by Ord, then by
			// that name.
			String sql = "select GUID, Number, Code, " + Global.getFieldName()
					+ " as Name, Color as Color from Groups where (IsView = 1) ";
			sql += " order by Ord, " + Global.getFieldName();
			GroupsAdapter adapter = new GroupsAdapter(this,
					null, Global.con, sql, false, Const.defPath);
			listGroups.setAdapter(adapter);
			adapter.setBox(0);
		} catch (Exception e) {
			Global.addError("1631", e);
		}
	}

	public void reloadMats(String guid) {
		try {
			// sumFieldString builds the Name expression that joins the material name and its POS
			// price with ' - ', so each row shows both.
			String sql = "select GUID, Number, Code, "
					+ Global.con.sumFieldString(Global.getFieldName(), "' - '", Global.getPriceFieldPOS())
					+ " as Name, Color as Color from Materials where GroupGUID = ? and (IsView = 1) ";
			sql += " order by Ord, " + Global.getFieldName();
			ListView listMats = (ListView) findViewById(R.id.listMats);
			listMats.setAdapter(new MaterialsAdapter(this,
					null, Global.con.withArgs(guid), sql, false, Const.defPath));
		} catch (Exception e) {
			Global.addError("1632", e);
		}
	}

	public void showInfoMaterial(String guid) {
		try {
			String sql = " select " + Global.getFieldName() + " as Name, " + Global.getPriceFieldPOS()
					+ " as Price, Unity, Notes from Materials where GUID = ?";
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql, guid);
				c.moveToFirst();
				// An unknown GUID shows no dialog; the finally still closes the cursor.
				if (c.isAfterLast())
					return;
				final Dialog dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.pos_menu_info);
				Global.setLayoutLang(dialog, R.id.layout_main);
				Global.setColorLayout(null, dialog, R.id.layout_main, true);

				((TextView) dialog.findViewById(R.id.textTitle)).setText(c.getStr("Name"));
				((TextView) dialog.findViewById(R.id.textPrice)).setText(Global.getLang(R.string.price) + ": " + ArbDbFormat.price(c.getDouble("Price"), true));
				((TextView) dialog.findViewById(R.id.textUnity)).setText(Global.getLang(R.string.unity) + ": " + c.getStr("Unity"));
				((TextView) dialog.findViewById(R.id.textNotes)).setText(c.getStr("Notes"));
				ImageView image = (ImageView) dialog.findViewById(R.id.imageMaterial);
				// Without a stored image for the material, the image view is removed from the
				// layout.
				if (!ArbImage.loadImage(this, image, Const.defPath, guid))
					image.setVisibility(View.GONE);

				dialog.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The dialog closes on the OK button or on a tap outside it.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			} finally {
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("1633", e);
		}
	}

	@Override
	protected void onDestroy() {
		// The check keeps a newer PosMenu, registered in its own onCreate, from being unregistered
		// when an older one is destroyed.
		super.onDestroy();
		// GroupsAdapter and MaterialsAdapter reach this screen through Global.posMenu.
		if (Global.posMenu == this)
			Global.posMenu = null;
	}
}
