/*
 * Shared static helpers for the app's screens: filling Spinners from the Const string arrays,
 * mapping a spinner's selected text back to its array position, formatting dates, times and report
 * headers, computing net totals, collecting an account's whole subtree of GUIDs through recursive
 * queries on con, and starting a barcode scan. The static fields hold the main activity, the POS
 * screens that are currently open and the printer helper, so other classes can reach them, as
 * GroupsAdapter does when a group is clicked. Most methods catch every exception and pass it to
 * addError with a numeric code. After a failure they return -1 or an empty string, or leave the
 * spinner as it was.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbChangeActivity;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Global extends ArbDbGlobal {
    public static MainApp act = null;
    /**
     * When a group cell is clicked, GroupsAdapter reloads each of the posRest, posWaiter and
     * posMenu screens that is not null.
     */
    public static POS posRest = null;
    public static PosWaiter posWaiter = null;
    public static PosMenu posMenu = null;
    public static PosOrder posOrder = null;
    public static ArbDbPrinterGlobal printerGlobal = null;

    /**
     * isNull picks the list: itemsState2 when true, itemsState1 otherwise.
     */
    public static void reloadState(ArbDbStyleActivity activity, Spinner spinnerState, boolean isNull) {
        try {
            ArrayAdapter<String> adapterState;
            if (isNull) {
                adapterState = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsState2);
            }
            else
                adapterState = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsState1);
            
            adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerState.setAdapter(adapterState);
        }
        catch (Exception e) {
            addError("229", e);
        }
    }
    
    public static void reloadPayment(ArbDbStyleActivity activity, Spinner spinnerPayment) {
        try {
            ArrayAdapter<String> adapterPayment = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsPayment);
            adapterPayment.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPayment.setAdapter(adapterPayment);
        }
        catch (Exception e) {
            addError("229", e);
        }
    }
    
    public static void reloadAppointments(ArbDbStyleActivity activity, Spinner spinnerAppointments) {
        try {
            ArrayAdapter<String> adapterAppointments = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsAppointments);
            adapterAppointments.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerAppointments.setAdapter(adapterAppointments);
        }
        catch (Exception e) {
            addError("229", e);
        }
    }
    
    /**
     * Each index method looks up the selected text in the same Const array its spinner was loaded
     * from and returns the first matching position. With no selection, getSelectedItem returns
     * null, so toString throws; the catch logs it and the method returns -1, the same result as no
     * match.
     */
    public static int indexAppointments(Spinner spinnerAppointments) {
        try {
            String InState = spinnerAppointments.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsAppointments.length; I++) {
                if (Const.itemsAppointments[I].equals(InState))
                    return I;
            }
        }
        catch (Exception e) {
            addError("230", e);
        }
        return -1;
    }
    
    /**
     * The lookup uses only itemsState1. A spinner filled by reloadState with isNull true shows
     * itemsState2, so only text that also appears in itemsState1 is found.
     */
    public static int indexState(Spinner spinnerState) {
        try {
            String InState = spinnerState.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsState1.length; I++) {
                if(Const.itemsState1[I].equals(InState))
                    return I;
            }
        }
        catch (Exception e) {
            addError("230", e);
        }
        return -1;
    }

    /**
     * This has the same lookup as indexDefPrice against Const.itemsPrice, but it logs errors with
     * code 230 instead of 231.
     */
    public static int indexDefPricePOS(Spinner spinnerDefPricePOS) {
        try {
            String defPricePOS = spinnerDefPricePOS.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsPrice.length; I++) {
                if (Const.itemsPrice[I].equals(defPricePOS))
                    return I;
            }
        }
        catch (Exception e) {
            addError("230", e);
        }
        return -1;
    }
    
    public static int indexPayment(Spinner spinnerPayment) {
        try {
            String InState = spinnerPayment.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsPayment.length; I++) {
                if (Const.itemsPayment[I].equals(InState))
                    return I;
            }
        }
        catch (Exception e) {
            addError("230", e);
        }
        return -1;
    }
    
    /**
     * Unlike the other reload methods, this one has no catch, so an adapter or spinner failure
     * reaches the caller.
     */
    public static void reloadTypeAccount(ArbDbStyleActivity activity, Spinner spinnerState, boolean isNull) {
        ArrayAdapter<String> adapterState;
        adapterState = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsTypeAccount);
        adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerState.setAdapter(adapterState);
    }
    
    /**
     * The result is one-based: the first array entry gives 1, and -1 still means no match.
     */
    public static int indexTypeAccount(Spinner spinnerAccount) {
        try {
            String InState = spinnerAccount.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsTypeAccount.length; I++) {
                if (Const.itemsTypeAccount[I].equals(InState))
                    return I + 1;
            }
        }
        catch (Exception e) {
            addError("231", e);
        }
        return -1;
    }

    public static void reloadCompanyPrinter(ArbDbStyleActivity activity, Spinner spinnerState, boolean isNull) {
        ArrayAdapter<String> adapterState;
        adapterState = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsCompanyPrinter);
        adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerState.setAdapter(adapterState);
    }

    public static int indexCompanyPrinter(Spinner spinnerCompany) {
        try {
            String sValue = spinnerCompany.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsCompanyPrinter.length; I++) {
                if (Const.itemsCompanyPrinter[I].equals(sValue))
                    return I;
            }
        }
        catch (Exception e) {
            addError("231", e);
        }
        return -1;
    }

    public static void reloadContactPrinter(ArbDbStyleActivity activity, Spinner spinnerContact, boolean isNull) {
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsContactPrinter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerContact.setAdapter(adapter);
    }

    public static int indexContactPrinter(Spinner spinnerContact) {
        try {
            String sValue = spinnerContact.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsContactPrinter.length; I++) {
                if (Const.itemsContactPrinter[I].equals(sValue))
                    return I;
            }
        }
        catch (Exception e) {
            addError("231", e);
        }
        return -1;
    }

    public static int indexBillsPatterns(Spinner spinnerBills) {
        try {
            String InState = spinnerBills.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsBillsPatterns.length; I++) {
                if (Const.itemsBillsPatterns[I].equals(InState))
                    return I;
            }
        }
        catch (Exception e) {
            addError("231", e);
        }
        return -1;
    }

    public static int indexDefPrice(Spinner spinnerDefPrice) {
        try {
            String InState = spinnerDefPrice.getSelectedItem().toString();
            for (int I = 0; I < Const.itemsPrice.length; I++) {
                if (Const.itemsPrice[I].equals(InState))
                    return I;
            }
        }
        catch (Exception e) {
            addError("231", e);
        }
        return -1;
    }
    
    public static void reloadBillsPatterns(ArbDbStyleActivity activity, Spinner spinnerState) {
        try {
            ArrayAdapter<String> adapterState = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsBillsPatterns);
            adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerState.setAdapter(adapterState);
        }
        catch (Exception e) {
            addError("229", e);
        }
    }
    
    /**
     * isCost picks itemsPriceCost in place of itemsPrice. indexDefPrice and indexDefPricePOS look
     * only in itemsPrice.
     */
    public static void reloadPriceType(ArbDbStyleActivity activity, Spinner spinnerState, boolean isCost) {
        try {
            ArrayAdapter<String> adapterState;
            if (isCost)
                adapterState = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsPriceCost);
            else
                adapterState = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsPrice);

            adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerState.setAdapter(adapterState);
        }
        catch (Exception e) {
            addError("229", e);
        }
    }

    public static void reloadPricePolicy(ArbDbStyleActivity activity, Spinner spinnerState) {
        try {
            ArrayAdapter<String> adapterState = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Const.itemsPricePolicy);
            adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerState.setAdapter(adapterState);
        }
        catch (Exception e) {
            addError("229", e);
        }
    }

    /**
     * The view's current text is used as the key, and the result of getLang replaces it.
     */
    public static void setLangTextView(TextView textView) {
        textView.setText(getLang(textView.getText().toString()));
    }
    
    /**
     * A nonzero percentage wins over the matching absolute amount, and tax is applied after the
     * discount. Example: total 200, discCelsius 10 gives 180; taxCelsius 5 gives 189; extra 3
     * gives 192. A total of exactly 0 is returned unchanged, so extra is not added.
     */
    public double getTotalNet(double total, double disc, double discCelsius, double extra, double tax, double taxCelsius)
    {
        if (total != 0) {
            if (discCelsius != 0)
                total -= ((total * discCelsius) / 100);
            else
                total -= disc;

            if (taxCelsius != 0)
                total += ((total * taxCelsius) / 100);
            else
                total += tax;

            total += extra;
        }
        return total;
    }
    
    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    public static String getDateBackup() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
        return formatter.format(date);
    }

    /**
     * Both strings must have at least 10 characters, because only the first 10 of each are shown.
     * A shorter one makes substring throw.
     */
    public static String getDateReport(String startDate, String endDate) {
        return getLang(R.string.from) + " " + startDate.substring(0, 10) + " " + getLang(R.string.to) + " " + endDate.substring(0, 10);
    }
    
    // Formats the time part of a "yyyy-MM-dd HH:mm..." date as 12-hour "hh:mm AM/PM"
    public static String getTimeShow(String date) {
        String res;
        // The hour is read from character positions 11–12 and the minutes from 14–15, so the
        // string must have at least 16 characters.
        int hour = ArbConvert.StrToInt(date.substring(11, 13));
        int min = ArbConvert.StrToInt(date.substring(14, 16));
        boolean isPM = false;

        // Only hours above 12 are reduced. Hour 13 with minute 5 gives "01:05 PM", hour 12 gives
        // "12:.. PM", and hour 0 stays "00:.. AM".
        if (hour >= 12) {
            if (hour > 12)
                hour -= 12;
            isPM = true;
        }

        if (hour >= 10)
            res = Integer.toString(hour);
        else
            res = "0" + Integer.toString(hour);

        if (min >= 10)
            res = res + ":" + Integer.toString(min);
        else
            res = res + ":0" + Integer.toString(min);

        if (isPM)
            res = res + " PM";
        else
            res = res + " AM";

        return res;
    }
    
    /**
     * A negative or too large index falls back to the first appointment state instead of throwing.
     */
    public static String getStateAppointments(int index) {
        try {
            return Const.itemsAppointments[index];
        }
        catch (Exception e) {
            return  Const.itemsAppointments[0];
        }
    }
    
    public static String getPriceFieldPOS() {
        return getPriceField(Setting.defPricePOS);
    }

    /**
     * This has no catch, so an index outside Const.itemsPriceField throws to the caller. An empty
     * entry comes back as "0".
     */
    public static String getPriceField(int index)
    {
        String res = Const.itemsPriceField[index];
        if (res.equals(""))
            res = "0";

        return res;
    }
    
    /**
     * A nonempty Setting.renameRest goes through getLang in place of the default restaurant label.
     */
    public static String getRestaurantName() {
        if (!Setting.renameRest.equals(""))
            return getLang(Setting.renameRest);
        else
            return getLang(R.string.restaurant);
    }

    public static String getFullVersionText() {
        // The full-version label is returned only while ArbDbSecurity.isDemo is true. Otherwise
        // the suffix is empty.
        if (ArbDbSecurity.isDemo)
            return " (" + getLang(R.string.full_version) + ")";
        else
            return "";
    }

    /**
     * The first 11 characters, the date plus its separator, are kept, and the time part is
     * replaced with Setting.mergeTime followed by ":00".
     */
    public static String getStartDateMigrate(String date) {
        return date.substring(0, 11) + Setting.mergeTime + ":00";
    }

    public static String getParentAcccount(String parentGuid) {
        return getParentAcccount(parentGuid, true);
    }

    // Builds a comma-separated, quoted list of the account and all its descendant account GUIDs
    public static String getParentAcccount(String parentGuid, boolean isStart) {
        // Each recursive call starts with an empty res and isStart false, so only the top call
        // adds the parent GUID itself. Example: parent P with children A and B, where A has child
        // A1, gives " 'P', 'A',  'A1', 'B'". The nested call returns " 'A1'" with its own leading
        // space, and that is appended after ", ".
        String res = "";

        if (isStart)
            res += " '" + parentGuid + "'";

        String sql = " select GUID from Accounts " +
                " where ParentGUID = '" + String.valueOf(parentGuid).replace("'", "''") + "'" +
                " order by Code ";

        try {
            ArbDbCursor cursor = con.rawQuery(sql);

            try {
                // Rows are visited in Code order. Each child's subtree is added right after that
                // child, so the list is in depth-first order.
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String guid = cursor.getGuid(cursor.getColumnIndex("GUID"));
                    if (res.equals(""))
                        res += " '" + guid + "'";
                    else
                        res += ", '" + guid + "'";

                    String child = getParentAcccount(guid, false);
                    if (!child.equals("")) {
                        if (res.equals(""))
                            res += " " + child;
                        else
                            res += ", " + child;
                    }

                    cursor.moveToNext();
                }
            }
            finally {
                // The finally closes the cursor even when a nested call or a read throws partway
                // through the loop.
                if (cursor != null)
                    cursor.close();
            }
        }
        catch (Exception e) {
            addError("489", e);
            // Any failure at this level throws away everything this call has collected, including
            // the start GUID in the top call. The caller then sees an empty string and adds
            // nothing for that subtree.
            res = "";
        }

        return res;
    }

    public static void openBarcode(ArbDbChangeActivity activity) {
        // A request code of 0 is used when the caller does not give one.
        openBarcode(activity, 0);
    }

    public static void openBarcode(ArbDbChangeActivity activity, int requestCode) {
        try {
            // This implicit intent needs an installed app that handles the zxing SCAN action. The
            // result comes back with requestCode.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            activity.startActivityForResult(intent, requestCode);
        }
        catch (Exception e) {
            // This runs when startActivityForResult finds no app to handle the intent. It shows a
            // dialog pointing to the zxing app.
            ArbInternet.openAppDialog(activity, "Barcode", "com.google.zxing.client.android");
        }
    }
}
