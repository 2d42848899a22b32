/*
 * Runs a repair pass on a background thread. It finds each entry whose bond items do not net to
 * zero and reruns ArbDbEntryBondItems for the bill linked to that entry. With isDialog a wait
 * dialog is shown while the pass runs and is cancelled once it finishes.
 */
package com.dalvevex.arbdatabase;

import android.app.ProgressDialog;

public class ArbDbRebuildDb {

    private ProgressDialog dialogWait;

    public ArbDbRebuildDb(boolean isDialog) {
        if (isDialog) {
            dialogWait = ProgressDialog.show(
                    ArbDbGlobal.activity,
                    "",
                    ArbDbGlobal.getLang(R.string.sync_please_wait), true);
        }
        // The work runs off the calling thread so the wait dialog can stay on screen while the
        // queries run.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (isDialog) {
                        // A one-second pause comes before the work starts, only when the wait
                        // dialog is shown.
                        sleep(1000);
                    }
                    rebuildBills();
                    if (isDialog) {
                        dialogWait.cancel();
                    }


                } catch (Exception e) {
                    ArbDbGlobal.addError("0149", e);
                }

            }
        }.start();
    }
    
    private void rebuildBills() {
        ArbDbCursor c = null;

        try {

            String guidText = "";
            // Each row holds the net of debit minus credit for one parent entry; a balanced entry
            // nets to zero.
            String SQL = " select sum(Debit-Credit) as Balance, ParentGUID from EntryBondsItems " +
                    " group by ParentGUID";
            c = ArbDbGlobal.con.rawQuery(SQL);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                double balance = c.getDouble("Balance");
                // A floating-point residue counts as balanced: a parent summing 100 - 100 is
                // skipped, while one summing 0.01 is reprocessed.
                if (Math.abs(balance) > 0.000001) {
                    ArbDbGlobal.addMes("Balance: " + Double.toString(balance));
                    String entryGUID = c.getGuid("ParentGUID");
                    String billGUID = ArbDbGlobal.con.getValueGuid("Bills","GUID",
                            "EntryGUID = '"+entryGUID+"'");
                    ArbDbEntryBondItems bills = new ArbDbEntryBondItems();
                    // The bill found for the entry is processed again by
                    // ArbDbEntryBondItems.execute.
                    bills.execute(billGUID);

                    // guidText gathers the reprocessed entry GUIDs as a quoted, comma-separated
                    // list, for example 'a' then 'a', 'b'.
                    if (guidText.equals("")) {
                        guidText = "'" + entryGUID + "'";
                    } else {
                        guidText = guidText + ", '" + entryGUID + "'";
                    }
                }
                c.moveToNext();
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("0150", e);
        } finally {
            // The cursor is closed on both the normal and the error path, and a failure while
            // closing is ignored.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
