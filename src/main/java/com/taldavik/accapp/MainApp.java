/*
 * Runs the main screen of an Android app whose behaviour is switched by TypeApp.modeApp (Account,
 * Pocket, Waiter, Menu, Part, EMR, HR). Opening a database goes through openDB, openConnection,
 * reloadLanguageDB and showProgram, which handles auto backup, counters and the printer helper.
 * Choosing a user goes through setUser, which rebuilds the button panels in startPart. Each
 * visible button gets a fresh GUID that is stored in a field, and clickPart compares the pressed
 * button's GUID against those fields and against bill and bond patterns loaded from the database
 * to pick the activity to open. Helpers swap the Name and LatinName columns of lookup tables when
 * the database language index is 1.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbActive;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbPartActivity.TButton;
import com.dalvevex.arbdatabase.ArbDbRating;
import com.dalvevex.arbdatabase.ArbDbSQL.TConnection;
import com.dalvevex.arbdatabase.ArbDbSQL.TypeSQL;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbstandard.ArbDirctory;
import com.dalvevex.arbstandard.ArbSystem;

import java.io.File;

/**
 * Main activity; most shared state lives in static classes (Global, Setting, TypeApp, User) that
 * these methods read and write, so the order in which they are called matters.
 */
public class MainApp extends ClientActivity {
	/**
	 * Bill patterns loaded by reloadButtonBills; clickPart searches this array, so it must match
	 * the buttons currently shown. It stays null until the first load.
	 */
	private BillsPatterns[] billsPatternsID;
	/**
	 * Bond patterns loaded by reloadButtonBonds and searched by clickPart. Their Type decides
	 * which activity opens.
	 */
	private BillsPatterns[] bondsPatternsID;
	/**
	 * True only until the first openConnection call, which may show the database chooser instead
	 * of opening a database.
	 */
	private boolean isStartOpenConnection = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so TypeApp.modeApp is already set when the orientation check
        // below reads it.
        TypeApp.startTypeApp(this);
        super.onCreate(savedInstanceState);

        ArbSystem.enableWeb4();
        setContentView(R.layout.main);
        
        try {
        	// In landscape only the Waiter mode swaps the splash background for the portrait
        	// image; other modes keep the layout's own background.
        	if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
       			if (TypeApp.modeApp == ModeApp.Waiter) {
       				LinearLayout layoutSplash = (LinearLayout) findViewById(R.id.layoutSplash);
       				layoutSplash.setBackgroundResource(R.drawable.splash_portrait);	
       			}
        	}
	 		
	 		// Publishes this activity through Global.act before the timer starts.
	 		Global.act = this;
	 		startTimer();
		} catch (Exception ex) {
 			// Failures are logged with a numeric code and not rethrown, so the activity still
 			// opens with whatever part of the setup succeeded.
 			Global.addError("241", ex);
		}
    }

	@Override
	public void reloadLanguageDB() {
		// Runs after the base class has reloaded its language data; then settings, language
		// strings and security are refreshed, in that order.
		super.reloadLanguageDB();
		
	 	try {
	 		Setting.reloadSetting();
        	reloadLang();
    		reloadSecurity();
	 	} catch (Exception ex) {
	 		Global.addError("241", ex);
		}
	}
	
	@Override
	public boolean openConnection() {
		boolean result = false;
		// Global.openConnectionDB runs on every call, before either branch decides whether to
		// open.
		Global.openConnectionDB(this);
	 	if (!isStartOpenConnection) {
	 		result = super.openConnection();
	 	} else {
	 		// first start: open directly unless several databases exist
 			try {
   				// Cleared before the count query, so even if the query throws, later calls take
   				// the plain super.openConnection path.
   				isStartOpenConnection = false;
   				// Counts the rows of the "db" table. With 0 or 1 row the connection opens at once;
   				// with 2 or more the database chooser is shown and false is returned, so the
   				// caller does not continue as if a database were open.
   				int cntDatabase = Global.conDB.getCount("db", "");
   				if (cntDatabase <= 1) {
   					result = super.openConnection();
   				} else {
   		 	 		// Leaves result false; the database is opened later through the chooser, which
   		 	 		// leads back to openDB.
   		 	 		new ArbDbDatabaseManagement();
   				}
   			} catch (Exception ex) {
	  			Global.addError("513", ex);
   			}
	 	}
		return result;
	}

	public void closeDB() {
	 	try {
		 	// Resets the base class flag isDoubleClose, then brings the splash back and hides the
		 	// main panel so nothing from the closed database stays visible.
		 	isDoubleClose = false;
	 		findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
	 		findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
		} catch (Exception ex) {
 			Global.addError("514", ex);
		}
	}
	
	@Override
	public boolean openDB(TConnection connection) {
	 	try {
	 		// Global.connection and Const.defPath must be set before openConnection. showProgram
	 		// builds its backup paths from both; a failed open puts back those of the open database.
	 		TConnection oldConnection = Global.connection;
	 		// Example: with defPathDef "/Acc/" and database "shop", defPath becomes "/Acc/shop//".
	 		String oldPath = Const.defPath;
	 		Global.connection = connection;
			Const.defPath = Const.defPathDef + connection.database + "//";

			// On success the language and settings are reloaded before showProgram, because
			// showProgram reads Setting values such as isAutoBackup and indexBackup.
			if (this.openConnection()) {
				reloadLanguageDB();
				showProgram();
				return true;
			}
			Global.connection = oldConnection;
			Const.defPath = oldPath;
		} catch (Exception ex) {
 			// An exception here returns false, and Global.connection and Const.defPath keep the
 			// new values because the restore lines are skipped.
 			Global.addError("242", ex);
		}
		return false;
	}
	
	@Override
	public void startDB() {
	 	try {
	 		// Account mode uses the base class start. Pocket runs the bundled account_def script
	 		// and, for language index 1, swaps the names of three tables. Other modes do nothing
	 		// here.
	 		if (TypeApp.modeApp == ModeApp.Account) {
	 			super.startDB();
	 		} else if (TypeApp.modeApp == ModeApp.Pocket) {
				Global.con.executeFile(R.raw.account_def);
	            if (Setting.indexLangDB == 1) {
	            	changeLanguageTable("Accounts");
		 			changeLanguageTable("Customers");
		 			changeLanguageTable("Stores");
	            }
	 		}
		} catch (Exception ex) {
 			Global.addError("243", ex);
		}
	}

	@Override
	public void showLogin() {
		super.showLogin();
	 }
	
	@Override
	public void showProgram() {
		// The base class display runs first; the steps below then run once per opened database.
		super.showProgram();

	 	try {
	 		// indexBackup is raised and saved on every showProgram call, whether or not a backup
	 		// is made, and both modulo checks below use it.
	 		Setting.indexBackup++;
	 		Setting.setIndexBackup(); 
			if (Setting.isAutoBackup) { 
				if (TypeApp.modeApp == ModeApp.Account 
						|| TypeApp.modeApp == ModeApp.Pocket 
						|| TypeApp.modeApp == ModeApp.EMR 
						|| TypeApp.modeApp == ModeApp.HR) { 
					try {
						// Storage permission is requested before the backup path is built. Any
						// exception is logged under its own code and does not stop the rest of
						// showProgram.
						permissionWRITE_EXTERNAL_STORAGE();
						String fileName = "auto_" + Global.connection.database + "_" + Global.getDateBackup();  
						// Backup paths are relative to the external storage root, under
						// Const.defPath + "Backup//", so openDB must have set defPath first.
						File sd = Environment.getExternalStorageDirectory();
						if (Global.con.typeSQL == TypeSQL.SQLite) {
							String backupDBPath = Const.defPath + "Backup//" + fileName + ".bak";
							File backupDB = new File(sd, backupDBPath);
							// Only one SQLite auto backup is made per file name. If
							// Global.getDateBackup gives the same value on two opens, the second
							// open skips the backup.
							if (!backupDB.exists()) {   
								Global.con.backupDB(Const.defPath, fileName, getLang(R.string.backup_successfully_process));
								
								// Sharing is offered only when a new backup was written and the
								// counter is a multiple of 7. Example: indexBackup 14 shares, 15
								// does not.
								if (Setting.indexBackup  % 7 == 0) {
					 	            new ShareBackup(this);
								} 
							}
						} else {            
							// Non-SQLite connections use the presence of the Accounts.csv file in
							// a per-backup folder to decide whether MySQLBackup still has to run.
							String backupDBPath = Const.defPath + "Backup//" + fileName + "//Accounts.csv";
							File backupDB = new File(sd, backupDBPath);
				            if (!backupDB.exists()) { 
								new MySQLBackup(this);
							} 
						}
					} catch (Exception ex) {
			        	Global.addError("350", ex);
					}  
				} 
			}  
	 		Setting.indexRun++;
	 		Setting.setIndexRun(); 
	 		// Every tenth increment of indexBackup (10, 20, …) calls ArbDbActive.isBlock.
	 		if (Setting.indexBackup  % 10 == 0) {
	 			ArbDbActive.isBlock();
	 		} 
		 	
		 	// Setting.setStartApp is called on every showProgram, and the rating dialog appears
		 	// only when it returns 6.
		 	if (Setting.setStartApp() == 6) {
		 		new ArbDbRating(this);
		 	}

		 	correctDatabase();
	 		
	 		// The printer helper is created on each showProgram and closed in onDestroy.
	 		Global.printerGlobal = new ArbDbPrinterGlobal(this);
	    	// With isUseRightAutoLang set, the server layout is aligned to the left and centred
	    	// vertically.
	    	if (Setting.isUseRightAutoLang) {
	    		LinearLayout linearLayoutServer = (LinearLayout) findViewById(R.id.layoutServer);
	    		linearLayoutServer.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	    	}
	    	
	    	createPathDef();
		} catch (Exception ex) {
 			Global.addError("244", ex);
		}
 	}
	
    /**
     * Creates the "images//" folder under ArbDbConst.defPath only when the external storage root
     * reports it can be written. Errors go to addMes, not to addError.
     */
    public void createPathDef() {
    	try {
 			File sd = Environment.getExternalStorageDirectory();
	  		if (sd.canWrite()) {
	 			String dirName = ArbDbConst.defPath + "images//";
	 			ArbDirctory.CreateDir(dirName);
	  		}
		} catch (Exception ex) {
			ArbDbGlobal.addMes(ex.getMessage());
		}
 	}
    
    public void correctDatabase() {
 	}

    @Override
	public void startPart() {
    	try {
    		Global.addMes("startPart");
    		
    		// The main buttons are reset before the mode-specific panels are rebuilt.
    		restartButtonMain();
    		
			if (TypeApp.modeApp == ModeApp.Account) {
				startPartAccount();
			} else if (TypeApp.modeApp == ModeApp.Pocket) {
				startPartPocket();
			} else if (TypeApp.modeApp == ModeApp.Waiter) {
				startPartWaiter();
			} else if (TypeApp.modeApp == ModeApp.Menu) {
				startPartMenu();
			} else if (TypeApp.modeApp == ModeApp.Part) {
				startPartPart();
			} else if (TypeApp.modeApp == ModeApp.EMR) {
				startPartEMR();
			} else if (TypeApp.modeApp == ModeApp.HR) {
				startPartHR();
			}
		} catch (Exception ex) {
			Global.addError("118", ex);
		}
		// reloadStyle sits outside the try block, so the style is reapplied even when building a
		// panel throws.
		reloadStyle();
	}

    /**
     * Per-button GUIDs. Each is either a fresh Global.newGuid() or an empty string when the button
     * is hidden, and clickPart matches pressed buttons against them. They are regenerated on every
     * startPart, so GUIDs from an earlier build do not match.
     */
    private String restaurantPOSID = "";  
    private String menuRestaurantID = "";
    private String ordersPOSID = "";
    private String salesPOSID = "";
	private String pharmacyPOSID = "";
	private String salesReportID = "";
	private String materialsReportID = "";
	private String billsReportID = "";
	private String mergerBillingID = "";
	private String registerCustomersID = "";
	private String registerOrderID = "";

	private String chartAccountsID = "";  
	private String chartMaterialsID = "";
	private String cardAccountsID = "";
	private String cardCustomersID = "";
	private String cardWaitersID = "";
	private String cardTablesID = "";
	private String cardPartsID = "";
	private String cardGroupsID = "";
	private String cardMaterialsID = "";
	private String cardStoresID = "";
	private String cardTaxesID = "";
	private String cardPricesID = "";
	private String cardNotesID = "";
	private String cardPrintersID = "";
	private String barcodePrinterID = "";
	private String smartMaterialsID = "";
	private String cardUsersID = "";
	private String entryBondsID = "";
	private String entryOpenBondID = "";
	private String reportLedgerID = "";
	private String trialBalanceID = "";
	private String finalAccountsID = "";
	
	private String revenueID = "";
	private String expensesID = "";
	private String journalVoucherID = "";
	private String balanceID = "";
	
	private String accountStatementID = "";
	private String customerAccountStatementID = "";
	private String dailyMovementReportID = "";
	private String articleMovementReportID = "";
	private String materialsInventoryReportID = "";
	private String moveStoreID = "";
 
	private String appointmentsID = "";
	private String reviewsID = "";
	private String reviewsReportID = "";
	private String cardPatientsID = "";
	private String cardAppointmentsID = "";
	private String cardTypeAppointmentsID = "";
	
	private String employeePermanenceID = "";
	private String cardEmployeesID = "";
	private String cardSalarySystemID = "";

	/**
	 * Builds the Account-mode panels in this order: POS, cards, bills, bonds, reports, then HR and
	 * EMR when those parts are enabled and the app is not a demo.
	 */
	private void startPartAccount() {        	
		try {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);
			// Clears the old panels first, because every call adds the groups again.
			linearLayout.removeAllViews();

	    	// Each button needs both the user's view permission (User.isView with a fixed key)
	    	// and, for some, a Setting feature check. Otherwise its GUID is set to "", so it
	    	// cannot match a pressed button in clickPart.
	    	if (User.isView("restaurant") && Setting.isRestaurant()) {
	    		this.restaurantPOSID = Global.newGuid();
	    	} else {
	    		this.restaurantPOSID = "";
	    	}
	    	if (User.isView("sales") && Setting.isSales()) {
	    		this.salesPOSID = Global.newGuid();
	    	} else {
	    		this.salesPOSID = "";
	    	}
	    	if (User.isView("pharmacy") && Setting.isPharmacy()) {
	    		this.pharmacyPOSID = Global.newGuid();
	    	} else {
	    		this.pharmacyPOSID = "";
	    	}
	    	if (User.isView("sales_report")) {
	    		this.salesReportID = Global.newGuid();
	    	} else {
	    		this.salesReportID = "";
	    	}
	    	if (User.isView("bills_report")) {
	    		this.billsReportID = Global.newGuid();
	    	} else {
	    		this.billsReportID = "";
	    	}
	    	if (User.isView("materials_report")) {
	    		this.materialsReportID = Global.newGuid();
	    	} else {
	    		this.materialsReportID = "";
	    	}
	    	if (User.isView("merger_and_send_billing")) {
	    		mergerBillingID = Global.newGuid();
	    	} else {
	    		mergerBillingID = "";
	    	}
	    	if (User.isView("register_customers") && Setting.isManagerWeb) {
	    		registerCustomersID = Global.newGuid();
	    	} else {
	    		registerCustomersID = "";
	    	}
	    	if (User.isView("register_order") && Setting.isManagerWeb) {
	    		registerOrderID = Global.newGuid();
	    	} else {
	    		registerOrderID = "";
	    	}
	    	if (User.isView("appointments")) {
	    		appointmentsID = Global.newGuid();
	    	} else {
	    		appointmentsID = "";
	    	}
	    	
			// The GUID and name arrays are parallel: position i of one describes position i of the
			// other, and "-" marks a separator in both. Both arrays must be edited together.
			String[] posGUID = {restaurantPOSID, salesPOSID, pharmacyPOSID, "-", 
					salesReportID, materialsReportID, billsReportID, "-", 					 
					registerCustomersID, registerOrderID, mergerBillingID, "-", 					  
					appointmentsID};
			String[] posName = {Global.getRestaurantName(), getLang(R.string.sales), getLang(R.string.pharmacy), "-",
					getLang(R.string.sales_report), getLang(R.string.materials_report), getLang(R.string.bills_report), "-",					 
					getLang(R.string.web_customers_record), getLang(R.string.record_web_bills), getLang(R.string.merger_and_send_billing), "-",						
					getLang(R.string.appointments)};
			// The group is added only when checkPartMain accepts its GUID array.
			if (checkPartMain(posGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.pos), posGUID, posName));
			}
 			
	    	if (User.isView("chart_accounts")) {
	    		chartAccountsID = Global.newGuid();
	    	} else {
	    		chartAccountsID = "";
	    	}
	    	if (User.isView("chart_materials")) {
	    		chartMaterialsID = Global.newGuid();
	    	} else {  
	    		chartMaterialsID = "";
	    	}
	    	if (User.isView("card_accounts"))  {
	    		cardAccountsID = Global.newGuid();
	    	} else { 
	    		cardAccountsID = "";
	    	}
	    	if (User.isView("card_customers")) {
	    		cardCustomersID = Global.newGuid();
	    	} else { 
	    		cardCustomersID = "";
	    	}
	    	if (User.isView("card_waiters") && Setting.isRestaurant()) {
	    		cardWaitersID = Global.newGuid();
	    	} else {
	    		cardWaitersID = "";
	    	}
	    	if (User.isView("card_tables") && Setting.isRestaurant()) {
	    		cardTablesID = Global.newGuid();
	    	} else {
	    		cardTablesID = "";
	    	}
	    	if (User.isView("card_parts") && Setting.isRestaurant()) {
	    		cardPartsID = Global.newGuid();
	    	} else { 
	    		cardPartsID = "";
	    	}
	    	if (User.isView("card_groups")) {
	    		cardGroupsID = Global.newGuid();
	    	} else {
	    		cardGroupsID = "";
	    	}
	    	if (User.isView("card_materials")) {
	    		cardMaterialsID = Global.newGuid();
	    	} else { 
	    		cardMaterialsID = "";
	    	}
	    	if (User.isView("card_stores")) {
		    	cardStoresID = Global.newGuid();
	    	} else { 
	    		cardStoresID = "";
	    	}
	    	if (User.isView("card_taxes")) {
	    		cardTaxesID = Global.newGuid();
	    	} else {
	    		cardTaxesID = "";
	    	}
	    	if (User.isView("card_prices")) {
	    		cardPricesID = Global.newGuid();
	    	} else {
	    		cardPricesID = "";
	    	}
	    	if (User.isView("card_notes") && Setting.isRestaurant()) {
	    		cardNotesID = Global.newGuid();
	    	} else {
	    		cardNotesID = "";
	    	} 
	    	if (User.isView("card_printers")) {
	    		cardPrintersID = Global.newGuid();
	    	} else { 
	    		cardPrintersID = "";
	    	}
	    	if (User.isView("barcode_printer")) {
	    		barcodePrinterID = Global.newGuid();
	    	} else { 
	    		barcodePrinterID = "";
	    	}
	    	if (User.isView("smart_materials")) {
	    		smartMaterialsID = Global.newGuid();
	    	} else { 
	    		smartMaterialsID = "";
	    	}
	    	
	    	if (User.isView("card_appointments")) {
	    		cardAppointmentsID = Global.newGuid();
	    	} else {
	    		cardAppointmentsID = "";
	    	}
	    	
	    	if (User.isView("card_type_appointments")) {
	    		cardTypeAppointmentsID = Global.newGuid();
	    	} else {
	    		cardTypeAppointmentsID = "";
	    	}
	    	
	    	if (User.isView("card_users")) {
	    		cardUsersID = Global.newGuid();
	    	} else {
	    		cardUsersID = "";
	    	}
	    	
	    	String[] cardGUID = {chartAccountsID, chartMaterialsID, "-", 
	    			cardAccountsID, cardCustomersID, cardWaitersID, 
	    			cardTablesID, cardPartsID, cardGroupsID, 
	    			cardMaterialsID, cardStoresID, cardNotesID, 
	    			cardPrintersID, barcodePrinterID, cardTaxesID, 
	    			cardPricesID, cardAppointmentsID, cardTypeAppointmentsID, 
	    			smartMaterialsID, cardUsersID};
			String[] cardName = {getLang(R.string.chart_accounts), getLang(R.string.chart_materials), "-",  
					getLang(R.string.card_accounts), getLang(R.string.card_customers), getLang(R.string.card_waiters),
					getLang(R.string.card_tables), getLang(R.string.card_parts), getLang(R.string.card_groups), 
					getLang(R.string.card_materials), getLang(R.string.card_stores), getLang(R.string.card_notes),
					getLang(R.string.card_printers), getLang(R.string.barcode_printer), getLang(R.string.card_taxes),
					getLang(R.string.card_prices), getLang(R.string.card_appointments), getLang(R.string.types_appointments), 
					getLang(R.string.smart_input), getLang(R.string.card_users)};
			if (checkPartMain(cardGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.cards), cardGUID, cardName));
			}
	    	
 	    	// The bills and bonds panels are built from database tables and appended between the
 	    	// cards and reports panels. Passing false keeps the Type 0 bond patterns.
 	    	reloadButtonBills(linearLayout);	 
 	    	reloadButtonBonds(linearLayout, false);
			
 	    	if (User.isView("account_statement")) {
	    		accountStatementID = Global.newGuid();
	    	} else { 
	    		accountStatementID = "";
	    	}
	    	if (User.isView("customer_Account_statement")) {
	    		customerAccountStatementID = Global.newGuid();
	    	} else { 
	    		customerAccountStatementID = "";
	    	}
	    	if (User.isView("daily_movement_report")) {
	    		dailyMovementReportID = Global.newGuid();
	    	} else { 
	    		dailyMovementReportID = "";
	    	}
	    	if (User.isView("article_movement_report")) {
	    		articleMovementReportID = Global.newGuid();
	    	} else { 
	    		articleMovementReportID = "";
	    	}
	    	if (User.isView("materials_inventory_report")) {
	    		materialsInventoryReportID = Global.newGuid();
	    	} else { 
	    		materialsInventoryReportID = "";
	    	}
	    	if (User.isView("report_ledger")) {
	    		reportLedgerID = Global.newGuid();
	    	} else { 
	    		reportLedgerID = "";
	    	}
	    	if (User.isView("trial_balance")) {
	    		trialBalanceID = Global.newGuid();
	    	} else { 
	    		trialBalanceID = "";
	    	}
	    	if (User.isView("final_accounts")) {
	    		finalAccountsID = Global.newGuid();
	    	} else { 
	    		finalAccountsID = "";
	    	}

	    	String[] reportGUID = {accountStatementID, customerAccountStatementID, "-",  
	    			dailyMovementReportID, articleMovementReportID, materialsInventoryReportID, "-",
	    			reportLedgerID, trialBalanceID, finalAccountsID};
			String[] reportName = {getLang(R.string.account_statement), getLang(R.string.customer_account_statement), "-",
					getLang(R.string.daily_movement_report), getLang(R.string.article_movement_report), getLang(R.string.materials_inventory_report), "-",
					getLang(R.string.report_ledger), getLang(R.string.trial_balance), getLang(R.string.final_accounts)};
			if (checkPartMain(reportGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.reports), reportGUID, reportName));
			}
 	    	
			if (Setting.isPartHR && !ArbDbSecurity.isDemo) {
	    		// The HR employee-permanence button uses the "appointments" view key, the same key
	    		// as the appointments button.
	    		if (User.isView("appointments")) {
		    		employeePermanenceID = Global.newGuid();
		    	} else { 
		    		employeePermanenceID = "";
		    	}
	    		
		    	if (User.isView("card_employees")) {
		    		cardEmployeesID = Global.newGuid();
		    	} else { 
		    		cardEmployeesID = "";
		    	}
		    	if (User.isView("card_salary_system")) {
		    		cardSalarySystemID = Global.newGuid();
		    	} else { 
		    		cardSalarySystemID = "";
		    	}  	
		    	
		    	String[] hrGUID = {employeePermanenceID, cardEmployeesID, cardSalarySystemID};
				String[] hrName = {getLang(R.string.employee_permanence), getLang(R.string.card_employees), getLang(R.string.calculating_salary_system)};
				
				// Unlike the groups above, the HR and EMR groups are added without a checkPartMain
				// check.
				linearLayout.addView(getPartMain(getLang(R.string.human_resources), hrGUID, hrName));
			}
			
			if (Setting.isPartEMR && !ArbDbSecurity.isDemo) {
				if (User.isView("reviews")) {
					reviewsID = Global.newGuid();
				} else {
					reviewsID = "";
				}
				if (User.isView("revisions_report")) {
					reviewsReportID = Global.newGuid();
				} else {
					reviewsReportID = "";
				}
				if (User.isView("card_patients")) {
					cardPatientsID = Global.newGuid();
				} else {
					cardPatientsID = "";
				}
				
		    	String[] emrGUID = {reviewsID, reviewsReportID, cardPatientsID};
				String[] emrName = {getLang(R.string.reviews), getLang(R.string.reviews_report), getLang(R.string.card_patients)};
				
				linearLayout.addView(getPartMain(getLang(R.string.emr), emrGUID, emrName));
			}

		} catch (Exception ex) {
			Global.addError("118", ex);
		}
	}
	
    /**
     * One row of BillsPatterns or BondsPatterns. GUID and Name are blanked when the user may not
     * view the pattern, and Type stays -1 until it is read from the row.
     */
    public class BillsPatterns {
		String GUID = "";
		String Name = "";
		int Type = -1;
	} 

    /**
     * Loads the visible bill patterns ordered by Type and Ord, then lays them out with a separator
     * at each Type change, followed by a closing separator and the stock-transfer button.
     */
    private void reloadButtonBills(LinearLayout linearLayout) {
		try {
		 	// The name column comes from Global.getFieldName() and is aliased as Name, so the same
		 	// cursor code works for either language column.
		 	String sql = " select GUID, " + Global.getFieldName() + " as Name, Type from BillsPatterns "
		 			+ " where IsView = 1 " 
		 			+ " order by Type, Ord ";	
		 	ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				// The array is sized from the cursor's row count before the loop, and i is
				// advanced once per row.
				billsPatternsID = new BillsPatterns[c.getCountRow()];

				int i = -1;
				
				c.moveToFirst();
				while (!c.isAfterLast()) {
					i++;
					billsPatternsID[i] = new BillsPatterns();
					billsPatternsID[i].GUID = c.getGuid("GUID");
					billsPatternsID[i].Name = c.getStr("Name");
					billsPatternsID[i].Type = c.getInt("Type");
					// Patterns are permission-checked by their own GUID. Hidden ones keep their
					// slot but hold empty GUID and Name.
					if (!User.isView(billsPatternsID[i].GUID)) {
						billsPatternsID[i].GUID = "";
						billsPatternsID[i].Name = "";
					}
					c.moveToNext();
				}
				
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// Leaves room for 5 extra entries beyond the patterns: separators and the
			// stock-transfer button. Slots that are not used are filled with "" further down.
			String[] billGUID = new String[billsPatternsID.length + 5];
			String[] billName = new String[billsPatternsID.length + 5];

			// Starting hold at 1 means rows of Type 1 get no leading separator. Example: Types 1,
			// 1, 2 give row0, row1, "-", row2, then "-" and stock transfer at index 5, and "" at 6
			// and 7 of the 8 slots.
			int hold = 1;   
			int i;
			int index = -1;
			for (i = 0; i < billsPatternsID.length; i++) { 
				if (hold != billsPatternsID[i].Type) {
					index++;
					billGUID[index] = "-";
					billName[index] = "-";
					hold = billsPatternsID[i].Type;
				}
				index++;
				billGUID[index] = billsPatternsID[i].GUID;
				billName[index] = billsPatternsID[i].Name;
			}
			index++;
			billGUID[index] = "-";
			billName[index] = "-";

			index++;
			if (User.isView("move_stores")) {
				moveStoreID = Global.newGuid();
			} else {
				moveStoreID = "";
			}
			billGUID[index] = moveStoreID;
			billName[index] = getLang(R.string.stock_transfer);
						
			// Clears the slots past the last entry so no null reaches checkPartMain or
			// getPartMain.
			for (i = index + 1; i < billGUID.length; i++) {
				billGUID[i] = "";
				billName[i] = "";
			}		
					
			if (checkPartMain(billGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.bills), billGUID, billName));
			}
		} catch (Exception ex) {
 			Global.addError("481", ex);
		}	 
	}

    /**
     * Loads the bond patterns and lays them out after the entry-bond and open-entry buttons, with
     * a separator at each Type change. With isNotSmart true, Type 0 rows are left out.
     */
    private void reloadButtonBonds(LinearLayout linearLayout, boolean isNotSmart) {
		try {
		 	String sql = " select GUID, " + Global.getFieldName() + " as Name, Type from BondsPatterns "
		 			+ " where IsView = 1 ";
		 	if (isNotSmart) {
		 		sql = sql + " and Type <> 0 ";
		 	}
		 	sql = sql + " order by Type, Ord ";
		 	ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				bondsPatternsID = new BillsPatterns[c.getCountRow()];

				int i = -1;
				
				c.moveToFirst();
				while (!c.isAfterLast()) {
					i++;
					bondsPatternsID[i] = new BillsPatterns();
					bondsPatternsID[i].GUID = c.getGuid("GUID");
					bondsPatternsID[i].Name = c.getStr("Name");
					bondsPatternsID[i].Type = c.getInt("Type");
					if (!User.isView(bondsPatternsID[i].GUID)) {
						bondsPatternsID[i].GUID = "";
						bondsPatternsID[i].Name = "";
					}
					c.moveToNext();
				}
				
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// Room for 6 entries beyond the patterns: the two entry buttons, their separator, and
			// the separators between types.
			String[] bondGUID = new String[bondsPatternsID.length + 6];
			String[] bondName = new String[bondsPatternsID.length + 6];

			// hold starts at 0 so Type 0 rows follow the entry separator with no second separator.
			// When Type 0 is filtered out, it starts at 1 instead.
			int hold = 0;
			if (isNotSmart) {
				hold = 1;
			}
			int index = -1;

			index++;
			if (User.isView("entry_bonds")) {
				entryBondsID = Global.newGuid();
			} else {
				entryBondsID = "";
			}
			bondGUID[index] = entryBondsID;
			bondName[index] = getLang(R.string.entry_bonds);

			index++;
			if (User.isView("entry_open_bond")) {
				entryOpenBondID = Global.newGuid();
			} else {
				entryOpenBondID = "";
			}
			bondGUID[index] = entryOpenBondID;
			bondName[index] = getLang(R.string.open_entry_bond);

			// separator only shown when one of the entry buttons is visible
			index++;
			// The name stays "-" even when the GUID is left empty.
			bondGUID[index] = "";
			bondName[index] = "-";
			if (User.isView("entry_bonds") || User.isView("entry_open_bond")) {
				bondGUID[index] = "-";
			}

			int i;
			for (i = 0; i < bondsPatternsID.length; i++) { 
				if (hold != bondsPatternsID[i].Type) {
					index++;
					bondGUID[index] = "-";
					bondName[index] = "-";
					hold = bondsPatternsID[i].Type;
				}
				index++;
				bondGUID[index] = bondsPatternsID[i].GUID;
				bondName[index] = bondsPatternsID[i].Name;
			}
						
			// Clears the slots that were not used, as in the bills panel.
			for (i = index + 1; i < bondGUID.length; i++) {
				bondGUID[i] = "";
				bondName[i] = "";
			}		
					
			if (checkPartMain(bondGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.bonds), bondGUID, bondName));
			}
		} catch (Exception ex) {
 			Global.addError("495", ex);
		}	 
	}

    /**
     * Waiter mode shows a fixed set of buttons with no permission checks. The restaurant button
     * opens PosWaiter in clickPart because of the mode.
     */
    private void startPartWaiter() {
		try {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);
			linearLayout.removeAllViews();

			restaurantPOSID = Global.newGuid();
	    	cardCustomersID = Global.newGuid();
	    	cardTablesID = Global.newGuid();
	    	cardGroupsID = Global.newGuid();
	    	cardMaterialsID = Global.newGuid();
	    	cardNotesID = Global.newGuid();
	    	
	    	String[] waiterGUID = {restaurantPOSID, "-",
	    			cardCustomersID, cardTablesID, cardGroupsID, 
	    			cardMaterialsID, cardNotesID};  
			String[] waiterName = {getLang(R.string.restaurant), "-", 
					getLang(R.string.card_customers), getLang(R.string.card_tables), getLang(R.string.card_groups), 
					getLang(R.string.card_materials), getLang(R.string.card_notes)};
			if (checkPartMain(waiterGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.waiter), waiterGUID, waiterName));
			}
		} catch (Exception ex) {
			Global.addError("118", ex);
		}
	}
    
    /**
     * Menu mode shows the restaurant menu plus the group and material cards, with no permission
     * checks.
     */
    private void startPartMenu() {
		try {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);
			linearLayout.removeAllViews();

			menuRestaurantID = Global.newGuid();
	    	cardGroupsID = Global.newGuid();
	    	cardMaterialsID = Global.newGuid();
	    	
	    	String[] menuGUID = {menuRestaurantID, "-",
	    			cardGroupsID, cardMaterialsID};  
			String[] menuName = {getLang(R.string.menu_restaurant), "-",
					getLang(R.string.card_groups), getLang(R.string.card_materials)};
			if (checkPartMain(menuGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.acc_menu), menuGUID, menuName));
			}
		} catch (Exception ex) {
			Global.addError("118", ex);
		}
	}
    
    /**
     * Part mode reuses the waiter layout and title, but its first button is the orders screen.
     */
    private void startPartPart() {
		try {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);
			linearLayout.removeAllViews();

			ordersPOSID = Global.newGuid();
	    	cardCustomersID = Global.newGuid();
	    	cardTablesID = Global.newGuid();
	    	cardGroupsID = Global.newGuid();
	    	cardMaterialsID = Global.newGuid();
	    	cardNotesID = Global.newGuid();
	    	
	    	String[] waiterGUID = {ordersPOSID, "-",
	    			cardCustomersID, cardTablesID, cardGroupsID, 
	    			cardMaterialsID, cardNotesID};  
			String[] waiterName = {getLang(R.string.orders), "-", 
					getLang(R.string.card_customers), getLang(R.string.card_tables), getLang(R.string.card_groups), 
					getLang(R.string.card_materials), getLang(R.string.card_notes)};
			if (checkPartMain(waiterGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.waiter), waiterGUID, waiterName));
			}
		} catch (Exception ex) {
			Global.addError("118", ex);
		}
	}

	/**
	 * Pocket mode builds smart-input, appointments and accounts panels with icon arrays that run
	 * parallel to the GUID and name arrays. None of these buttons depends on user permissions.
	 */
	private void startPartPocket() {
		try {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);
			linearLayout.removeAllViews();

			// Revenue, expenses and journal voucher use fixed GUIDs instead of new ones, because
			// clickPart passes the same value as the PatternsGUID parameter of the activity it
			// opens.
			revenueID = "8DD7CE8C-6275-6CD1-B2DD-89FD4D713CF2";
			expensesID = "8DD7CE8C-6276-6CD1-B2DD-89FD4D713CF2";
			journalVoucherID = "8DD7CE8C-6273-6CD1-B2DD-89FD4D713CF2";
			// Balance has no pattern; clickPart sends it to LedgerReport with type 1.
			balanceID = Global.newGuid();

			String[] smartGUID = {revenueID, expensesID, journalVoucherID, balanceID};
			String[] smartName = {getLang(R.string.revenue), getLang(R.string.expenses), getLang(R.string.journal_voucher), getLang(R.string.balance)};
			int[] smartICO = {R.drawable.but_revenue, R.drawable.but_expenses, R.drawable.but_journal_voucher, R.drawable.but_balance};

			if (checkPartMain(smartGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.smart_input), smartGUID, smartName, smartICO));
			}

			appointmentsID = Global.newGuid();
	    	cardAppointmentsID = Global.newGuid();
	    	cardTypeAppointmentsID = Global.newGuid();
	    	
	    	String[] appointmentGUID = {appointmentsID, cardAppointmentsID, cardTypeAppointmentsID};
			String[] appointmentName = {getLang(R.string.appointments), getLang(R.string.card_appointments), getLang(R.string.types_appointments)};
			int[] appointmentICO = {R.drawable.but_appointments, R.drawable.but_card_appointments, R.drawable.but_types_appointments};

			if (checkPartMain(appointmentGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.appointments), appointmentGUID, appointmentName, appointmentICO));
			}
			
			chartAccountsID = Global.newGuid();
			cardAccountsID = Global.newGuid();
	    	cardCustomersID = Global.newGuid();
	    	cardCustomersID = Global.newGuid();
	    	cardUsersID = Global.newGuid();
	    	entryBondsID = Global.newGuid();
		 	
	    	// The ledger, trial balance and final accounts GUIDs get values here, but only the
	    	// four accounts buttons below are placed in a panel.
	    	reportLedgerID = Global.newGuid();
	    	trialBalanceID = Global.newGuid();
	    	finalAccountsID = Global.newGuid();

	    	String[] reportGUID = {chartAccountsID, cardAccountsID, cardCustomersID, entryBondsID};
			String[] reportName = {getLang(R.string.chart_accounts), getLang(R.string.card_accounts), getLang(R.string.card_customers), getLang(R.string.entry_bonds)};
			int[] reportICO = {R.drawable.but_chart_accounts, R.drawable.but_accounts, R.drawable.but_customers, R.drawable.but_entry_bonds};
			
			if (checkPartMain(reportGUID)) {		
				linearLayout.addView(getPartMain(getLang(R.string.accounts), reportGUID, reportName, reportICO));
			}
		} catch (Exception ex) {
			Global.addError("120", ex);
		}
	}
	
	/**
	 * EMR mode shows an appointments panel and a cards panel built from permission checks. Both
	 * panels are added without checkPartMain.
	 */
	private void startPartEMR() {
        try {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);
			linearLayout.removeAllViews();

			if (User.isView("appointments")) {
				appointmentsID = Global.newGuid();
			} else {
				appointmentsID = "";
			}
			if (User.isView("reviews")) {
				reviewsID = Global.newGuid();
			} else {
				reviewsID = "";
			}
			if (User.isView("revisions_report")) {
				reviewsReportID = Global.newGuid();
			} else {
				reviewsReportID = "";
			}
			
			String[] appointmentGUID = {appointmentsID, reviewsID, "-", reviewsReportID};
			String[] appointmentName = {getLang(R.string.appointments), getLang(R.string.reviews), "-", getLang(R.string.reviews_report)};

			linearLayout.addView(getPartMain(getLang(R.string.appointments), appointmentGUID, appointmentName));
			
			if (User.isView("card_appointments")) {
				cardAppointmentsID = Global.newGuid();	    		 
			} else {
				cardAppointmentsID = "";
			}
	    	if (User.isView("card_patients")) {
	    		cardPatientsID = Global.newGuid();	    		 
	    	} else {
	    		cardPatientsID = "";
	    	}
	    	if (User.isView("card_type_appointments")) {
	    		cardTypeAppointmentsID = Global.newGuid();	    		 
	    	} else {
	    		cardTypeAppointmentsID = "";
	    	}
	    	if (User.isView("card_users")) {
	    		cardUsersID = Global.newGuid();	    		 
	    	} else {
	    		cardUsersID = "";
	    	}         
			
	    	String[] cardGUID = {cardAppointmentsID, "-", 
	    			cardPatientsID, cardTypeAppointmentsID, "-", 
	    			cardUsersID};    
			String[] cardName = {getLang(R.string.card_appointments), "-", 
					getLang(R.string.card_patients), getLang(R.string.types_appointments), "-",
					getLang(R.string.card_users)};

			linearLayout.addView(getPartMain(getLang(R.string.cards), cardGUID, cardName));
			
		} catch (Exception ex) {
			Global.addError("120", ex);
		}
	}
	
	/**
	 * HR mode: both employee permanence and appointments use the "appointments" view key, and both
	 * panels are added without checkPartMain.
	 */
	private void startPartHR() {
        try {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);
			linearLayout.removeAllViews();

			if (User.isView("appointments")) {
	    		employeePermanenceID = Global.newGuid();
	    	} else { 
	    		employeePermanenceID = "";
	    	}
			
			if (User.isView("appointments")) {
				appointmentsID = Global.newGuid();
			} else {
				appointmentsID = "";
			}

			String[] appointmentGUID = {employeePermanenceID, "-", appointmentsID};
			String[] appointmentName = {getLang(R.string.employee_permanence), "-", getLang(R.string.appointments)};

			linearLayout.addView(getPartMain(getLang(R.string.appointments), appointmentGUID, appointmentName));
			
			if (User.isView("card_employees")) {
				cardEmployeesID = Global.newGuid();	    		 
			} else {
				cardEmployeesID = "";
			}
	    	if (User.isView("card_salary_system")) {
	    		cardSalarySystemID = Global.newGuid();	    		 
	    	} else {
	    		cardSalarySystemID = "";
	    	} 
	    	if (User.isView("card_appointments")) {
				cardAppointmentsID = Global.newGuid();	    		 
			} else {
				cardAppointmentsID = "";
			}
	    	if (User.isView("card_users")) {
	    		cardUsersID = Global.newGuid();	    		 
	    	} else {
	    		cardUsersID = "";
	    	} 
			
	    	String[] cardGUID = {cardEmployeesID, cardSalarySystemID, cardAppointmentsID, "-", cardUsersID};    
			String[] cardName = {getLang(R.string.card_employees), getLang(R.string.calculating_salary_system), getLang(R.string.card_appointments), "-", getLang(R.string.card_users)};

			linearLayout.addView(getPartMain(getLang(R.string.cards), cardGUID, cardName));
			
		} catch (Exception ex) {
			Global.addError("120", ex);
		}
	}
	
	@Override
	public void clickPart(TButton but, int id) {
		try {
			if (but.guid.equals(salesPOSID)) {
				// Sales and pharmacy open the same PosSales activity, told apart only by the Type
				// parameter: 0 for sales, 1 for pharmacy.
				showActivityReconnect(PosSales.class, getParameterInt("Type", 0));
			}
			if (but.guid.equals(pharmacyPOSID)) {
				showActivityReconnect(PosSales.class, getParameterInt("Type", 1));
			}
			if (but.guid.equals(restaurantPOSID)) {
				if (TypeApp.modeApp == ModeApp.Waiter) {
					showActivityReconnect(PosWaiter.class);
				}  else {
					showActivityReconnect(PosRestaurant.class);
				}
			}
			if (but.guid.equals(menuRestaurantID)) {
				showActivityReconnect(PosMenu.class);
			}
			if (but.guid.equals(ordersPOSID)) {
				showActivityReconnect(PosOrder.class);
			}
			if (but.guid.equals(cardCustomersID)) {
				showActivityReconnect(CardCustomers.class);
			}
			if (but.guid.equals(cardWaitersID)) {
				showActivityReconnect(CardWaiters.class);
			}
			if (but.guid.equals(cardTablesID)) {
				showActivityReconnect(CardTables.class);
			}
			if (but.guid.equals(cardPartsID)) {
				showActivityReconnect(CardParts.class);
			}
			if (but.guid.equals(cardGroupsID)) {
				showActivityReconnect(CardGroups.class);
			}
			if (but.guid.equals(cardMaterialsID)) {
				showActivityReconnect(CardMaterials.class);
			}
			if (but.guid.equals(cardStoresID)) {
				showActivityReconnect(CardStores.class);
			}
			if (but.guid.equals(cardTaxesID)) {
				showActivityReconnect(CardTaxes.class);
			}
			if (but.guid.equals(cardPricesID)) {
				showActivityReconnect(CardPrices.class);
			}
			if (but.guid.equals(cardNotesID)) {
				showActivityReconnect(CardNotes.class);
			}
			if (but.guid.equals(cardPrintersID)) {
				showActivityReconnect(CardPrinters.class);
			}
			if (but.guid.equals(barcodePrinterID)) {
				showActivityReconnect(BarcodePrinter.class);
			}
			if (but.guid.equals(smartMaterialsID)) {
				showActivityReconnect(SmartMaterials.class);
			}
			if (but.guid.equals(cardUsersID)) {
				showActivityReconnect(CardUsers.class);
			}
			if (but.guid.equals(cardPatientsID)) {
				showActivityReconnect(CardPatients.class);
			}
			if (but.guid.equals(cardTypeAppointmentsID)) {
				showActivityReconnect(CardTypeAppointments.class);
			}
			if (but.guid.equals(cardAppointmentsID)) {
				showActivityReconnect(CardAppointments.class);
			}
			if (but.guid.equals(cardEmployeesID)) {
				showActivityReconnect(CardEmployees.class);
			}
			if (but.guid.equals(appointmentsID)) {
				showActivityReconnect(Appointments.class);
			}
			
			if (but.guid.equals(reviewsID)) {
				showActivityReconnect(CardReviews.class);
			}
			if (but.guid.equals(reviewsReportID)) {
				showActivityReconnect(ReviewsReport.class);
			}
			if (but.guid.equals(cardSalarySystemID)) {
				showActivityReconnect(CardSalarySystem.class);
			}
			if (but.guid.equals(employeePermanenceID)) {
				showActivityReconnect(EmployeePermanence.class);
			}
			
			if (but.guid.equals(salesReportID)) {
				showActivityReconnect(SalesReport.class);
			}	
			if (but.guid.equals(billsReportID)) {
				showActivityReconnect(BillsReport.class);
			}
			if (but.guid.equals(materialsReportID)) {
				showActivityReconnect(MaterialsReport.class);
			}
	    	if (but.guid.equals(mergerBillingID)) {     
	    		// Merging bills opens no activity; a MigrateBilling object is created with this
	    		// activity.
	    		new MigrateBilling(this); 
    		} 
			
	    	if (but.guid.equals(registerCustomersID)) {
	    		showActivityReconnect(ImportCustomersWeb.class);
    		} 
	    	if (but.guid.equals(registerOrderID)) { 
	    		// Importing web orders runs ImportOrderWeb through execute instead of opening a
	    		// screen.
	    		ImportOrderWeb importOrder = new ImportOrderWeb(this); 
				importOrder.execute();
    		}
			
			if (but.guid.equals(revenueID)) {
				showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", revenueID));
			}
			if (but.guid.equals(expensesID)) {
				showActivityReconnect(BondsSmart.class, getParameterGUID("PatternsGUID", expensesID));
			}
			if (but.guid.equals(journalVoucherID)) {
				// In a Pocket-mode demo the journal voucher, chart of accounts and entry bonds
				// show the demo message and return, which skips every later check.
				if (ArbDbSecurity.isDemo && TypeApp.modeApp == ModeApp.Pocket) {
					Global.showMesSupportedDemo();
					return;
				}
		 		showActivityReconnect(Bonds.class, getParameterGUID("PatternsGUID", journalVoucherID));
			}
			
			if (but.guid.equals(chartAccountsID)) {
				if (ArbDbSecurity.isDemo && TypeApp.modeApp == ModeApp.Pocket) {
					Global.showMesSupportedDemo();
					return;
				}
				showActivityReconnect(ChartAccounts.class);
			}
			if (but.guid.equals(chartMaterialsID)) {
				showActivityReconnect(ChartMaterials.class);
			}
			if (but.guid.equals(cardAccountsID)) {
				showActivityReconnect(CardAccounts.class);
			}
			if (but.guid.equals(entryBondsID)) {
				if (ArbDbSecurity.isDemo && TypeApp.modeApp == ModeApp.Pocket) {
					Global.showMesSupportedDemo();
					return;
				}
				// Entry bonds and opening entries share EntryBonds, told apart by the type
				// parameter: 0 and 1.
				showActivityReconnect(EntryBonds.class, getParameterInt("type", 0));
			}
			if (but.guid.equals(entryOpenBondID)) {
				showActivityReconnect(EntryBonds.class, getParameterInt("type", 1));
			}

			if (but.guid.equals(moveStoreID)) {
				showActivityReconnect(MoveStores.class);
			}
 
			// The ledger report serves both buttons: the Pocket balance button passes type 1 and
			// the ledger button passes type 0.
			if (but.guid.equals(reportLedgerID) || but.guid.equals(balanceID)) {		
				if (but.guid.equals(balanceID)) {
					showActivityReconnect(LedgerReport.class, getParameterInt("type", 1));
				} else {
					showActivityReconnect(LedgerReport.class, getParameterInt("type", 0));
				}
			}
			// Bill patterns are matched by their database GUID. Hidden patterns hold "" and the
			// null check covers modes that never load the array.
			if (billsPatternsID != null) {
				for (int i = 0; i < billsPatternsID.length; i++) {			
					if (but.guid.equals(billsPatternsID[i].GUID)) {
						showActivityReconnect(Bills.class, 
								getParameterGUID("PatternsGUID", billsPatternsID[i].GUID));
					}
				}
			}
 			if (bondsPatternsID != null) {
 				for (int i = 0; i < bondsPatternsID.length; i++) {
 					if (but.guid.equals(bondsPatternsID[i].GUID)) {
 						// The bond pattern Type picks the screen: 0 opens BondsSmart, 1 opens
 						// Bonds, 2 opens MovementFund. Any other Type opens nothing.
 						if (bondsPatternsID[i].Type == 0) {
	 						showActivityReconnect(BondsSmart.class, 
	 								getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
 						} else if (bondsPatternsID[i].Type == 1) {
	 						showActivityReconnect(Bonds.class, 
	 								getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
 						} else if (bondsPatternsID[i].Type == 2) {
	 						showActivityReconnect(MovementFund.class, 
	 								getParameterGUID("PatternsGUID", bondsPatternsID[i].GUID));
 						}
 					}
 				}
 			}
 		
 			if (but.guid.equals(accountStatementID) ) {		
 				// Both statement buttons open the same report, told apart by the isCustomer flag.
 				showActivityReconnect(CustomerAccountStatementReport.class, getParameterBool("isCustomer", false));
 			}
 			if (but.guid.equals(customerAccountStatementID)) {		
 				showActivityReconnect(CustomerAccountStatementReport.class, getParameterBool("isCustomer", true));
 			}
 			if (but.guid.equals(dailyMovementReportID)) {		
 				showActivityReconnect(DailyMovementReport.class);
 			}
 			if (but.guid.equals(articleMovementReportID) ) {		
 				showActivityReconnect(ArticleMovementReport.class);
 			}
 			if (but.guid.equals(materialsInventoryReportID)) {		
 				showActivityReconnect(MaterialsInventoryReport.class);
 			}
 			if (but.guid.equals(trialBalanceID) ) {		
 				showActivityReconnect(TrialBalanceReport.class);
 			}
 			if (but.guid.equals(finalAccountsID)) {		
 				showActivityReconnect(FinalAccountsReport.class);
 			}
		} catch (Exception ex) {
			Global.addError("245", ex);
		}
	}
	
	@Override
	public void setStyle(int id) {
		try {
			// Saves the chosen style, then redraws with it.
			Setting.setStyle(id);
			reloadStyle();		
		} catch (Exception ex) {
 			Global.addError("246", ex);
		}
	}
	
    @Override
    public void showMenu() {
    	// A new menu is created only while AppMenu.isClose is true.
    	if (AppMenu.isClose) { 
    		new AppMenu(this);
    	} 
    }
	 
    @Override
	public void showSetting() { 
		// The base class handler runs before the Setting activity is opened.
		super.showSetting();
	 		 		
		showActivityReconnect(Setting.class);
	}
	
    public void showRotateYear() { 
 		showActivityReconnect(RecyclingDatabase.class);
	}
    
    public void showSync() {
	 	// Account mode opens the Sync screen. Waiter, Menu and Part modes call reloadSync instead.
	 	// Other modes do nothing.
	 	try {
			if (TypeApp.modeApp == ModeApp.Account) { 
				showActivityReconnect(Sync.class);
	 		}
			if (TypeApp.modeApp == ModeApp.Waiter || TypeApp.modeApp == ModeApp.Menu || TypeApp.modeApp == ModeApp.Part) { 
	 			reloadSync();
			}
	 	} catch (Exception ex) {
 			Global.addError("247", ex);
		}
    }
    
    public void showSyncWeb() {
    	// Web sync is offered only in Account mode; other modes ignore the call.
    	if (TypeApp.modeApp == ModeApp.Account) { 
 			showActivityReconnect(SyncWeb.class);
 		} 
    }
 
    @Override
	public void setDemo() {
	 	super.setDemo();
	 	
		try {
	 		// In demo the register image is shown with tag 5 and opens the activation dialog when
	 		// tapped, and the settings image is hidden.
	 		ImageView imageRegisterNow = (ImageView) findViewById(R.id.imageRegisterNow);
	 		imageRegisterNow.setTag(5);
	 		imageRegisterNow.setVisibility(View.VISIBLE);
	 		imageRegisterNow.setOnClickListener(new active_click());
	 		
		 	findViewById(R.id.imageSetting).setVisibility(View.GONE);
		} catch (Exception ex) {
 			Global.addError("248", ex);
		}
	}
    
    /**
     * Click handler that opens the ArbDbActive activation dialog for this activity.
     */
    public class active_click implements OnClickListener {
		@Override
		public void onClick(View v) {
			new ArbDbActive(MainApp.this);
		}
    }
    
	/**
	 * Swaps the Name and LatinName columns of every row in the table, one UPDATE per row keyed by
	 * GUID. Running it twice on the same rows puts them back.
	 */
	private void changeLanguageTable(String table) {
		try {
		 	// The table name is joined into the SQL text, so only the fixed table names passed by
		 	// this class reach it.
		 	String sql = " select GUID, Name, LatinName from " + table; 	
		 	ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// The cursor on the SELECT stays open while each UPDATE runs on the same
					// connection, and it is closed in finally.
					String guid = c.getGuid("GUID");
					String name = c.getStr("Name"); 
					String latinName = c.getStr("LatinName");

					// quotes inside names are doubled so the statement stays valid
					sql = " update " + table + " set " + 
							" Name = '" + String.valueOf(latinName).replace("'", "''") + "', " + 
							" LatinName = '" + String.valueOf(name).replace("'", "''") + "' " + 
							" where GUID = '" + guid + "' ";
					
					Global.con.execute(sql);
					
					c.moveToNext();
				}
				
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception ex){
			Global.addError("076", ex);
		}
	}
    
    @Override
    public void startDemoDB() {
    	try {
    		// All imports and swaps share one try block, so a failing import skips every later
    		// table and the language swap.
            // The start rows of these tables are already swapped (startAccountDef, setStartLang):
            // they are put back first, so that they end swapped once with the demo rows below.
            if (Setting.indexLangDB == 1) {
	 			changeLanguageTable("Accounts");
	 			changeLanguageTable("Customers");
	 			changeLanguageTable("Stores");
	 			changeLanguageTable("Printers");
            }
    		// The importer is built on the current database folder, so openDB must already have
    		// set Const.defPath.
    		Excel excel = new Excel(Const.defPath, true);
    		excel.importTable(true, "Accounts");
    		excel.importTable(true, "Customers");
    		excel.importTable(true, "Hosts");
    		excel.importTable(true, "Tables");
    		excel.importTable(true, "Parts");
    		excel.importTable(true, "Groups");
    		excel.importTable(true, "Materials");
    		excel.importTable(true, "Stores");
    		excel.importTable(true, "Notes");
    		excel.importTable(true, "Printers");
    		excel.importTable(true, "Taxes");

    		// The bill and entry tables are imported after the lookup tables. They are not part of
    		// the language swap below.
    		excel.importTable(true, "Bills");
    		excel.importTable(true, "BillItems");
    		
    		excel.importTable(true, "EntryBonds");
    		excel.importTable(true, "EntryBondsItems");
     
    		excel.importTable(true, "Bonds");
    		
            // This swap covers more tables than the first one, including Hosts, Tables, Parts,
            // Groups, Materials, Notes and Taxes, which were only just imported.
            if (Setting.indexLangDB == 1) {
	 			changeLanguageTable("Accounts");
	 			changeLanguageTable("Customers");
	 			changeLanguageTable("Hosts");
	 			changeLanguageTable("Tables");
	 			changeLanguageTable("Parts");
	 			changeLanguageTable("Groups");
	 			changeLanguageTable("Materials");
	 			changeLanguageTable("Stores");
	 			changeLanguageTable("Notes");
	 			changeLanguageTable("Printers");
	 			changeLanguageTable("Taxes");
	        } 
    	}  catch (Exception ex){
			Global.addError("077", ex);
		}
    }
    
    @Override
    public void startAccountDef() {
    	// After the base accounts are created, language index 1 swaps the names of Accounts,
    	// Customers and Stores so the other language shows in Name.
    	super.startAccountDef();
    	
        if (Setting.indexLangDB == 1) {
 			changeLanguageTable("Accounts");
 			changeLanguageTable("Customers");
 			changeLanguageTable("Stores");
        }
    }

    /**
     * Sums Debit minus Credit over entry-bond lines whose account is in the list from
     * Global.getParentAcccount for Setting.accountDef and whose bond belongs to the current user.
     * Example: debits 500 and 100 with credit 200 give 400. It returns 0 on error.
     */
    private double getBalanceAcc() {
 	 	try {
 			String sql = 
 					" select EntryBondsItems.Debit, EntryBondsItems.Credit  "
 					+ " from EntryBonds  "
 					+ " inner join EntryBondsItems " +
 					" on EntryBonds.GUID = EntryBondsItems.ParentGUID  "
 					+ " where EntryBondsItems.AccountGUID in " 
 					+ " (" + Global.getParentAcccount(Setting.accountDef) + ") "
 					+ " and EntryBonds.UserGUID = '" + Global.userGUID + "' ";
 			
 			ArbDbCursor c = null;
 			try {
 				c = Global.con.rawQuery(sql);
 				
 				double debit = 0;
 				double credit = 0;
 				
				c.moveToFirst();
				while (!c.isAfterLast()) {
					debit += c.getDouble("Debit");
					credit += c.getDouble("Credit");
					
 					c.moveToNext();
 				}
 				
 		        // The result is a plain difference, so it is negative when credits are larger than
 		        // debits.
 		        double total = debit - credit;
 				if (total == 0) {
 					return 0;
 				}

 				return total;
 			} finally {
 				if (c != null) {
 					c.close();
 				}
 			}
 		} catch (Exception ex) {
 			Global.addError("249", ex);	
 		}
 	 	
 	 	return 0; 
	}
	
    /**
     * Totals TotalNet of the current user's POS bills that are closed (Const.stateBillClose) and
     * not exported. It returns 0 when the cursor is empty or the query fails.
     */
    private double getBalancePOS() {
 	 	try {
 			String sql = 
 					" select sum(TotalNet) as Total from Pos  "
 					+ " where (StateBill = " + Integer.toString(Const.stateBillClose) + ") "
 					+ "and (IsExport = 0) "
 					+ "and (UserGUID = '" + Global.userGUID + "') "; 
 			ArbDbCursor c = null;
 			try {
 				c = Global.con.rawQuery(sql);
 
 				c.moveToFirst();
 				if (!c.isAfterLast()) {
 					return c.getDouble("Total");
 				}

 			} finally {
 				if (c != null) {
 					c.close();
 				}
 			}
 		} catch (Exception ex) {
 			Global.addError("249", ex);
 		}
 	 	
 	 	return 0; 
	}
	
	@Override
	public void setUser(String guid, String name, boolean isAdmin) {
		try {
			Global.addMes("setUser1: " + guid + "_" + name);  
		
	 		int styleIndexHold = Setting.styleIndex;
			User.reload(isAdmin);
		    super.setUser(guid, name, isAdmin);
		    
		    // Per-user settings are reloaded only when Global.isApplication() is true.
		    if (Global.isApplication()) {
		    	Setting.reloadSettingUser(); 
		    }
		    
		    reloadLang();
		    // Balances are refreshed before the buttons are rebuilt, because they depend only on
		    // Setting flags and the current user GUID.
		    reloadBalance();
		    
		    setStatusMain(name);
		    startPart();

		    changeServer();
			
		    reloadStyleInforce(styleIndexHold); 
	    	
	    	permissionREAD_PHONE_STATE();
	    	permissionBLUETOOTH();
	    	permissionFullWifi();
	    
	    	// The start message appears only in Account mode while Setting.getStartApp() is below
	    	// 3.
	    	if (TypeApp.modeApp == ModeApp.Account && Setting.getStartApp() < 3) {
		 		showMessageStart();
		 	}
		} catch (Exception ex){
			Global.addError("250", ex);
		}
	}
	
    /**
     * Draws twice: first style 0 with styleIndexOld set to the index held before the user change,
     * then the current index with styleIndexOld 0. The final style is reapplied even when the
     * index did not change.
     */
    private void reloadStyleInforce(int styleIndexHold) {
    	try {
	    	int hold = Setting.styleIndex;
			Setting.styleIndexOld = styleIndexHold;
			Setting.styleIndex = 0; 
			reloadStyle();
			Setting.styleIndexOld = 0; 
			Setting.styleIndex = hold; 
			reloadStyle();
    	} catch (Exception ex) {
			Global.addError("250", ex);
		}
	}

	@Override
	public void reloadBalance() {
		try { 
			// With quick balances off, both labels are hidden and no queries run.
			if (!Setting.isShowBalancesQuick) {
				findViewById(R.id.textBalanceAcc).setVisibility(View.GONE);
				findViewById(R.id.textBalancePOS).setVisibility(View.GONE);
			} else {
				// The account balance shows in Account and Pocket modes, the POS sales total only
				// in Account mode. Each label is hidden when its value is exactly 0.
				if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Pocket) {
					TextView textBalanceAcc = (TextView) findViewById(R.id.textBalanceAcc);
					double balance = getBalanceAcc();
					textBalanceAcc.setText(getLang(R.string.balance) + ": " + ArbDbFormat.price(balance));
					
					if (balance == 0) {
						textBalanceAcc.setVisibility(View.GONE);
					} else {
						textBalanceAcc.setVisibility(View.VISIBLE);
					}
				}
	    	
				if (TypeApp.modeApp == ModeApp.Account) {
					TextView textBalancePOS = (TextView) findViewById(R.id.textBalancePOS);
					double balance = getBalancePOS();
					textBalancePOS.setText(getLang(R.string.sales) + ": " + ArbDbFormat.price(balance));
					
					if (balance == 0) {
						textBalancePOS.setVisibility(View.GONE);
					} else {
						textBalancePOS.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception ex) {
 			Global.addError("251", ex);
		}
	}

	@Override
	public void setStartLang() {
		try {
			if (Setting.indexLangDB  == 1) {
				Global.addMes("setStartLang: Arabic");

				Setting.isUseRightLang = true;
				Setting.isShowLatinName = true;
				Setting.setBool("isUseRightLang", Setting.isUseRightLang);
	    		Setting.setBool("isShowLatinName", Setting.isShowLatinName);
	    		
	    		changeLanguageTable("Printers");
	    		changeLanguageTable("BillsPatterns");
	    		changeLanguageTable("BondsPatterns");
	    		changeLanguageTable("Users");
	    	} else {
				Global.addMes("setStartLang: English");
			}
			
			if (Setting.indexLangDB  == 3) {
				showMessageDialog(R.string.thank_translation_tr);
			}
		} catch (Exception ex) {
 			Global.addError("252", ex);
		}
	}

	public void changeSetting() {
	 	try {
			reloadLanguageLayout();
		 	reloadStyle();
	
			// In Waiter, Menu and Part modes the login is shown again after a settings change,
			// unless isContact is set.
			if ((TypeApp.modeApp == ModeApp.Waiter 
				|| TypeApp.modeApp == ModeApp.Menu 
				|| TypeApp.modeApp == ModeApp.Part) 
				&& !isContact) {
				showLogin();
			}
		} catch (Exception ex) {
			Global.addError("253", ex);
		}
	}
	
	@Override
	public void openHelp() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	@Override
	public void showStartHelp() {
	 	try {
		 	// Help opens by itself only in Account mode while Setting.isStartHelp is true.
		 	// Setting.setStartHelp is called before the activity starts.
		 	if (Setting.isStartHelp && TypeApp.modeApp == ModeApp.Account) {
		 		Setting.setStartHelp();
		 		startActivity(new Intent(this, HelpActivity.class));
			}
	 	} catch (Exception ex) {
 			Global.addError("515", ex);
		}
	}
	
	@Override
	public void onDestroy() {
   		// Closes the printer helper created in showProgram before the base class tears the
   		// activity down. The null check covers an activity closed before any database was shown.
   		if (Global.printerGlobal != null) {
   			Global.printerGlobal.close();	
   			Global.addMes("printerGlobal: Destroy");
   		}
   		
    	super.onDestroy();
   }
}
