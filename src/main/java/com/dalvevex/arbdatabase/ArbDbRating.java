/*
 * Rating prompt from ArbRating whose dialog setTranslation gives the app's localized title,
 * language layout and colors.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;

import com.dalvevex.arbstandard.ArbRating;

public class ArbDbRating extends ArbRating {
    public ArbDbRating(ArbDbStyleActivity activity) {
        super(activity);
    }

    public void setTranslation(Dialog dialog) {
        dialog.setTitle( ArbDbGlobal.getLang(R.string.acc_rating_app) );
        ArbDbGlobal.setLayoutLang(dialog,R.id.layout_main);
        ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);

    }
}
