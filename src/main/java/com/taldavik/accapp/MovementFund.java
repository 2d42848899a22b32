package com.taldavik.accapp;

import android.os.Bundle;

/**
 * Fund movement (pattern Type 2): a Bonds voucher on the fund's account whose lines are entered as
 * what the fund receives from and pays to each account.
 */
public class MovementFund extends Bonds {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isFund = true;
		super.onCreate(savedInstanceState);
	}
}
