/*
 * The constructor first calls the startSetting hook, then reads every query row into row and
 * counts them in rowCountFull, then setStartSetting pads row into a grid of rowCount list rows.
 * getView builds each list row from columnCount boxes, hides the padding boxes and wires each real
 * box to setBox. setBox records the selection, calls the clickCell hook and the OnSetRow listener,
 * then redraws. Pictures are loaded on first draw from defPath by GUID and kept in a thumbnail
 * cache the size of row.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbImage;

import java.util.Arrays;

// Rows of the query as boxes, columnCount boxes on each list row. Columns are read by the aliases
// GUID, Number, Code, Name, and Hold / Color when the query names them.
public class ArbDbBoxAdapter extends ArbDbAdapter {

	/**
	 * Box cells in reading order, so box i sits on list row i / columnCount; slots from
	 * rowCountFull on are null padding.
	 */
	public ArbDbGlobal.ArRow[] row;
	/**
	 * Number of list rows, which is what getCount reports, not the number of boxes.
	 */
	public int rowCount = 0;
	/**
	 * Number of real rows read; only indexes below it may be drawn or selected.
	 */
	public int rowCountFull = 0;
	public int columnCount = 3;
	/**
	 * Fallback image resource for a box with no picture of its own; 0 hides the image view
	 * instead.
	 */
	public int imageID = 0;
	public int rowID = R.layout.wid_box_row;
	public int boxID = R.layout.wid_box;
	/**
	 * When true, a row's own picture fills the box background and the selection colour is not
	 * drawn.
	 */
	public boolean isBackground = false;
	/**
	 * Box drawn in the selection colour; -1 means none.
	 */
	public int indexSelect = -1;
	/**
	 * Box last tapped; it is only set by a tap, not by calling setBox directly.
	 */
	public int index = -1;
	private boolean isShowCode;
	private String defPath;
	private Bitmap[] image;

	/**
	 * Runs before the query, so an override can change columnCount, the layouts or imageID before
	 * rows are laid out.
	 */
	public void startSetting() {}
	public void clickCell(String guid) {}

	public ArbDbBoxAdapter(ArbDbStyleActivity act, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode, String defPath) {
		this.isShowCode = isShowCode;
		this.defPath = defPath;
		startSetting();
		try {
			// A plain case-sensitive text search: the optional columns are read only when the SQL
			// aliases them exactly as "as Hold" or "as Color".
			boolean isHold = sql.indexOf("as Hold") > 0;
			boolean isColor = sql.indexOf("as Color") > 0;
			ArbDbCursor cursor = null;
			try {
				cursor = con.rawQuery(sql);
				// Sized to the cursor's count, with a negative count treated as empty; the loop
				// below never writes past this length.
				row = new ArbDbGlobal.ArRow[Math.max(cursor.getCountRow(), 0)];
				cursor.moveToFirst();
				while (!cursor.isAfterLast() && rowCountFull < row.length) {
					ArbDbGlobal.ArRow r = new ArbDbGlobal.ArRow();
					// On SQLite a missing Number, Code, Name or GUID column throws, so the catch
					// below logs it and the adapter keeps only the rows read so far.
					r.setRow(cursor.getInt(cursor.getColumnIndex("Number")), cursor.getStr(cursor.getColumnIndex("Code")),
							cursor.getStr(cursor.getColumnIndex("Name")), cursor.getGuid(cursor.getColumnIndex("GUID")));
					if (isHold) r.setHold(cursor.getStr(cursor.getColumnIndex("Hold")));
					// Rows without a Color column are drawn opaque white.
					r.color = isColor ? cursor.getColor(cursor.getColumnIndex("Color")) : 0xffffffff;
					row[rowCountFull] = r;
					rowCountFull++;
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0904", e);
		}
		// Runs even after a failed query, so row is never null and the counts agree with it.
		setStartSetting();
	}

	// Lays the first rowCountFull rows out columnCount wide; the last list row is padded with nulls.
	public void setStartSetting() {
		// Guards the division below against a zero or negative width.
		if (columnCount < 1) columnCount = 1;
		if (row == null) row = new ArbDbGlobal.ArRow[0];
		// Ceiling division, for example 7 rows at 3 per line gives (7 + 2) / 3 = 3 list rows.
		rowCount = (rowCountFull + columnCount - 1) / columnCount;
		// Grows row to whole lines, so 7 rows at 3 wide become 9 slots and Arrays.copyOf fills the
		// new ones with null.
		if (row.length < rowCount * columnCount) row = Arrays.copyOf(row, rowCount * columnCount);
		// Also clears slots left from an earlier, wider layout, so every box past rowCountFull
		// draws as padding.
		for (int i = rowCountFull; i < rowCount * columnCount; i++) row[i] = null;
		notifyDataSetChanged();
	}

	// Selects box i as a tap does: clickCell, then the OnSetRow listener.
	public void setBox(int i) {
		try {
			// Out-of-range indexes and padding boxes are ignored, so no hook or listener sees a
			// null row.
			if (i < 0 || i >= rowCountFull || row[i] == null) return;
			indexSelect = i;
			clickCell(row[i].getGuid());
			if (onSetRow != null) onSetRow.onSetRow(row[i]);
			notifyDataSetChanged();
		} catch (Exception e) {
			ArbDbGlobal.addError("0905", e);
		}
	}

	@Override
	public int getCount() {
		return rowCount;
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
			Context ctx = parent.getContext();
			LayoutInflater inflater = LayoutInflater.from(ctx);
			ViewGroup view = (ViewGroup) inflater.inflate(rowID, parent, false);
			for (int j = 0; j < columnCount; j++) {
				// Flat box index, for example list row 2, column 1 at 3 per line gives 2 * 3 + 1 =
				// 7.
				final int i = position * columnCount + j;
				View box = inflater.inflate(boxID, view, false);
				// Zero width with weight 1 makes the boxes of a line share its width equally
				// inside a LinearLayout row.
				if (box.getLayoutParams() instanceof LinearLayout.LayoutParams) {
					box.getLayoutParams().width = 0;
					((LinearLayout.LayoutParams) box.getLayoutParams()).weight = 1;
				}
				view.addView(box);
				// INVISIBLE keeps the padding boxes' space, so the last line's boxes line up with
				// the lines above.
				if (i >= rowCountFull || row[i] == null) {
					box.setVisibility(View.INVISIBLE);
					continue;
				}
				setBoxView(ctx, box, i);
				box.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						index = i;
						setBox(i);
					}
				});
			}
			// A fresh row view is built on each call and convertView is not reused; on failure the
			// recycled view or an empty View is returned so the list never gets null.
			convertView = view;
		} catch (Exception e) {
			ArbDbGlobal.addError("0906", e);
		}
		return convertView != null ? convertView : new View(parent.getContext());
	}

	private void setBoxView(Context ctx, View box, int i) {
		ArbDbGlobal.ArRow r = row[i];
		TextView textName = (TextView) box.findViewById(R.id.wid_box_name);
		if (textName != null) {
			textName.setText(r.getName());
			ArbDbGlobal.setSizeTextView(textName);
		}
		TextView textCode = (TextView) box.findViewById(R.id.wid_box_code);
		if (textCode != null) {
			textCode.setText(r.getCode());
			// The code line shows only when codes are on and this row's code is not empty.
			textCode.setVisibility(isShowCode && r.getCode() != null && !r.getCode().equals("") ? View.VISIBLE : View.GONE);
		}
		ImageView imageBox = (ImageView) box.findViewById(R.id.wid_box_image);
		Bitmap bmp = getImage(ctx, i);
		if (isBackground && bmp != null) {
			box.setBackground(new BitmapDrawable(ctx.getResources(), bmp));
			if (imageBox != null) imageBox.setVisibility(View.GONE);
			return;
		}
		// Selection colour wins over the row's own colour; setBox redraws so the highlight follows
		// the choice.
		box.setBackgroundColor(i == indexSelect ? ArbDbGlobal.getRowSelectColor() : r.color);
		if (imageBox == null) return;
		// Picture order: the row's own picture, then the imageID resource, else the image view is
		// hidden.
		if (bmp != null) imageBox.setImageBitmap(bmp);
		else if (imageID != 0) imageBox.setImageResource(imageID);
		else imageBox.setVisibility(View.GONE);
	}

	// The row's own picture, defPath/images/<GUID>, kept as a thumbnail once loaded.
	private Bitmap getImage(Context ctx, int i) {
		// The cache is rebuilt whenever row changes length, which drops all thumbnails loaded so
		// far.
		if (image == null || image.length != row.length) image = new Bitmap[row.length];
		// Only loaded pictures are cached, so a row without one is looked up again on each draw.
		if (image[i] == null && defPath != null && !defPath.equals("")) {
			Bitmap b = ArbImage.loadImage(ctx, defPath, row[i].getGuid());
			if (b != null) {
				int max = Math.max(b.getWidth(), b.getHeight());
				// Scales the longer side down to 256 keeping the ratio, for example 1024 x 512
				// becomes 256 x 128; Math.max keeps a very thin side at least 1 pixel.
				image[i] = max > 256 ? Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() * 256 / max), Math.max(1, b.getHeight() * 256 / max), true) : b;
			}
		}
		return image[i];
	}
}
