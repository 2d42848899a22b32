/*
 * Shows a flat array of tree nodes in a ListView, where the tree exists only through each node's
 * level compared with the next node's, so descendants must directly follow their node. reload
 * fills show with the indexes of the visible nodes, either search matches or everything outside
 * folded subtrees; getCount, getItem and getView all read through show. A tap on a parent toggles
 * its isClose entry and rebuilds show before the OnSetRow listener gets the node.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

// Nodes in order, each indented by its level; a node followed by deeper ones folds them on a tap.
// A search shows every node whose name holds the text.
public class ArbDbTreeAdapter extends BaseAdapter {

	public static class TTreeNode {
		public int id;
		public int level;
		public String name = "";
	}

	public interface OnSetRow {
		public void onSetRow(TTreeNode node);
	}

	private ArbDbTreeActivity act;
	private TTreeNode[] node;
	/**
	 * Fold state per node index; setSearch leaves it as it is, so folds come back when the search
	 * is cleared.
	 */
	private boolean[] isClose;
	/**
	 * Node indexes of the visible rows; only the first showCount entries count, and list positions
	 * map through them.
	 */
	private int[] show;
	private int showCount = 0;
	private String search = "";
	private OnSetRow onSetRow = null;
	private int rowColor;

	public ArbDbTreeAdapter(ArbDbTreeActivity act, TTreeNode[] node, ListView list) {
		this.act = act;
		this.node = node == null ? new TTreeNode[0] : node;
		isClose = new boolean[this.node.length];
		show = new int[this.node.length];
		rowColor = ArbDbGlobal.getRowDefaultColor();
		reload();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				clickRow(position);
			}
		});
	}

	public void setOnSetRow(OnSetRow listener) {
		onSetRow = listener;
	}

	// Returns whether any node is shown.
	public boolean setSearch(String text) {
		search = text == null ? "" : text.toLowerCase();
		reload();
		notifyDataSetChanged();
		return showCount > 0;
	}

	private boolean isParent(int i) {
		// A node is a parent only when the very next node is deeper, e.g. levels 0,1,1,0 make
		// index 0 the only parent.
		return i + 1 < node.length && node[i + 1].level > node[i].level;
	}

	private void reload() {
		showCount = 0;
		// closeLevel is the level of the folded parent whose subtree is being skipped, or -1 when
		// none is.
		int closeLevel = -1;
		for (int i = 0; i < node.length; i++) {
			if (!search.equals("")) {
				// During a search, levels and folds are ignored: every node whose lower-cased name
				// contains the lower-cased text is listed, in array order.
				if (node[i].name != null && node[i].name.toLowerCase().contains(search)) show[showCount++] = i;
				continue;
			}
			// Trace with levels 0,1,2,1 and index 1 folded: 0 is shown, 1 is shown and sets
			// closeLevel 1, 2 is skipped as deeper, and 3 at level 1 is shown again.
			if (closeLevel >= 0 && node[i].level > closeLevel) continue;
			closeLevel = isClose[i] && isParent(i) ? node[i].level : -1;
			show[showCount++] = i;
		}
	}

	private void clickRow(int position) {
		try {
			int i = show[position];
			// Search rows are not a tree, so folding only happens without a search; the listener
			// is called either way.
			if (search.equals("") && isParent(i)) {
				isClose[i] = !isClose[i];
				reload();
				notifyDataSetChanged();
			}
			if (onSetRow != null) onSetRow.onSetRow(node[i]);
		} catch (Exception e) {
			ArbDbGlobal.addError("0915", e);
		}
	}

	@Override
	public int getCount() {
		return showCount;
	}

	@Override
	public Object getItem(int position) {
		return node[show[position]];
	}

	@Override
	public long getItemId(int position) {
		return show[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(act);
		try {
			int i = show[position];
			int pad = (int) (8 * act.getResources().getDisplayMetrics().density);
			// Start padding is 8 dp plus three times that per level, e.g. level 2 at density 2
			// gives 16 + 96 = 112 px.
			text.setPaddingRelative(pad + node[i].level * pad * 3, pad, pad, pad);
			// "+ " marks a folded parent and "- " an open one; leaves and search rows get no mark.
			String mark = !isParent(i) || !search.equals("") ? "" : (isClose[i] ? "+ " : "- ");
			text.setText(mark + node[i].name);
			text.setTypeface(null, node[i].level == 0 ? Typeface.BOLD : Typeface.NORMAL);
			text.setTextColor(Color.BLACK);
			// Rows alternate by list position: even ones white, odd ones the style's default row
			// colour.
			text.setBackgroundColor(position % 2 == 0 ? Color.WHITE : rowColor);
			ArbDbGlobal.setSizeTextView(text);
		} catch (Exception e) {
			ArbDbGlobal.addError("0916", e);
		}
		return text;
	}
}
