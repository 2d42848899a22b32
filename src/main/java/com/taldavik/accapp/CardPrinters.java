/*
 * Edits rows of the "Printers" table: setStartFields registers the columns, getRecordFiled copies
 * a cursor row into the form, and addAndModifiedRowFiled binds the form back in the same column
 * order. Choosing a company calls changeCompany, which refills the model spinner from that
 * company's printer driver and sets a default for the big-size box. The test and discovery images
 * branch on the company id. Test printing builds a driver from the current, possibly unsaved, form
 * values. Discovery waits on a background thread, then writes the found address and connection
 * type back into the form.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbprint.ArbPrinterBase;
import com.dalvevex.arbprint.ArbPrinterBixolon;
import com.dalvevex.arbprint.ArbPrinterCRS;
import com.dalvevex.arbprint.ArbPrinterESC;
import com.dalvevex.arbprint.ArbPrinterEpson;
import com.dalvevex.arbprint.ArbPrinterGlobal;
import com.dalvevex.arbstandard.ArbConvert;

public class CardPrinters extends ArbDbCardGeneral {
    private EditText editServer;
    private EditText editWidth;
    private Spinner spinnerCompany;
    private Spinner spinnerModel;
    private Spinner spinnerContact;

    private CheckBox checkPrintImage;
    private CheckBox checkBuzzer;
    private CheckBox checkBigSize;
    private CheckBox checkOpenDrawer;

    /**
     * Company id whose model list is in spinnerModel now; -1 makes the first changeCompany call
     * reload unless the company id is itself -1.
     */
    private int indexLoadCompany=-1;

    @Override
    public void loadCreate() {
        // The layout must be inflated before startSetting, because every findViewById there looks
        // up views from it.
        setContentView(R.layout.card_printers);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_printers));

            tableName = "Printers";
            // Add, modify and delete rights are all read under the same "card_printers" key.
            isAdd = User.isAdd("card_printers");
            isModified = User.isModified("card_printers");
            isDelete = User.isDelete("card_printers");
            isOrderCard = true;

            // The array has exactly one slot, which addDeleteTable fills at index 0; registering a
            // second table would need a larger array.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Parts");

            spinnerModel = (Spinner) findViewById(R.id.spinnerModel);

            editServer = (EditText) findViewById(R.id.editServer);

            editWidth = (EditText) findViewById(R.id.editWidth);

            spinnerCompany = (Spinner) findViewById(R.id.spinnerCompany);
            Global.reloadCompanyPrinter(this, spinnerCompany, false);

            spinnerContact = (Spinner) findViewById(R.id.spinnerContact);
            Global.reloadContactPrinter(this, spinnerContact, false);


            checkOpenDrawer = (CheckBox) findViewById(R.id.checkOpenDrawer);
            checkPrintImage = (CheckBox) findViewById(R.id.checkPrintImage);
            checkBuzzer = (CheckBox) findViewById(R.id.checkBuzzer);
            checkBigSize = (CheckBox) findViewById(R.id.checkBigSize);

            ImageView imageTest = findViewById(R.id.imageTest);
            imageTest.setOnClickListener(new tested_click());
            ImageView imageDiscovery = findViewById(R.id.imageDiscovery);
            imageDiscovery.setOnClickListener(new discovery_click());

            // Each selection calls changeCompany, but the model list is rebuilt only when the
            // company id differs from indexLoadCompany.
            spinnerCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    changeCompany();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } catch (Exception e) {
            // The error is logged under its code, and super.startSetting below still runs after a
            // partial setup.
            Global.addError("170", e);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        // This order (Width, Company, Model, Server, Contact, then the four flags) matches the
        // bind order in addAndModifiedRowFiled.
        addField("Width", TTypeField.Int);
        addField("Company", TTypeField.Int);
        addField("Model", TTypeField.Int);
        addField("Server", TTypeField.String);
        addField("Contact", TTypeField.Int);

        addField("IsPrintImage", TTypeField.Boolean);
        addField("IsBuzzer", TTypeField.Boolean);
        addField("IsBigSize", TTypeField.Boolean);
        addField("IsOpenDrawer", TTypeField.Boolean);
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {
            // getRecordFiled shows a stored width of 0 with this same "auto" text.
            editWidth.setText(Global.getLang(R.string.auto));
            spinnerCompany.setSelection(0);
            editServer.setText("");
            // Position 1 is the slot the discovery code uses for Network, so new rows start as
            // network printers.
            spinnerContact.setSelection(1);

            checkPrintImage.setChecked(true);
            checkBuzzer.setChecked(false);
            checkBigSize.setChecked(false);
            checkOpenDrawer.setChecked(true);
            checkBigSize.setChecked(false);
        } catch (Exception e) {
            Global.addError("172", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            // A width of 0 means automatic; for example, 0 shows the "auto" text and 80 shows
            // "80".
            int w=c.getInt("Width");
            if (w==0){
                editWidth.setText(Global.getLang(R.string.auto));
            }else{
                editWidth.setText(Integer.toString(w));
            }
            spinnerCompany.setSelection(c.getInt("Company"));
            // Called directly so the model adapter for this company is in place before Model is
            // selected. Its big-size default is then overwritten by the stored flag.
            changeCompany();
            editServer.setText(c.getStr("Server"));
            spinnerContact.setSelection(c.getInt("Contact"));

            checkPrintImage.setChecked(c.getBool("IsPrintImage"));
            checkBuzzer.setChecked(c.getBool("IsBuzzer"));
            checkBigSize.setChecked(c.getBool("IsBigSize"));
            checkOpenDrawer.setChecked(c.getBool("IsOpenDrawer"));

            // Must come after changeCompany, which may replace the model adapter; a selection made
            // earlier would be lost with the old list.
            spinnerModel.setSelection(c.getInt("Model"));
        } catch (Exception e) {
            Global.addError("171", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int iField) {
        try {
            // Each pre-increment moves to the next parameter, and the last index used is returned.
            // For example, an incoming 3 binds Width at 4 and returns 12.
            iField++;
            insert.bindInt(iField, ArbConvert.StrToInt(editWidth.getText().toString())); //Width

            iField++;
            // Stores the id from Global.indexCompanyPrinter, the same value changeCompany and the
            // click handlers compare against the Const ids.
            insert.bindInt(iField, getIndexPrinter()); //Company

            iField++;
            // Stores a spinner position, which only has meaning inside the model list loaded for
            // this company.
            insert.bindInt(iField, getModel()); //Model

            iField++;
            insert.bindStr(iField, editServer.getText().toString().trim()); //Server

            iField++;
            insert.bindInt(iField, Global.indexContactPrinter(spinnerContact)); //Contact

            iField++;
            insert.bindBool(iField, checkPrintImage.isChecked());//IsPrintImage

            iField++;
            insert.bindBool(iField, checkBuzzer.isChecked()); //IsBuzzer

            iField++;
            insert.bindBool(iField, checkBigSize.isChecked());// IsBigSize

            iField++;
            insert.bindBool(iField, checkOpenDrawer.isChecked()); //IsOpenDrawer
        } catch (Exception e) {
            Global.addError("174", e);
        }
        return iField;
    }

    /**
     * Converts the contact spinner's index into the driver's connection enum, so test and
     * discovery use the contact type shown on the form.
     */
    public ArbPrinterGlobal.TypeConnection getConnection(){
        return ArbPrinterGlobal.getTypeConnection(Global.indexContactPrinter(spinnerContact));
    }

    public int getModel(){
        // Returns a list position. With the empty adapter set for unknown companies, it returns
        // AdapterView.INVALID_POSITION (-1).
        return spinnerModel.getSelectedItemPosition();
    }

    private int getIndexPrinter(){
        return Global.indexCompanyPrinter(spinnerCompany);
    }

    /**
     * Skips work when the company has not changed, so reselecting the same company keeps the model
     * choice and big-size box as they are.
     */
    private void changeCompany(){
        int index=getIndexPrinter();

        if (indexLoadCompany!=index) {
            indexLoadCompany = index;

            if (index == Const.printerEpsonID) {//EPSON
                // This driver gets an empty server, a Network connection and width 0. It is used
                // here only so loadModel fills spinnerModel; the model it receives is the position
                // in the old list.
                ArbPrinterEpson printEpson = new ArbPrinterEpson(CardPrinters.this, "", getModel(), ArbPrinterGlobal.TypeConnection.Network, 0);
                printEpson.loadModel(spinnerModel);
                checkBigSize.setChecked(false);
            }else if (index == Const.printerBixolonID) {//Bixolon
                ArbPrinterBixolon printBixolon = new ArbPrinterBixolon(CardPrinters.this, "", getModel(), ArbPrinterGlobal.TypeConnection.Network, 0);
                printBixolon.loadModel(spinnerModel);
                checkBigSize.setChecked(false);
            }else if (index == Const.printerEscID) {//ESC
                ArbPrinterESC printESC = new ArbPrinterESC(CardPrinters.this, "", getModel(), ArbPrinterGlobal.TypeConnection.Network, 0);
                printESC.loadModel(spinnerModel);
                // Only the ESC company turns big size on by default; every other branch turns it
                // off.
                checkBigSize.setChecked(true);
            }else if (index== Const.printerCrsID) {//CRS
                ArbPrinterCRS printCRS = new ArbPrinterCRS(CardPrinters.this, "", getModel(), ArbPrinterGlobal.TypeConnection.Network, 0);
                printCRS.loadModel(spinnerModel);
                checkBigSize.setChecked(false);
            }else {
                // Companies without a driver get an empty model list, so nothing can be chosen and
                // getModel returns -1.
                ArrayAdapter<ArbPrinterBase.SpnModelsItem> seriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
                seriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                seriesAdapter.clear();
                spinnerModel.setAdapter(seriesAdapter);
                checkBigSize.setChecked(false);
            }
        }
    }

    private Bitmap getTestBmp(boolean isBigSize){
        // Takes the GUID of a Pos row matching "Number < 10" and renders that sale as the sample
        // receipt bitmap.
        String guid=Global.con.getValueGuid("Pos", "GUID", "Number < 10");
        return Global.printerGlobal.getBitmapPos(guid, false, isBigSize);
    }

    public void printTestedESC() {
        // Uses the form values as they are now, so a printer can be tested before the card is
        // saved.
        String server = editServer.getText().toString().trim();
        ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
        // The width text is converted here, including when it shows the "auto" label.
        int width = ArbConvert.StrToInt(editWidth.getText().toString().trim());
        ArbPrinterESC printer = new ArbPrinterESC(CardPrinters.this, server, getModel(), typeConnection, width);
        // The buzzer flag is set on the driver before printing; big size changes only the bitmap
        // that is rendered.
        printer.isBuzzer=checkBuzzer.isChecked();
        printer.printTested(getTestBmp(checkBigSize.isChecked()));
    }

    public void printTestedCRS() {
        String server = editServer.getText().toString().trim();
        ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
        int width = ArbConvert.StrToInt(editWidth.getText().toString().trim());
        ArbPrinterCRS printer = new ArbPrinterCRS(CardPrinters.this, server, getModel(), typeConnection, width);
        printer.isBuzzer=checkBuzzer.isChecked();
        printer.printTested(getTestBmp(checkBigSize.isChecked()));
    }

    public void printTestedBixolon() {
        String server = editServer.getText().toString().trim();
        ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
        int width = ArbConvert.StrToInt(editWidth.getText().toString().trim());
        ArbPrinterBixolon printer = new ArbPrinterBixolon(CardPrinters.this, server, getModel(), typeConnection, width);
        printer.isBuzzer=checkBuzzer.isChecked();
        printer.printTested(getTestBmp(checkBigSize.isChecked()));
    }

    public void printTestedEpson() {
        String server = editServer.getText().toString().trim();
        ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
        int width = ArbConvert.StrToInt(editWidth.getText().toString().trim());
        ArbPrinterEpson printer = new ArbPrinterEpson(CardPrinters.this, server, getModel(), typeConnection, width);
        printer.isBuzzer=checkBuzzer.isChecked();
        printer.printTested(getTestBmp(checkBigSize.isChecked()));
    }

    public void printDiscoveryBixolon(){
        // Discovery starts with an empty server; the address comes from printer.targetPrinter once
        // the search ends.
        String server = "";
        ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
        int width = ArbConvert.StrToInt(editWidth.getText().toString().trim());
        final ArbPrinterBixolon printer = new ArbPrinterBixolon(CardPrinters.this, server, getModel(), typeConnection, width);

        printer.startDiscovery();
        try {
            final ProgressDialog mProgressDialog = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            new Thread() {
                public void run() {
                    try {
                        // Polls isDiscovery every 1 ms. After more than 50000 passes, at least
                        // about 50 seconds of sleeping, it clears the flag itself so the loop
                        // ends.
                        sleep(1);
                        int iWait = 0;
                        while (printer.isDiscovery) {
                            iWait++;
                            sleep(1);
                            if (iWait > 50000) {
                                printer.isDiscovery = false;
                            }
                        }
                        // Form fields are changed only on the UI thread, because this code runs on
                        // the background thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Connection types map to contact positions: Bluetooth
                                            // 0, Network 1, USB 2. Any other type falls back to 1,
                                            // the same default clearRow uses.
                                            editServer.setText(printer.targetPrinter);
                                            if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.Bluetooth) {
                                                spinnerContact.setSelection(0);
                                                Global.addMes("TypeConnection: Bluetooth");
                                            } else if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
                                                spinnerContact.setSelection(1);
                                                Global.addMes("TypeConnection: Network");
                                            } else if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.USB) {
                                                spinnerContact.setSelection(2);
                                                Global.addMes("TypeConnection: USB");
                                            } else {
                                                spinnerContact.setSelection(1);
                                                Global.addMes("TypeConnection: None");
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Global.addError("452", e);
                                }
                            }
                        });
                        // The dialog is cancelled right after the UI update is posted, so it can
                        // close before the form shows the result.
                        mProgressDialog.cancel();
                    } catch (Exception e) {
                        Global.addError("451", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("450", e);
        }
    }

    /**
     * Same flow as printDiscoveryBixolon, but it polls isRunDiscovery and calls endDiscovery on
     * timeout instead of clearing a flag.
     */
    public void printDiscoveryEpson(){
        String server = "";
        ArbPrinterGlobal.TypeConnection typeConnection = getConnection();
        int width = ArbConvert.StrToInt(editWidth.getText().toString().trim());
        final ArbPrinterEpson printer = new ArbPrinterEpson(CardPrinters.this, server, getModel(), typeConnection, width);

        printer.startDiscovery();
        try {
            final ProgressDialog mProgressDialog = ProgressDialog.show(this, "", "Discovery. Please wait...", true);
            new Thread() {
                public void run() {
                    try {
                        sleep(1);
                        int iWait = 0;
                        while (printer.isRunDiscovery) {
                            iWait++;
                            sleep(1);
                            if (iWait > 50000) {
                                printer.endDiscovery();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // This sets the raw address first; for Network it is
                                            // replaced below with the prefix-stripped value.
                                            editServer.setText(printer.targetPrinter);
                                            if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.Bluetooth) {
                                                spinnerContact.setSelection(0);
                                                Global.addMes("TypeConnection: Bluetooth");
                                            } else if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.Network) {
                                                spinnerContact.setSelection(1);
                                                Global.addMes("TypeConnection: Network");
                                                // drop the "TCP:" prefix from the network address
                                                editServer.setText(printer.targetPrinter.replace("TCP:", ""));
                                            } else if (printer.typeConnection == ArbPrinterGlobal.TypeConnection.USB) {
                                                spinnerContact.setSelection(2);
                                                Global.addMes("TypeConnection: USB");
                                            } else {
                                                spinnerContact.setSelection(1);
                                                Global.addMes("TypeConnection: None");
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Global.addError("452", e);
                                }
                            }
                        });
                        mProgressDialog.cancel();
                    } catch (Exception e) {
                        Global.addError("451", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("450", e);
        }
   }

    /**
     * Sends the test to the driver method for the selected company. Any other company prints a
     * normal-size sample through ArbPrinterGlobal.printBitmap with the "Bill" name.
     */
    private class tested_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index=getIndexPrinter();

            if (index==Const.printerBixolonID){
                printTestedBixolon();
            }else if (index==Const.printerEpsonID){
                printTestedEpson();
            }else if (index==Const.printerEscID){
                printTestedESC();
            }else if (index==Const.printerCrsID){
                printTestedCRS();
            }else{
                ArbPrinterGlobal print=new ArbPrinterGlobal(CardPrinters.this);
                print.printBitmap("Bill", getTestBmp(false));
            }
        }
    }

    /**
     * ESC and CRS companies also use the Bixolon discovery. Companies that are not listed do
     * nothing on this click.
     */
    private class discovery_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index=getIndexPrinter();
            if (index==Const.printerBixolonID){
                printDiscoveryBixolon();
            }else if (index==Const.printerEpsonID){
                printDiscoveryEpson();
            }else if (index==Const.printerEscID){
                printDiscoveryBixolon();
            }else if (index==Const.printerCrsID){
                printDiscoveryBixolon();
            }
        }
    }
}
