/*
 * Turns intent extras into a table screen. onCreate reads the layout, query and column list;
 * startSetting sets the titles, header, rows and footer, attaches PreviewAdapter and appends a
 * Print button; clickPrint redraws the same data into a bitmap for the reports printer. All row
 * text is formatted once into rows, which both the list and the printout read, so the query runs
 * once per screen.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import java.util.ArrayList;

/**
 * Runs the "sql" extra (with the values of its ? marks in "args") and shows the columns named in "fields" (";A;B;") in the "layout" screen,
 * one "previewID" row each, with the Total00.. extras as footer; Print sends it to the reports
 * printer.
 */
public class ReportPreview extends ArbDbStyleActivity {

	/**
	 * Fields formatted as amounts; the list is wrapped in ; so getValue's lookup of ;name; matches
	 * whole names only, e.g. Debit matches but Deb does not.
	 */
	private static final String priceFields = ";Total;Disc;Extra;Tax;TotalNet;Debit;Credit;Balance;Price;PriceIn;PriceOut;"
			+ "PreviousDebit;PreviousCredit;PeriodDebit;PeriodCredit;LastDebit;LastCredit;";
	private static final String qtyFields = ";Qty;QtyIn;QtyOut;";
	/**
	 * Parallel to labelIds: the label of labelFields[i] is labelIds[i], e.g. Qty at index 23 uses
	 * R.string.qty, so both arrays must keep the same length and order.
	 */
	private static final String[] labelFields = {"Number", "NumberDay", "Date", "DateTime", "CustomerName", "TableName",
			"HostName", "Total", "Disc", "Extra", "Tax", "TotalNet", "Notes", "StateBill", "TypeBill", "UserName", "Debit",
			"Credit", "Balance", "NumBonds", "AccName", "Code", "Name", "Qty", "Price", "Unity", "StoreName", "BillName",
			"QtyIn", "PriceIn", "QtyOut", "PriceOut"};
	private static final int[] labelIds = {R.string.number, R.string.no_daily, R.string.date, R.string.time,
			R.string.customer, R.string.table, R.string.waiter, R.string.total, R.string.discount, R.string.acc_extra,
			R.string.tax, R.string.net, R.string.notes, R.string.rep_state, R.string.rep_type, R.string.rep_user,
			R.string.debit, R.string.credit, R.string.balance, R.string.number, R.string.account, R.string.rep_code,
			R.string.name, R.string.qty, R.string.price, R.string.unity, R.string.rep_store, R.string.bill,
			R.string.rep_qty_in, R.string.rep_price_in, R.string.rep_qty_out, R.string.rep_price_out};

	public Bundle extras;
	public String sql = "";
	public String[] args = new String[0];
	public String[] fields = new String[0];
	/**
	 * One String array per query row, in fields order, already formatted; filled once by loadRows
	 * and read by both the list and the printout.
	 */
	public ArrayList<String[]> rows = new ArrayList<String[]>();
	/**
	 * Layout resource inflated for each list row.
	 */
	private int previewID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			extras = getIntent().getExtras();
			setContentView(extras.getInt("layout"));
			previewID = extras.getInt("previewID");
			sql = extras.getString("sql", "");
			// Without an args extra the query runs with no bound values.
			if (extras.getStringArray("args") != null)
				args = extras.getStringArray("args");
			String s = extras.getString("fields", ";");
			ArrayList<String> list = new ArrayList<String>();
			// Empty pieces and repeats are dropped, so ;Number;Date;Number; gives the two columns
			// Number and Date.
			for (String f : s.split(";")) {
				if (!f.equals("") && !list.contains(f)) list.add(f);
			}
			fields = list.toArray(new String[0]);
			// Runs after fields is set because the header and every row are built from it.
			startSetting();
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
		} catch (Exception e) {
			Global.addError("1705", e);
		}
	}

	@Override
	public void startSetting() {
		super.startSetting();
		try {
			((TextView) findViewById(R.id.textTitle)).setText(extras.getString("title", ""));
			((TextView) findViewById(R.id.textSubTitle)).setText(extras.getString("date", ""));
			String[] header = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				header[i] = getFieldLabel(i);
			}
			addCells((LinearLayout) findViewById(R.id.layoutHeader), header);
			// Rows must exist before the adapter is set, since its getCount reads rows.size.
			loadRows();
			addCells((LinearLayout) findViewById(R.id.layoutFooter), getTotals());
			((ListView) findViewById(R.id.listPreview)).setAdapter(new PreviewAdapter());
			Button butPrint = new Button(this);
			butPrint.setText(getLang(R.string.rep_print));
			butPrint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickPrint();
				}
			});
			((LinearLayout) findViewById(R.id.layout_main)).addView(butPrint);
		} catch (Exception e) {
			Global.addError("1706", e);
		}
	}

	/**
	 * Linear search of labelFields; a field with no entry, such as ReviewGUID, is shown by its own
	 * name.
	 */
	public String getFieldLabel(int index) {
		for (int i = 0; i < labelFields.length; i++) {
			if (labelFields[i].equals(fields[index])) return getLang(labelIds[i]);
		}
		return fields[index];
	}

	public void loadRows() {
		ArbDbCursor c = null;
		try {
			// The ? marks in sql are bound from args in order; the cursor is closed in finally
			// even when the query or a row fails, keeping the rows read so far.
			c = Global.con.rawQuery(sql, args);
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				addRow(c);
			}
		} catch (Exception e) {
			Global.addError("1707", e);
		} finally {
			if (c != null) c.close();
		}
	}

	public void addRow(ArbDbCursor c) throws Exception {
		String[] row = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			row[i] = getValue(c, fields[i]);
		}
		rows.add(row);
	}

	// The text of a column: amounts, quantities, dates and times formatted, the rest as it is
	public String getValue(ArbDbCursor c, String field) throws Exception {
		String s = c.getStr(field);
		// Empty text returns before any formatting, so a blank cell stays blank.
		if (s.equals("")) return s;
		if (priceFields.contains(";" + field + ";")) return ArbDbFormat.price(c.getDouble(field));
		if (qtyFields.contains(";" + field + ";")) return ArbDbFormat.qty(c.getDouble(field));
		if (field.equals("Date")) return ArbDbFormat.date(s);
		if (field.equals("DateTime")) return ArbDbFormat.time(s);
		return s;
	}

	// Footer: the Total00, Total01, .. extras the report computed
	public String[] getTotals() {
		ArrayList<String> list = new ArrayList<String>();
		// Keys are read from Total00 upward and the first missing one stops the loop, so Total00
		// and Total02 without Total01 show only Total00.
		for (int i = 0; extras.containsKey(String.format("Total%02d", i)); i++) {
			list.add(extras.getString(String.format("Total%02d", i)));
		}
		return list.toArray(new String[0]);
	}

	/**
	 * Builds footer text as the translated label, a colon and the amount in price format.
	 */
	public static String getTotalText(int id, double value) {
		return Global.getLang(id) + ": " + ArbDbFormat.price(value);
	}

	private TextView newCell(String text) {
		TextView t = new TextView(this);
		t.setText(text);
		t.setPadding(4, 4, 4, 4);
		return t;
	}

	private void addCells(LinearLayout layout, String[] texts) {
		for (String s : texts) {
			// Width 0 with weight 1 gives every cell an equal share of the line, so header, row
			// and footer columns line up when they have the same count.
			layout.addView(newCell(s), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	// The whole report (every row, not only those on screen) drawn on a 575 px page
	public void clickPrint() {
		try {
			LinearLayout page = new LinearLayout(this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setBackgroundColor(Color.WHITE);
			page.addView(newCell(extras.getString("title", "")));
			page.addView(newCell(extras.getString("date", "")));
			String[] header = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				header[i] = getFieldLabel(i);
			}
			LinearLayout line = new LinearLayout(this);
			addCells(line, header);
			page.addView(line);
			for (String[] row : rows) {
				line = new LinearLayout(this);
				addCells(line, row);
				page.addView(line);
			}
			line = new LinearLayout(this);
			addCells(line, getTotals());
			page.addView(line);
			// Black 20 px text is applied to every cell before measuring, so the measured height
			// matches the printed size.
			setTextPrint(page);
			// Width is fixed at 575 px and height left free, so the page grows to fit every line.
			page.measure(View.MeasureSpec.makeMeasureSpec(575, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			page.layout(0, 0, 575, page.getMeasuredHeight());
			// At least 1 px high, since createBitmap rejects a zero height.
			Bitmap bmp = Bitmap.createBitmap(575, Math.max(1, page.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
			page.draw(new Canvas(bmp));
			Global.printerGlobal.printReport(bmp, Setting.printerReportsDef);
		} catch (Exception e) {
			Global.addError("1708", e);
		}
	}

	private void setTextPrint(View v) {
		if (v instanceof ViewGroup) {
			// Recurses through nested lines; every leaf is cast to TextView, which holds for the
			// cells newCell builds.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) setTextPrint(((ViewGroup) v).getChildAt(i));
		} else {
			((TextView) v).setTextColor(Color.BLACK);
			((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
		}
	}

	private class PreviewAdapter extends BaseAdapter {
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already has its cells; a new one is inflated from previewID and gets
			// fields.length empty cells appended, once.
			LinearLayout layout = (LinearLayout) convertView;
			if (layout == null) {
				layout = (LinearLayout) getLayoutInflater().inflate(previewID, parent, false);
				addCells(layout, new String[fields.length]);
				layout.setBackgroundColor(Global.getRowDefaultColor());
			}
			String[] row = rows.get(position);
			// Child i is read as column i, so the inflated layout must add no children of its own
			// before the cells.
			for (int i = 0; i < row.length; i++) {
				((TextView) layout.getChildAt(i)).setText(row[i]);
			}
			return layout;
		}
	}
}
