/*
 * Builds an article movement report for a date range and hands it to a preview screen as SQL text.
 * onCreate wires the date, user, group, material and store editors to this activity and applies
 * the option checkbox settings. clickOK is reached through the View overload or, on a long press,
 * through latin_clicker. It reads the editors and builds two queries: one lists each bill item in
 * range, and one gives per-material, per-store totals before the start date. It then collects the
 * checked column names and starts ArticleMovementPreview with all of it as intent extras.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UsersEdit;

public class ArticleMovementReport extends GeneralReport {
    /**
     * Start and end of the report range; clickOK reads the start with getDate() and the end with
     * getDateEnd().
     */
    private CalendarEdit editStartDate;
    private CalendarEdit editEndDate;
    private UsersEdit editUsers;
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private StoresEdit editStores;
    /**
     * Localized report title, shown in the header and also passed to Setting.settingCheckBox in
     * both onCreate and clickOK, so both calls use the same key.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_movement_report);
        try {
            title = getString(R.string.article_movement_report);
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(title);

            editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
            // Each editor gets this activity through execute() before it is read; only the start
            // date editor also gets startYearReport().
            editStartDate.execute(this);
            editStartDate.startYearReport();

            editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
            editEndDate.execute(this);

            editUsers = (UsersEdit) findViewById(R.id.editUsers);
            editUsers.execute(this);

            editGroups = (GroupsEdit) findViewById(R.id.editGroups);
            editGroups.execute(this);

            editMaterials = (MaterialsEdit) findViewById(R.id.editMaterials);
            editMaterials.execute(this);

            editStores = (StoresEdit) findViewById(R.id.editStores);
            editStores.execute(this);

            // Inherited setup, run before the checkbox call on the next line.
            startSeting();
            // The false flag here pairs with the true flag used in clickOK after the preview
            // starts; both calls use the same layout and title.
            Setting.settingCheckBox(this, R.id.layout_option, title, false);
            // materialGUID here is the field inherited from GeneralReport, not the local of the
            // same name declared in clickOK; it presets the material editor only when the check
            // passes.
            if(!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                editMaterials.setGUID(materialGUID);
            
            Button butOK = (Button) findViewById(R.id.arb_db_buttonOK);
            // A long press builds the same report with the latin name column instead of the
            // regular one.
            butOK.setOnLongClickListener(new latin_clicker());
        } catch (Exception ex) {
            // A failure is logged and the screen stays open with whatever editors were wired
            // before it.
            Global.addError("255", ex);
        }
    }

    /**
     * Overload taking a View; it builds the report with the regular name column.
     */
    public void clickOK(View v) {
        clickOK(false);
    }

    /**
     * isLatin picks the name column that is spliced, as is, into every name and BillName
     * expression and into the ordering of the main query.
     */
    public void clickOK(boolean isLatin) {
        try {
            String fieldName = Global.getFieldName();
            if(isLatin)
                fieldName = Global.getFieldLatinName();
            
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            String groupGUID = editGroups.getGUID();
            String materialGUID = editMaterials.getGUID();
            String storeGUID = editStores.getGUID();
            String userGUID = editUsers.getGUID();

            String sql = "";
            // One row per bill item. Quantity goes to QtyIn or QtyOut by the pattern's IsInput
            // flag. The price goes to PriceIn or PriceOut, divided by the factor of the item's
            // unit: Unity 1 uses Unit2Fact, 2 uses Unit3Fact, any other value uses 1. Example: an
            // input item with Price 120, Unity 1 and Unit2Fact 12 gives PriceIn 10 and PriceOut 0.
            // An IsInput value other than 0 or 1 yields 0 in both columns. Price and Balance come
            // back as empty text, so those names exist for the fields list. Users is left-joined,
            // so items without a user still appear with UserName ''.
            sql += " select Materials.Code, Materials." + fieldName + " as Name" +
                    ", Bills.Date, Bills.Number" +
                    ", BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns."+ fieldName + ", '') as BillName, " +
                    " Case BillsPatterns.IsInput " +
                    "   When 1 then BillItems.Qty " +
                    "   else 0 " +
                    " end as QtyIn, " +
                    
                    " Case BillsPatterns.IsInput " +
                    "   When 1 then BillItems.Price " +
                    "   else 0 " +
                    " end / " +
                    " case BillItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   else 1 " +
                    " end as PriceIn, " +

                    " Case BillsPatterns.IsInput " +
                    "   When 0 then BillItems.Qty " +
                    "   else 0 " +                    
                    " end as QtyOut, " +

                    " Case BillsPatterns.IsInput " +
                    "   When 0 then BillItems.Price " +
                    "   else 0 " +
                    " end / " +
                    " case BillItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   else 1 " +
                    " end as PriceOut, " +
                    
                    " '' as Price, '' as Balance " +                    
                    ", Stores." + fieldName + " as StoreName " +
                    ", Coalesce(Users." + fieldName + ", '') as UserName "+
                    ", Materials.GUID as MaterialGUID, Bills.Guid as BillGUID, Stores.Guid as StoreGUID " +
                    " from BillItems " +
                    " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                    " inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
                    " inner join Stores on Stores.Guid = Bills.StoreGUID " +
                    " left join Users on Users.Guid = BillItems.UserGUID ";

            // Both date bounds are inclusive and compared as quoted text against what the editors
            // return; each of the four conditions below is appended only when its editor's GUID
            // passes the check.
            String where = " where Bills.Date >= '" + startDate + "'";
            where += " and Bills.Date <= '" + endDate + "'";
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Materials.GroupGUID = '" + groupGUID + "'";

            // Material is matched on the item row, while store and user are matched on the bill
            // header.
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and BillItems.MaterialGUID = '" + materialGUID + "'";

            if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Bills.StoreGUID = '" + storeGUID + "'";

            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and Bills.UserGUID = '" + userGUID + "'";

            sql += where;
            // Rows come grouped by material name, then store name, and within each pair in date,
            // number and pattern order.
            sql += " order by Materials." + fieldName + ", Stores." + fieldName +", Bills.Date, Bills.Number, BillsPatterns.Ord";

            // Input and output totals per material and store before the start date
            String sql2 = "";
            // Only the date bound applies here; the group, material, store and user filters are
            // not added. TotalIn is quantity times the price per base unit, and no money total is
            // summed for outputs.
            sql2 += " select Materials.GUID as MaterialGUID, " +
                    " sum( " +
                    " Case BillsPatterns.IsInput " +
                    "   When 1 then BillItems.Qty " +
                    "   else 0 " +
                    " end" +
                    ") as QtyIn, " +
                    " sum( "   +
                    " Case BillsPatterns.IsInput " +
                    "   When 1 then BillItems.Qty " +
                    "   else 0 " +
                    " end * " +
                    " Case BillsPatterns.IsInput " +
                    "   When 1 then BillItems.Price " +
                    "   else 0 " +
                    " end / " +
                    " case BillItems.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   else 1 " +
                    " end" +
                    ") as TotalIn, " +

                    " sum( " +
                    " Case BillsPatterns.IsInput " +
                    "   When 0 then BillItems.Qty " +
                    "   else 0 " +
                    " end" +
                    ") as QtyOut, " +
                    
                    " Bills.StoreGUID as StoreGUID " +

                    " from BillItems " +
                    " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                    " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";

            where = " where Bills.Date < '" + startDate + "'";

            // Strictly before the start date, so a bill dated on the start date counts in the main
            // query and not in these totals.
            sql2 += where;
            // One row per material and store pair. Example: one earlier input of 24 with Price
            // 120, Unity 1 and Unit2Fact 12 gives QtyIn 24, TotalIn 24 * 120 / 12 = 240 and QtyOut
            // 0.
            sql2 += " group by Materials.GUID, Bills.StoreGUID ";

            // The list starts with ';' and every chosen name is followed by ';', so each name sits
            // between two semicolons; with only the material and date boxes checked it is
            // ';Name;Date;'. The order is fixed by this code, not by the order the boxes were
            // ticked.
            String fields = ";";
            CheckBox checkType = (CheckBox)findViewById(R.id.checkType);
            if(checkType.isChecked())
                fields += "BillName;";

            CheckBox checkMaterials = (CheckBox)findViewById(R.id.checkMaterials);
            if(checkMaterials.isChecked())
            fields += "Name;";
            
            CheckBox checkDate = (CheckBox)findViewById(R.id.checkDate);
            if(checkDate.isChecked())
                fields += "Date;";

            CheckBox checkQtyIn = (CheckBox)findViewById(R.id.checkQtyIn);
            if(checkQtyIn.isChecked())
                fields += "QtyIn;";

            CheckBox checkPriceIn = (CheckBox)findViewById(R.id.checkPriceIn);
            if(checkPriceIn.isChecked())
                fields += "PriceIn;";
            
            CheckBox checkQtyOut = (CheckBox)findViewById(R.id.checkQtyOut);
            if(checkQtyOut.isChecked())
                fields += "QtyOut;";

            CheckBox checkPriceOut = (CheckBox)findViewById(R.id.checkPriceOut);
            if(checkPriceOut.isChecked())
                fields += "PriceOut;";

            CheckBox checkPrice = (CheckBox)findViewById(R.id.checkPrice);
            if(checkPrice.isChecked())
                fields += "Price;";

            CheckBox checkAmountBalance = (CheckBox)findViewById(R.id.checkAmountBalance);
            if(checkAmountBalance.isChecked())
                fields += "Balance;";

            CheckBox checkStore = (CheckBox)findViewById(R.id.checkStore);
            if(checkStore.isChecked())
                fields += "StoreName;";

            CheckBox checkUsers = (CheckBox)findViewById(R.id.checkUsers);
            if(checkUsers.isChecked())
                fields += "UserName;";

            // Every report input travels as an extra: both layout ids, the localized title, the
            // range text from Global.getDateReport, both queries and the column list.
            Intent intent = new Intent(this, ArticleMovementPreview.class);
            intent.putExtra("layout", R.layout.article_movement_preview);
            intent.putExtra("previewID", R.layout.box_article_movement_preview);
            intent.putExtra("title", Global.getLang(R.string.article_movement_preview));
            String date = Global.getDateReport(startDate, endDate);
            intent.putExtra("date", date);
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            intent.putExtra("fields", fields);
            startActivity(intent);
            // Runs only after startActivity returned without throwing, with true where onCreate
            // passed false.
            Setting.settingCheckBox(this, R.id.layout_option, title, true);
        } catch (Exception ex) {
            // A failure before startActivity means no preview is opened; the error is only logged.
            Global.addError("257", ex);
        }
    }

    @Override
    public void clickCancel(View v) {
        // Closes the screen without building anything.
        finish();
    }

    // Long click on OK builds the report with the latin names
    private class latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            clickOK(true);
            // Returning true consumes the long press, so it is not also handled as a normal click.
            return true;
        }
    }
}
