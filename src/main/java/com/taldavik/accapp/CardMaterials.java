/*
 * Edits one row of the Materials table as a card screen built on ArbDbCardGeneral: startSetting
 * finds the views and sets the card options, setStartFields declares the columns, getRecordFiled
 * fills the views from a cursor, and addAndModifiedRowFiled binds them back in the same order. An
 * item has up to three units with conversion factors, eight price columns per unit (the offer
 * price included), three barcodes, and links to tax, group, part and price records. Choosing a
 * group or clearing the card proposes a new code through setCodeParent, and getRecord turns that
 * off with isChangeParent while a stored record loads. Barcodes come back from a scanner activity
 * under request codes 10, 20 and 30, and the check hooks test the group, the unit factors and
 * barcode repeats before a save.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricesEdit;
import com.taldavik.acclib.TaxesEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * @file CardMaterials.java
 *       <p>
 *       صندوق حوار كارت الأصناف
 */
public class CardMaterials extends ArbDbCardGeneral {
    /**
     * Names of the first, second and third unit; getDefUnit and setDefUnit refer to them by index
     * 0, 1 and 2.
     */
    private EditText editUnity;
    private EditText editUnit2;
    private EditText editUnit3;
    /**
     * Conversion factors of the second and third unit, saved as doubles; isCheckBeforeAddModified
     * rejects a factor that converts to 0 when its unit is named or chosen as default.
     */
    private EditText editUnit2Fact;
    private EditText editUnit3Fact;
    /**
     * Each price kind has one field per unit: no suffix for the first unit, 2 and 3 for the
     * others, matching the columns of the same name in setStartFields.
     */
    private EditText editWholesale;
    private EditText editWholesale2;
    private EditText editWholesale3;
    private EditText editWholesaleHalf;
    private EditText editWholesaleHalf2;
    private EditText editWholesaleHalf3;
    private EditText editDistributor;
    private EditText editDistributor2;
    private EditText editDistributor3;
    private EditText editExport;
    private EditText editExport2;
    private EditText editExport3;
    private EditText editMafraq;
    private EditText editMafraq2;
    private EditText editMafraq3;
    private EditText editConsumer2;
    private EditText editConsumer3;
    private EditText editLast;
    private EditText editLast2;
    private EditText editLast3;
    private EditText editOffer;
    private EditText editOffer2;
    private EditText editOffer3;
    private TaxesEdit editTaxes;
    private EditText editBarcode;
    private EditText editBarcode2;
    private EditText editBarcode3;
    private EditText editFactory;
    private EditText editSize;
    private EditText editForm;
    /**
     * The chosen group is required before saving, and changing it regenerates the item code.
     */
    public GroupsEdit editGroups;
    public PartsEdit editParts;
    private PricesEdit editPrices;
    public EditText editConsumer;

    /**
     * Three radios for the default unit, kept to exactly one checked by changeUnits and
     * setDefUnit; their state is saved as DefUnit 0, 1 or 2.
     */
    private RadioButton radioDefaultUnity;
    private RadioButton radioDefaultUnit2;
    private RadioButton radioDefaultUnit3;
    /**
     * Set while code changes the radios, so the checked-change listeners that fire from those
     * setChecked calls return at once instead of re-entering changeUnits.
     */
    private boolean isChangeUnits = false;

    /**
     * Cleared by getRecord while a stored row loads, so setCodeParent leaves the loaded code
     * alone; true at all other times.
     */
    private boolean isChangeParent = true;

    @Override
    public void loadCreate() {
        // The layout is inflated first because startSetting looks up every view by id.
        setContentView(R.layout.card_materials);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            maxDemo = 1000;
            titleText = Global.lang.getLang(R.string.card_materials);
            tableName = "Materials";
            // Add, modify and delete rights are all read under the same permission key,
            // card_materials.
            isAdd = User.isAdd("card_materials");
            isModified = User.isModified("card_materials");
            isDelete = User.isDelete("card_materials");

            // The three barcode columns are handed to the base card as its search fields.
            searchField1 = "Barcode";
            searchField2 = "Barcode2";
            searchField3 = "Barcode3";

            // The array is sized to 2 to match indexes 0 and 1 used by the two addDeleteTable
            // calls below.
            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            addDeleteTable(0, "PosItems");
            addDeleteTable(1, "BillItems");

            isImageCard = true;
            isColorCard = true;
            isOrderCard = true;

            editUnity = (EditText) findViewById(R.id.editUnity);
            editUnit2 = (EditText) findViewById(R.id.editUnit2);
            editUnit3 = (EditText) findViewById(R.id.editUnit3);
            editUnit2Fact = (EditText) findViewById(R.id.editUnit2Fact);
            editUnit3Fact = (EditText) findViewById(R.id.editUnit3Fact);

            editWholesale = (EditText) findViewById(R.id.editWholesale);
            editWholesale2 = (EditText) findViewById(R.id.editWholesale2);
            editWholesale3 = (EditText) findViewById(R.id.editWholesale3);
            editWholesaleHalf = (EditText) findViewById(R.id.editWholesaleHalf);
            editWholesaleHalf2 = (EditText) findViewById(R.id.editWholesaleHalf2);
            editWholesaleHalf3 = (EditText) findViewById(R.id.editWholesaleHalf3);
            editDistributor = (EditText) findViewById(R.id.editDistributor);
            editDistributor2 = (EditText) findViewById(R.id.editDistributor2);
            editDistributor3 = (EditText) findViewById(R.id.editDistributor3);
            editExport = (EditText) findViewById(R.id.editExport);
            editExport2 = (EditText) findViewById(R.id.editExport2);
            editExport3 = (EditText) findViewById(R.id.editExport3);
            editMafraq = (EditText) findViewById(R.id.editMafraq);
            editMafraq2 = (EditText) findViewById(R.id.editMafraq2);
            editMafraq3 = (EditText) findViewById(R.id.editMafraq3);
            editConsumer = (EditText) findViewById(R.id.editConsumer);
            editConsumer2 = (EditText) findViewById(R.id.editConsumer2);
            editConsumer3 = (EditText) findViewById(R.id.editConsumer3);
            editLast = (EditText) findViewById(R.id.editLast);
            editLast2 = (EditText) findViewById(R.id.editLast2);
            editLast3 = (EditText) findViewById(R.id.editLast3);

            editOffer = (EditText) findViewById(R.id.editOffer);
            editOffer2 = (EditText) findViewById(R.id.editOffer2);
            editOffer3 = (EditText) findViewById(R.id.editOffer3);

            editTaxes = (TaxesEdit) findViewById(R.id.editTaxes);
            editTaxes.execute(this);

            editBarcode = (EditText) findViewById(R.id.editBarcode);
            editBarcode2 = (EditText) findViewById(R.id.editBarcode2);
            editBarcode3 = (EditText) findViewById(R.id.editBarcode3);
            editFactory = (EditText) findViewById(R.id.editFactory);
            editSize = (EditText) findViewById(R.id.editSize);
            editForm = (EditText) findViewById(R.id.editForm);

            editGroups = (GroupsEdit) findViewById(R.id.editGroups);
            editGroups.textViewID = R.id.textGroups;
            editGroups.execute(this);
            // Choosing a group calls setCodeParent with the group's GUID, so the code field is
            // rewritten with a code taken from that group.
            editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String find) {
                    setCodeParent(guid);
                }
            });

            editParts = (PartsEdit) findViewById(R.id.editParts);
            editParts.textViewID = R.id.textParts;
            editParts.execute(this);

            editPrices = (PricesEdit) findViewById(R.id.editPrices);
            editPrices.execute(this);

            // The parts row is shown only when the restaurant setting is on.
            if (!Setting.isRestaurant()) {
                findViewById(R.id.layoutParts).setVisibility(View.GONE);
            }

            ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
            // The tags 10, 20 and 30 are the request codes barcode_click passes to the scanner;
            // onActivityResult uses the same numbers to pick Barcode, Barcode2 or Barcode3.
            imageBarcode.setTag(Integer.valueOf(10));
            imageBarcode.setOnClickListener(new barcode_click());

            imageBarcode = (ImageView) findViewById(R.id.imageBarcode2);
            imageBarcode.setTag(Integer.valueOf(20));
            imageBarcode.setOnClickListener(new barcode_click());

            imageBarcode = (ImageView) findViewById(R.id.imageBarcode3);
            imageBarcode.setTag(Integer.valueOf(30));
            imageBarcode.setOnClickListener(new barcode_click());

            imageBarcode = (ImageView) findViewById(R.id.imageDiscovery);
            imageBarcode.setOnClickListener(new print_click());

            radioDefaultUnity = (RadioButton) findViewById(R.id.radioDefaultUnity);
            radioDefaultUnit2 = (RadioButton) findViewById(R.id.radioDefaultUnit2);
            radioDefaultUnit3 = (RadioButton) findViewById(R.id.radioDefaultUnit3);
            // The listeners ignore isChecked, so they fire on unchecks as well as checks;
            // changeUnits is what filters these nested calls out.
            radioDefaultUnity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeUnits(0);
                }
            });
            radioDefaultUnit2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeUnits(1);
                }
            });
            radioDefaultUnit3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeUnits(2);
                }
            });
            // Tabs are set up last, after all views inside the tab contents have been found.
            setTab();
        } catch (Exception err) {
            Global.addError("003", err);
        }
        // The base setup runs even if the block above threw, because the error is only logged
        // under code 003.
        super.startSetting();

        // Gravity and the bold price label are applied after the base setup has run.
        gravityTextView(R.id.layoutGeneralFull);
        gravityTextView(R.id.layoutPriceFull);
        gravityTextView(R.id.layoutUnityFull);

        setBoldPrice();
    }

    /**
     * Makes the radio for the given unit the only checked one. Example: clicking the second-unit
     * radio calls changeUnits(1); the flag is set, the three unchecks fire listeners that return
     * early, then radioDefaultUnit2 is checked and the flag is cleared.
     */
    private void changeUnits(int unit) {
        try {
            // Without this guard each setChecked below would fire a listener and call back into
            // this method.
            if (!isChangeUnits) {
                isChangeUnits = true;

                radioDefaultUnity.setChecked(false);
                radioDefaultUnit2.setChecked(false);
                radioDefaultUnit3.setChecked(false);

                if (unit == 2) {
                    radioDefaultUnit3.setChecked(true);
                } else if (unit == 1) {
                    radioDefaultUnit2.setChecked(true);
                } else {
                    radioDefaultUnity.setChecked(true);
                }
                isChangeUnits = false;
            }
        } catch (Exception err) {
            Global.addError("538", err);
        }
    }

    /**
     * Reads the default unit back as 0, 1 or 2; if several radios were checked the third wins, and
     * if none is checked the result is 0.
     */
    private int getDefUnit() {
        int num = 0;
        try {
            if (radioDefaultUnit3.isChecked()) {
                num = 2;
            } else if (radioDefaultUnit2.isChecked()) {
                num = 1;
            }
        } catch (Exception err) {
            Global.addError("539", err);
        }
        return num;
    }

    /**
     * Sets the radios from a stored DefUnit without the guard check, raising the flag on its own
     * so the listeners stay quiet; any value other than 1 or 2 (for example 5) selects the first
     * unit.
     */
    private void setDefUnit(int unit) {
        try {
            isChangeUnits = true;

            radioDefaultUnity.setChecked(false);
            radioDefaultUnit2.setChecked(false);
            radioDefaultUnit3.setChecked(false);

            if (unit == 2) {
                radioDefaultUnit3.setChecked(true);
            } else if (unit == 1) {
                radioDefaultUnit2.setChecked(true);
            } else {
                radioDefaultUnity.setChecked(true);
            }

            isChangeUnits = false;
        } catch (Exception err) {
            Global.addError("540", err);
        }
    }

    /**
     * دالة وضع خط غليظ على سعر البيع المفترض
     */
    public void setBoldPrice() {
        try {
            TextView textViewPrice;
            // Chooses the label of the price kind set as the POS default; any value not matched
            // here falls through to the Last price label.
            if (Setting.defPricePOS == Const.priceWholesale) {
                textViewPrice = (TextView) findViewById(R.id.textWholesale);
            } else if (Setting.defPricePOS == Const.priceWholesaleHalf) {
                textViewPrice = (TextView) findViewById(R.id.textWholesaleHalf);
            } else if (Setting.defPricePOS == Const.priceDistributor) {
                textViewPrice = (TextView) findViewById(R.id.textDistributor);
            } else if (Setting.defPricePOS == Const.priceExport) {
                textViewPrice = (TextView) findViewById(R.id.textExport);
            } else if (Setting.defPricePOS == Const.priceMafraq) {
                textViewPrice = (TextView) findViewById(R.id.textMafraq);
            } else if (Setting.defPricePOS == Const.priceConsumer) {
                textViewPrice = (TextView) findViewById(R.id.textConsumer);
            } else {
                textViewPrice = (TextView) findViewById(R.id.textLast);
            }

            // The chosen label is drawn bold and blue; the other labels keep their layout style.
            textViewPrice.setTypeface(null, Typeface.BOLD);
            textViewPrice.setTextColor(Color.BLUE);
        } catch (Exception err) {
            Global.addError("009", err);
        }
    }

    @Override
    public void setStartFields() {
        try {
            // Declares the 40 columns of the card; addAndModifiedRowFiled binds values in this
            // same order, so adding or moving a column means changing both lists together.
            addField("Unity", ArbDbCardGeneral.TTypeField.String);
            addField("Unit2", ArbDbCardGeneral.TTypeField.String);
            addField("Unit3", ArbDbCardGeneral.TTypeField.String);
            addField("DefUnit", ArbDbCardGeneral.TTypeField.Int);
            addField("Unit2Fact", ArbDbCardGeneral.TTypeField.Double);
            addField("Unit3Fact", ArbDbCardGeneral.TTypeField.Double);
            addField("Wholesale", ArbDbCardGeneral.TTypeField.Double);
            addField("Wholesale2", ArbDbCardGeneral.TTypeField.Double);
            addField("Wholesale3", ArbDbCardGeneral.TTypeField.Double);
            addField("WholesaleHalf", ArbDbCardGeneral.TTypeField.Double);
            addField("WholesaleHalf2", ArbDbCardGeneral.TTypeField.Double);
            addField("WholesaleHalf3", ArbDbCardGeneral.TTypeField.Double);
            addField("Distributor", ArbDbCardGeneral.TTypeField.Double);
            addField("Distributor2", ArbDbCardGeneral.TTypeField.Double);
            addField("Distributor3", ArbDbCardGeneral.TTypeField.Double);
            addField("Export", ArbDbCardGeneral.TTypeField.Double);
            addField("Export2", ArbDbCardGeneral.TTypeField.Double);
            addField("Export3", ArbDbCardGeneral.TTypeField.Double);
            addField("Mafraq", ArbDbCardGeneral.TTypeField.Double);
            addField("Mafraq2", ArbDbCardGeneral.TTypeField.Double);
            addField("Mafraq3", ArbDbCardGeneral.TTypeField.Double);
            addField("Consumer", ArbDbCardGeneral.TTypeField.Double);
            addField("Consumer2", ArbDbCardGeneral.TTypeField.Double);
            addField("Consumer3", ArbDbCardGeneral.TTypeField.Double);
            addField("Last", ArbDbCardGeneral.TTypeField.Double);
            addField("Last2", ArbDbCardGeneral.TTypeField.Double);
            addField("Last3", ArbDbCardGeneral.TTypeField.Double);
            addField("Offer", ArbDbCardGeneral.TTypeField.Double);
            addField("Offer2", ArbDbCardGeneral.TTypeField.Double);
            addField("Offer3", ArbDbCardGeneral.TTypeField.Double);
            addField("TaxGUID", ArbDbCardGeneral.TTypeField.Guid);
            addField("Barcode", ArbDbCardGeneral.TTypeField.String);
            addField("Barcode2", ArbDbCardGeneral.TTypeField.String);
            addField("Barcode3", ArbDbCardGeneral.TTypeField.String);
            addField("Factory", ArbDbCardGeneral.TTypeField.String);
            addField("Size", ArbDbCardGeneral.TTypeField.String);
            addField("Form", ArbDbCardGeneral.TTypeField.String);
            addField("PartGUID", ArbDbCardGeneral.TTypeField.Guid);
            addField("GroupGUID", ArbDbCardGeneral.TTypeField.Guid);
            addField("PriceGUID", ArbDbCardGeneral.TTypeField.Guid);
        } catch (Exception err) {
            Global.addError("540", err);
        }
    }

    @Override
    public void clearRow(boolean isFull) {
        // The base clears its own fields first; this method then resets the item fields and the
        // default unit to the first unit.
        super.clearRow(isFull);
        try {
            setDefUnit(0);

            editUnity.setText("");
            editUnit2.setText("");
            editUnit3.setText("");
            editUnit2Fact.setText("");
            editUnit3Fact.setText("");
            editWholesale.setText("");
            editWholesale2.setText("");
            editWholesale3.setText("");
            editWholesaleHalf.setText("");
            editWholesaleHalf2.setText("");
            editWholesaleHalf3.setText("");
            editDistributor.setText("");
            editDistributor2.setText("");
            editDistributor3.setText("");
            editExport.setText("");
            editExport2.setText("");
            editExport3.setText("");
            editMafraq.setText("");
            editMafraq2.setText("");
            editMafraq3.setText("");
            editConsumer.setText("");
            editConsumer2.setText("");
            editConsumer3.setText("");
            editLast.setText("");
            editLast2.setText("");
            editLast3.setText("");
            editOffer.setText("");
            editOffer2.setText("");
            editOffer3.setText("");
            editTaxes.clear();
            editBarcode.setText("");
            editBarcode2.setText("");
            editBarcode3.setText("");
            editFactory.setText("");
            editSize.setText("");
            editForm.setText("");
            // The group selector is not cleared, so a blank card right away gets a new code
            // proposed from the group still selected.
            setCodeParent(editGroups.getGUID());
        } catch (Exception err) {
            Global.addError("183", err);
        }
    }

    /**
     * دالة لإعطاء كود جديد بناء على المجموعة الحالية
     */
    private void setCodeParent(String guid) {
        if (isChangeParent && !guid.equals("00000000-0000-0000-0000-000000000000")) {
            // Global.getCode works out the next code among Materials rows of this group; its where
            // clause is built by string concatenation with the GUID.
            String newCode = Global.getCode(tableName, codeField, " GroupGUID = '" + guid + "'");

            // When getCode returns "1", the group's own code plus "01" is used instead. Example:
            // group code "12" gives the item code "1201".
            if (newCode.equals("1")) {
                newCode = Global.con.getValueStr("Groups", codeField, " GUID = '" + guid + "'", "")
                        + "01";
            }
            editCode.setText(newCode);
        }
    }

    @Override
    public void getRecord(String guid) {
        // Turned off around the base load so that setting the group GUID during the load cannot
        // overwrite the stored code with a new one.
        isChangeParent = false;
        super.getRecord(guid);
        isChangeParent = true;
    }

    @Override
    public void getRecordFiled(ArbDbCursor cur) {
        try {
            // Numeric columns are read as text with getStr and shown as they come.
            editUnity.setText(cur.getStr("Unity"));
            editUnit2.setText(cur.getStr("Unit2"));
            editUnit3.setText(cur.getStr("Unit3"));
            // DefUnit is applied through setDefUnit so the radio listeners do not run changeUnits
            // while loading.
            setDefUnit(cur.getInt("DefUnit"));
            editUnit2Fact.setText(cur.getStr("Unit2Fact"));
            editUnit3Fact.setText(cur.getStr("Unit3Fact"));
            editWholesale.setText(cur.getStr("Wholesale"));
            editWholesale2.setText(cur.getStr("Wholesale2"));
            editWholesale3.setText(cur.getStr("Wholesale3"));
            editWholesaleHalf.setText(cur.getStr("WholesaleHalf"));
            editWholesaleHalf2.setText(cur.getStr("WholesaleHalf2"));
            editWholesaleHalf3.setText(cur.getStr("WholesaleHalf3"));
            editDistributor.setText(cur.getStr("Distributor"));
            editDistributor2.setText(cur.getStr("Distributor2"));
            editDistributor3.setText(cur.getStr("Distributor3"));
            editExport.setText(cur.getStr("Export"));
            editExport2.setText(cur.getStr("Export2"));
            editExport3.setText(cur.getStr("Export3"));
            editMafraq.setText(cur.getStr("Mafraq"));
            editMafraq2.setText(cur.getStr("Mafraq2"));
            editMafraq3.setText(cur.getStr("Mafraq3"));
            editConsumer.setText(cur.getStr("Consumer"));
            editConsumer2.setText(cur.getStr("Consumer2"));
            editConsumer3.setText(cur.getStr("Consumer3"));
            editLast.setText(cur.getStr("Last"));
            editLast2.setText(cur.getStr("Last2"));
            editLast3.setText(cur.getStr("Last3"));
            editOffer.setText(cur.getStr("Offer"));
            editOffer2.setText(cur.getStr("Offer2"));
            editOffer3.setText(cur.getStr("Offer3"));
            editTaxes.setGUID(cur.getStr("TaxGUID"));
            editBarcode.setText(cur.getStr("Barcode"));
            editBarcode2.setText(cur.getStr("Barcode2"));
            editBarcode3.setText(cur.getStr("Barcode3"));
            editFactory.setText(cur.getStr("Factory"));
            editSize.setText(cur.getStr("Size"));
            editForm.setText(cur.getStr("Form"));
            editParts.setGUID(cur.getStr("PartGUID"));
            // Loading the group here happens while getRecord holds isChangeParent false, which
            // keeps the stored code.
            editGroups.setGUID(cur.getStr("GroupGUID"));
            editPrices.setGUID(cur.getStr("PriceGUID"));
        } catch (Exception err) {
            Global.addError("184", err);
        }
    }

    /**
     * عند الإضافة أو التعديل
     */
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement query, int indexFiled) {
        try {
            // The pre-increment moves to the next placeholder before each bind; the order must
            // stay the same as setStartFields.
            query.bindStr(++indexFiled, editUnity.getText().toString());
            query.bindStr(++indexFiled, editUnit2.getText().toString());
            query.bindStr(++indexFiled, editUnit3.getText().toString());
            query.bindInt(++indexFiled, getDefUnit());
            // Factors and prices are converted from the field text with ArbConvert.StrToDouble
            // before binding.
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editUnit2Fact.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editUnit3Fact.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editWholesale.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editWholesale2.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editWholesale3.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editWholesaleHalf.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editWholesaleHalf2.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editWholesaleHalf3.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editDistributor.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editDistributor2.getText()
                    .toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editDistributor3.getText()
                    .toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editExport.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editExport2.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editExport3.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editMafraq.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editMafraq2.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editMafraq3.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editConsumer.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editConsumer2.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editConsumer3.getText().toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editLast.getText().toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editLast2.getText().toString()));
            query.bindDouble(++indexFiled, ArbConvert.StrToDouble(editLast3.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editOffer.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editOffer2.getText().toString()));
            query.bindDouble(++indexFiled,
                    ArbConvert.StrToDouble(editOffer3.getText().toString()));
            query.bindGuid(++indexFiled, editTaxes.getGUID());
            query.bindStr(++indexFiled, editBarcode.getText().toString());
            query.bindStr(++indexFiled, editBarcode2.getText().toString());
            query.bindStr(++indexFiled, editBarcode3.getText().toString());
            query.bindStr(++indexFiled, editFactory.getText().toString());
            query.bindStr(++indexFiled, editSize.getText().toString());
            query.bindStr(++indexFiled, editForm.getText().toString());
            query.bindStr(++indexFiled, editParts.getGUID());
            query.bindStr(++indexFiled, editGroups.getGUID());
            query.bindStr(++indexFiled, editPrices.getGUID());
        } catch (Exception err) {
            Global.addError("187", err);
        }
        // If a bind throws, the error is logged and the index reached so far is returned.
        return indexFiled;
    }

    /**
     * عودة من قارئ البار كود وضع القيمة في خانة البار كود الموافقة
     */
    @Override
    public void onActivityResult(int intRequest, int result, Intent data) {
        // The base handles its own request codes first; only 10, 20 and 30 are handled here.
        super.onActivityResult(intRequest, result, data);
        try {
            if (intRequest == 10 || intRequest == 20 || intRequest == 30) {
                if (result == RESULT_OK) {
                    // The scanned text is read from the SCAN_RESULT extra and trimmed before going
                    // into the field chosen by the request code.
                    String stringSub = (data.getStringExtra("SCAN_RESULT"));
                    if (intRequest == 10) {
                        editBarcode.setText(stringSub.trim());
                    } else if (intRequest == 20) {
                        editBarcode2.setText(stringSub.trim());
                    } else if (intRequest == 30) {
                        editBarcode3.setText(stringSub.trim());
                    }
                } else if (result == RESULT_CANCELED) {
                    // A cancelled scan shows a message and leaves the field unchanged; other
                    // result codes are ignored.
                    Global.showMes(R.string.cancel_barcode);
                }
            }
        } catch (Exception err) {
            Global.addError("347", err);
        }
    }

    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The button's tag (10, 20 or 30) is the request code that brings the scan back to its field.
            Global.openBarcode(CardMaterials.this, (Integer) view.getTag());
        }
    }

    private class print_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // When the first barcode is empty, a new one is made from the group code followed by
            // the item code, then saved before printing.
            String barcode = editBarcode.getText().toString();
            if (barcode.equals("")) {
                String groupCode = Global.con.getValueStr("Groups", "Code", "GUID = '"
                        + editGroups.getGUID() + "'", "");
                barcode = groupCode + editCode.getText().toString();

                // Adds the loop index in front until Global.checkBarcode accepts the value, with
                // at most ten prefixes. Example: "121205" taken becomes "0121205", then
                // "10121205", then "210121205".
                for (int i = 0; i < 10; i++) {
                    if (barcode.equals("") || Global.checkBarcode(tableName, barcode))
                        break;
                    else {
                        barcode = Integer.toString(i) + barcode;
                    }
                }
                editBarcode.setText(barcode);
                // The card is saved with the new barcode, and nothing is printed if that save
                // fails.
                if (!modifiedRow(false))
                    return;
            }
            // An empty barcode (group code and item code both empty) opens no printer screen.
            if (!barcode.equals("")) {
                Intent mInt = new Intent(CardMaterials.this, BarcodePrinter.class);
                mInt.putExtra("Barcode", barcode);
                startActivity(mInt);
            }
        }
    }

    /*
     * التحقق من اختيار المجموعة ومن معاملات الوحدتين الثانية والثالثة
     */
    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            // Saving is refused while the group GUID is the all-zero value.
            if (editGroups.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_group);
                return false;
            }

            String unit2 = editUnit2.getText().toString().trim();
            String barcode2 = editBarcode2.getText().toString().trim();
            // A second barcode needs a second unit name; the message shown is the second-factor
            // one.
            if (unit2.equals("") && !barcode2.equals("")) {
                Global.showMes(R.string.meg_make_second_factor);
                return false;
            }

            boolean isDef2 = radioDefaultUnit2.isChecked();
            double unit2Fact = ArbConvert.StrToDouble(editUnit2Fact.getText().toString());
            // When the second unit is named or chosen as default, its factor must not convert to
            // 0. Example: unit "box" with an empty factor field is refused if the conversion gives
            // 0.
            if (!unit2.equals("") || isDef2) {
                if (ArbConvert.StrToDouble(editUnit2Fact.getText().toString()) == 0) {
                    Global.showMes(R.string.meg_make_second_factor);
                    return false;
                }
            }

            String unit3 = editUnit3.getText().toString().trim();
            String barcode3 = editBarcode3.getText().toString().trim();
            // The same rules as for the second unit apply to the third unit, its barcode and its
            // factor.
            if (unit3.equals("") && !barcode3.equals("")) {
                Global.showMes(R.string.meg_make_third_factor);
                return false;
            }

            boolean isDef3 = radioDefaultUnit3.isChecked();
            double unit3Fact = ArbConvert.StrToDouble(editUnit3Fact.getText().toString());
            if (!unit3.equals("") || isDef3) {
                if (unit3Fact == 0) {
                    Global.showMes(R.string.meg_make_third_factor);
                    return false;
                }
            }
        } catch (Exception err) {
            Global.addError("185", err);
        }

        // If every check above passes, or one of them throws and is logged, the result comes from
        // the base check.
        return super.isCheckBeforeAddModified();
    }

    /*
     * * التحقق من البار كود وإذا كان فارغا يمكن تركه لكن لا يمكن تكراره أما إذا
     * وضعناه فإنه سوف يتحقق انه لايوجد بار كود مكرر
     */
    @Override
    public boolean isCheckBeforeAdd() {
        // For a new row only the first barcode is checked; an empty one is allowed, and a value
        // that Global.checkBarcode rejects stops the add.
        String barcode = editBarcode.getText().toString().trim();
        if (!barcode.equals("") && !Global.checkBarcode(tableName, barcode)) {
            Global.showMes(R.string.repeater_barcode);
            return false;
        } else {
            return super.isCheckBeforeAdd();
        }
    }

    /*
     * * عند تعديل البار كود يمكن التعديل ويمكن تركه فارغا كذلك لكن لا يمكن
     * تكراره
     */
    @Override
    public boolean isCheckBeforeModified() {
        try {
            String barcode = editBarcode.getText().toString().trim();
            String barcode2 = editBarcode2.getText().toString().trim();
            String barcode3 = editBarcode3.getText().toString().trim();
            // On modify each non-empty barcode is checked, and the three-argument form also
            // receives currentGuid, the row being edited.
            if (!barcode.equals("") && !Global.checkBarcode(tableName, barcode,
                    currentGuid)) {
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
            if (!barcode2.equals("") && !Global.checkBarcode(tableName, barcode2,
                    currentGuid)) {
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
            if (!barcode3.equals("") && !Global.checkBarcode(tableName, barcode3,
                    currentGuid)) {
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
        } catch (Exception err) {
            Global.addError("541", err);
        }
        // If all three barcodes pass, the base check decides.
        return super.isCheckBeforeModified();
    }

    public void setTab() {
        try {
            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            // setup() must run before addTab when the TabHost is found by id rather than hosted by
            // a TabActivity.
            tabHost.setup();

            // Each tab's indicator text comes from the language table, and its content is an
            // existing view in the layout.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("tabGeneral");
            tabSpec.setIndicator(Global.lang.getLang(R.string.general));
            tabSpec.setContent(R.id.tabGeneral);
            tabHost.addTab(tabSpec);

            tabSpec = tabHost.newTabSpec("tabUnity");
            tabSpec.setIndicator(Global.lang.getLang(R.string.units));
            tabSpec.setContent(R.id.tabUnity);
            tabHost.addTab(tabSpec);

            tabSpec = tabHost.newTabSpec("tabPrice");
            tabSpec.setIndicator(Global.lang.getLang(R.string.price));
            tabSpec.setContent(R.id.tabPrice);
            tabHost.addTab(tabSpec);

            tabSpec = tabHost.newTabSpec("tabQuick");
            tabSpec.setIndicator(Global.lang.getLang(R.string.smart_input));
            tabSpec.setContent(R.id.tabQuick);

            // The card opens on the general tab.
            tabHost.setCurrentTab(0);
        } catch (Exception err) {
            Global.addError("196", err);
        }
    }
}
