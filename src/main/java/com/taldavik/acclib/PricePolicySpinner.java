/*
 * Spinner that offers Const.itemsPricePolicy, passed to the inherited execute as both of its item
 * arrays.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricePolicySpinner extends ArbDbSpinner {

	public PricePolicySpinner(Context context) {
		super(context);
	}

	public PricePolicySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity activity) {
		try {
			execute(activity, Const.itemsPricePolicy, Const.itemsPricePolicy);
		} catch (Exception e) {
			// The error is logged under code 229 and is not rethrown, so a failed fill leaves the
			// caller running.
			Global.addError("229", e);
		}
	}	

}
