/*
 * A record card over one table of the search activity. startSetting finds the edit views, adds
 * previous and next buttons when the layout lacks them, clears to an empty row and then loads the
 * row passed as the GUID extra. The row on screen is known only by currentGuid and currentNumber;
 * a blank, null or zeroGuid value means a new row. stateButton enables Save and Delete from that
 * and from the isAdd, isModified and isDelete permissions. Saving goes through addOrModified,
 * whose add and modify paths run the permission, demo cap and overridable check hooks; deleting
 * first checks deleteTable for rows that still refer to this one. Previous and next walk the table
 * by Number, and the colour and image pickers set colorCard and bmpCard and mark the card changed.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbstandard.ArbImage;

public class ArbDbCardActivity extends ArbDbSearchActivity {

	private static final String zeroGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Request code that lets onActivityResult tell the image picker's answer from any other.
	 */
	private static final int requestImage = 1;

	public EditText editCode;
	// A card without a Code column: editCode shows the next Number within whereField
	public boolean isCodeNumber = false;
	public EditText editName;
	public EditText editLatinName;
	public EditText editNotes;
	public EditText editOrder;
	public EditText editField;
	public CheckBox checkIsView;

	/**
	 * GUID of the row on screen; isNewRow treats zeroGuid, null and "" as a row not yet saved.
	 */
	public String currentGuid = zeroGuid;
	/**
	 * Number of the row on screen, the bound moveRow steps from; 0 for a new row or a GUID not
	 * found.
	 */
	public int currentNumber = 0;
	/**
	 * Modify permission: it enables Save on a loaded row and gates modifiedRow.
	 */
	public boolean isModified = true;
	/**
	 * Delete permission, checked by stateButton and clickDeleteRow.
	 */
	public boolean isDelete = true;
	// Row cap while ArbDbSecurity.isDemo; 0 leaves the table without a cap
	public int maxDemo = 0;
	public String titleText = "";
	public boolean isColorCard = false;
	public boolean isImageCard = false;
	/**
	 * Colour chosen for the card; setColor keeps it and the swatch in step.
	 */
	public int colorCard = Color.WHITE;

	private ImageView imageCard;
	/**
	 * Image picked for this card, held until saveImage writes it; clearRow and getRecord drop it.
	 */
	private Bitmap bmpCard;

	@Override
	public void startSetting() {
		super.startSetting();
		try {
			editCode = (EditText) findViewById(R.id.editCode);
			editName = (EditText) findViewById(R.id.editName);
			editLatinName = (EditText) findViewById(R.id.editLatinName);
			editNotes = (EditText) findViewById(R.id.editNotes);
			editOrder = (EditText) findViewById(R.id.editOrder);
			editField = (EditText) findViewById(R.id.editField);
			checkIsView = (CheckBox) findViewById(R.id.checkIsView);
			if (!titleText.equals("")) {
				TextView textTitle = (TextView) findViewById(R.id.textTitle);
				if (textTitle != null) {
					textTitle.setText(titleText);
				}
			}
			View layoutColor = findViewById(R.id.layoutColor);
			if (layoutColor != null && !isColorCard) {
				layoutColor.setVisibility(View.GONE);
			}
			View imageColor = findViewById(R.id.imageColor);
			if (imageColor != null) {
				imageColor.setOnClickListener(new color_click());
			}
			imageCard = (ImageView) findViewById(R.id.imageCard);
			if (imageCard != null) {
				imageCard.setOnClickListener(new image_click());
			}
			// Previous and next go under a save button that stands alone at the foot of the card
			ViewGroup layoutMain = (ViewGroup) findViewById(R.id.layout_main);
			View butSave = findViewById(R.id.butSave);
			// The navigation layout is added only when the layout has no butNext and its save
			// button is missing or sits directly in layout_main.
			if (findViewById(R.id.butNext) == null && (butSave == null || butSave.getParent() == layoutMain)) {
				getLayoutInflater().inflate(R.layout.act_card_nav, layoutMain, true);
			}
			int[] buttons = {R.id.imageMenu, R.id.imageGrid, R.id.imageNew, R.id.imageDelete, R.id.butSave, R.id.butPrevious, R.id.butNext};
			for (int i = 0; i < buttons.length; i++) {
				View but = findViewById(buttons[i]);
				// A listener set by a subclass or by android:onClick stays
				if (but != null && !but.hasOnClickListeners()) {
					// The inflated navigation buttons get listeners here too, since this loop runs
					// after the inflate.
					but.setOnClickListener(new button_click());
				}
			}
			// Language, colours and change tracking are applied after the navigation layout is
			// added, so its buttons are covered as well.
			ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
			ArbDbGlobal.setColorLayout(this, R.id.layout_main);
			setChangeLayout(this, R.id.layout_main);
		} catch (Exception e) {
			ArbDbGlobal.addError("0352", e);
		}
		// Runs outside the try, so the card always starts empty with its code filled, even when
		// setup failed.
		clearRow();
		// A picker or a tree opens its card on the chosen row
		String guid = getIntent().getStringExtra("GUID");
		// An empty or zeroGuid extra leaves the card on the new row.
		if (guid != null && !guid.equals("") && !guid.equals(zeroGuid)) {
			getRecord(guid);
		}
		startChange();
	}

	private boolean isNewRow() {
		return currentGuid == null || currentGuid.equals("") || currentGuid.equals(zeroGuid);
	}

	public void clearRow() {
		clearRow(true);
	}

	// isReload: refresh the buttons for the empty row
	public void clearRow(boolean isReload) {
		try {
			currentGuid = zeroGuid;
			currentNumber = 0;
			if (editCode != null) {
				// With no table the code stays empty; with isCodeNumber it is the highest Number
				// within whereField plus one, for example 41 gives "42"; otherwise
				// ArbDbGlobal.getCode makes it.
				editCode.setText(tableName.equals("") ? "" : isCodeNumber ? Integer.toString(ArbDbGlobal.getMaxNumber(tableName, whereField) + 1)
						: ArbDbGlobal.getCode(tableName, "Code", whereField));
			}
			EditText[] edits = {editName, editLatinName, editNotes, editOrder, editField};
			for (int i = 0; i < edits.length; i++) {
				if (edits[i] != null) {
					edits[i].setText("");
				}
			}
			if (checkIsView != null) {
				// A new row starts with its view flag on.
				checkIsView.setChecked(true);
			}
			setColor(Color.WHITE);
			bmpCard = null;
			if (imageCard != null) {
				imageCard.setImageResource(R.drawable.arb_db_image_card);
			}
			// Pass false to skip the button refresh when the caller sets the state itself.
			if (isReload) {
				stateButton();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0353", e);
		}
	}

	public boolean newRow() {
		try {
			// Clears and then starts change tracking again, so the empty card starts unchanged.
			clearRow();
			startChange();
			return true;
		} catch (Exception e) {
			ArbDbGlobal.addError("0354", e);
		}
		return false;
	}

	@Override
	public void getRecord(int number, String guid) {
		getRecord(guid);
	}

	public void getRecord(String guid) {
		try {
			currentGuid = guid;
			// Only the identity and the image are loaded here; the edit fields are not filled by
			// this method.
			currentNumber = ArbDbGlobal.con.getValueInt(tableName, "Number", "GUID = ?", 0, guid);
			bmpCard = null;
			// The placeholder is shown when the row has no stored picture.
			if (isImageCard && imageCard != null && !ArbImage.loadImage(this, imageCard, ArbDbConst.defPath, guid)) {
				imageCard.setImageResource(R.drawable.arb_db_image_card);
			}
			stateButton();
		} catch (Exception e) {
			ArbDbGlobal.addError("0355", e);
		}
	}

	public void stateButton() {
		try {
			View butSave = findViewById(R.id.butSave);
			if (butSave != null) {
				// A new row can be saved only with add permission, a loaded row only with modify
				// permission.
				butSave.setEnabled(isNewRow() ? isAdd : isModified);
			}
			View imageDelete = findViewById(R.id.imageDelete);
			if (imageDelete != null) {
				// Delete is off for a new row, whatever the permission.
				imageDelete.setEnabled(!isNewRow() && isDelete);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0356", e);
		}
	}

	/**
	 * Hook run for both add and modify before the specific hook; return false to stop the save.
	 */
	public boolean isCheckBeforeAddModified() {
		return true;
	}

	/**
	 * Add-only hook, run after isCheckBeforeAddModified.
	 */
	public boolean isCheckBeforeAdd() {
		return true;
	}

	/**
	 * Modify-only hook, run after isCheckBeforeAddModified.
	 */
	public boolean isCheckBeforeModified() {
		return true;
	}

	// Add permission and the demo cap: the count is of the whole table
	private boolean isCheckAdd() {
		if (!isAdd) {
			ArbDbGlobal.showMes(R.string.act_no_permission);
			return false;
		}
		// A maxDemo of 0 or less skips the demo cap.
		return maxDemo <= 0 || !isDemoFull(tableName, maxDemo);
	}

	// In demo, a table whose rows reach max takes no new one; the user is told the cap
	public boolean isDemoFull(String table, int max) {
		// The empty where counts every row of the table; false means there is still room or the
		// app is not a demo.
		if (!ArbDbGlobal.isDemoFull(table, "", max))
			return false;
		// The message ends with the cap, for example a cap of 50 shows the text followed by " 50".
		Toast.makeText(this, getLang(R.string.act_demo_max) + " " + Integer.toString(max), Toast.LENGTH_LONG).show();
		return true;
	}

	public boolean addRow(boolean isAfter) {
		try {
			// && stops at the first failing check, so the permission and demo cap are tested
			// before the subclass hooks.
			return isCheckAdd() && isCheckBeforeAddModified() && isCheckBeforeAdd();
		} catch (Exception e) {
			ArbDbGlobal.addError("0357", e);
		}
		return false;
	}

	public boolean modifiedRow(boolean isAfter) {
		try {
			if (!isModified) {
				ArbDbGlobal.showMes(R.string.act_no_permission);
				return false;
			}
			return isCheckBeforeAddModified() && isCheckBeforeModified();
		} catch (Exception e) {
			ArbDbGlobal.addError("0358", e);
		}
		return false;
	}

	// Saves the row on screen: a new row is added (checked against the demo cap first), a loaded one modified
	public boolean addOrModified(boolean isAfter) {
		try {
			// The row's identity picks the path: a new row is added, a loaded one modified.
			if (isNewRow()) {
				return isCheckAdd() && addRow(isAfter);
			}
			// A loaded row is never checked against the demo cap, since it adds no row.
			return modifiedRow(isAfter);
		} catch (Exception e) {
			ArbDbGlobal.addError("0359", e);
		}
		return false;
	}

	@Override
	public void saveChange() {
		// Leaves the screen only when the save checks pass, otherwise the card stays open.
		if (addOrModified(false)) {
			quit();
		}
	}

	public void clickDeleteRow() {
		try {
			// A row not yet saved has nothing to delete.
			if (isNewRow()) {
				return;
			}
			if (!isDelete) {
				ArbDbGlobal.showMes(R.string.act_no_permission);
				return;
			}
			// deleteTable lists tables that may refer to this row; null entries are skipped.
			if (deleteTable != null) {
				String guid = currentGuid.replace("'", "''");
				for (int i = 0; i < deleteTable.length; i++) {
					if (deleteTable[i] == null) {
						continue;
					}
					String field = deleteTable[i].fieldName;
					if (field.equals("")) {
						// Tables -> TableGUID, Users -> UserGUID
						field = (tableName.endsWith("s") ? tableName.substring(0, tableName.length() - 1) : tableName) + "GUID";
					}
					// Any referring row blocks the delete and tells the user the row is in use.
					if (ArbDbGlobal.con.getCount(deleteTable[i].tableName, field + " = ?", guid) > 0) {
						ArbDbGlobal.showMes(R.string.act_used_delete);
						return;
					}
				}
			}
			// The row is deleted only after the user confirms.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getLang(R.string.act_want_delete));
			builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					deleteRow();
				}
			});
			builder.setNegativeButton(getLang(R.string.cancel), null);
			builder.create().show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0360", e);
		}
	}

	public void deleteRow() {
		try {
			// tableName is joined into the SQL text while the GUID goes in as a parameter, so
			// tableName must be a plain table name.
			ArbDbStatement st = ArbDbGlobal.con.compileStatement(" delete from " + tableName + " where GUID = ? ");
			st.bindGuid(1, currentGuid);
			st.executeUpdate();
			ArbDbGlobal.showMes(R.string.act_deleted_successfully);
			// After a delete the card empties to a new row and change tracking starts again.
			clearRow();
			startChange();
		} catch (Exception e) {
			ArbDbGlobal.addError("0361", e);
		}
	}

	// Next or previous row by Number within whereField; from a new row, the first or the last
	private void moveRow(boolean isNext) {
		try {
			// whereField is wrapped in brackets so an or inside it cannot take in the Number test.
			String where = whereField.equals("") ? "" : "(" + whereField + ")";
			if (!isNewRow()) {
				where += (where.equals("") ? "" : " and ") + "Number " + (isNext ? ">" : "<") + " " + Integer.toString(currentNumber);
			}
			// For example from Number 7 going next, order by Number limit 1 finds the lowest
			// Number above 7; from a new row there is no bound, so next gives the first row and
			// previous the last.
			String sql = " select GUID from " + tableName + (where.equals("") ? "" : " where " + where)
					+ " order by Number " + (isNext ? "" : "desc") + " limit 1 ";
			String guid = ArbDbGlobal.con.getValueSQL(sql, "GUID", "");
			// With no row beyond the current one the card stays where it is.
			if (!guid.equals("")) {
				getRecord(guid);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0362", e);
		}
	}

	public void setColor(int color) {
		colorCard = color;
		View imageColor = findViewById(R.id.imageColor);
		if (imageColor != null) {
			imageColor.setBackgroundColor(color);
		}
	}

	public void saveImage(String guid) {
		try {
			if (bmpCard != null) {
				// Writes only an image picked on this card, named by the GUID passed in.
				ArbImage.saveBitmap(bmpCard, ArbDbConst.defPath + "images//" + guid, "");
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0363", e);
		}
	}

	// Text views inside the layout id follow the language direction
	public void gravityTextView(int id) {
		try {
			// Right-to-left text goes to the right, other text to the left, both centred
			// vertically.
			gravityTextView(findViewById(id), (ArbDbSetting.isUseRightLang ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		} catch (Exception e) {
			ArbDbGlobal.addError("0364", e);
		}
	}

	private void gravityTextView(View v, int gravity) {
		// Walks the whole view tree below the given view.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				gravityTextView(g.getChildAt(i), gravity);
			}
		} else if (v instanceof TextView && !(v instanceof Button)) {
			((TextView) v).setGravity(gravity);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the image picker's answer with RESULT_OK is handled; a cancel leaves the card
		// unchanged.
		if (requestCode == requestImage && resultCode == RESULT_OK) {
			try {
				// A null result keeps the previous image; a missing intent throws and is logged.
				Bitmap bmp = new ArbDbLoadImage().execute(data.getData(), this);
				if (bmp != null) {
					bmpCard = bmp;
					imageCard.setImageBitmap(bmp);
					// Marks the card changed, since a new image is not an edit in any text field.
					isChangeCard = true;
				}
			} catch (Exception e) {
				ArbDbGlobal.addError("0365", e);
			}
		}
	}

	private class image_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				// Any app that returns content of an image type may answer; the result arrives in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, requestImage);
			} catch (Exception e) {
				ArbDbGlobal.addError("0366", e);
			}
		}
	}

	private class color_click implements View.OnClickListener {
		public void onClick(View v) {
			try {
				final Dialog dialog = new Dialog(ArbDbCardActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LinearLayout layout = new LinearLayout(ArbDbCardActivity.this);
				// Swatch size of 40 dp in pixels, for example 80 pixels at density 2.
				int size = (int) (40 * getResources().getDisplayMetrics().density);
				// Nine fixed colours, shown in this order in one row.
				int[] colors = {Color.WHITE, Color.LTGRAY, Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
				for (int i = 0; i < colors.length; i++) {
					final int color = colors[i];
					View box = new View(ArbDbCardActivity.this);
					box.setBackgroundColor(color);
					box.setOnClickListener(new View.OnClickListener() {
						public void onClick(View b) {
							setColor(color);
							isChangeCard = true;
							dialog.dismiss();
						}
					});
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					// Margins are in raw pixels, not scaled by density.
					params.setMargins(4, 4, 4, 4);
					layout.addView(box, params);
				}
				dialog.setContentView(layout);
				dialog.show();
			} catch (Exception e) {
				ArbDbGlobal.addError("0367", e);
			}
		}
	}

	private class button_click implements View.OnClickListener {
		public void onClick(View v) {
			int id = v.getId();
			// Buttons are told apart by view id, so one listener serves all of them.
			if (id == R.id.imageMenu) {
				close();
			} else if (id == R.id.imageGrid) {
				dialogSearch("");
			} else if (id == R.id.imageNew) {
				newRow();
			} else if (id == R.id.imageDelete) {
				clickDeleteRow();
			} else if (id == R.id.butSave) {
				addOrModified(true);
			} else {
				// Any other id steps the card: next for butNext, previous otherwise.
				moveRow(id == R.id.butNext);
			}
		}
	}
}
