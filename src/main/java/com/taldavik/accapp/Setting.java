/*
 * Holds the app's settings as static fields and also serves as the screen that edits them.
 * reloadSetting fills the statics in a fixed order. It first resets them to defaults through
 * startReseat, which does so only in Account mode. It then reads per-user values in
 * reloadSettingUser, and finally reads device-wide values stored under the all-zero GUID.
 * writeSetting reverses the flow: it copies every control into the statics, stores each value
 * under the key and scope it is read from, then calls writeRegister. The activity binds its
 * controls, fills them from the statics and builds mode-dependent tabs; it also stores and deletes
 * a company card image named by companyGUID, runs bulk SQL from buttons, and saves itself on
 * finish.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbInternet;
import com.dalvevex.arbdatabase.ArbDbLoadImage;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;
import com.dalvevex.arbstandard.ArbInternet;

import java.io.File;

/**
 * Unqualified names such as indexLangUser, styleIndex, typeSize, beginYear, getInt, setBool and
 * writeRegister are not declared here, so they come from ArbDbSetting or its ancestors. The static
 * members are shared by the whole app, while the instance members exist only while the settings
 * screen is open.
 */
public class Setting extends ArbDbSetting
{
    /**
     * These initial values must match the ones startReseat assigns. In Account mode reloadSetting
     * resets every field through startReseat before reading stored values, so a default changed in
     * only one place would differ between a fresh process and a later reload.
     */
    public static boolean isShowTax = true;
    public static boolean isShowDisc = true;
    public static boolean isShowExtra = false;
    public static boolean isRateTax = true;
    public static boolean isRateDisc = false;
    public static boolean isCloseAfterPrint = true;
    public static boolean isShowPrice = false;
    public static boolean isShowUnityPOS = false;
    public static boolean isPrintPreview = true;
    /**
     * checkServer edits this flag; onCreate labels that checkbox "Server - " followed by the
     * device's local IP from ArbDbInternet.getLocalIpAddress.
     */
    public static boolean isServer = true;
    public static boolean isAutoSync = true;
    public static boolean isAutoBackup = true;
    public static boolean isClearSatabaseBeforeSyncing = true;
    public static boolean isShowAllBillPOS = false;
    public static boolean isManagerWeb = false;
    public static boolean isShowGroupsOneScreen = false;
    public static boolean isShowBalancesQuick = true;
    public static boolean isAccumulationMaterial = true;
    public static boolean isAccumulationMaterialInPrinter = true;

    /**
     * Stored per user under the key "server" and edited as plain text in editServer.
     */
    public static String server = "";
    /**
     * Both ports are stored as ints parsed from text with ArbConvert.StrToInt in writeSetting.
     * This class applies no range check of its own, so a typed 70000 is kept as parsed.
     */
    public static int portServer = 2525;
    public static int portClient = 2525;
    public static int groupCount = 5;
    public static int groupHeight = 10;
    /**
     * stateBill and defPricePOS are spinner positions. setSettingComponent passes them straight to
     * setSelection, and writeSetting reads them back through Global.indexState and
     * Global.indexDefPricePOS, so they must stay within the items that Global.reloadState and
     * Global.reloadPriceType load.
     */
    public static int stateBill = 0;
    public static int defPricePOS = 6;
    /**
     * taxDef and discDef are device-wide and stored under the all-zero GUID. They are shown with
     * Double.toString, so a stored 0 appears in the box as "0.0".
     */
    public static double taxDef = 0;
    public static double discDef = 0;
    public static int materialCount = 4;
    /**
     * Not edited on this screen. startReseat sets it to 2 on a tablet and 3 otherwise,
     * reloadSettingUser reads it back, and only setIndexViewRest writes it.
     */
    public static int indexViewRest = 0;

    //خصائص الطباعة
    public static int printSize = 10;
    /**
     * printSize and isPrintBold have no control here. setPrintSize and setPrintBold change and
     * store them, and writeSetting re-stores their in-memory values with the rest of the per-user
     * block.
     */
    public static boolean isPrintBold = true;
    public static int sizeFontPrint = 10;

    /**
     * footerPrint and countPrint are edited as text and stored per user; writeSetting parses them
     * back with ArbConvert.StrToInt.
     */
    public static int footerPrint = 3;

    public static int countPrint = 1;
    /**
     * Held as a double, so writeSetting uses StrToDouble and setDouble for it. The box shows the
     * default 1 as "1.0".
     */
    public static double numberAddQty = 1;
    /**
     * Read under the all-zero GUID in reloadSetting and written only by setIndexBackup, never by
     * writeSetting.
     */
    public static int indexBackup = 0;

    /**
     * These are default record GUIDs for the selector widgets. setSettingComponent hands each to
     * its widget's setGUID, and writeSetting takes the chosen GUID back with getGUID; the bills
     * and reports printers start with the same value.
     */
    public static String accountDef = "e6a29055-00c0-4095-bb6e-f2ead2da1c6c";
    public static String cashCustomersDef = "e7f21f09-86ba-4784-be31-7e13bb6a9492";
    /**
     * Persisted under the key "printersDef", not under its field name. reloadSettingUser and
     * writeSetting both use that key, so renaming it on one side alone would lose the saved
     * printer.
     */
    public static String printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static String printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static String parentCustomerDef = "efba0afc-7fac-43da-8aec-3a2fd1419c38";
    /**
     * Names the card image file under ArbDbConst.defPath + "images//". Each picked image gets a
     * new GUID here, but the value is persisted only when writeSetting stores "companyGUID".
     */
    public static String companyGUID = "8a17e273-2db1-44a6-beb7-66318d4f9a39";
    public static boolean isPrintBill = true;
    public static boolean isMigrateBill = true;
    public static boolean isMigrateBillLatin = false;
    public static boolean isSaveDatePrinting = true;
    public static boolean isCheckingTablesUsed = true;
    public static boolean isUseQuickPrice = false;
    public static boolean isSavePrint = false;
    public static boolean isPrintRemoteSystem = false;
    public static boolean isPrintingOrdersAutomatically = true;
    public static boolean isAllowModifyAfterPrinting = false;
    public static boolean isShowCalculatorAfterPrinting = false;
    public static boolean isMergePrice = false;
    /**
     * Both part flags are edited by checkboxes that onCreate disables in Account mode when
     * ArbDbSecurity.isDemo is set.
     */
    public static boolean isPartHR = false;
    public static boolean isPartEMR = false;
    /**
     * Default bill pattern GUID for the POS screen. getBillsPatternsPOS can read another user's
     * stored value, falling back to this field.
     */
    public static String billsPatternsPOS = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    public static String serverWeb = "";
    public static String folderWeb = "";
    public static int portWeb = 21;
    public static int appointmentTime = 30;
    public static String userWeb = "";
    /**
     * Written and read with setStr and getStr like every other per-user text field, and shown in
     * editPassWeb.
     */
    public static String passWeb = "";
    public static String clinicEmail = "";
    public static String clinicMobile = "";
    public static String clinicPhone = "";
    public static String specialization = "";
    public static String clinicAddress = "";
    public static String doctorName = "";
    public static String renameRest = "";
    /**
     * Edited through TimeEdit.setTime and getTime and stored device-wide, so every user of the
     * device shares it.
     */
    public static String mergeTime = "00:00";
    public static String printerInformation = "";
    /**
     * Stored in device scope under "TypePOS" as the number from ord and restored through
     * modeTypePOS. isRestaurant, isSales and isPharmacy all treat Full as every kind.
     */
    public static TypePOS typePOS = TypePOS.Full ;

    /**
     * The stored number for each kind comes from the explicit mapping in ord, not from the
     * ordinal. Reordering these constants would therefore not change saved values, but adding one
     * needs cases in ord, modeTypePOS, getTextTypePOS and the radios.
     */
    public enum TypePOS
    {
        Full,
        Restaurant,
        Pharmacy,
        Sales,
        SuperMarket,
        MiniMarket,
    }

    //الرجوع إلى جميع عناصر التعريف
    public static void startReseat()
    {
        // Only Account mode resets here. In every other mode the fields keep the values they
        // already hold, and reloadSetting then reads stored values over them.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
        {
            // The user language starts from the database language; reloadSettingUser may then
            // replace it with a stored or platform value.
            indexLangUser = indexLangDB;
            startLangDB = true;
            styleIndex = 0;
            styleIndexOld = 0;
            isDeveloper = false;
            isUseLatinName = false;
            isShowLatinName = false;
            isUseRightLang = false;
            isNewAfterModified = true;
            isNewAfterSave = true;
            isShowBillNumber = true;
            isFormatNumSystem = true;
            isShowCode = true;
            database1 = "Data;";
            companyInformation = "";
            customerBill = "";
            phoneBill = "";
            emailBill = "";
            numberMaxBox = 16;
            numberAddQty = 1;
            isShowTax = true;
            isShowDisc = true;
            isShowExtra = false;
            isRateTax = true;
            isRateDisc = false;
            isCloseAfterPrint = true;
            isShowPrice = false;
            isShowUnityPOS = false;
            isPrintPreview = true;
            isServer = true;
            isAutoSync = true;
            isAutoBackup = true;
            isAccumulationMaterial = true;
            isAccumulationMaterialInPrinter = true;
            isClearSatabaseBeforeSyncing = true;
            isShowAllBillPOS = false;
            isShowGroupsOneScreen = false;
            isShowBalancesQuick = true;
            isManagerWeb = false;
            server = "";
            // beginYear is device-wide. reloadSetting later reads it under the all-zero GUID with
            // this value as the default.
            beginYear = 2016;
            portServer = 2525;
            portClient = 2525;
            groupCount = 5;
            groupHeight = 10;
            stateBill = 0;
            defPricePOS = 6;
            taxDef = 0;
            discDef = 0;
            materialCount = 4;
            // The only default that depends on the device. ArbGlobal.isTab on Global.act picks 2
            // for a tablet and 3 otherwise, while the field initializer above uses 0.
            if(ArbGlobal.isTab(Global.act)) indexViewRest = 2; else indexViewRest = 3;
            printSize = 10;
            isPrintBold = true;
            showDecimalNumbers = 2;
            sizeFontPrint = 10;
            footerPrint = 3;
            countPrint = 1;
            accountDef = "e6a29055-00c0-4095-bb6e-f2ead2da1c6c";
            cashCustomersDef = "e7f21f09-86ba-4784-be31-7e13bb6a9492";
            printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
            printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
            parentCustomerDef = "efba0afc-7fac-43da-8aec-3a2fd1419c38";
            companyGUID = "8a17e273-2db1-44a6-beb7-66318d4f9a39";
            isPrintBill = true;
            isMigrateBill = true;
            isMigrateBillLatin = false;
            isSaveDatePrinting = true;
            isCheckingTablesUsed = true;
            isUseQuickPrice = false;
            isSavePrint = false;
            isPrintRemoteSystem = false;
            isPrintingOrdersAutomatically = true;
            isAllowModifyAfterPrinting = false;
            isShowCalculatorAfterPrinting = false;
            isMergePrice = false;
            isPartHR = false;
            isPartEMR = false;
            billsPatternsPOS = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
            serverWeb = "";
            folderWeb = "";
            portWeb = 21;
            appointmentTime = 30;
            userWeb = "";
            passWeb = "";
            clinicEmail = "";
            clinicMobile = "";
            clinicPhone = "";
            specialization = "";
            clinicAddress = "";
            doctorName = "";
            renameRest = "";
            mergeTime = "00:00";
            printerInformation = "";
            typePOS = TypePOS.Full ;
            indexBackup = 0;
            // indexRun comes from the base class; it is read per user in reloadSettingUser and
            // written by setIndexRun.
            indexRun = 0;
        }
    }

    /**
     * Maps Full to 0, Restaurant to 1, Pharmacy to 2, Sales to 3, SuperMarket to 4 and MiniMarket
     * to 5, the inverse of modeTypePOS. Full has no case and keeps ret = 0. These numbers are what
     * gets stored, so they must not be renumbered.
     */
    public static int ord(TypePOS type)
    {
        int ret = 0;
        // A Java switch on a null enum throws NullPointerException, so type must not be null.
        switch(type)
        {
            case Restaurant:
                ret = 1;
                break;
            case Pharmacy:
                ret = 2;
                break;
            case Sales:
                ret = 3;
                break;
            case SuperMarket:
                ret = 4;
                break;
            case MiniMarket:
                ret = 5;
                break;
        }
        return ret;
    }

    /**
     * Reads the static typePOS rather than a parameter. Full and any kind without a case fall to
     * the default branch and get the R.string.full text through Global.getLang.
     */
    public static String getTextTypePOS()
    {
        String ret = "";
        switch (typePOS)
        {
            case Restaurant:
                ret = Global.getLang(R.string.restaurant);
                break;
            case Pharmacy:
                ret = Global.getLang(R.string.pharmacy);
                break;
            case Sales:
                ret = Global.getLang(R.string.sales);
                break;
            case SuperMarket:
                ret = Global.getLang(R.string.super_market);
                break;
            case MiniMarket:
                ret = Global.getLang(R.string.mini_market);
                break;
            default:
                ret = Global.getLang(R.string.full);
                break;
        }
        return ret;
    }

    /**
     * For example, a stored 3 selects Sales. A value of 0, a negative number or anything above 5
     * selects Full, so an unexpected stored number falls back to Full.
     */
    public static void modeTypePOS(int mode)
    {
        switch (mode)
        {
            case 1:
                typePOS = TypePOS.Restaurant;
                break;
            case 2:
                typePOS = TypePOS.Pharmacy;
                break;
            case 3:
                typePOS = TypePOS.Sales;
                break;
            case 4:
                typePOS = TypePOS.SuperMarket;
                break;
            case 5:
                typePOS = TypePOS.MiniMarket;
                break;
            default:
                typePOS = TypePOS.Full;
                break;
        }
    }

    //شاشة الإعدادات
    private RadioButton radioEnglish;
    /**
     * Thirteen language radios. setSettingComponent and writeSetting map them to indexLangUser
     * values 0 to 12, where English is 0, Arabic 1, French 2 and Turkish 3; the rest follow their
     * declaration order.
     */
    private RadioButton radioArabic;
    private RadioButton radioTurkish;
    private RadioButton radioFrench;
    private RadioButton radioRussian;
    private RadioButton radioGerman;
    private RadioButton radioSpanish;
    private RadioButton radioItalian;
    private RadioButton radioChinese;
    private RadioButton radioPortuguese;
    private RadioButton radioIndonesian;
    private RadioButton radioJapanese;
    private RadioButton radioDutch;

    /**
     * The font radios map to typeSize Small, Medium and Large, which getTypeSize stores as 0, 1
     * and 2.
     */
    private RadioButton radioSmallFont;
    private RadioButton radioMediumFont;
    private RadioButton radioLargeFont;

    /**
     * The point-of-sale kind radios; each one corresponds to one TypePOS constant.
     */
    private RadioButton radioTypeFull;
    private RadioButton radioTypeRestaurant;
    private RadioButton radioTypePharmacy;
    private RadioButton radioTypeSales;
    private RadioButton radioTypeSuperMarket;
    private RadioButton radioTypeMiniMarket;


    private CheckBox checkDeveloper;
    private CheckBox checkUseLatinName;
    private CheckBox checkUseRightLang;

    private CheckBox checkFormatNumSystem;
    private CheckBox checkShowCode;
    private EditText editServer;

    private CheckBox checkNewAfterModified;
    private CheckBox checkNewAfterSave;

    private EditText editSizeFontPrint;
    private CheckBox checkCloseAfterPrint;
    private CheckBox checkShowPrice;
    private CheckBox checkShowUnityPOS;
    private CheckBox checkPrintPreview;
    private CheckBox checkPrintBill;
    private CheckBox checkMigrateBill;
    private CheckBox checkMigrateBillLatin;

    private EditText editFooterPrint;
    private EditText editCountPrint;
    private CheckBox checkSavePrint;
    private CheckBox checkPrintRemoteSystem;
    private CheckBox checkPrintingOrdersAutomatically;
    private CheckBox checkAllowModifyAfterPrinting;
    private CheckBox checkShowCalculatorAfterPrinting;
    private CheckBox checkMergePrice;
    private CheckBox checkSaveDatePrinting;

    private CheckBox checkCheckingTablesUsed;
    private CheckBox checkUseQuickPrice;
    private CheckBox checkAccumulationMaterial;
    private CheckBox checkAccumulationMaterialInPrinter;
    private CheckBox checkShowLatinName;
    private CheckBox checkPartHR;
    private CheckBox checkPartEMR;
    private CheckBox checkServer;
    private CheckBox checkAutoSync;
    private CheckBox checkAutoBackup;
    private CheckBox checkShowAllBillPOS;
    private CheckBox checkShowGroupsOneScreen;
    private CheckBox checkShowBalancesQuick;
    private CheckBox checkManagerWeb;

    private CheckBox checkShowBillNumber;
    private CheckBox checkShowTax;
    private CheckBox checkShowDisc;
    private CheckBox checkShowExtra;
    private CheckBox checkRateTax;
    private CheckBox checkRateDisc;

    private EditText editBoxMax;
    private EditText editAddQty;
    private EditText editTax;
    private EditText editDisc;
    private EditText editMaterialCount;
    private EditText editShowDecimalNumbers;
    private EditText editPortServer;
    private EditText editPortWeb;
    private EditText editAppointmentTime;
    private EditText editPortClient;
    private EditText editPassWeb;
    private EditText editUserWeb;
    private EditText editServerWeb;
    private EditText editFolderWeb;
    private EditText editClinicEmail;
    private EditText editClinicMobile;
    private EditText editClinicPhone;
    private EditText editSpecialization;
    private EditText editClinicAddress;
    private EditText editDoctorName;
    private EditText editRenameRest;
    private EditText editGroupCount;
    private EditText editGroupHeight;
    private EditText editBeginYear;
    /**
     * Selector widgets that onCreate binds with execute(this, ...) before setSettingComponent
     * gives them GUIDs through setGUID.
     */
    private AccountsEdit editAccountsDef;
    private AccountsEdit editParentCustomersDef;
    private CustomersEdit editCashCustomersDef;
    private PrintersEdit editPrinterBillsDef;
    private PrintersEdit editPrinterReportsDef;
    private BillsPatternsEdit editBillsPatternsPOS;
    private TimeEdit editMergeTime;
    private EditText editCompanyInformation;
    private EditText editPrinterInformation;
    /**
     * Filled by Global.reloadState and Global.reloadPriceType in onCreate. Their positions are
     * stored as stateBill and defPricePOS.
     */
    private Spinner spinnerStateBill;
    private Spinner spinnerDefPricePOS;

    /**
     * While true, finish calls writeSetting before closing, so leaving the screen by the menu
     * image saves every value shown. Nothing in this class sets it to false.
     */
    private boolean isSaveAuto = true;
    private ImageView imageCard;
    /**
     * Holds a freshly picked image only until saveImage writes it; loadImage clears it to null
     * after each display.
     */
    private Bitmap bmpCard;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup would return null.
        this.setContentView(R.layout.setting);
        TextView textTitle = (TextView)this.findViewById(R.id.textTitle);
        textTitle.setText(R.string.acc_setting);
        Global.setLayoutLang(this,R.id.layout_main);
        Global.setColorLayout(this,R.id.layout_main,true);
        ImageView imageMenu = (ImageView)this.findViewById(R.id.imageMenu);
        // Tapping the menu image calls finish, which saves through writeSetting while isSaveAuto
        // is true.
        imageMenu.setOnClickListener(new menu_click());
        // A failure anywhere in this block logs code "105" and skips the remaining setup,
        // including setSettingComponent. setTab still runs because it sits after the try.
        try
        {
            radioEnglish = (RadioButton)this.findViewById(R.id.radioEnglish);
            radioArabic = (RadioButton)this.findViewById(R.id.radioArabic);
            radioTurkish = (RadioButton)this.findViewById(R.id.radioTurkish);
            radioFrench = (RadioButton)this.findViewById(R.id.radioFrench);
            radioRussian = (RadioButton)this.findViewById(R.id.radioRussian);
            radioGerman = (RadioButton)this.findViewById(R.id.radioGerman);
            radioSpanish = (RadioButton)this.findViewById(R.id.radioSpanish);
            radioItalian = (RadioButton)this.findViewById(R.id.radioItalian);
            radioChinese = (RadioButton)this.findViewById(R.id.radioChinese);
            radioPortuguese = (RadioButton)this.findViewById(R.id.radioPortuguese);
            radioIndonesian = (RadioButton)this.findViewById(R.id.radioIndonesian);
            radioJapanese = (RadioButton)this.findViewById(R.id.radioJapanese);
            radioDutch = (RadioButton)this.findViewById(R.id.radioDutch);

            radioSmallFont = (RadioButton)this.findViewById(R.id.radioSmallFont);
            radioMediumFont = (RadioButton)this.findViewById(R.id.radioMediumFont);
            radioLargeFont = (RadioButton)this.findViewById(R.id.radioLargeFont);

            checkDeveloper = (CheckBox)this.findViewById(R.id.checkDeveloper);
            checkUseLatinName = (CheckBox)this.findViewById(R.id.checkUseLatinName);
            checkUseRightLang = (CheckBox)this.findViewById(R.id.checkUseRightLang);
            checkFormatNumSystem = (CheckBox)this.findViewById(R.id.checkFormatNumSystem);
            checkShowCode = (CheckBox)this.findViewById(R.id.checkShowCode);
            checkShowLatinName = (CheckBox)this.findViewById(R.id.checkShowLatinName);
            checkShowTax = (CheckBox)this.findViewById(R.id.checkShowTax);
            checkShowDisc = (CheckBox)this.findViewById(R.id.checkShowDisc);
            checkShowExtra = (CheckBox)this.findViewById(R.id.checkShowExtra);
            checkRateTax = (CheckBox)this.findViewById(R.id.checkRateTax);
            checkRateDisc = (CheckBox)this.findViewById(R.id.checkRateDisc);

            checkNewAfterModified = (CheckBox)this.findViewById(R.id.checkNewAfterModified);
            checkNewAfterSave = (CheckBox)this.findViewById(R.id.checkNewAfterSave);
            checkShowBillNumber = (CheckBox)this.findViewById(R.id.checkShowBillNumber);
            checkCloseAfterPrint = (CheckBox)this.findViewById(R.id.checkCloseAfterPrint);
            checkShowPrice = (CheckBox)this.findViewById(R.id.checkShowPrice);
            checkShowUnityPOS = (CheckBox)this.findViewById(R.id.checkShowUnityPOS);
            checkPrintPreview = (CheckBox)this.findViewById(R.id.checkPrintPreview);
            checkPrintBill = (CheckBox)this.findViewById(R.id.checkPrintBill);
            checkMigrateBill = (CheckBox)this.findViewById(R.id.checkMigrateBill);
            checkMigrateBillLatin = (CheckBox)this.findViewById(R.id.checkMigrateBillLatin);
            checkSaveDatePrinting = (CheckBox)this.findViewById(R.id.checkSaveDatePrinting);
            checkCheckingTablesUsed = (CheckBox)this.findViewById(R.id.checkCheckingTablesUsed);
            checkUseQuickPrice = (CheckBox)this.findViewById(R.id.checkUseQuickPrice);
            checkAccumulationMaterial = (CheckBox)this.findViewById(R.id.checkAccumulationMaterial);
            checkAccumulationMaterialInPrinter = (CheckBox)this.findViewById(R.id.checkAccumulationMaterialInPrinter);

            checkSavePrint = (CheckBox)this.findViewById(R.id.checkSavePrint);
            checkPrintRemoteSystem = (CheckBox)this.findViewById(R.id.checkPrintRemoteSystem);
            checkPrintingOrdersAutomatically = (CheckBox)this.findViewById(R.id.checkPrintingOrdersAutomatically);
            checkAllowModifyAfterPrinting = (CheckBox)this.findViewById(R.id.checkAllowModifyAfterPrinting);
            checkShowCalculatorAfterPrinting = (CheckBox)this.findViewById(R.id.checkShowCalculatorAfterPrinting);
            checkMergePrice = (CheckBox)this.findViewById(R.id.checkMergePrice);
            checkServer = (CheckBox)this.findViewById(R.id.checkServer);
            checkAutoSync = (CheckBox)this.findViewById(R.id.checkAutoSync);
            checkAutoBackup = (CheckBox)this.findViewById(R.id.checkAutoBackup);
            checkShowAllBillPOS = (CheckBox)this.findViewById(R.id.checkShowAllBillPOS);
            checkShowGroupsOneScreen = (CheckBox)this.findViewById(R.id.checkShowGroupsOneScreen);
            checkShowBalancesQuick = (CheckBox)this.findViewById(R.id.checkShowBalancesQuick);
            checkManagerWeb = (CheckBox)this.findViewById(R.id.checkManagerWeb);

            checkPartHR = (CheckBox)this.findViewById(R.id.checkPartHR);
            checkPartEMR = (CheckBox)this.findViewById(R.id.checkPartEMR);

            editBeginYear = (EditText)this.findViewById(R.id.editBeginYear);
            editSizeFontPrint = (EditText)this.findViewById(R.id.editSizeFontPrint);
            editFooterPrint = (EditText)this.findViewById(R.id.editFooterPrint);
            editCountPrint = (EditText)this.findViewById(R.id.editCountPrint);
            editGroupCount = (EditText)this.findViewById(R.id.editGroupCount);
            editGroupHeight = (EditText)this.findViewById(R.id.editGroupHeight);
            editServer = (EditText)this.findViewById(R.id.editServer);
            editServerWeb = (EditText)this.findViewById(R.id.editServerWeb);
            editFolderWeb = (EditText)this.findViewById(R.id.editFolderWeb);
            editUserWeb = (EditText)this.findViewById(R.id.editUserWeb);
            editPassWeb = (EditText)this.findViewById(R.id.editPassWeb);
            editPortServer = (EditText)this.findViewById(R.id.editPortServer);
            editPortWeb = (EditText)this.findViewById(R.id.editPortWeb);
            editAppointmentTime = (EditText)this.findViewById(R.id.editAppointmentTime);
            editPortClient = (EditText)this.findViewById(R.id.editPortClient);
            editTax = (EditText)this.findViewById(R.id.editTax);
            editDisc = (EditText)this.findViewById(R.id.editDisc);
            editBoxMax = (EditText)this.findViewById(R.id.editBoxMax);
            editAddQty = (EditText)this.findViewById(R.id.editAddQty);
            editMaterialCount = (EditText)this.findViewById(R.id.editMaterialCount);
            editShowDecimalNumbers = (EditText)this.findViewById(R.id.editShowDecimalNumbers);
            editRenameRest = (EditText)this.findViewById(R.id.editRenameRest);
            editCompanyInformation = (EditText)this.findViewById(R.id.editCompanyInformation);
            editPrinterInformation = (EditText)this.findViewById(R.id.editPrinterInformation);
            editClinicEmail = (EditText)this.findViewById(R.id.editClinicEmail);
            editClinicMobile = (EditText)this.findViewById(R.id.editClinicMobile);
            editClinicPhone = (EditText)this.findViewById(R.id.editClinicPhone);
            editSpecialization = (EditText)this.findViewById(R.id.editSpecialization);
            editClinicAddress = (EditText)this.findViewById(R.id.editClinicAddress);
            editDoctorName = (EditText)this.findViewById(R.id.editDoctorName);

            editAccountsDef = (AccountsEdit)this.findViewById(R.id.editAccountsDef);
            // execute binds each selector to this activity. The accounts selector gets the filter
            // text "Type = 1", and the parent-customer selector is given an empty string.
            editAccountsDef.execute(this, "Type = 1");

            editParentCustomersDef = (AccountsEdit)this.findViewById(R.id.editParentCustomersDef);
            editParentCustomersDef.execute(this, "");

            editCashCustomersDef = (CustomersEdit)this.findViewById(R.id.editCashCustomersDef);
            editCashCustomersDef.execute(this);

            editPrinterBillsDef = (PrintersEdit)this.findViewById(R.id.editPrinterBillsDef);
            editPrinterBillsDef.execute(this);

            editPrinterReportsDef = (PrintersEdit)this.findViewById(R.id.editPrinterReportsDef);
            editPrinterReportsDef.execute(this);

            editBillsPatternsPOS = (BillsPatternsEdit)this.findViewById(R.id.editBillsPatternsPOS);
            editBillsPatternsPOS.execute(this);

            editMergeTime = (TimeEdit)this.findViewById(R.id.editMergeTime);
            editMergeTime.execute(this);

            // The type radios must be found before setSettingComponent, which calls setChecked on
            // each of them.
            radioTypeFull = (RadioButton)this.findViewById(R.id.radioTypeFull);
            radioTypeRestaurant = (RadioButton)this.findViewById(R.id.radioTypeRestaurant);
            radioTypePharmacy = (RadioButton)this.findViewById(R.id.radioTypePharmacy);
            radioTypeSales = (RadioButton)this.findViewById(R.id.radioTypeSales);
            radioTypeSuperMarket = (RadioButton)this.findViewById(R.id.radioTypeSuperMarket);
            radioTypeMiniMarket = (RadioButton)this.findViewById(R.id.radioTypeMiniMarket);

            // Runs before setSettingComponent. It shows the image named by the companyGUID
            // currently in memory.
            setImageCompany();

            // The checkbox text is replaced at runtime, so the label shows this device's local IP
            // next to "Server - ".
            checkServer.setText("Server - " + ArbDbInternet.getLocalIpAddress(this));
            spinnerStateBill = (Spinner)this.findViewById(R.id.spinnerStateBill);
            // Both spinners are filled before setSettingComponent, so the setSelection calls there
            // have items to select.
            Global.reloadState(this,spinnerStateBill,false);
            spinnerDefPricePOS = (Spinner)this.findViewById(R.id.spinnerDefPricePOS);
            Global.reloadPriceType(this, spinnerDefPricePOS, false);
            // In Account mode all three department layouts stay visible, with the HR and EMR boxes
            // disabled in demo. Pocket, HR and EMR keep only layoutDepartmentsProgram1, and every
            // other mode hides all three.
            if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            {
                if(ArbDbSecurity.isDemo)
                {
                    checkPartHR.setEnabled(false);
                    checkPartEMR.setEnabled(false);
                }
            }
            else if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.HR || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR)
            {
                this.findViewById(R.id.layoutDepartmentsProgram0).setVisibility(View.GONE);
                this.findViewById(R.id.layoutDepartmentsProgram2).setVisibility(View.GONE);
            }
            else
            {
                this.findViewById(R.id.layoutDepartmentsProgram0).setVisibility(View.GONE);
                this.findViewById(R.id.layoutDepartmentsProgram1).setVisibility(View.GONE);
                this.findViewById(R.id.layoutDepartmentsProgram2).setVisibility(View.GONE);
            }
            // Fills the controls from the statics. It must come after every lookup above, since
            // any control still null would throw and stop the fill.
            setSettingComponent();

            textTitle = (TextView)this.findViewById(R.id.textTitle);
            // A long press on the title shows the hidden developer layout through developer_click.
            textTitle.setOnLongClickListener(new developer_click());
        }
        catch (Exception ex)
        {
            Global.addError("105",ex);
        }

        // Builds the tabs even when the setup above failed and was logged.
        setTab();
    }

    /**
     * Keeps the previous index in styleIndexOld, then stores the new one twice: once under the
     * current user's GUID and once under the all-zero GUID. A later read with either GUID
     * therefore gets the new style.
     */
    public static void setStyle(int index)
    {
        try
        {
            styleIndexOld = styleIndex;
            styleIndex = index;
            setInt("styleIndex",styleIndex,getUserGUID());
            setInt("styleIndex",styleIndex,"00000000-0000-0000-0000-000000000000");
        }
        catch (Exception ex) { Global.addError("326", ex); }
    }

    public static void reloadSettingUser()
    {
        // Logs which user GUID the reload is for through Global.addMes.
        Global.addMes("reloadSettingUser: " + getUserGUID());
        //Skipped in the application while no user is set
        if(Global.isApplication() == false || getUserGUID().equals("00000000-0000-0000-0000-000000000000") == false)
        {
            try
            {
                //إعدادات المستخدم
                styleIndex = getInt("styleIndex", styleIndex, getUserGUID());

                // In the application the stored user language wins, with the database language as
                // the default. Otherwise the platform language from ArbConst.getIndexLang on
                // Global.act is used.
                if (Global.isApplication()) indexLangUser = getInt("indexLangUser", indexLangDB);
                else indexLangUser = ArbConst.getIndexLang(Global.act);

                isUseLatinName = getBool("isUseLatinName", isUseLatinName);
                // With nothing stored, right-language defaults to true only when the user language
                // is 1, the index that the Arabic radio maps to.
                isUseRightLang = getBool("isUseRightLang", indexLangUser == 1);
                isFormatNumSystem = getBool("isFormatNumSystem", isFormatNumSystem);
                isShowCode = getBool("isShowCode", isShowCode);
                isNewAfterModified = getBool("isNewAfterModified", isNewAfterModified);
                isNewAfterSave = getBool("isNewAfterSave", isNewAfterSave);
                isShowBillNumber = getBool("isShowBillNumber", isShowBillNumber);
                isCloseAfterPrint = getBool("isCloseAfterPrint", isCloseAfterPrint);
                isShowPrice = getBool("isShowPrice", isShowPrice);
                isShowUnityPOS = getBool("isShowUnityPOS", isShowUnityPOS);
                isPrintPreview = getBool("isPrintPreview", isPrintPreview);
                isPrintBill = getBool("isPrintBill", isPrintBill);
                isMigrateBill = getBool("isMigrateBill", isMigrateBill);
                isMigrateBillLatin = getBool("isMigrateBillLatin", isMigrateBillLatin);
                isSaveDatePrinting = getBool("isSaveDatePrinting", isSaveDatePrinting);
                isCheckingTablesUsed = getBool("isCheckingTablesUsed", isCheckingTablesUsed);
                isUseQuickPrice = getBool("isUseQuickPrice", isUseQuickPrice);
                isAccumulationMaterial = getBool("isAccumulationMaterial", isAccumulationMaterial);
                isAccumulationMaterialInPrinter = getBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
                isSavePrint = getBool("isSavePrint", isSavePrint);
                isPrintRemoteSystem = getBool("isPrintRemoteSystem", isPrintRemoteSystem);
                isPrintingOrdersAutomatically = getBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
                isAllowModifyAfterPrinting = getBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
                isShowCalculatorAfterPrinting = getBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
                isMergePrice = getBool("isMergePrice", isMergePrice);
                isServer = getBool("isServer", isServer);
                isAutoSync = getBool("isAutoSync", isAutoSync);
                // Unlike its neighbours, this flag is read under the all-zero GUID, the same scope
                // writeSetting and reloadSetting use for it.
                isAutoBackup = getBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
                isShowAllBillPOS = getBool("isShowAllBillPOS", isShowAllBillPOS);
                isShowGroupsOneScreen = getBool("isShowGroupsOneScreen", isShowGroupsOneScreen);
                isShowBalancesQuick = getBool("isShowBalancesQuick", isShowBalancesQuick);
                isManagerWeb = getBool("isManagerWeb", isManagerWeb);
                isPartHR = getBool("isPartHR", isPartHR);
                isPartEMR =  getBool("isPartEMR", isPartEMR);
                isShowLatinName = getBool("isShowLatinName", isShowLatinName);
                sizeFontPrint = getInt("sizeFontPrint", sizeFontPrint);
                footerPrint = getInt("footerPrint", footerPrint);
                countPrint = getInt("countPrint", countPrint);
                groupCount = getInt("groupCount", groupCount);
                groupHeight = getInt("groupHeight", groupHeight);
                // The two-argument getters below use the base class's default scope, and every key
                // matches the setter of the same name in writeSetting. The one exception is
                // printerBillsDef, which is stored under "printersDef".
                portServer = getInt("portServer",portServer);
                portWeb = getInt("portWeb",portWeb);
                appointmentTime = getInt("appointmentTime",appointmentTime);
                portClient = getInt("portClient",portClient);
                server = getStr("server",server);
                clinicEmail = getStr("clinicEmail",clinicEmail);
                clinicMobile = getStr("clinicMobile",clinicMobile);
                clinicPhone = getStr("clinicPhone",clinicPhone);
                specialization = getStr("specialization",specialization);
                clinicAddress = getStr("clinicAddress",clinicAddress);
                doctorName = getStr("doctorName",doctorName);
                serverWeb = getStr("serverWeb",serverWeb);
                folderWeb = getStr("folderWeb",folderWeb);
                userWeb = getStr("userWeb",userWeb);
                passWeb = getStr("passWeb",passWeb);
                stateBill = getInt("stateBill",stateBill);
                numberMaxBox = getInt("numberMaxBox", numberMaxBox);
                numberAddQty = getDouble("numberAddQty", numberAddQty);
                defPricePOS = getInt("defPricePOS", defPricePOS);
                materialCount = getInt("materialCount",materialCount);
                indexViewRest = getInt("indexViewRest",indexViewRest);
                indexBackup = getInt("indexBackup",indexBackup);
                indexRun = getInt("indexRun",indexRun);
                accountDef = getStr("accountDef",accountDef);
                parentCustomerDef = getStr("parentCustomerDef",parentCustomerDef);
                companyGUID = getStr("companyGUID",companyGUID);
                cashCustomersDef = getStr("cashCustomersDef",cashCustomersDef);
                // The key here is "printersDef", matching writeSetting.
                printerBillsDef = getStr("printersDef",printerBillsDef);
                printerReportsDef = getStr("printerReportsDef",printerReportsDef);
                billsPatternsPOS = getStr("billsPatternsPOS",billsPatternsPOS);
                // The current size converted by getTypeSize is the default. When "typeSize" is
                // absent, setTypeSize therefore gets the same size back; for example Medium
                // becomes 1 and then Medium again.
                setTypeSize(getInt("typeSize", getTypeSize()));
                printSize = getInt("printSize", printSize);
                isPrintBold = getBool("isPrintBold", isPrintBold);
            }
            catch (Exception ex) { Global.addError("328", ex); }
        }
    }

    /**
     * Reads the pattern stored for the given user. When none is stored, it returns the
     * billsPatternsPOS currently held by this process.
     */
    public static String getBillsPatternsPOS(String userGUID)
    {
        return getStr("billsPatternsPOS",billsPatternsPOS,userGUID);
    }

    /**
     * Called to rebuild all settings in memory, and the order matters: memory settings first, then
     * defaults through startReseat, then per-user values, then the device-wide values below. Each
     * step's results serve as the defaults for the next.
     */
    public static void reloadSetting()
    {
        try
        {
            Global.addMes("reloadSetting: " + getUserGUID());
            // Runs first so the inherited in-memory settings are loaded before any default or
            // stored value is applied.
            reloadMemorySetting();

            // Defaults are applied before the stored reads, so in Account mode a key that was
            // never saved ends up with the value assigned in startReseat.
            startReseat();
            //إعدادات المستخدم
            reloadSettingUser();

            // indexLangDB is read only after reloadSettingUser. The fallback that
            // reloadSettingUser and startReseat use for indexLangUser is therefore the indexLangDB
            // value held before this line.
            if (Global.isApplication()) indexLangDB = getInt("indexLangDB", 0, "00000000-0000-0000-0000-000000000000");
            else indexLangDB = ArbConst.getIndexLang(Global.act);

            // startLangDB defaults to true when the device has not stored it.
            startLangDB = getBool("startLangDB", true, "00000000-0000-0000-0000-000000000000");
            //إعدادات الجهاز
            isDeveloper = getBool("isDeveloper", isDeveloper,"00000000-0000-0000-0000-000000000000");
            // showProgram saves the start count and makes the backup before any login, so these are read
            // under the all-zero GUID
            indexBackup = getInt("indexBackup", indexBackup, "00000000-0000-0000-0000-000000000000");
            isAutoBackup = getBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
            // This device-scope block mirrors the all-zero-GUID setters at the end of
            // writeSetting, key for key, so a key added on one side needs the same key and GUID on
            // the other.
            isShowTax = getBool("isShowTax", isShowTax,"00000000-0000-0000-0000-000000000000");
            isShowDisc = getBool("isShowDisc", isShowDisc,"00000000-0000-0000-0000-000000000000");
            isShowExtra = getBool("isShowExtra", isShowExtra,"00000000-0000-0000-0000-000000000000");
            isRateTax = getBool("isRateTax",isRateTax,"00000000-0000-0000-0000-000000000000");
            isRateDisc = getBool("isRateDisc",isRateDisc,"00000000-0000-0000-0000-000000000000");
            taxDef = getDouble("taxDef",taxDef,"00000000-0000-0000-0000-000000000000");
            discDef = getDouble("discDef", discDef,"00000000-0000-0000-0000-000000000000");
            showDecimalNumbers = getInt("showDecimalNumbers", showDecimalNumbers,"00000000-0000-0000-0000-000000000000");
            renameRest = getStr("renameRest", renameRest,"00000000-0000-0000-0000-000000000000");
            mergeTime = getStr("mergeTime", mergeTime,"00000000-0000-0000-0000-000000000000");
            companyInformation = getStr("companyInformation", companyInformation,"00000000-0000-0000-0000-000000000000");
            printerInformation = getStr("printerInformation", printerInformation,"00000000-0000-0000-0000-000000000000");
            customerBill = getStr("customerBill", customerBill,"00000000-0000-0000-0000-000000000000");
            phoneBill = getStr("phoneBill", phoneBill,"00000000-0000-0000-0000-000000000000");
            emailBill = getStr("emailBill", emailBill,"00000000-0000-0000-0000-000000000000");
            // The current kind passed through ord is the default, so a missing "TypePOS" keeps the
            // kind that startReseat or an earlier load set.
            modeTypePOS(getInt("TypePOS",ord(typePOS),"00000000-0000-0000-0000-000000000000"));
            beginYear = getInt("beginYear",beginYear,"00000000-0000-0000-0000-000000000000");
        }
        catch (Exception ex) { Global.addError("328",ex); }
    }

    /**
     * Copies the statics into the controls. It needs every control found and both spinners filled;
     * a null control logs "329" and leaves the remaining controls unfilled.
     */
    private void setSettingComponent()
    {
        try
        {
            //لغة المستخدم
            radioEnglish.setChecked(indexLangUser == 0);
            // Each radio is set from its own comparison. A stored index outside 0 to 12 leaves all
            // thirteen unchecked, and writeSetting would then save 0.
            radioArabic.setChecked(indexLangUser == 1);
            radioTurkish.setChecked(indexLangUser == 3);
            radioFrench.setChecked(indexLangUser == 2);
            radioRussian.setChecked(indexLangUser == 4);
            radioGerman.setChecked(indexLangUser == 5);
            radioSpanish.setChecked(indexLangUser == 6);
            radioItalian.setChecked(indexLangUser == 7);
            radioChinese.setChecked(indexLangUser == 8);
            radioPortuguese.setChecked(indexLangUser == 9);
            radioIndonesian.setChecked(indexLangUser == 10);
            radioJapanese.setChecked(indexLangUser == 11);
            radioDutch.setChecked(indexLangUser == 12);

            //الخطوط
            radioSmallFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Small);
            // A size other than these three leaves all size radios unchecked, and writeSetting
            // would then store Large.
            radioMediumFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Medium);
            radioLargeFont.setChecked(typeSize == ArbStyleActivity.TypeSize.Large);

            //خصائص المكونات
            checkDeveloper.setChecked(isDeveloper);
            // Each checkbox mirrors the static flag of the same name; writeSetting reads them back
            // in the same pairs.
            checkUseLatinName.setChecked(isUseLatinName);
            checkUseRightLang.setChecked(isUseRightLang);
            checkFormatNumSystem.setChecked(isFormatNumSystem);
            checkShowCode.setChecked(isShowCode);
            checkShowTax.setChecked(isShowTax);
            checkShowDisc.setChecked(isShowDisc);
            checkShowExtra.setChecked(isShowExtra);
            checkRateTax.setChecked(isRateTax);
            checkRateDisc.setChecked(isRateDisc);
            checkNewAfterModified.setChecked(isNewAfterModified);
            checkNewAfterSave.setChecked(isNewAfterSave);
            checkShowBillNumber.setChecked(isShowBillNumber);
            checkCloseAfterPrint.setChecked(isCloseAfterPrint);
            checkShowPrice.setChecked(isShowPrice);
            checkShowUnityPOS.setChecked(isShowUnityPOS);
            checkPrintPreview.setChecked(isPrintPreview);
            checkPrintBill.setChecked(isPrintBill);
            checkMigrateBill.setChecked(isMigrateBill);
            checkMigrateBillLatin.setChecked(isMigrateBillLatin);
            checkSaveDatePrinting.setChecked(isSaveDatePrinting);
            checkCheckingTablesUsed.setChecked(isCheckingTablesUsed);
            checkUseQuickPrice.setChecked(isUseQuickPrice);
            checkAccumulationMaterial.setChecked(isAccumulationMaterial);
            checkAccumulationMaterialInPrinter.setChecked(isAccumulationMaterialInPrinter);
            checkSavePrint.setChecked(isSavePrint);
            checkPrintRemoteSystem.setChecked(isPrintRemoteSystem);
            checkPrintingOrdersAutomatically.setChecked(isPrintingOrdersAutomatically);
            checkAllowModifyAfterPrinting.setChecked(isAllowModifyAfterPrinting);
            checkShowCalculatorAfterPrinting.setChecked(isShowCalculatorAfterPrinting);
            checkMergePrice.setChecked(isMergePrice);
            checkServer.setChecked(isServer);
            checkAutoSync.setChecked(isAutoSync);
            checkAutoBackup.setChecked(isAutoBackup);
            checkShowAllBillPOS.setChecked(isShowAllBillPOS);
            checkShowGroupsOneScreen.setChecked(isShowGroupsOneScreen);
            checkShowBalancesQuick.setChecked(isShowBalancesQuick);
            checkManagerWeb.setChecked(isManagerWeb);
            checkShowLatinName.setChecked(isShowLatinName);
            checkPartHR.setChecked(isPartHR);
            checkPartEMR.setChecked(isPartEMR);
            //رقم محددة
            editSizeFontPrint.setText(Integer.toString(sizeFontPrint));
            // Ints and doubles are turned into text here and parsed back with ArbConvert in
            // writeSetting, so each box must keep a numeric input.
            editFooterPrint.setText(Integer.toString(footerPrint));
            editCountPrint.setText(Integer.toString(countPrint));
            editGroupCount.setText(Integer.toString(groupCount));
            editGroupHeight.setText(Integer.toString(groupHeight));
            editServer.setText(server);
            editClinicEmail.setText(clinicEmail);
            editClinicMobile.setText(clinicMobile);
            editClinicPhone.setText(clinicPhone);
            editSpecialization.setText(specialization);
            editClinicAddress.setText(clinicAddress);
            editDoctorName.setText(doctorName);
            editBeginYear.setText(Integer.toString(beginYear));
            editServerWeb.setText(serverWeb);
            editFolderWeb.setText(folderWeb);
            editUserWeb.setText(userWeb);
            editPassWeb.setText(passWeb);
            editPortServer.setText(Integer.toString(portServer));
            editPortWeb.setText(Integer.toString(portWeb));
            editAppointmentTime.setText(Integer.toString(appointmentTime));
            editPortClient.setText(Integer.toString(portClient));
            // The stored positions are passed straight to the spinners, relying on the item order
            // set by Global.reloadState and Global.reloadPriceType.
            spinnerStateBill.setSelection(stateBill);
            spinnerDefPricePOS.setSelection(defPricePOS);
            // Double.toString is used here, so a tax of 5 appears as "5.0" and is parsed back by
            // StrToDouble.
            editTax.setText(Double.toString(taxDef));
            editDisc.setText(Double.toString(discDef));
            editBoxMax.setText(Integer.toString(numberMaxBox));
            editAddQty.setText(Double.toString(numberAddQty));
            editMaterialCount.setText(Integer.toString(materialCount));
            editShowDecimalNumbers.setText(Integer.toString(showDecimalNumbers));
            // The selectors show the record matching each GUID; writeSetting reads the current
            // choice back with getGUID.
            editAccountsDef.setGUID(accountDef);
            editParentCustomersDef.setGUID(parentCustomerDef);
            editCashCustomersDef.setGUID(cashCustomersDef);
            editPrinterBillsDef.setGUID(printerBillsDef);
            editPrinterReportsDef.setGUID(printerReportsDef);
            editRenameRest.setText(renameRest);
            // The time widget receives the stored text, which starts as "00:00".
            editMergeTime.setTime(mergeTime);
            editCompanyInformation.setText(companyInformation);
            editPrinterInformation.setText(printerInformation);
            editBillsPatternsPOS.setGUID(billsPatternsPOS);

            // As with the language radios, a typePOS that matches none of these leaves every type
            // radio unchecked.
            radioTypeFull.setChecked(typePOS == TypePOS.Full);
            radioTypeRestaurant.setChecked(typePOS == TypePOS.Restaurant);
            radioTypePharmacy.setChecked(typePOS == TypePOS.Pharmacy);
            radioTypeSales.setChecked(typePOS == TypePOS.Sales);
            radioTypeSuperMarket.setChecked(typePOS == TypePOS.SuperMarket);
            radioTypeMiniMarket.setChecked(typePOS == TypePOS.MiniMarket);

        }
        catch (Exception ex) { Global.addError("329",ex); }
    }

    /**
     * Small maps to 0, Medium to 1, and anything else, including Large, to 2. setTypeSize is the
     * inverse, and the result is stored under "typeSize".
     */
    private static int getTypeSize()
    {
        int ret = 2;
        if (typeSize == ArbStyleActivity.TypeSize.Small) ret = 0;
        else
        {
            if (typeSize == ArbStyleActivity.TypeSize.Medium) ret = 1;
        }

        return ret;
    }

    /**
     * 0 selects Small and 1 selects Medium; every other number, such as 2 or an unexpected 7,
     * selects Large.
     */
    private static void setTypeSize(int typeIndex)
    {
        if (typeIndex == 0) typeSize = ArbStyleActivity.TypeSize.Small;
        else if (typeIndex == 1) typeSize = ArbStyleActivity.TypeSize.Medium;
        else typeSize = ArbStyleActivity.TypeSize.Large;
    }

    //حفظ بيانات الشاشة
    public void writeSetting()
    {
        // Copies every control into the statics, then stores them. Any exception logs "330" and
        // skips all later steps, including writeRegister and changeSetting, so the statics may be
        // changed in memory but not saved.
        try
        {
            //Keep the previous language values before reading the screen
            int indexLangUser_Hold = indexLangUser;
            boolean isUseLatinNameHold = isUseLatinName;
            // From here on every flag is overwritten from its checkbox. The two hold values above
            // are the only record of what was loaded before the screen opened.
            isDeveloper = checkDeveloper.isChecked();
            isUseLatinName = checkUseLatinName.isChecked();
            isUseRightLang = checkUseRightLang.isChecked();
            isFormatNumSystem = checkFormatNumSystem.isChecked();
            isShowCode = checkShowCode.isChecked();
            isShowTax = checkShowTax.isChecked();
            isShowDisc = checkShowDisc.isChecked();
            isShowExtra = checkShowExtra.isChecked();
            isRateTax = checkRateTax.isChecked();
            isRateDisc = checkRateDisc.isChecked();
            isNewAfterModified = checkNewAfterModified.isChecked();
            isNewAfterSave = checkNewAfterSave.isChecked();
            isShowBillNumber = checkShowBillNumber.isChecked();
            isCloseAfterPrint = checkCloseAfterPrint.isChecked();
            isShowPrice = checkShowPrice.isChecked();
            isShowUnityPOS = checkShowUnityPOS.isChecked();
            isPrintPreview = checkPrintPreview.isChecked();
            isPrintBill = checkPrintBill.isChecked();
            isMigrateBill = checkMigrateBill.isChecked();
            isMigrateBillLatin = checkMigrateBillLatin.isChecked();
            isSaveDatePrinting = checkSaveDatePrinting.isChecked();
            isCheckingTablesUsed = checkCheckingTablesUsed.isChecked();
            isUseQuickPrice = checkUseQuickPrice.isChecked();
            isAccumulationMaterial = checkAccumulationMaterial.isChecked();
            isAccumulationMaterialInPrinter = checkAccumulationMaterialInPrinter.isChecked();
            isSavePrint = checkSavePrint.isChecked();
            isPrintRemoteSystem = checkPrintRemoteSystem.isChecked();
            isPrintingOrdersAutomatically = checkPrintingOrdersAutomatically.isChecked();
            isAllowModifyAfterPrinting = checkAllowModifyAfterPrinting.isChecked();
            isShowCalculatorAfterPrinting = checkShowCalculatorAfterPrinting.isChecked();
            isMergePrice  = checkMergePrice.isChecked();
            isServer = checkServer.isChecked();
            isAutoSync = checkAutoSync.isChecked();
            isAutoBackup = checkAutoBackup.isChecked();
            isShowAllBillPOS = checkShowAllBillPOS.isChecked();
            isShowGroupsOneScreen = checkShowGroupsOneScreen.isChecked();
            isShowBalancesQuick = checkShowBalancesQuick.isChecked();
            isManagerWeb = checkManagerWeb.isChecked();
            isShowLatinName = checkShowLatinName.isChecked();
            isPartHR = checkPartHR.isChecked();
            isPartEMR = checkPartEMR.isChecked();
            //رقم محددة
            sizeFontPrint = ArbConvert.StrToInt(editSizeFontPrint.getText().toString());
            // Numeric boxes are parsed with ArbConvert.StrToInt or StrToDouble. Nothing here
            // limits the range, so the parsed value is stored as is.
            footerPrint = ArbConvert.StrToInt(editFooterPrint.getText().toString());
            countPrint = ArbConvert.StrToInt(editCountPrint.getText().toString());
            groupCount = ArbConvert.StrToInt(editGroupCount.getText().toString());
            groupHeight = ArbConvert.StrToInt(editGroupHeight.getText().toString());
            clinicEmail = editClinicEmail.getText().toString();
            clinicMobile = editClinicMobile.getText().toString();
            clinicPhone = editClinicPhone.getText().toString();
            specialization = editSpecialization.getText().toString();
            clinicAddress = editClinicAddress.getText().toString();
            doctorName = editDoctorName.getText().toString();
            beginYear = ArbConvert.StrToInt(editBeginYear.getText().toString());
            server = editServer.getText().toString();
            serverWeb = editServerWeb.getText().toString();
            folderWeb = editFolderWeb.getText().toString();
            userWeb = editUserWeb.getText().toString();
            passWeb = editPassWeb.getText().toString();
            portServer = ArbConvert.StrToInt(editPortServer.getText().toString());
            portWeb = ArbConvert.StrToInt(editPortWeb.getText().toString());
            appointmentTime = ArbConvert.StrToInt(editAppointmentTime.getText().toString());
            portClient = ArbConvert.StrToInt(editPortClient.getText().toString());
            // The spinner positions are read back through Global helpers rather than straight from
            // getSelectedItemPosition, and stored as stateBill and defPricePOS.
            stateBill = Global.indexState(spinnerStateBill);
            defPricePOS = Global.indexDefPricePOS(spinnerDefPricePOS);
            taxDef = ArbConvert.StrToDouble(editTax.getText().toString());
            discDef = ArbConvert.StrToDouble(editDisc.getText().toString());
            numberMaxBox = ArbConvert.StrToInt(editBoxMax.getText().toString());
            numberAddQty = ArbConvert.StrToDouble(editAddQty.getText().toString());
            materialCount = ArbConvert.StrToInt(editMaterialCount.getText().toString());
            showDecimalNumbers = ArbConvert.StrToInt(editShowDecimalNumbers.getText().toString());
            // Each selector's current GUID replaces the default held in memory.
            accountDef = editAccountsDef.getGUID();
            parentCustomerDef = editParentCustomersDef.getGUID();
            cashCustomersDef = editCashCustomersDef.getGUID();
            printerBillsDef = editPrinterBillsDef.getGUID();
            printerReportsDef = editPrinterReportsDef.getGUID();
            billsPatternsPOS = editBillsPatternsPOS.getGUID();
            renameRest = editRenameRest.getText().toString();
            mergeTime = editMergeTime.getTime();
            companyInformation = editCompanyInformation.getText().toString();
            printerInformation = editPrinterInformation.getText().toString();

            //لغة المستخدم
            if (radioDutch.isChecked()) indexLangUser = 12;
            else if (radioJapanese.isChecked()) indexLangUser = 11;
            else if (radioIndonesian.isChecked()) indexLangUser = 10;
            else if (radioPortuguese.isChecked()) indexLangUser = 9;
            else if (radioChinese.isChecked()) indexLangUser = 8;
            else if (radioFrench.isChecked()) indexLangUser = 2;
            else if (radioRussian.isChecked()) indexLangUser = 4;
            else if (radioGerman.isChecked()) indexLangUser = 5;
            else if (radioSpanish.isChecked()) indexLangUser = 6;
            else if (radioItalian.isChecked()) indexLangUser = 7;
            else if (radioTurkish.isChecked()) indexLangUser = 3;
            else if (radioArabic.isChecked()) indexLangUser = 1;
            else indexLangUser = 0;

            //الخطوط
            if (radioSmallFont.isChecked()) typeSize = ArbStyleActivity.TypeSize.Small;
            else if (radioMediumFont.isChecked()) typeSize = ArbStyleActivity.TypeSize.Medium;
            else typeSize = ArbStyleActivity.TypeSize.Large;

            // These are separate ifs rather than else-if, so if more than one were checked the
            // last in this order would win. With none checked, typePOS keeps its earlier value.
            if (radioTypeFull.isChecked()) typePOS = TypePOS.Full;
            if (radioTypeRestaurant.isChecked()) typePOS = TypePOS.Restaurant;
            if (radioTypePharmacy.isChecked()) typePOS = TypePOS.Pharmacy;
            if (radioTypeSales.isChecked()) typePOS = TypePOS.Sales;
            if (radioTypeSuperMarket.isChecked()) typePOS = TypePOS.SuperMarket;
            if (radioTypeMiniMarket.isChecked()) typePOS = TypePOS.MiniMarket;

            //Check information lang user
            if (Global.isApplication() && indexLangUser_Hold != indexLangUser && isUseLatinNameHold == isUseLatinName && (indexLangUser == 1 || indexLangUser_Hold == 1))
            {
                // This runs only in the application, when the language changed, the Latin-name box
                // was left as loaded, and index 1 is the old or new language. The Latin-name flag
                // then flips and right-language follows the new language. For example, old 0 to
                // new 1 with the box false gives true and true; old 1 to new 3 with the box true
                // gives false and false.
                isUseLatinName = !isUseLatinNameHold;
                if(indexLangUser == 1) isUseRightLang = true;
                else isUseRightLang = false;
            }

            //خصائص إعداد الأستخدم
            setInt("styleIndex", styleIndex);

            // printSize and isPrintBold come from memory, set by setPrintSize and setPrintBold,
            // because no control on this screen edits them.
            setInt("printSize", printSize);
            setBool("isPrintBold", isPrintBold);

            // The per-user block uses the two-argument setters. reloadSettingUser reads each key
            // back with the matching two-argument getter, so a key renamed on one side only would
            // lose its value.
            setInt("indexLangUser", indexLangUser);
            setBool("isUseLatinName", isUseLatinName);
            setBool("isUseRightLang", isUseRightLang);
            setBool("isFormatNumSystem", isFormatNumSystem);
            setBool("isShowCode", isShowCode);
            setBool("isNewAfterModified", isNewAfterModified);
            setBool("isNewAfterSave", isNewAfterSave);
            setBool("isShowBillNumber", isShowBillNumber);
            setBool("isCloseAfterPrint", isCloseAfterPrint);
            setBool("isShowPrice", isShowPrice);
            setBool("isShowUnityPOS", isShowUnityPOS);
            setBool("isPrintPreview", isPrintPreview);
            setBool("isPrintBill", isPrintBill);
            setBool("isMigrateBill", isMigrateBill);
            setBool("isMigrateBillLatin", isMigrateBillLatin);
            setBool("isSaveDatePrinting", isSaveDatePrinting);
            setBool("isCheckingTablesUsed", isCheckingTablesUsed);
            setBool("isUseQuickPrice", isUseQuickPrice);
            setBool("isAccumulationMaterial", isAccumulationMaterial);
            setBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
            setBool("isSavePrint", isSavePrint);
            setBool("isPrintRemoteSystem", isPrintRemoteSystem);
            setBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
            setBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
            setBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
            setBool("isMergePrice", isMergePrice);
            setBool("isServer", isServer);
            setBool("isAutoSync", isAutoSync);
            setBool("isShowAllBillPOS", isShowAllBillPOS);
            setBool("isShowGroupsOneScreen", isShowGroupsOneScreen);
            setBool("isShowBalancesQuick", isShowBalancesQuick);
            setBool("isManagerWeb", isManagerWeb);
            setBool("isPartHR", isPartHR);
            setBool("isPartEMR", isPartEMR);
            setBool("isShowLatinName", isShowLatinName);
            setInt("sizeFontPrint", sizeFontPrint);
            setInt("footerPrint", footerPrint);
            setInt("countPrint",countPrint);
            setInt("groupCount", groupCount);
            setInt("groupHeight", groupHeight);
            setInt("portServer", portServer);
            setInt("portWeb", portWeb);
            setInt("appointmentTime", appointmentTime);
            setInt("portClient", portClient);
            setStr("server", server);
            setStr("clinicEmail", clinicEmail);
            setStr("clinicMobile", clinicMobile);
            setStr("clinicPhone", clinicPhone);
            setStr("specialization", specialization);
            setStr("clinicAddress", clinicAddress);
            setStr("doctorName", doctorName);
            setStr("serverWeb", serverWeb);
            setStr("folderWeb", folderWeb);
            setStr("userWeb", userWeb);
            setStr("passWeb", passWeb);
            setInt("stateBill", stateBill);
            setInt("numberMaxBox", numberMaxBox);
            setDouble("numberAddQty", numberAddQty);
            setInt("defPricePOS", defPricePOS);
            setInt("materialCount", materialCount);
            setStr("accountDef", accountDef);
            setStr("parentCustomerDef", parentCustomerDef);
            // companyGUID is stored here, which is how a newly picked or deleted card image is
            // persisted.
            setStr("companyGUID", companyGUID);
            setStr("cashCustomersDef", cashCustomersDef);
            // The key "printersDef" again, paired with the read in reloadSettingUser.
            setStr("printersDef", printerBillsDef);
            setStr("printerReportsDef", printerReportsDef);
            setStr("billsPatternsPOS", billsPatternsPOS);
            // The size is stored as the number from getTypeSize, 0, 1 or 2.
            setInt("typeSize", getTypeSize());

            //إعدادات الأجهزة
            setBool("isAutoBackup",isAutoBackup, "00000000-0000-0000-0000-000000000000");
            // The device-scope values are all written under the all-zero GUID, and reloadSetting
            // reads the same keys with the same GUID. isAutoBackup, written just above, is also
            // read there by reloadSettingUser.
            setDouble("taxDef",taxDef, "00000000-0000-0000-0000-000000000000");
            setDouble("discDef",discDef, "00000000-0000-0000-0000-000000000000");
            setInt("showDecimalNumbers",showDecimalNumbers, "00000000-0000-0000-0000-000000000000");

            setBool("isShowTax", isShowTax,"00000000-0000-0000-0000-000000000000");
            setBool("isShowDisc", isShowDisc,"00000000-0000-0000-0000-000000000000");
            setBool("isShowExtra", isShowExtra,"00000000-0000-0000-0000-000000000000");
            setBool("isRateTax", isRateTax,"00000000-0000-0000-0000-000000000000");
            setBool("isRateDisc", isRateDisc,"00000000-0000-0000-0000-000000000000");
            setBool("isDeveloper",isDeveloper,"00000000-0000-0000-0000-000000000000");
            // The kind is saved as its ord number; modeTypePOS maps it back on the next reload.
            setInt("TypePOS",ord(typePOS),"00000000-0000-0000-0000-000000000000");
            setStr("renameRest", renameRest,"00000000-0000-0000-0000-000000000000");
            setStr("mergeTime", mergeTime,"00000000-0000-0000-0000-000000000000");
            setStr("companyInformation", companyInformation,"00000000-0000-0000-0000-000000000000");
            setStr("printerInformation", printerInformation,"00000000-0000-0000-0000-000000000000");
            // customerBill, phoneBill and emailBill have no control here. They are re-stored with
            // whatever values are in memory.
            setStr("customerBill", customerBill,"00000000-0000-0000-0000-000000000000");
            setStr("phoneBill", phoneBill,"00000000-0000-0000-0000-000000000000");
            setStr("emailBill", emailBill,"00000000-0000-0000-0000-000000000000");
            setInt("beginYear", beginYear,"00000000-0000-0000-0000-000000000000");

            // Runs after all setters, so every value above is already handed to the store when the
            // register is written.
            writeRegister();
            // Shows the saved-settings message, then calls changeSetting on Global.act so the
            // running screen can apply the new values.
            Global.showMes(R.string.meg_save_setting);
            Global.act.changeSetting();
        }
        catch (Exception ex) { Global.addError("330", ex); }
    }

    /**
     * Stores whatever indexViewRest holds, so callers set the field first. This is the only writer
     * of the key "indexViewRest".
     */
    public static void setIndexViewRest()
    {
        setInt("indexViewRest", indexViewRest);
    }

    /**
     * Stores indexBackup with the two-argument setter. reloadSetting reads it under the all-zero
     * GUID, and the comment there covers why that scope is used.
     */
    public static void setIndexBackup()
    {
        setInt("indexBackup", indexBackup);
    }

    /**
     * Stores the current indexRun; reloadSettingUser reads it back per user.
     */
    public static void setIndexRun()
    {
        setInt("indexRun", indexRun);
    }

    /**
     * A button handler taking the clicked View; it only calls Global.lang.saveLang and does not
     * touch the settings fields.
     */
    public void clickBackupLang(View v)
    {
        Global.lang.saveLang();
    }

    @Override
    public void finish()
    {
        // Saves before super.finish, while every control still holds the user's edits.
        if (isSaveAuto) writeSetting();
        super.finish();
    }

    /**
     * Looks up the layout by id and hands it to the recursive overload. A missing id or a view
     * that is not a LinearLayout throws here and is logged as "331".
     */
    public static void settingCheckBox(ArbDbStyleActivity act, int layoutId, String preName, boolean isSave)
    {
        try
        {
            LinearLayout layout = (LinearLayout)act.findViewById(layoutId);
            settingCheckBox(layout,preName,isSave);
        }
        catch (Exception ex)
        {
            Global.addError("331",ex);
        }
    }

    /**
     * Walks the layout depth first. Each checkbox is keyed by preName, an underscore and its
     * visible text; with preName "report" and a box labelled "Tax", the key is "report_Tax".
     * isSave true writes each box, and false reads it with its current state as the default.
     */
    public static void settingCheckBox(LinearLayout layout, String preName, boolean isSave)
    {
        try
        {
            // Only LinearLayout children are searched further, so checkboxes inside any other
            // container type are neither saved nor restored.
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++)
            {
                View v = layout.getChildAt(i);
                if(v instanceof  LinearLayout)
                {
                    LinearLayout layoutHold = (LinearLayout)v;
                    settingCheckBox(layoutHold,preName,isSave);
                }
                else if(v instanceof  CheckBox)
                {
                    CheckBox checkBox = (CheckBox)v;
                    // The key comes from the label text, so the same box shown with a different
                    // label reads and writes a different key.
                    if(isSave) setBool(preName + "_" + checkBox.getText().toString(),checkBox.isChecked());
                    else checkBox.setChecked(getBool(preName + "_" + checkBox.getText().toString(),checkBox.isChecked()));
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Builds the tabs in a fixed order, adding several only for certain app modes, so a tab's
     * index depends on the mode. Failures are logged as "332".
     */
    private void setTab()
    {
        try
        {
            TabHost tabMain = (TabHost) this.findViewById(R.id.tab_host);
            // TabHost.setup must run before addTab when the host is found with findViewById.
            tabMain.setup();

            TabHost.TabSpec homeTab = tabMain.newTabSpec("tabGeneral");
            homeTab.setIndicator(Global.lang.getLang(R.string.general));
            homeTab.setContent(R.id.tabGeneral);
            tabMain.addTab(homeTab);

            TabHost.TabSpec tabCards = tabMain.newTabSpec("tabCards");
            tabCards.setIndicator(Global.lang.getLang(R.string.cards));
            tabCards.setContent(R.id.tabCards);
            tabMain.addTab(tabCards);

            TabHost.TabSpec tabOrders = tabMain.newTabSpec("tabOrders");
            tabOrders.setIndicator(Global.lang.getLang(R.string.pos));
            tabOrders.setContent(R.id.tabOrders);
            // The POS tab appears in Account, Waiter, Menu and Part modes.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)  tabMain.addTab(tabOrders);
            // In Waiter, Menu and Part modes the POS tab stays, but its order options, state, tax,
            // discount and radioGroup02 sections are hidden.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
            {
                this.findViewById(R.id.layoutOrderOption00).setVisibility(View.GONE);
                this.findViewById(R.id.layoutOrderOption01).setVisibility(View.GONE);
                this.findViewById(R.id.layoutOrderOption02).setVisibility(View.GONE);
                this.findViewById(R.id.layoutState).setVisibility(View.GONE);
                this.findViewById(R.id.layoutTax).setVisibility(View.GONE);
                this.findViewById(R.id.layoutDisc).setVisibility(View.GONE);
                this.findViewById(R.id.radioGroup02).setVisibility(View.GONE);
            }

            TabHost.TabSpec tabAccounts = tabMain.newTabSpec("tabAccounts");
            tabAccounts.setIndicator(Global.lang.getLang(R.string.accounts));
            tabAccounts.setContent(R.id.tabAccounts);
            // The accounts tab appears only in Account and Pocket modes.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) tabMain.addTab(tabAccounts);

            TabHost.TabSpec tabServer = tabMain.newTabSpec("tabServer");
            tabServer.setIndicator(Global.lang.getLang(R.string.server));
            tabServer.setContent(R.id.tabServer);
            // The server tab appears only in Account mode.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) tabMain.addTab(tabServer);

            TabHost.TabSpec tabClient = tabMain.newTabSpec("tabClient");
            tabClient.setIndicator(Global.lang.getLang(R.string.waiter));
            tabClient.setContent(R.id.tabClient);
            // The client tab appears in the same three modes that hide the order options above.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part) tabMain.addTab(tabClient);

            TabHost.TabSpec tabClinic = tabMain.newTabSpec("tabClinic");
            tabClinic.setIndicator(Global.lang.getLang(R.string.clinic));
            tabClinic.setContent(R.id.tabClinic);
            // The clinic tab appears only in EMR mode.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) tabMain.addTab(tabClinic);

            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
            {
                // In Waiter mode the added tabs are General 0, Cards 1, POS 2 and Client 3, since
                // Accounts, Server and Clinic are skipped. Index 3 therefore opens the Client tab,
                // and the same holds for Menu and Part.
                tabMain.setCurrentTab(3);
            }
            else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu)
            {
                tabMain.setCurrentTab(3);
            }
            else if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
            {
                tabMain.setCurrentTab(3);
            }

        }
        catch (Exception ex) { Global.addError("332",ex); }
    }

    /**
     * These handlers each open another installed app by its package name through
     * ArbInternet.openApp.
     */
    public void clickHostProgram(View v)
    {
        ArbInternet.openApp(this,"com.taldavik.host");
    }
    public void clickMenuProgram(View v)
    {
        ArbInternet.openApp(this,"com.taldavik.menurestaurant");
    }
    public void clickOrdersScreen(View v)
    {
        ArbInternet.openApp(this,"com.taldavik.ordersscreen");
    }
    public void clickPOS(View v)
    {
        ArbInternet.openApp(this,"com.taldavik.account");
    }

    public void clickWebProgram(View v)
    {
        ArbInternet.openApp(this,"com.taldavik.shopping");
    }

    public void clickCloseProgram(View v)
    {
        // Closes the app's screens through Global.act.closeAll. It does not call writeSetting
        // first.
        Global.act.closeAll();
    }

    /**
     * The export date is stored and read under "DateExport"; the getter returns "" when nothing is
     * stored.
     */
    public static void setDateExport(String date) { setStr("DateExport", date); }
    public static String getDateExport() { return getStr("DateExport", ""); }
    /**
     * Updates memory and the store together, so the size survives a reload even if the settings
     * screen is never saved.
     */
    public static void setPrintSize(int size)
    {
        printSize = size;
        setInt("printSize", size);
    }
    public static void setPrintBold(boolean isBold)
    {
        // Same pattern as setPrintSize, for the bold flag.
        isPrintBold = isBold;
        setBool("isPrintBold", isBold);
    }

    /**
     * Closing through finish means isSaveAuto decides whether the edits are saved.
     */
    private class menu_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Setting.this.finish();
        }
    }

    public class developer_click implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View v)
        {
            Setting.this.findViewById(R.id.layoutDeveloper).setVisibility(View.VISIBLE);
            // Returning true consumes the long press. The developer layout stays visible until the
            // screen is rebuilt.
            return true;
        }
    }

    /**
     * Full counts as every kind. A Restaurant device gets true here, while a Pharmacy device gets
     * false here and true in isPharmacy.
     */
    public static boolean isRestaurant()
    {
        return typePOS == TypePOS.Full || typePOS == TypePOS.Restaurant;
    }

    public static boolean isSales()
    {
        // Sales, SuperMarket and MiniMarket all count as sales, along with Full.
        return typePOS == TypePOS.Full || typePOS == TypePOS.SuperMarket || typePOS == TypePOS.MiniMarket || typePOS == TypePOS.Sales;
    }

    public static boolean isPharmacy()
    {
        return typePOS == TypePOS.Full || typePOS == TypePOS.Pharmacy;
    }

    /**
     * Deletes every row from ten bill, POS, bond, web order and store-movement tables with no
     * condition. Each statement runs separately through Global.con.execute.
     */
    public void clickDeleteAll(View v)
    {
        //Clear all table bills
        Global.con.execute("delete from Bills");
        Global.con.execute("delete from BillItems");
        Global.con.execute("delete from Pos");
        Global.con.execute("delete from PosItems");
        Global.con.execute("delete from EntryBonds");
        Global.con.execute("delete from EntryBondsItems");
        Global.con.execute("delete from Bonds");
        Global.con.execute("delete from OrdersWeb");
        Global.con.execute("delete from OrdersItemsWeb");
        Global.con.execute("delete from MoveStores");
    }

    public void clickReintegration(View v)
    {
        // Rows are removed children first. The subqueries select EntryGUID and GUID from Bills
        // rows with IsImport = 1, so those bills must still exist until the last delete; removing
        // Bills earlier would leave the items and entries unmatched.
        Global.con.execute("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
        Global.con.execute("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");
        Global.con.execute("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");
        Global.con.execute("delete from Bills where IsImport = 1 ");

        // After the imported bills are removed, every Pos row is marked as not exported and its
        // ExportGUID reset to the all-zero GUID.
        Global.con.execute("update Pos set IsExport = 0");
        Global.con.execute("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' ");
    }

    public void setBillDemo()
    {
        // Inserts 4998 Bills rows, each with a fresh GUID and PayType 1, one execute per row.
        for(int i = 0; i < 4998; i++)
        {
            String sql = " insert into Bills  (GUID, PayType)  values  ('" + Global.newGuid() + "', 1) ";
            Global.con.execute(sql);
        }
    }

    private void setImageCompany()
    {
        imageCard = (ImageView) this.findViewById(R.id.imageCard);
        // tag 1: pick a picture, tag 0: delete it
        imageCard.setTag(Integer.valueOf(1));
        // Both images share the image_click class; the tag set on each decides whether a click
        // picks or deletes.
        imageCard.setOnClickListener(new image_click());

        ImageView imageDeleteImage = (ImageView) this.findViewById(R.id.imageDeleteImage);
        imageDeleteImage.setTag(Integer.valueOf(0));
        imageDeleteImage.setOnClickListener(new image_click());

        // Shows the stored image for the companyGUID held now, or the default card when loading
        // does not succeed.
        loadImage(companyGUID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one image_click passes to startActivityForResult. Other codes and
        // cancelled picks are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            try
            {
                // ArbDbLoadImage decodes the chosen content; a null bitmap leaves the current
                // image and companyGUID unchanged.
                bmpCard = new ArbDbLoadImage().execute(data.getData(), this);
                if (bmpCard != null)
                {
                    imageCard.setImageBitmap(bmpCard);
                    this.findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
                    // Each pick gets a new GUID, so the saved file gets a new name. The GUID
                    // reaches the store only when writeSetting runs.
                    companyGUID = Global.newGuid();
                    saveImage();
                }
            }
            catch (Exception ex)
            {
                ArbDbGlobal.addError("0018", ex);
            }
        }
    }

    private class image_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // In demo both picking and deleting only show the demo message.
            if (ArbDbSecurity.isDemo)
            {
                Global.showMesSupportedDemo();
            }
            else
            {
                // The tag must be an Integer; setImageCompany gives the two images tags 1 and 0.
                int id = (Integer) v.getTag();
                if (id == 1)
                {
                    try
                    {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Opens a chooser for any image type. The result returns in
                        // onActivityResult under request code 1.
                        Setting.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                    }
                    catch (Exception ex)
                    {
                        ArbDbGlobal.addError("0028", ex);
                    }
                }
                else if (id == 0)
                {
                    // After the delete, loading the all-zero GUID skips the file lookup, shows the
                    // default card image and hides the delete row.
                    deleteImage();
                    loadImage("00000000-0000-0000-0000-000000000000");
                }
            }
        }
    }

    private void loadImage(String imageGUID)
    {
        try
        {
            // Without the image view nothing is shown; only the pending bitmap is dropped.
            if (imageCard == null)
            {
                bmpCard = null;
            }
            else
            {
                // The all-zero GUID is never looked up. Otherwise ArbImage.loadImage's result
                // decides whether the stored picture and the delete row are shown.
                if ("00000000-0000-0000-0000-000000000000".equals(imageGUID) == false && ArbImage.loadImage(Setting.this, imageCard, ArbDbConst.defPath, imageGUID))
                {
                    this.findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
                }
                else
                {
                    imageCard.setImageResource(R.drawable.arb_db_image_card);
                    this.findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
                }
                // Cleared after every load, so saveImage writes only a bitmap picked since then.
                bmpCard = null;
            }
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0018", ex);
        }
    }

    private void saveImage()
    {
        try
        {
            // Writes to ArbDbConst.defPath + "images//" + companyGUID, the path that loadImage
            // reads through ArbImage. Nothing is written when bmpCard is null.
            if (bmpCard != null)  ArbImage.saveBitmap(bmpCard, ArbDbConst.defPath + "images//" + companyGUID, "");
        }
        catch (Exception ex)
        {
            ArbDbGlobal.addError("0019", ex);
        }
    }

    private void deleteImage()
    {
        try
        {
            if (ArbDbSecurity.isDemo)
            {
                Global.showMesSupportedDemo();
            }
            else
            {
                // This path is built with Environment.getExternalStorageDirectory in front of
                // ArbDbConst.defPath.
                String fileImagePath = Environment.getExternalStorageDirectory() + ArbDbConst.defPath + "images//" + companyGUID;
                File file = new File(fileImagePath);
                if (file.exists())
                {
                    file.delete();
                    // companyGUID is reset only when the file existed, so a missing file leaves
                    // the GUID as it was.
                    companyGUID = "00000000-0000-0000-0000-000000000000";
                }
            }
        }
        catch (Exception ex) {ArbDbGlobal.addError("0035",ex);}
    }

    public void clickClearMes(View v)
    {
        try
        {
            // Sets every BillItems row to quantity 1 and price 1, and copies each row's Number
            // column into Notes. There is no WHERE clause. Failures are logged as "333".
            String sql = " update BillItems set Qty =1, Price = 1, Notes = Number ";
            Global.con.execute(sql);
        }
        catch (Exception ex) {Global.addError("333",ex); }
    }

}
