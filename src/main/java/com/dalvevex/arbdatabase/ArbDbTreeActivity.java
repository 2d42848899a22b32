/*
 * Screen showing a searchable tree list. onCreate loads the layout, applies language and colour
 * settings, wires the menu image and the search box, then calls execute. execute fills treeNode
 * through fullData and builds an ArbDbTreeAdapter over it and the list view. It then routes
 * adapter row events to clickRow and text changes to the adapter's search. fullData and clickRow
 * are public and non-final, so a subclass can supply its own nodes and its own reaction to a row.
 */
package com.dalvevex.arbdatabase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ArbDbTreeActivity extends ArbDbStyleActivity {

	public ArbDbTreeAdapter adapter;
	private EditText editSearch;

	public ArbDbTreeAdapter.TTreeNode[] treeNode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arb_tree_activity);
		ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
		ArbDbGlobal.setColorLayout(this, R.id.layout_main, true);

		ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
		imageMenu.setOnClickListener(new menu_click());

		editSearch = (EditText) findViewById(R.id.editArbSearch);
		editSearch.setOnEditorActionListener(new edit_search());

		// execute has to come after editSearch is looked up, because it attaches a text watcher to
		// that field.
		execute();
	}

	public void execute() {
		ListView list = (ListView) findViewById(R.id.listTree);
		fullData();
		adapter = new ArbDbTreeAdapter(this, treeNode, list);
		if (adapter != null) {
			list.setAdapter(adapter);
			adapter.setOnSetRow(new ArbDbTreeAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbTreeAdapter.TTreeNode node) {
					clickRow(node);
				}
			});
		}

		// Every edit re-filters through searchEdit, so the list follows typing live. The search
		// key only adds hiding the keyboard.
		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				searchEdit();
			}
		});

	}

	/**
	 * Filters on the trimmed text and hands back the adapter's boolean. The editor action uses
	 * that value to decide whether to hide the keyboard.
	 */
	private boolean searchEdit() {
		return adapter.setSearch(editSearch.getText().toString().trim());
	}

	public class menu_click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ArbDbTreeActivity.this.finish();
		}

	}

	// Fills the tree with sample folder and document nodes.
	public void fullData() {
		treeNode = new ArbDbTreeAdapter.TTreeNode[15];
		int k = 0;
		for (int i = 0; i < treeNode.length; i++) {
			treeNode[i] = new ArbDbTreeAdapter.TTreeNode();
			treeNode[i].id = i;
			if (i % 2 != 0) {
				k++;
			}
			// The odd-index increments plus this reset give levels 0,1,1,2,2,0,0,1,1,2,2,3,3,4,4.
			// So only nodes 0, 5 and 6 are named as folders.
			if (i == 5)
				k = 0;
			treeNode[i].level = k;
			if (treeNode[i].level == 0) {
				treeNode[i].name = "Folder: " + Integer.toString(i);
			} else {
				treeNode[i].name = "Doc: " + Integer.toString(i);
			}
		}
	}

	/**
	 * Empty hook that receives each node the adapter reports through OnSetRow. It does nothing
	 * until overridden.
	 */
	public void clickRow(ArbDbTreeAdapter.TTreeNode n) {
	}

	private class edit_search implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action is consumed by returning true. Other actions return false, so
			// default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (searchEdit())
					hideKeyboard();
				return true;
			}
			return false;
		}
	}

}
