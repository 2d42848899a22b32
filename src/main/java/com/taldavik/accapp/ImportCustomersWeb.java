package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

import org.apache.commons.net.ftp.FTPClient;

import java.util.ArrayList;

// The customers registered on the web shop (Customers.csv of the web folder): new ones are added,
// each with its own account under Setting.parentCustomerDef, as CardCustomers does; in demo,
// customers and accounts stop at their caps and the rows past them are not kept.
public class ImportCustomersWeb extends SyncWeb {

	@Override
	public int getTitleID() {
		return R.string.web_customers_record;
	}

	@Override
	public void execute() throws Exception {
		Excel excel = new Excel(Const.defPath + "Web//", false);
		FTPClient ftp = openFtp();
		try {
			if (!download(ftp, excel, "Customers")) {
				throw new Exception(getLang(R.string.sync_web_no_file) + " Customers.csv");
			}
		} finally {
			closeFtp(ftp);
		}
		excel.importTable(false, "Customers");
		ArrayList<String[]> list = new ArrayList<String[]>();
		ArbDbCursor c = Global.con.rawQuery(" select GUID, Name, LatinName, Number, Code from Customers where AccountGUID = '00000000-0000-0000-0000-000000000000' ");
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				list.add(new String[] { c.getGuid("GUID"), c.getStr("Name"), c.getStr("LatinName"), c.getStr("Number"), c.getStr("Code") });
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		int added = 0;
		for (String[] row : list) {
			if (Global.isDemoFull("Customers", "AccountGUID <> '00000000-0000-0000-0000-000000000000'", ArbDbConst.maxCustomersDemo)
					|| Global.isDemoFull("Accounts", "", ArbDbConst.maxAccountsDemo)) {
				ArbDbStatement st = Global.con.compileStatement(" delete from Customers where GUID = ? ");
				st.bindGuid(1, row[0]);
				st.executeUpdate();
				continue;
			}
			added++;
			String latinName = row[2].equals("") ? row[1] : row[2];
			String account = CardCustomers.addAccount(row[1], latinName);
			// A web row without number or code gets the next ones
			ArbDbStatement st = Global.con.compileStatement(" update Customers set AccountGUID = ?, LatinName = ?, Number = ?, Code = ? where GUID = ? ");
			st.bindGuid(1, account);
			st.bindStr(2, latinName);
			st.bindInt(3, ArbConvert.StrToInt(row[3]) == 0 ? Global.getMaxNumber("Customers") + 1 : ArbConvert.StrToInt(row[3]));
			st.bindStr(4, row[4].equals("") ? Global.getCode("Customers", "Code", "") : row[4]);
			st.bindGuid(5, row[0]);
			st.executeUpdate();
			addStatus(row[1]);
		}
		addStatus(getLang(R.string.sync_imported) + " " + added);
		if (added < list.size()) {
			addStatus(getLang(R.string.act_demo_max) + " " + ArbDbConst.maxCustomersDemo);
		}
	}
}
