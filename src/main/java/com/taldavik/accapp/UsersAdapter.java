/*
 * Shows one row per right key, each with four checkboxes, starting from the UserOptions rows of
 * currentGuid. Edits are kept in the rights matrix, and saveDetails writes one row per key for a
 * given user. Row views are recycled. Each checkbox's tag holds its current row position, so the
 * shared listener updates the right slot.
 */
package com.taldavik.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;

// CardUsers' checklist of rights, one row per key; without isFull only View is shown and it grants all four.
public class UsersAdapter extends BaseAdapter {

	/**
	 * The view holder is stored as the row's tag, so a recycled row skips findViewById.
	 */
	private class LayoutView {
		TextView textName;
		CheckBox[] checks = new CheckBox[4];
	}

	private static final int[] checkID = { R.id.checkView, R.id.checkAdd, R.id.checkModified, R.id.checkDelete };

	private CardUsers act;
	private String[] names;
	private String[] keys;
	private boolean isFull;
	/**
	 * rights[i][j] is key i with j as View, Add, Modified or Delete, in the same order as checkID.
	 */
	private boolean[][] rights;

	public UsersAdapter(CardUsers activity, String currentGuid, String[] names, String[] keys, boolean isFull) {
		super();
		this.act = activity;
		this.names = names;
		this.keys = keys;
		this.isFull = isFull;
		rights = new boolean[keys.length][4];
		try {
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(" select Name, IsView, IsAdd, IsModified, IsDelete from UserOptions "
						+ " where ParentGUID = ? ", currentGuid);
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String key = c.getStr("Name");
					for (int i = 0; i < keys.length; i++) {
						// Stored rows that match no key are ignored, keys with no stored row stay
						// all false, and null keys are skipped.
						if (keys[i] != null && keys[i].equals(key)) {
							rights[i][0] = c.getBool("IsView");
							rights[i][1] = c.getBool("IsAdd");
							rights[i][2] = c.getBool("IsModified");
							rights[i][3] = c.getBool("IsDelete");
						}
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("4802", e);
		}
	}

	@Override
	public int getCount() {
		return keys.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			LayoutView v;
			if (convertView == null) {
				v = new LayoutView();
				convertView = act.getLayoutInflater().inflate(R.layout.usr_box_users, null);
				v.textName = (TextView) convertView.findViewById(R.id.textName);
				Global.setSizeTextView(v.textName);
				for (int j = 0; j < 4; j++) {
					final int index = j;
					v.checks[j] = (CheckBox) convertView.findViewById(checkID[j]);
					// Without isFull only the View box is shown, and the other three stay unused.
					v.checks[j].setVisibility(isFull || j == 0 ? View.VISIBLE : View.GONE);
					v.checks[j].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton button, boolean isChecked) {
							// A null tag means getView is setting the box from data rather than
							// the user clicking, so nothing is written back.
							Object tag = button.getTag();
							if (tag != null)
								rights[(Integer) tag][index] = isChecked;
						}
					});
				}
				convertView.setTag(v);
			} else
				v = (LayoutView) convertView.getTag();

			v.textName.setText(names[position]);
			for (int j = 0; j < 4; j++) {
				// Clearing the tag first stops setChecked from making the listener write this
				// row's value into the slot of the row the view last showed. The new position is
				// tagged afterwards.
				v.checks[j].setTag(null);
				v.checks[j].setChecked(rights[position][j]);
				v.checks[j].setTag(position);
			}
		} catch (Exception e) {
			Global.addError("4803", e);
		}
		return convertView;
	}

	// CardUsers has already deleted this user's rows.
	public void saveDetails(String parentGuid) {
		try {
			// A failed insert is logged and the keys after it are not written.
			for (int i = 0; i < keys.length; i++) {
				ArbDbStatement s = Global.con.compileStatement("insert into UserOptions (GUID, ParentGUID, Name, IsView, IsAdd, IsModified, IsDelete) values (?, ?, ?, ?, ?, ?, ?)");
				// Without isFull the View value is also written as Add, Modified and Delete, so
				// one box grants or removes all four.
				boolean view = rights[i][0];
				s.bindGuid(1, Global.newGuid());
				s.bindGuid(2, parentGuid);
				s.bindStr(3, keys[i]);
				s.bindBool(4, view);
				s.bindBool(5, isFull ? rights[i][1] : view);
				s.bindBool(6, isFull ? rights[i][2] : view);
				s.bindBool(7, isFull ? rights[i][3] : view);
				s.executeInsert();
			}
		} catch (Exception e) {
			Global.addError("4804", e);
		}
	}
}
