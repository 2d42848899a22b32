/*
 * Base adapter that holds one OnSetRow listener, which subclasses such as ArbDbBoxAdapter call
 * when a row is chosen.
 */
package com.dalvevex.arbdatabase;

import android.widget.BaseAdapter;

public abstract class ArbDbAdapter extends BaseAdapter {

	public interface OnSetRow {
		public void onSetRow(ArbDbGlobal.ArRow row);
	}

	protected OnSetRow onSetRow = null;

	public void setOnSetRow(OnSetRow listener) {
		onSetRow = listener;
	}
}
