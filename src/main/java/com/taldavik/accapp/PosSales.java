/*
 * Runs the retail or pharmacy sales screen of the point of sale. A keypad builds a number in
 * editNumber, and the discount, payment and quantity actions consume it through getNumberCal.
 * Barcode entry, scanner results and a material search dialog add materials to the bill's details.
 * The discount percent, discount value and payment are kept as Double tags on their text views,
 * and both reloadTotal and saveBill read those tags, so the setters must run first; clearRow and
 * getRecord set all of them. Cash, hold and print set stateBill before saving, and saveBill,
 * reached through addRow or modifiedRow, stores the net total, customer and state. A timer
 * refreshes a clock text view each second.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PosBillsAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds on POS, whose fields such as detailsAdapter, tableName, typePOS, currentGuid and
 * isHoldTotal are set or read throughout this class.
 */
public class PosSales extends POS {

    private boolean isPharmacy = false;//Is pharmacy or retail sales
    /**
     * Changes only when setCustomers finds the requested row, so a failed lookup keeps the
     * previous customer; saveBill writes this value as the bill's customer.
     */
    private String currectCustomersGUID = "00000000-0000-0000-0000-000000000000";//GUID of currect customers in customers edit
    private TextView textDiscountCelsius;//Text view discount on the pills screen
    private TextView textDiscountValue;//Text view discount value on the pills screen
    private TextView textTax;//Text view tax on the pills screen
    private TextView textPayment;//Text view payment on the pills screen
    private TextView textBill;//Text view bill on the pills screen
    private TextView textNetPayment;
    private TextView textTotal;
    private TextView textDiscount;
    private TextView textRemainingAmount;

    /**
     * These three IDs are stored as view tags in startSetting and compared in total_click to tell
     * which total field was tapped.
     */
    private final int discountCelsiusID = 0;//Id textDiscountCelsius on the pills screen
    private final int discountValueID = 1;//Id textDiscountValue on the pills screen
    private final int paymentID = 2;//Id textPayment on the pills screen

    /**
     * Each bill action sets this just before saving, and saveBill passes it unchanged to the base
     * save, so it must be assigned before addOrModified runs.
     */
    private int stateBill = 0;//state bill: 0 = cash, 1 = hold, 2 = cash and print
    private boolean isShowHoldBill = false;//Is show bill and hold bill?
    //Material, list material, search
    private EditText editBarcode;//Edit barcode on the pills screen
    private GroupsEdit editGroups;//Edit groups
    public EditText editNumber;//Edit number on the pills screen
    private ListView listMaterial;//List view in search materials
    private EditText editSearch;//Edit search in search materials
    private Dialog dialogMaterials;//Dialog in search materials
    /**
     * Posted clock ticks check this flag, so clearing it in finish and onDestroy stops updates
     * even for ticks already queued.
     */
    private boolean isTimeClock = true;//Is time clock?
    private Timer timerClock;//Timer of the clock, cancelled in onDestroy
    //Search
    private final int searchOK = 0;//Button OK in search materials
    private final int searchCancel = 1;//Button cancel in search materials
    private final int searchCode = 2;//Code in search materials
    private final int searchName = 3;//Name in search materials
    private final int searchBarcode = 4;//Barcode in search materials
    private final int searchPrice = 5;//Price in search materials
    /**
     * Changed only by setButton; setAdapterMaterial reads it to pick the column filtered by the
     * search text.
     */
    private int typeSearch = searchName;//Type search in search materials
    private TextView textCustomers;
    private TextView textClock;

    //.............................................................
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_sales);

        try {
            // Registers this activity globally before startSetting, which runs in the same try
            // block.
            Global.posRest = this;//Pos application
            // getwhereAdapter builds the all-bills filter from typePOS, so it is set here before
            // any bill list can open.
            typePOS = Const.typeSales;//Type pos sales
            startSetting();//Start setting

            Global.setLayoutLang(this, R.id.layout_main);//Language in lay out
            Global.setColorLayout(this, R.id.layout_main);
            setChangeLayout(this, R.id.layout_main);
            startChange();

            ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);//image barcode
            imageBarcode.setOnClickListener(new barcode_click());

            if (!ArbGlobal.isTab(this)) {
                findViewById(R.id.layoutTitlePOS).setVisibility(View.GONE);//Hidden title for not tab
            }

            // A Type extra of 1 selects pharmacy; any other value means sales, which only changes
            // the title text here.
            Bundle extras = getIntent().getExtras();
            int type = extras.getInt("Type", 0);

            isPharmacy = (type == 1);//Is pharmacy
            maxDemo = ArbDbConst.maxCountDemo();//Max count of bills in demo

            if (isPharmacy) {
                titleText = Global.getLang(R.string.pharmacy);//Title pharmacy
            } else {
                titleText = Global.getLang(R.string.sales);//Title sales
            }

            reloadTitle();
        } catch (Exception ex) {
            Global.addError("277", ex);
        }

        // Runs outside the try block, so it still runs after any setup error has been logged.
        loadFontTotal();
    }

    @Override
    public void setStateButton(boolean isEnable) {
        // Adds the four bill action buttons to whatever the base class enables or disables, so
        // they follow the same state.
        super.setStateButton(isEnable);
        findViewById(R.id.butCashPrint).setEnabled(isEnable);
        findViewById(R.id.butCash).setEnabled(isEnable);
        findViewById(R.id.butHoldBill).setEnabled(isEnable);
        findViewById(R.id.butDeleteBill).setEnabled(isEnable);
    }


    @Override
    public void startSetting() {
        // Looks up views, so it depends on setContentView having run in onCreate first.
        try {
            isEditRow = false;
            detailsID = R.layout.box_details_sales;//Layout of details adapter
            isSearchButton = true;//Show the search button and hide search edit
            codeField = "Number";//ID of doc
            nameField = "Date";//Name of doc (Date bill)
            latinNameField = "Date";//Latin Name of doc (Date bill)

            tableName = "Pos";//Table name
            isAdd = User.isAdd("sales");//Permissions
            isModified = User.isModified("sales");
            isDelete = User.isDelete("sales");
            // Matches sales bills whose StateBill is below the close state, so closed bills are
            // left out of the default list.
            whereField = " (StateBill < " + Integer.toString(Const.stateBillClose) + " and TypeBill = " + Integer.toString(Const.typeSales) + ") ";

            editNumber = (EditText) findViewById(R.id.editNumber);
            editBarcode = (EditText) findViewById(R.id.editBarcode);
            editBarcode.setOnKeyListener(new barcode_enter());

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());

            LinearLayout layoutDiscountCelsius = (LinearLayout) findViewById(R.id.layoutDiscountCelsius);
            // The tag is what total_click reads back; the same listener class serves all three
            // layouts.
            layoutDiscountCelsius.setTag(discountCelsiusID);
            layoutDiscountCelsius.setOnClickListener(new total_click());

            LinearLayout layoutDiscountValue = (LinearLayout) findViewById(R.id.layoutDiscountValue);
            layoutDiscountValue.setTag(discountValueID);
            layoutDiscountValue.setOnClickListener(new total_click());

            LinearLayout layoutPayment = (LinearLayout) findViewById(R.id.layoutPayment);
            layoutPayment.setTag(paymentID);
            layoutPayment.setOnClickListener(new total_click());

            Button butCashPrint = (Button) findViewById(R.id.butCashPrint);
            // A long press prints the bill with Latin names; clickCashPrint prints it with normal
            // names.
            butCashPrint.setOnLongClickListener(new print_latin_clicker());

            textDiscountCelsius = (TextView) findViewById(R.id.textDiscountCelsius);
            textDiscountValue = (TextView) findViewById(R.id.textDiscountValue);
            textTax = (TextView) findViewById(R.id.textTax);
            textPayment = (TextView) findViewById(R.id.textPayment);
            textTotal = (TextView) findViewById(R.id.textTotal1);
            textDiscount = (TextView) findViewById(R.id.textDiscount);
            textNetPayment = (TextView) findViewById(R.id.textNetPayment);
            textRemainingAmount = (TextView) findViewById(R.id.textRemainingAmount);
            textClock = (TextView) findViewById(R.id.textClock);
            textBill = (TextView) findViewById(R.id.textBill);
            textCustomers = (TextView) findViewById(R.id.textCustomers);
            textCustomers.setOnClickListener(new customers_click());

            // Must follow the text view lookups, because clearRow's setters write text and tags to
            // those views and reloadTotal reads the tags back.
            clearRow();

            // Shows the time at once; the timer started next only ticks after its first 1000 ms
            // delay.
            setClockValue();
            clock();
            getRowGuid();
            startChange();
        } catch (Exception ex) {
            Global.addError("278", ex);
        }
    }

    @Override
    public void clearRow() {
        // Set before the base reset so that reloadTotal, called below, leaves the title text
        // untouched; the finally block clears it even when an error is logged.
        isHoldTotal = true;
        super.clearRow();

        try {
            indexDetails = -1;
            isRateDisc = Setting.isRateDisc;
            isRateTax = Setting.isRateTax;
            setCustomers(Setting.cashCustomersDef);
            // The default discount goes to the percent field when Setting.isRateDisc is true and
            // to the value field otherwise, zeroing the other; for example discDef 10 with rate
            // discounts gives a 10% discount and a value of 0.
            if (Setting.discDef != 0) {//If default discount
                if (Setting.isRateDisc) {
                    setDiscountValue(0);
                    setDiscountCelsius(Setting.discDef);
                } else {
                    setDiscountCelsius(0);
                    setDiscountValue(Setting.discDef);
                }
            } else {
                setDiscountCelsius(0);
                setDiscountValue(0);
            }
            setPayment(0);
            // The next bill number is the largest number in the table plus one; with a maximum of
            // 41 the screen shows bill 42.
            int number = Global.getMaxNumber(tableName) + 1;
            setBill(number);
            reloadDetails(true);
            reloadTotal();
            startChange();
        } catch (Exception ex) {
            Global.addError("279", ex);
        } finally {
            isHoldTotal = false;
        }
    }

    @Override
    public double getNumberCal() {
        // Each call consumes the keypad entry: the text is cleared before conversion, so one
        // number is applied to only one field.
        double value = 0;
        try {
            String res = editNumber.getText().toString();
            editNumber.setText("");
            value = ArbConvert.StrToDouble(res);
        } catch (Exception ex) {
            Global.addError("280", ex);
        }
        return value;
    }

    public void setCustomers(String g) {
        try {

            String sql = " select GUID, Code, " + Global.getFieldName() + " as Name from Customers as cust ";

            sql += " where GUID = '" + g + "' ";

            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                // When no customer matches, the GUID and label keep their previous values.
                if (!c.isAfterLast()) {
                    currectCustomersGUID = c.getGuid("GUID");
                    String name = c.getStr("Name");
                    // With Setting.isShowCode the label reads as the customer word, then code, a
                    // dash and name, for example "Customer: 7- Smith".
                    if (Setting.isShowCode) name = c.getStr("Code") + "- " + name;
                    textCustomers.setText(Global.getLang(R.string.customer) + ": " + name);
                }
            } finally {
                if (c != null) c.close();//Close cursor
            }
        } catch (Exception ex) {
            Global.addError("282", ex);
        }
    }

    public void setDiscountCelsius(double d) {
        try {
            textDiscountCelsius.setText(Global.lang.getLang(R.string.discount_celsius) + ": " + ArbDbFormat.price(d, true) + "%");
            // The tag holds the raw percent as a Double; reloadTotal and saveBill cast it back, so
            // it must always be set through this method.
            textDiscountCelsius.setTag(d);
        } catch (Exception ex) {
            Global.addError("282", ex);
        }
    }

    public void setDiscountValue(double d) {
        try {
            textDiscountValue.setText(Global.lang.getLang(R.string.discount_value) + ": " + ArbDbFormat.price(d, true));
            // Same Double tag rule as the percent: reloadTotal and saveBill cast this tag to
            // double.
            textDiscountValue.setTag(d);
        } catch (Exception ex) {
            Global.addError("283", ex);
        }
    }

    public void setPayment(double d) {
        try {
            textPayment.setText(Global.lang.getLang(R.string.payment) + ": " + ArbDbFormat.price(d, true));
            // The payment tag is read as a double by reloadTotal and saveBill to work out the
            // remaining amount.
            textPayment.setTag(d);
        } catch (Exception ex) {
            Global.addError("285", ex);
        }
    }

    public void setBill(int d) {
        try {
            textBill.setText(Global.lang.getLang(R.string.bill) + ": " + Integer.toString(d));
            // The tag keeps the bill number as an Integer alongside the shown text.
            textBill.setTag(d);
        } catch (Exception ex) {
            Global.addError("291", ex);
        }
    }


    /**
     * Builds the keypad text one key at a time. A minus toggles a leading sign, so "12" becomes
     * "-12" and "-12" becomes "12". A lone "0" is replaced by the next key, so "0" then "5" gives
     * "5". A point typed on an empty entry becomes "0.".
     */
    public void addNumber(String num) {
        try {
            String s = editNumber.getText().toString();
            if (num.equals("-")) {
                if (s.indexOf("-") == 0) {
                    s = s.substring(1, s.length());
                } else {
                    s = "-" + s;
                }
            } else {
                if (s.equals("0")) {
                    s = num;
                } else {
                    s = s + num;
                }
                if (s.equals("00")) {
                    s = "0";
                }
                if (s.equals(".")) {
                    s = "0.";
                }
            }
            editNumber.setText(s);
        } catch (Exception ex) {
            Global.addError("292", ex);
        }
    }

    //--------------------------------------------------------------
    public void clickNumber1(View v) {
        addNumber("1");
    }

    public void clickNumber2(View v) {
        addNumber("2");
    }

    public void clickNumber3(View v) {
        addNumber("3");
    }

    public void clickNumber4(View v) {
        addNumber("4");
    }

    public void clickNumber5(View v) {
        addNumber("5");
    }

    public void clickNumber6(View v) {
        addNumber("6");
    }

    public void clickNumber7(View v) {
        addNumber("7");
    }

    public void clickNumber8(View v) {
        addNumber("8");
    }

    public void clickNumber9(View v) {
        addNumber("9");
    }

    public void clickNumber0(View v) {
        addNumber("0");
    }

    public void clickComma(View v) {
        // Allows at most one decimal point in the keypad entry; later presses are ignored.
        if (editNumber.getText().toString().indexOf(".") < 0) addNumber(".");
    }


    public void clickMinus(View v) {
        addNumber("-");
    }


    public void clickClear(View v) {
        editNumber.setText("");
    }


    public void clickDeleteNum(View v) {
        try {
            String s = editNumber.getText().toString();
            // Removes the last character; an empty entry stays empty.
            if (s.length() == 1) {
                s = "";
            } else if (s.length() > 1) {
                s = s.substring(0, s.length() - 1);
            }
            editNumber.setText(s);
        } catch (Exception ex) {
            Global.addError("293", ex);
        }
    }

    public void clickNext(View v) {
    }


    public void clickScreenClear(View v) {
        clearRow();
    }


    public void clickSearch(View v) {
        searchMaterials();
    }


    @Override
    public String getwhereAdapter() {
        super.getwhereAdapter();
        String where = "";
        // Three filters: the hold list shows open sales bills in the hold state; otherwise
        // Setting.isShowAllBillPOS shows every bill of this POS type that is not exported, closed
        // ones included; otherwise only open sales bills are listed.
        if (isShowHoldBill) {
            where = whereField + " and (StateBill = " + Integer.toString(Const.stateBillHold) + ") ";
        } else {
            if (Setting.isShowAllBillPOS) {//All bill
                where = " (TypeBill = " + Integer.toString(typePOS) + ") and (IsExport = 0) ";
            } else {
                where = whereField;
            }
        }
        return where;
    }

    public void clickBill(View v) {
        // getwhereAdapter reads this flag, so it is set before the search dialog opens.
        isShowHoldBill = false;
        dialogSearch("");
    }

    public void clickOutstandingBills(View v) {
        isShowHoldBill = true;
        dialogSearch("");
    }

    public void clickHoldBill(View v) {
        // The state is set first because saveBill stores whatever stateBill holds at the time of
        // the save.
        stateBill = Const.stateBillHold;
        addOrModified(true);
    }

    public void clickCash(View v) {
        stateBill = Const.stateBillOpen;
        addOrModified(true);
    }

    public void clickPrintPos(boolean isLatinName) {
        try {
            // Printing uses the closed state, and the bill is printed only when the save reports
            // success. Afterwards the screen is reset if either close-after-print or
            // new-after-save is on.
            stateBill = Const.stateBillClose;
            if (addOrModified(false)) {
                printPOS(currentGuid, false, this, isLatinName);
                if (Setting.isCloseAfterPrint || Setting.isNewAfterSave) {
                    clearRow();
                }
            }
        } catch (Exception ex) {
            Global.addError("275", ex);
        }

    }

    public void clickCashPrint(View v) {
        clickPrintPos(false);
    }

    public void clickOpenStairs(View v) {
        openCashDrawerNew();
    }


    //.......................................................................................

    @Override
    public void getRecord(String guid) {
        // Only Number, the customer and Disc are taken from the stored row, and Disc is shown as a
        // value discount with the percent zeroed. Other columns are read but not applied to the
        // screen.
        super.getRecord(guid);
        // Resets the selected detail row so that no row from the previous bill stays selected.
        indexDetails = -1;

        try {

            String where = " where GUID = '" + guid + "'";
            String sql = " select Number, NumberDay, GUID, CustomerGUID, HostGUID, TableGUID, Date, StateBill, Notes, Total, Disc, Extra, Tax from "
                    + tableName;
            sql += where;

            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    setBill(c.getInt("Number"));
                    setCustomers(c.getGuid("CustomerGUID"));
                    setDiscountCelsius(0);
                    setDiscountValue(c.getDouble("Disc"));
                }
            } finally {
                if (c != null) c.close();//Close cursor
            }

            // Details and totals are reloaded even when no row matched the GUID.
            reloadDetails(true);//load detail
            reloadTotal();//Reload total
        } catch (Exception ex) {
            Global.addError("050", ex);
        }
    }

    /**
     * Looks a material up in two stages and adds it to the bill. First the text is matched,
     * ignoring case, against the three barcode columns; if that fails, it is matched exactly
     * against code, name or Latin name. The keypad gives the quantity, and a keypad value of 0
     * becomes 1, so scanning with "3" typed adds three units. Blank input returns false without
     * any query.
     */
    private boolean searchBarcode(String barcode) {
        String s = barcode.trim();
        if (!s.equals("")) {// Barcode
            String value = s.toUpperCase().replace("'", "''");//Escape quotes for SQL
            String guid = Global.con.getValueGuid("Materials", "GUID", " UPPER(Barcode) = '" + value + "' or UPPER(Barcode2) = '" + value + "' or UPPER(Barcode3) = '" + value + "' ");
            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {//If find
                double qty = ArbConvert.StrToDouble(editNumber.getText().toString());
                if (qty == 0) qty = 1;
                // The scanned text is passed along only for a barcode match; the code or name
                // match passes an empty string.
                addMaterial(guid, qty, s);
                editBarcode.setText("");
                editNumber.setText("");
                return true;
            } else {//Serch guid
                guid = Global.con.getValueGuid("Materials", "GUID", "UPPER(Code) = '" + value + "' or UPPER(Name) = '" + value + "' or UPPER(LatinName) = '" + value + "'");

                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {//If find
                    double qty = ArbConvert.StrToDouble(editNumber.getText().toString());
                    if (qty == 0) qty = 1;

                    addMaterial(guid, qty, "");
                    editBarcode.setText("");
                    editNumber.setText("");
                    return true;
                } else {
                    // On no match the text stays selected, so the next scan or typing replaces it,
                    // and the method returns false.
                    editBarcode.selectAll();
                    Global.addMes("searchBarcode: Select ALL");
                }

            }

        }//if Barcode
        return false;
    }

    private void setClockValue() {
        try {

            Date date = new Date();
            // Locale.US keeps the clock digits in ASCII whatever the device locale is.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);//HH:mm:ss
            textClock.setText(formatter.format(date));

        } catch (Exception ex) {
            Global.addError("295", ex);
        }
    }

    /**
     * One Timer ticks every 1000 ms, the first tick 1000 ms ahead. Each tick posts back through
     * the Handler to the UI thread, which updates the text view while isTimeClock is true.
     * onDestroy cancels the timer, which ends its thread.
     */
    private void clock() {
        try {
            // The Handler is created on the thread that calls clock, the UI thread during
            // startSetting, so posted runnables update the view there.
            final Handler handler = new Handler();
            timerClock = new Timer();

            final TimerTask clockTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {

                            if (isTimeClock) setClockValue();
                        }
                    });

                }
            };

            timerClock.schedule(clockTask, 1000L, 1000L);//waiting  1000 milliseconds, then every 1000 milliseconds
        } catch (Exception ex) {
            Global.addError("296", ex);
        }
    }


    @Override
    public boolean addRow(boolean isClear) {
        // The value returned is saveBill's, with isAdd true, rather than the base method's.
        super.addRow(isClear);
        return saveBill(isClear, true);
    }

    @Override
    public boolean modifiedRow(boolean isClear) {
        // Same as addRow but saves with isAdd false, so the existing bill is modified.
        super.modifiedRow(isClear);
        return saveBill(isClear, false);
    }

    private void searchMaterials() {
        try {
            // A new dialog is built only when none is showing, so repeated taps do not stack
            // dialogs.
            if (dialogMaterials == null || !dialogMaterials.isShowing()) {
                dialogMaterials = new Dialog(PosSales.this);
                dialogMaterials.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogMaterials.setContentView(R.layout.search_materials);

                Global.setLayoutLang(dialogMaterials, R.id.layout_main);
                Global.setColorLayout(null, dialogMaterials, R.id.layout_main, true);

                dialogMaterials.setTitle(Global.act.getLang(R.string.search));//Search

                listMaterial = (ListView) dialogMaterials.findViewById(R.id.listMaterial);//ListView
                Button butCode = (Button) dialogMaterials.findViewById(R.id.butCode);
                butCode.setTag(searchCode);
                butCode.setOnClickListener(new mat_clicker());

                Button butName = (Button) dialogMaterials.findViewById(R.id.butName);
                butName.setTag(searchName);
                butName.setOnClickListener(new mat_clicker());

                Button butBarcode = (Button) dialogMaterials.findViewById(R.id.butBarcode);
                butBarcode.setTag(searchBarcode);
                butBarcode.setOnClickListener(new mat_clicker());

                Button butPrice = (Button) dialogMaterials.findViewById(R.id.butPrice);
                butPrice.setTag(searchPrice);
                butPrice.setOnClickListener(new mat_clicker());

                Button butOK = (Button) dialogMaterials.findViewById(R.id.buttonOK);
                butOK.setTag(searchOK);
                butOK.setOnClickListener(new mat_clicker());

                Button butCancel = (Button) dialogMaterials.findViewById(R.id.buttonCancel);
                butCancel.setTag(searchCancel);
                butCancel.setOnClickListener(new mat_clicker());

                editSearch = (EditText) dialogMaterials.findViewById(R.id.editSearch);
                editSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        setAdapterMaterial(editSearch.getText().toString());//Adapter
                    }
                });

                editGroups = (GroupsEdit) dialogMaterials.findViewById(R.id.editGroups);
                // The group picker is set up before its listener is attached; changing the group
                // re-runs the search with the current text.
                editGroups.execute(this);

                editGroups.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        setAdapterMaterial(editSearch.getText().toString());//Adapter
                    }
                });


                dialogMaterials.setCanceledOnTouchOutside(true);
                dialogMaterials.show();
                // Selects name search by default and loads the first list; editSearch must already
                // be assigned because setButton reads its text.
                setButton(searchName);
            }
        } catch (Exception ex) {
            Global.addError("298", ex);
        }
    }

    private class mat_clicker implements View.OnClickListener {
        public void onClick(final View v) {
            try {
                // Tags hold the search IDs set in searchMaterials; the four mode buttons switch
                // the filter, while OK and Cancel both just close the dialog.
                int id = (int) v.getTag();
                if (id == searchCode) {
                    setButton(searchCode);
                } else if (id == searchName) {
                    setButton(searchName);
                } else if (id == searchBarcode) {
                    setButton(searchBarcode);
                } else if (id == searchPrice) {
                    setButton(searchPrice);
                } else if (id == searchOK) {
                    dialogMaterials.dismiss();
                } else {
                    dialogMaterials.dismiss();
                }
            } catch (Exception ex) {
                Global.addError("300", ex);
            }
        }
    }

    /**
     * Set adapter material
     */
    private void setAdapterMaterial(String find) {
        try {
            // Lists visible materials with the POS price column as Price, optionally narrowed to
            // the chosen group and by a LIKE match on the selected column.
            String sql = "select GUID, Code, " + Global.getFieldName() + " as Name, " + Global.getPriceFieldPOS() + " as Price, Qty from Materials ";
            sql += " where (IsView = 1) ";

            String guidGroup = editGroups.getGUID();
            if (!guidGroup.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and (GroupGUID = '" + guidGroup + "') ";
            }

            if (!find.equals("")) {
                // Single quotes are doubled so the text stays inside the SQL literal; "it's"
                // becomes "it''s".
                String value = find.replace("'", "''");//Escape quotes for SQL
                if (typeSearch == searchCode) {
                    sql += " and (Code like '%" + value + "%') ";
                }
                if (typeSearch == searchName) {
                    sql += " and (" + Global.getFieldName() + " like '%" + value + "%') ";
                }
                if (typeSearch == searchBarcode) {
                    sql += " and (Barcode like '%" + value + "%') ";
                }
                if (typeSearch == searchPrice) {
                    sql += " and (Price like '%" + value + "%') ";
                }
            }
            // A new adapter is built on every change; the click listener captures that adapter, so
            // pos indexes the rows of the list shown.
            final SearchMaterialAdapter adapter = new SearchMaterialAdapter(dialogMaterials, sql);
            listMaterial.setAdapter(adapter);
            listMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Rows that are null are ignored and the dialog stays open.
                    if (adapter.row[pos] != null) {//If found
                        addMaterial(adapter.row[pos].guid);
                        dialogMaterials.dismiss();
                    }//If found
                }
            });
        } catch (Exception ex) {
            Toast.makeText(PosSales.this, " Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            Global.addError("103", ex);
        }


    }

    /**
     * Disables the button of the chosen search mode and enables the other three, stores the mode,
     * then reloads the list with it.
     */
    private void setButton(int id) {
        try {
            Button butCode = (Button) dialogMaterials.findViewById(R.id.butCode);
            butCode.setEnabled(id != searchCode);
            Button butName = (Button) dialogMaterials.findViewById(R.id.butName);
            butName.setEnabled(id != searchName);
            Button butBarcode = (Button) dialogMaterials.findViewById(R.id.butBarcode);
            butBarcode.setEnabled(id != searchBarcode);
            Button butPrice = (Button) dialogMaterials.findViewById(R.id.butPrice);
            butPrice.setEnabled(id != searchPrice);
            typeSearch = id;
            setAdapterMaterial(editSearch.getText().toString());//Adapter
        } catch (Exception ex) {
            Global.addError("299", ex);
        }
    }

    @Override
    public void finish() {
        // Stops the clock's ticks started in startSetting before the activity closes.
        isTimeClock = false;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The clock ticks while the screen is open; its timer ends with the screen.
        isTimeClock = false;
        if (timerClock != null) timerClock.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 with RESULT_OK carries scanned text in SCAN_RESULT, which goes through
        // the same lookup as a typed barcode; a cancel shows a message.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                searchBarcode(contents);
            } else if (resultCode == RESULT_CANCELED) {
                showMes(Global.getLang(R.string.cancel_barcode));//Cancel barcode
            }
        }

    }

    //----------------------------------------------------------
    private class total_click implements View.OnClickListener {
        public void onClick(final View v) {
            try {
                // Each branch consumes the keypad entry. Percent and value discounts exclude each
                // other: keypad 15 on the percent field gives 15% and a value of 0. Payment leaves
                // the discounts as they are. Totals are reloaded after any tap.
                int id = (int) v.getTag();
                if (id == discountCelsiusID) {
                    double value = getNumberCal();
                    setDiscountValue(0);
                    setDiscountCelsius(value);
                } else if (id == discountValueID) {
                    double value = getNumberCal();
                    setDiscountCelsius(0);
                    setDiscountValue(value);
                } else if (id == paymentID) {
                    double value = getNumberCal();
                    setPayment(value);
                }

                reloadTotal();//Reload total
            } catch (Exception ex) {
                Global.addError("281", ex);
            }
        }
    }

    private class barcode_click implements View.OnClickListener {
        public void onClick(final View v) {
            Global.openBarcode(PosSales.this);
        }
    }

    private class print_latin_clicker implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            clickPrintPos(true);
            return true;
        }
    }

    private class customers_click implements View.OnClickListener {
        public void onClick(final View v) {
            try {

                // Lists visible customers; picking a row sets it as the bill's customer and closes
                // the search dialog.
                String sql = " select GUID, Number, Code, " + Global.getFieldName() + " as Name from Customers";
                sql += " where IsView = 1 ";

                final ArbDbSearchTable searchCustomers = new ArbDbSearchTable(PosSales.this);
                PosBillsAdapter adapter = new PosBillsAdapter(null, searchCustomers.dialog, Global.con, sql, true, "");
                searchCustomers.execute(adapter);
                adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                    @Override
                    public void onSetRow(ArbDbGlobal.ArRow r) {
                        setCustomers(r.getGuid());
                        searchCustomers.close();
                    }
                });
            } catch (Exception ex) {
                Global.addError("116", ex);
            }
        }
    }

    private class barcode_enter implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            try {
                // Only the Enter key-down is handled; it returns true whether or not a material
                // was found, so the key is consumed either way.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String barcode = editBarcode.getText().toString().trim();
                    searchBarcode(barcode);

                    return true;
                }
            } catch (Exception ex) {
                Global.addError("294", ex);
            }
            return false;
        }
    }

    private class menu_click implements View.OnClickListener {
        public void onClick(final View v) {
            close();
        }
    }
    //------------------------------------------------------------------------

    @Override
    public void reloadTotal() {
        try {//Text Total

            // Worked example: details 200 with a 10% discount gives discount 20 and 180; with rate
            // tax and taxDef 5 the net is 180 + 9 = 189; a payment of 100 leaves 89. Without rate
            // tax, taxDef is added as a flat amount. When the details total 0, no discount or tax
            // is applied and the net stays 0.
            double total = detailsAdapter.getTotal();
            double payment = (double) textPayment.getTag();

            double discountCelsius = (double) textDiscountCelsius.getTag();
            double discount = (double) textDiscountValue.getTag();
            double extra = 0;
            double tax = Setting.taxDef;
            textTotal.setText(Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(total, true));


            // When a percent is set it replaces the stored discount value for the total, so the
            // shown discount is the derived amount.
            if (total != 0) {
                if (discountCelsius != 0) {
                    discount = total * discountCelsius / 100;
                }
                total = total - discount + extra;
                if (Setting.isRateTax) {
                    total = total + total * tax / 100;
                } else {
                    total = total + tax;
                }
            }

            if (Setting.isRateTax) {
                textTax.setText(Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax, true) + "%");
            } else {
                textTax.setText(Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(tax, true));
            }

            textNetPayment.setText(Global.lang.getLang(R.string.net_payment) + ": " + ArbDbFormat.price(total, true));
            textDiscount.setText(Global.lang.getLang(R.string.discount) + ": " + ArbDbFormat.price(discount, true));
            textRemainingAmount.setText(Global.lang.getLang(R.string.remaining_amount) + ": " + ArbDbFormat.price(total - payment, true));
            // The title shows the remaining amount except during clearRow, which holds it.
            if (!isHoldTotal) textTitle.setText(ArbDbFormat.price(total - payment));

        } catch (Exception ex) {
            Global.addError("107", ex);
        }
    }

    /**
     * Repeats reloadTotal's arithmetic but splits tax into an amount and a rate for storage. With
     * rate tax, taxCelsius is taxDef and tax is the computed amount: a net of 180 at 5% stores tax
     * 9 and totalNet 189. With flat tax, tax is taxDef and taxCelsius 0. It returns the base
     * save's result, or false when an error is logged.
     */
    public boolean saveBill(boolean isClear, boolean isAdd) {
        boolean saved = false;
        try {
            double total = detailsAdapter.getTotal();
            double payment = (double) textPayment.getTag();

            double discountCelsius = (double) textDiscountCelsius.getTag();
            double discount = (double) textDiscountValue.getTag();
            double extra = 0;
            double extraCelsius = 0;
            double tax = 0, taxCelsius = 0;

            if (Setting.isRateTax) {
                taxCelsius = Setting.taxDef;
            } else {
                tax = Setting.taxDef;
            }

            // With a zero details total nothing is added, so totalNet is 0 while flat-mode tax
            // still holds taxDef.
            if (total != 0) {
                if (discountCelsius != 0) {
                    discount = total * discountCelsius / 100;
                }
                total = total - discount + extra;
                if (Setting.isRateTax) {
                    tax = total * taxCelsius / 100;
                }
                total = total + tax;
            }

            double totalNet = total;
            // Dates are taken from the current time on every save, so modifying a bill also
            // re-stamps its date and delivery date.
            String date = Global.getDateNow(), dateTime = Global.getDateTimeNow(), deliveryDate = Global.getDateTimeNow();
            String customerGuid = currectCustomersGUID, hostGuid = "00000000-0000-0000-0000-000000000000", tableGuid = "00000000-0000-0000-0000-000000000000";
            String notes = "";
            // isAdd picks insert or update; both receive the same computed values and
            // Const.typeSales.
            if (isAdd) {
                saved = addRow(isClear, discount, discountCelsius, extra, extraCelsius, tax, taxCelsius, totalNet, date, dateTime, deliveryDate, customerGuid, hostGuid, tableGuid, Const.typeSales, notes, stateBill);
            } else {
                saved = modifiedRow(isClear, discount, discountCelsius, extra, extraCelsius, tax, taxCelsius, totalNet, date, dateTime, deliveryDate, customerGuid, hostGuid, tableGuid, Const.typeSales, notes, stateBill);
            }
        } catch (Exception ex) {
            Global.addError("049", ex);
        }
        return saved;
    }
}
