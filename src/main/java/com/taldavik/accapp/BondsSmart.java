/*
 * Edits a bond as one entry row owned by the face account. reloadDetails fills the face picker and
 * the amount boxes from the first row of the inherited rows list, and readDetails rebuilds rows
 * from those boxes. startDetails must run first, because both methods use the editFace it binds.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.EditText;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Smart input (pattern Type 0): one amount between the bond's account and the face account. The
 * debit and credit typed are the account's; the face account takes the other side.
 */
public class BondsSmart extends Bonds {

	private AccountsEdit editFace;

	@Override
	public int getLayoutID() {
		return R.layout.bond_smart;
	}

	@Override
	public void startDetails() {
		editFace = (AccountsEdit) findViewById(R.id.editFace);
		editFace.execute(this);
		findViewById(R.id.layoutDebit).setVisibility(isFieldDebit ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutCredit).setVisibility(isFieldCredit ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutNotes).setVisibility(isFieldNotes ? View.VISIBLE : View.GONE);
	}

	@Override
	public void reloadDetails() {
		EntryLines.Row r = rows.size() > 0 ? rows.get(0) : new EntryLines.Row();
		// With no rows, the empty Row supplies the amounts and the picker takes defAccFaceGUID.
		// The sides swap because the row is the face account's, so a row crediting 50 shows 50 as
		// the account's debit.
		editFace.setGUID(rows.size() > 0 ? r.accGUID : defAccFaceGUID);
		((EditText) findViewById(R.id.editDebit)).setText(EntryLines.money(r.credit));
		((EditText) findViewById(R.id.editCredit)).setText(EntryLines.money(r.debit));
	}

	@Override
	public boolean readDetails() {
		// rows is rebuilt from the screen each time, so any other rows it held, beyond the first,
		// are dropped here.
		rows.clear();
		EntryLines.Row r = new EntryLines.Row();
		r.accGUID = editFace.getGUID();
		r.debit = ArbConvert.StrToDouble(((EditText) findViewById(R.id.editCredit)).getText().toString());
		r.credit = ArbConvert.StrToDouble(((EditText) findViewById(R.id.editDebit)).getText().toString());
		// If both amounts are zero, nothing is added and rows stays empty.
		if (r.debit != 0 || r.credit != 0)
			rows.add(r);
		return super.readDetails();
	}
}
