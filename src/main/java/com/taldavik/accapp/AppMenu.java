/*
 * Builds the app's options menu from the current app mode, the user's view permissions and the
 * user's language index, then sends each chosen row to an action on the shared Global.act activity
 * or to a new ArbDb screen object. startMenu adds rows through the inherited addRow keyed by the
 * integer ids below, and clickMenu matches the clicked tag against the same ids, so the two
 * methods must stay in step. The patterns row opens a dialog whose buttons carry integer tags that
 * an inner listener reads to open a patterns activity before dismissing the dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAbout;
import com.dalvevex.arbdatabase.ArbDbActive;
import com.dalvevex.arbdatabase.ArbDbAgents;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbRebuildDb;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenu extends ArbMenu {
    public AppMenu(ArbDbStyleActivity act) {super(act);}

    /**
     * Row ids double as click tags; if two ids shared a value, clickMenu would run only the first
     * matching branch of its if-chain.
     */
    private final int syncID = 0;
    private final int aboutID = 1;
    private final int exitID = 2;
    private final int settingID = 3;
    private final int logoutID = 4;
    private final int activeID = 5;
    private final int syncWebID = 6;
    private final int helpID = 7;
    private final int patternsID = 8;
    private final int addDbID = 9;
    private final int agentsID = 10;
    private final int rotateYearID = 11;
    private final int rebuildID = 12;

    @Override
    public void startMenu() {
        // The menu title comes from the language table under the key "menu", not from a string
        // resource like the rows.
        menu = Global.lang.getLang("menu");
        addRow(logoutID, Global.lang.getLang(R.string.logout));
        if (User.isView("setting"))
            addRow(settingID, Global.lang.getLang(R.string.acc_setting));
        // Database management, recycling and rebuild rows appear only in Account, HR and EMR
        // modes.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.HR || TypeApp.modeApp == ArbDbTypeApp.ModeApp.EMR) {
            addRow(addDbID, Global.lang.getLang(R.string.databases_management));
            addRow(rotateYearID, Global.lang.getLang(R.string.recycling_database));
            addRow(rebuildID, Global.lang.getLang(R.string.rebuild_database));
        }
        if (User.isView("bills_patterns") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            addRow(patternsID, Global.lang.getLang(R.string.accounting_patterns_management));
        // Example: in Account mode without the "sync" permission, the else-if also fails, so no
        // sync row is added; in Waiter or Menu mode the row is added with the shorter label
        // whatever the permission, and both labels use syncID, so clickMenu calls showSync either
        // way.
        if (User.isView("sync") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            addRow(syncID, Global.lang.getLang(R.string.sync_and_backup));
        else if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Menu)
            addRow(syncID, Global.lang.getLang(R.string.sync));
        if (User.isView("sync_web") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            addRow(syncWebID, Global.lang.getLang(R.string.sync_web));
        // The active, about and exit rows are added in every mode, and logout is added first
        // above.
        addRow(activeID, Global.lang.getLang(R.string.active));
        // Pocket mode gets neither help nor agents; agents also needs the language index to be 1
        // or 2.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket) {
            addRow(helpID, Global.lang.getLang(R.string.help));
            if (ArbDbSetting.indexLangUser == 1 || ArbDbSetting.indexLangUser == 2)
                addRow(agentsID, Global.lang.getLang(R.string.commercial_agents));
        }
        addRow(aboutID, Global.lang.getLang(R.string.acc_about));
        addRow(exitID, Global.lang.getLang(R.string.acc_exit));
    }

    @Override
    public void clickMenu(int tag) {
        // A tag matching no branch does nothing.
        if (tag == settingID) {
            Global.act.showSetting();
        }
        else if (tag == exitID) {
            Global.act.quit();
        }
        else if (tag == aboutID) {
            new ArbDbAbout().Execute(Global.act);
        }
        else if (tag == agentsID) {
            new ArbDbAgents().Execute(Global.act);
        }
        else if (tag == logoutID) {
            Global.act.logout();
        }
        else if (tag == syncID) {
            Global.act.showSync();
        }
        else if (tag == syncWebID) {
            Global.act.showSyncWeb();
        }
        else if (tag == activeID) {
            new ArbDbActive(Global.act);
        }
        else if (tag == helpID) {
            Global.act.openHelp();
        }
        else if (tag == patternsID) {
            showPatterns();
        }
        else if (tag == rotateYearID) {
            Global.act.showRotateYear();
        }
        else if (tag == addDbID) {
            // The current database is closed before the management screen object is constructed.
            Global.act.closeDB();
            new ArbDbDatabaseManagement();
        }
        else if (tag == rebuildID) {
            new ArbDbRebuildDb(true);
        }
    }

    @Override
    public void setSizeTextView(android.widget.TextView view) {
        // Row text sizing is delegated to Global so menu rows follow the app-wide setting.
        Global.setSizeTextView(view);
    }

    /**
     * Kept between clicks so a repeat click while the dialog is showing does not stack a second
     * dialog; the click listener also uses it to dismiss.
     */
    private Dialog dialogPatterns;

    private void showPatterns() {
        try {
            // A new dialog is built when none exists yet or the previous one was closed.
            if (dialogPatterns == null || !dialogPatterns.isShowing()) {
                dialogPatterns = new Dialog(Global.act);
                dialogPatterns.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogPatterns.setContentView(R.layout.patterns);
                Global.setLayoutLang(dialogPatterns, R.id.layout_main);
                Global.setColorLayout(null, dialogPatterns, R.id.layout_main, true);
                TextView txtTitle = (TextView) dialogPatterns.findViewById(R.id.textTitle);
                txtTitle.setText(Global.act.getLang(R.string.accounting_patterns_management));
                Button butBills = (Button) dialogPatterns.findViewById(R.id.buttonBills);
                // Tags 5 and 4 select bills patterns, 3 to 1 select bonds patterns, and 0 on
                // Cancel matches no branch in the listener, so it only dismisses.
                butBills.setTag(5);
                butBills.setOnClickListener(new patterns_clicker());
                Button butStandardBills = (Button) dialogPatterns.findViewById(R.id.buttonStandardBills);
                butStandardBills.setTag(4);
                butStandardBills.setOnClickListener(new patterns_clicker());
                Button buttonSmartInput = (Button) dialogPatterns.findViewById(R.id.buttonSmartInput);
                buttonSmartInput.setTag(3);
                buttonSmartInput.setOnClickListener(new patterns_clicker());
                Button butBonds = (Button) dialogPatterns.findViewById(R.id.buttonBonds);
                butBonds.setTag(2);
                butBonds.setOnClickListener(new patterns_clicker());
                Button butMovementFund = (Button) dialogPatterns.findViewById(R.id.buttonMovementFund);
                butMovementFund.setTag(1);
                butMovementFund.setOnClickListener(new patterns_clicker());
                Button butCancel = (Button) dialogPatterns.findViewById(R.id.buttonCancel);
                butCancel.setTag(0);
                butCancel.setOnClickListener(new patterns_clicker());
                // A touch outside the dialog cancels it without opening anything.
                dialogPatterns.setCanceledOnTouchOutside(true);
                dialogPatterns.show();
            }
        }
        catch (Exception e) {
            // Any exception while inflating or wiring the dialog is passed to Global.addError
            // instead of leaving clickMenu.
            Global.addError("222", e);
        }
    }

    /**
     * Each button gets its own instance, but all of them act only through the view's tag.
     */
    private class patterns_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The tag was stored as an Integer in showPatterns and unboxes to int here.
                int tag = (int) v.getTag();
                // Example: tag 5 passes "Type" with 1 to CardBillsPatterns and tag 4 passes 2;
                // tags 3, 2 and 1 pass 0, 1 and 2 to CardBondsPatterns.
                if (tag == 5)
                    Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 1));
                else if (tag == 4)
                    Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 2));
                else if (tag == 3)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 0));
                else if (tag == 2)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 1));
                else if (tag == 1)
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 2));
                // Runs for every tag, Cancel included; if the launch above throws, this line is
                // skipped and the dialog stays open.
                dialogPatterns.dismiss();
            }
            catch (Exception e) {
                // Failures are recorded under their own error code, separate from the one used
                // when building the dialog.
                Global.addError("487", e);
            }
        }
    }
}
