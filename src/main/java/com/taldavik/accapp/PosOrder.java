/*
 * Lists the kitchen orders held in Orders and lets staff mark one done. Each order is shown with a
 * title of daily number, table and time, and a text of its items. reloadAdapter rebuilds the whole
 * list of TOrder rows and swaps it in, and OrdersAdapter draws rows from that list. doneOrder
 * tells the host, deletes the order and its items, then reloads. The screen registers itself in
 * Global.posOrder so incoming orders can refresh it.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import java.util.ArrayList;

public class PosOrder extends ArbDbStyleActivity {

	/**
	 * One display row: guid is the local Orders row, while orderGUID and numberDay are what the
	 * host is told on completion.
	 */
	private class TOrder {
		String guid, orderGUID, title, details;
		int numberDay;
	}

	/**
	 * Replaced as a whole by reloadAdapter, never edited in place; the adapter reads it on every
	 * call.
	 */
	private ArrayList<TOrder> orders = new ArrayList<>();
	private OrdersAdapter adapter = new OrdersAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_order);
		Global.posOrder = this;
		startSetting();
		Global.setLayoutLang(this, R.id.layout_main);
		Global.setColorLayout(this, R.id.layout_main);
	}

	@Override
	public void startSetting() {
		super.startSetting();
		try {
			((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.orders));
			findViewById(R.id.imageMenu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			((ListView) findViewById(R.id.listOrders)).setAdapter(adapter);
		} catch (Exception e) {
			Global.addError("1641", e);
		}
		reloadAdapter();
	}

	// The kitchen orders the host pushed (ClientActivity.receiveOrdersPart), oldest first.
	public void reloadAdapter() {
		ArrayList<TOrder> res = new ArrayList<>();
		try {
			// The left join keeps orders with no matching table. Sorting by DateTime, then Number,
			// puts the oldest first and breaks ties by number.
			String sql = " select Orders.GUID as GUID, Orders.OrderGUID as OrderGUID, Orders.NumberDay as NumberDay, Orders.DateTime as DateTime, "
					+ " Tables." + Global.getFieldName() + " as TableName from Orders "
					+ " left join Tables on Tables.GUID = Orders.TableGUID "
					+ " order by Orders.DateTime, Orders.Number ";
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					TOrder o = new TOrder();
					o.guid = c.getGuid("GUID");
					o.orderGUID = c.getGuid("OrderGUID");
					o.numberDay = c.getInt("NumberDay");
					o.title = Global.getLang(R.string.number) + ": " + o.numberDay
							+ "   " + Global.getLang(R.string.table) + ": " + c.getStr("TableName")
							+ "   " + ArbDbFormat.time(c.getDateTime("DateTime"));
					// Each order runs its own items query while the outer cursor is still open.
					o.details = getDetails(o.guid);
					res.add(o);
					c.moveToNext();
				}
			} finally {
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("1642", e);
		}
		// The list is swapped in after the loop, so a failure part way leaves the orders read up
		// to that point.
		orders = res;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds one line per item, in Number order, as quantity, ' x ' and the name, with non-empty
	 * notes in brackets; lines are joined by newlines. An order with no items gives an empty
	 * string.
	 */
	private String getDetails(String guid) throws Exception {
		String res = "";
		String sql = " select OrderItems.Qty as Qty, OrderItems.Notes as Notes, Materials." + Global.getFieldName() + " as Name "
				+ " from OrderItems left join Materials on Materials.GUID = OrderItems.MaterialGUID "
				+ " where OrderItems.ParentGUID = ? order by OrderItems.Number ";
		ArbDbCursor c = null;
		try {
			c = Global.con.rawQuery(sql, guid);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				if (!res.equals(""))
					res += "\n";
				res += ArbDbFormat.qty(c.getDouble("Qty")) + " x " + c.getStr("Name");
				if (!c.getStr("Notes").equals(""))
					res += " (" + c.getStr("Notes") + ")";
				c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}
		return res;
	}

	// Done: the host is told (part;<guid>,<numberDay>,;;) and the order leaves this screen.
	public void doneOrder(int position) {
		try {
			TOrder o = orders.get(position);
			// The host is told first; if that throws, nothing is deleted and the order is still
			// listed after the reload.
			Global.act.deleteOrderPart(o.orderGUID, o.numberDay);
			// The items go before their Orders row.
			ArbDbStatement delete = Global.con.compileStatement(" delete from OrderItems where ParentGUID = ? ");
			delete.bindGuid(1, o.guid);
			delete.executeUpdate();
			delete = Global.con.compileStatement(" delete from Orders where GUID = ? ");
			delete.bindGuid(1, o.guid);
			delete.executeUpdate();
		} catch (Exception e) {
			Global.addError("1643", e);
		}
		// Reloads even when the delete failed, so the list matches the database.
		reloadAdapter();
	}

	private class OrdersAdapter extends BaseAdapter {
		public int getCount() {
			return orders.size();
		}

		public Object getItem(int position) {
			// getItem returns the position, not the TOrder; getView reads orders directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.pos_order_row, null);
				TOrder o = orders.get(position);
				TextView textTitle = (TextView) convertView.findViewById(R.id.textTitle);
				textTitle.setText(o.title);
				Global.setSizeTextView(textTitle);
				TextView textDetails = (TextView) convertView.findViewById(R.id.textDetails);
				textDetails.setText(o.details);
				Global.setSizeTextView(textDetails);
				// The listener is set again on every bind, so a reused view acts on its current
				// position.
				convertView.findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doneOrder(position);
					}
				});
				// Even positions are white and odd ones use the default row colour, e.g. rows 0
				// and 2 white, row 1 coloured.
				convertView.setBackgroundColor((position % 2) == 0 ? Color.WHITE : Global.getRowDefaultColor());
			} catch (Exception e) {
				Global.addError("1644", e);
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ClientActivity refreshes this screen through Global.posOrder when an order arrives.
		if (Global.posOrder == this)
			Global.posOrder = null;
	}
}
