/*
 * Shows the visible groups (IsView = 1) as a grid of cells with a group icon, using the inherited
 * ArbDbBoxAdapter. startSetting sets the column count to the number of visible groups, capped at
 * Setting.groupCount. A click on a cell passes that group's GUID to reloadMats on each POS screen
 * stored in Global that is currently open.
 */
package com.taldavik.accapp;

import android.app.Dialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class GroupsAdapter extends ArbDbBoxAdapter {

    public GroupsAdapter(ArbDbStyleActivity ctx, Dialog popup, ArbDbSQL con, String sql, boolean isShowCode, String defPath) {
        super(ctx, popup, con, sql, isShowCode, defPath);
    }

    @Override
    public void startSetting() {
        // The parent setup runs first, so the column count and image set here replace whatever it
        // set.
        super.startSetting();

        try {
            int itemCount = Global.con.getCount("Groups", "(IsView = 1)");

            // Example: with 3 visible groups and groupCount 5 there are 3 columns; with 8 visible
            // groups there are 5. With no visible groups, columnCount becomes 0.
            if (itemCount > Setting.groupCount)
                this.columnCount = Setting.groupCount;
            else
                this.columnCount = itemCount;

            imageID = R.drawable.group;
        }
        catch (Exception e) {
            Global.addError("234", e);
        }
    }

    @Override
    public void clickCell(String guid) {
        // The inherited click handling runs before any screen is reloaded. If one screen's reload
        // throws, the screens after it are skipped and the error is logged with code 235.
        super.clickCell(guid);

        try {
            if (Global.posRest != null)
                Global.posRest.reloadMats(guid);

            if (Global.posWaiter != null)
                Global.posWaiter.reloadMats(guid);

            if (Global.posMenu != null)
                Global.posMenu.reloadMats(guid);
        }
        catch (Exception e) {
            Global.addError("235", e);
        }
    }
}
