/*
 * Shows the rows list it shares with its owner in a BillsBase.GridAdapter, with totals, and edits
 * that same list through a dialog. A tap on a position at or past the end of rows opens a blank
 * line that OK appends; a tap on an existing row edits it in place. Every change reruns reload and
 * sets the card's isChangeCard, and the owner reads the changes from the same list object.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbFormat;

import java.util.ArrayList;

/**
 * The lines of a journal entry or a voucher in the card's listDetails, with the debit and credit
 * totals, and the dialog that adds, changes or deletes one line. With isFund the two columns are
 * what a fund receives from and pays to each account.
 */
public class EntryLines {

	static final String zero = "00000000-0000-0000-0000-000000000000";

	/**
	 * Values are held as debit and credit; the isFund swap touches only what is shown and entered.
	 */
	public static class Row {
		String accGUID = zero;
		String accName = "";
		String notes = "";
		double debit = 0;
		double credit = 0;
	}

	private ArbDbCardActivity act;
	private int layout;
	private ArrayList<Row> rows;
	private boolean isFund;
	private BillsBase.GridAdapter gridAdapter;
	private Dialog dialogItem;
	private AccountsEdit editItemAccount;
	private int itemPos = 0;

	// layout: the line's dialog
	public EntryLines(ArbDbCardActivity act, int layout, ArrayList<Row> rows, boolean isFund) {
		this.act = act;
		this.layout = layout;
		this.rows = rows;
		this.isFund = isFund;
		gridAdapter = new BillsBase.GridAdapter(act);
		gridAdapter.isUnity = false;
		ListView list = (ListView) act.findViewById(R.id.listDetails);
		list.setAdapter(gridAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showItem(position);
			}
		});
	}

	/**
	 * Zero shows as an empty string, so a zero amount is blank in the grid and in the dialog.
	 */
	static String money(double value) {
		return value == 0 ? "" : ArbDbFormat.priceNone(value, false);
	}

	private boolean isEdit() {
		// Takes the add right while currentGuid equals zero and the modify right otherwise.
		return act.currentGuid.equals(zero) ? act.isAdd : act.isModified;
	}

	public void reload() {
		double first = 0, second = 0;
		gridAdapter.cells.clear();
		for (Row r : rows) {
			// With isFund the first column shows credit and the second debit; a row with credit
			// 500 and debit 0 shows 500 in the first column and adds 500 to the textDebit total.
			double a = isFund ? r.credit : r.debit;
			double b = isFund ? r.debit : r.credit;
			gridAdapter.cells.add(new String[] {r.accName, "", money(a), money(b), r.notes});
			first += a;
			second += b;
		}
		// The grid's add row follows the same edit right that showItem checks.
		gridAdapter.isAddRow = isEdit();
		gridAdapter.notifyDataSetChanged();
		((TextView) act.findViewById(R.id.textDebit)).setText(ArbDbFormat.price(first));
		((TextView) act.findViewById(R.id.textCredit)).setText(ArbDbFormat.price(second));
	}

	// The dialog's root before it shows: a voucher hides there the fields its pattern has not
	public void startDialog(View root) {
	}

	private void showItem(int position) {
		try {
			if (!isEdit())
				return;
			itemPos = position;
			// Positions past the last row, such as the grid's add row, open a blank Row that is
			// not in the list until OK.
			boolean isRow = position < rows.size();
			Row r = isRow ? rows.get(position) : new Row();
			dialogItem = new Dialog(act);
			dialogItem.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogItem.setContentView(layout);
			Global.setLayoutLang(dialogItem, R.id.layout_main);
			Global.setColorLayout(null, dialogItem, R.id.layout_main, true);
			startDialog(dialogItem.findViewById(R.id.layout_main));
			editItemAccount = (AccountsEdit) dialogItem.findViewById(R.id.editAccounts);
			editItemAccount.execute(act);
			editItemAccount.setGUID(r.accGUID);
			BillsBase.setText(dialogItem, R.id.editDebit, money(isFund ? r.credit : r.debit));
			BillsBase.setText(dialogItem, R.id.editCredit, money(isFund ? r.debit : r.credit));
			BillsBase.setText(dialogItem, R.id.editItemNotes, r.notes);
			// Delete is hidden for a blank line, since there is nothing to remove.
			dialogItem.findViewById(R.id.butItemDelete).setVisibility(isRow ? View.VISIBLE : View.GONE);
			int[] buttons = {R.id.butItemOK, R.id.butItemDelete, R.id.butItemCancel};
			for (int id : buttons)
				dialogItem.findViewById(id).setOnClickListener(new item_clicker());
			dialogItem.show();
		} catch (Exception e) {
			Global.addError("1943", e);
		}
	}

	private class item_clicker implements View.OnClickListener {
		public void onClick(View v) {
			try {
				int id = v.getId();
				if (id == R.id.butItemOK) {
					String acc = editItemAccount.getGUID();
					// Without an account the dialog stays open after the message.
					if (acc.equals(zero)) {
						Global.showMes(R.string.meg_check_account);
						return;
					}
					// A new line is appended only on OK, so Cancel or a missing account leaves the
					// list unchanged.
					Row r = itemPos < rows.size() ? rows.get(itemPos) : new Row();
					if (itemPos >= rows.size())
						rows.add(r);
					r.accGUID = acc;
					r.accName = Global.con.getValueStr("Accounts", Global.getFieldName(), "GUID = ?", "", acc);
					double a = BillsBase.getValue(dialogItem, R.id.editDebit);
					double b = BillsBase.getValue(dialogItem, R.id.editCredit);
					// Maps the two fields back through the same isFund swap used to fill them.
					r.debit = isFund ? b : a;
					r.credit = isFund ? a : b;
					r.notes = ((EditText) dialogItem.findViewById(R.id.editItemNotes)).getText().toString();
				} else if (id == R.id.butItemDelete) {
					rows.remove(itemPos);
				}
				// Cancel leaves the card unchanged; OK and delete mark it changed and redraw.
				if (id != R.id.butItemCancel) {
					act.isChangeCard = true;
					reload();
				}
				dialogItem.dismiss();
			} catch (Exception e) {
				Global.addError("1944", e);
			}
		}
	}
}
