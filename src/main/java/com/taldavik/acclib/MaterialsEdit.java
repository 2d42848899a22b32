/*
 * Configures the shared ArbDbSearchEdit search box for the Materials table and opens CardMaterials
 * as its card. Besides the name columns, execute names Barcode, Barcode2 and Barcode3 as the three
 * extra search fields and orders results by Ord, then calls super.execute on Global.con. A
 * MaterialsAdapter with an empty default path draws the list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldavik.accapp.CardMaterials;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class MaterialsEdit extends ArbDbSearchEdit {

    /**
     * OnSetGuid declares the same method as View.OnFocusChangeListener, but setOnSetGuid takes the
     * platform listener type instead.
     */
    public interface OnSetGuid {
        public void onFocusChange(View v, boolean hasFocus);
    }

    // the listener is accepted but not used
    public void setOnSetGuid(View.OnFocusChangeListener listener) {
    }

    public MaterialsEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaterialsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialsEdit(Context context) {
        super(context);
    }

    public void execute(ArbDbStyleActivity act) {
        super.isRight = Setting.isUseRightLang;
        super.tableName = "Materials";
        super.nameField = Global.getFieldName();
        super.latinNameField = Global.getFieldLatinName();
        super.searchField1 = "Barcode";
        super.searchField2 = "Barcode2";
        super.searchField3 = "Barcode3";
        super.orderField = "Ord";
        super.isShowCode = Setting.isShowCode;
        super.isAutoBox = true;

        super.execute(act, Global.con, 0);
    }

    @Override
    public Class<?> openCard() { return CardMaterials.class; }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog box, ArbDbSQL con, String Sql) {
        return new MaterialsAdapter(null, box, con, Sql, isShowCode, "");
    }

}
