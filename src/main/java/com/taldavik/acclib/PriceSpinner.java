package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

// Price levels; getGUID gives the Materials price column, "" for the first entry (none or cost).
public class PriceSpinner extends ArbDbSpinner {

	public PriceSpinner(Context context) {
		super(context);
	}

	public PriceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity activity, boolean isCost) {
		try {
			execute(activity, isCost ? Const.itemsPriceCost : Const.itemsPrice, Const.itemsPriceField);
		} catch (Exception e) {
			Global.addError("4811", e);
		}
	}
}
