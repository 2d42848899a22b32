/*
 * Builds and shows a fullscreen diagnostic dialog listing the app's collected log text and, when a
 * connection exists, its SQL trace and call counters. Construction first gathers pending text from
 * several shared sources into ArbDbGlobal through addMes. It then fills the views, and all three
 * buttons share one listener that picks its action from the button's tag. Clearing and sharing
 * reset the shared log and the counters through clearMes, and every button closes the dialog.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbprint.ArbPrinterBase;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSetting;

public class ArbDbProcessor {

    private Dialog dialog;

    public ArbDbProcessor() {

        try {
            dialog = new Dialog(ArbDbGlobal.activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_db_processor);
            // Each pending text is passed to addMes and its source is then emptied, so reopening
            // the dialog does not pass the same lines again.
            ArbDbGlobal.addMes(ArbDbGlobal.activity.mesBill);
            ArbDbGlobal.activity.mesBill="";
            ArbDbGlobal.addMes(ArbPrinterBase.message);
            ArbPrinterBase.message="";
            ArbDbGlobal.addMes(ArbSetting.Message);
            ArbSetting.Message="";
            if(ArbDbGlobal.con!=null) {
                ArbDbGlobal.addMes(ArbDbGlobal.con.message());
                ArbDbGlobal.con.clearMessage();
                // getTotalProcessor sums the four per-kind counters; indexProcessorTotal is not
                // part of that sum.
                ArbDbGlobal.addMes("ProcessorTotal: " + Integer.toString(ArbDbGlobal.con.getTotalProcessor()));
                // This counter lives on ArbDbSearchEdit, not on the connection, but it is reset in
                // clearMes along with the connection's counters.
                ArbDbGlobal.addMes("ProcessorEdit: " + Integer.toString(ArbDbSearchEdit.indexProcessorSelect));
                ArbDbGlobal.addMes("ProcessorExecute: " + Integer.toString(ArbDbGlobal.con.indexProcessorExecute));
                ArbDbGlobal.addMes("ProcessorQuery: " + Integer.toString(ArbDbGlobal.con.indexProcessorQuery));
                ArbDbGlobal.addMes("ProcessorSelect: " + Integer.toString(ArbDbGlobal.con.indexProcessorSelect));
                ArbDbGlobal.addMes("ProcessorStatement: " + Integer.toString(ArbDbGlobal.con.indexProcessorStatement));

                // The SQL view is filled only when a connection exists; otherwise it keeps
                // whatever the layout sets.
                TextView textSql = (TextView) dialog.findViewById(R.id.textSql);
                textSql.setText(ArbDbGlobal.con.mesSQL);
            }

            TextView textMes = (TextView) dialog.findViewById(R.id.textMes);
            textMes.setText(ArbDbGlobal.message);
            Button butClear = (Button) dialog.findViewById(R.id.butClear);
            // The tags 1 (clear), 2 (share) and 0 (cancel) are what processor_clicker uses to
            // choose the action.
            butClear.setTag(1);
            butClear.setOnClickListener(new processor_clicker());

            Button butShare = (Button) dialog.findViewById(R.id.butShare);
            butShare.setTag(2);
            butShare.setOnClickListener(new processor_clicker());

            Button butCancel = (Button) dialog.findViewById(R.id.buttonCancel);
            butCancel.setTag(0);
            butCancel.setOnClickListener(new processor_clicker());
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            // Any failure while building the dialog, such as a view that cannot be found, is
            // logged under code 0080 and the dialog may then never be shown.
            ArbDbGlobal.addError("0080", e);
        }
    }

    /**
     * Resets the shared log, and with a connection set, the SQL log and every counter.
     */
    private void clearMes() {
        ArbDbGlobal.message = "";
        if (ArbDbGlobal.con != null) {
            ArbDbGlobal.con.mesSQL = "";
            ArbDbSearchEdit.indexProcessorSelect = 0;
            ArbDbGlobal.con.indexProcessorTotal = 0;
            ArbDbGlobal.con.indexProcessorExecute = 0;
            ArbDbGlobal.con.indexProcessorQuery = 0;
            ArbDbGlobal.con.indexProcessorSelect = 0;
            ArbDbGlobal.con.indexProcessorStatement = 0;
        }

    }

    private class processor_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag was set as an int, so it is stored boxed and is unboxed here.
                int id = (int) v.getTag();
                if (id == 2) {
                    TextView textMes = (TextView) dialog.findViewById(R.id.textMes);
                    TextView textSql = (TextView) dialog.findViewById(R.id.textSql);
                    // The log and the SQL trace are offered as two separate shares, both read from
                    // the views before clearMes empties their sources.
                    ArbInternet.shareText(ArbDbGlobal.activity, "", textMes.getText().toString());
                    ArbInternet.shareText(ArbDbGlobal.activity, "", textSql.getText().toString());
                    clearMes();
                } else if (id == 1) {
                    clearMes();
                } else {
                    dialog.dismiss();
                }
                // Every branch reaches this line, so each of the three buttons ends by closing the
                // dialog.
                dialog.dismiss();
            } catch (Exception e) {
                ArbDbGlobal.addError("0084", e);
            }
        }
    }
}
