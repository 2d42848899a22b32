package com.taldavik.accapp;

import android.content.Intent;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbTreeActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tree of the accounts by ParentGUID, each level ordered by Code; a tap opens the card of the node
 * with its "GUID". ChartMaterials fills the same tree from other tables.
 */
public class ChartAccounts extends ArbDbTreeActivity {

	private static final String zero = "00000000-0000-0000-0000-000000000000";

	// Rows of each parent in order: GUID, shown name, card class. The node id indexes nodeRows.
	private final HashMap<String, ArrayList<Object[]>> children = new HashMap<String, ArrayList<Object[]>>();
	private final ArrayList<Object[]> nodeRows = new ArrayList<Object[]>();

	@Override
	public void fullData() {
		ArrayList<ArbDbTreeAdapter.TTreeNode> nodes = new ArrayList<ArbDbTreeAdapter.TTreeNode>();
		try {
			children.clear();
			nodeRows.clear();
			loadRows();
			addNodes(zero, 0, nodes);
		} catch (Exception e) {
			Global.addError("1941", e);
		}
		treeNode = nodes.toArray(new ArbDbTreeAdapter.TTreeNode[0]);
	}

	public void loadRows() throws Exception {
		setTitle(getLang(R.string.chart_accounts));
		addRows(" select GUID, ParentGUID, Code, " + Global.getFieldName() + " as Name from Accounts order by Code ", CardAccounts.class);
	}

	public void addRows(String sql, Class<?> card) throws Exception {
		ArbDbCursor c = Global.con.rawQuery(sql);
		try {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String parent = c.getGuid("ParentGUID");
				ArrayList<Object[]> list = children.get(parent);
				if (list == null) {
					list = new ArrayList<Object[]>();
					children.put(parent, list);
				}
				list.add(new Object[] {c.getGuid("GUID"), c.getStr("Code") + " - " + c.getStr("Name"), card});
			}
		} finally {
			c.close();
		}
	}

	// Depth first; a parent's rows are taken out of the map, so a loop of parents ends.
	private void addNodes(String parent, int level, ArrayList<ArbDbTreeAdapter.TTreeNode> nodes) {
		ArrayList<Object[]> list = children.remove(parent);
		if (list == null)
			return;
		for (Object[] row : list) {
			ArbDbTreeAdapter.TTreeNode node = new ArbDbTreeAdapter.TTreeNode();
			node.id = nodeRows.size();
			node.level = level;
			node.name = (String) row[1];
			nodeRows.add(row);
			nodes.add(node);
			addNodes((String) row[0], level + 1, nodes);
		}
	}

	@Override
	public void clickRow(ArbDbTreeAdapter.TTreeNode n) {
		try {
			Object[] row = nodeRows.get(n.id);
			Intent intent = new Intent(this, (Class<?>) row[2]);
			intent.putExtra("GUID", (String) row[0]);
			startActivity(intent);
		} catch (Exception e) {
			Global.addError("1942", e);
		}
	}
}
