/*
 * Runs the shared data-layer tests against a MySQL-compatible server. Before each test, setUp
 * drops both test databases and creates arb_dl_test empty, so no test sees another test's tables.
 * connection builds the ArbDbSQL record from the host, the user and whichever database name is
 * current.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

// MariaDB/MySQL on port 3306 (fixed in ArbMySQL); host, user and password from system properties.
@RunWith(RobolectricTestRunner.class)
public class ArbDbMySQLTest extends ArbDbSQLTestBase {

	static final String HOST = System.getProperty("arb.mysql.host", "127.0.0.1");
	static final String USER = System.getProperty("arb.mysql.user", "arb");
	static final String PASS = System.getProperty("arb.mysql.pass", "arb");

	/**
	 * The field is per instance, and JUnit makes a new instance per test, so the change made by
	 * the create test does not carry over.
	 */
	private String database = "arb_dl_test";

	@Before
	public void setUp() throws Exception {
		Connection server = DriverManager.getConnection("jdbc:mysql://" + HOST + ":3306/?user=" + USER + "&password=" + PASS);
		Statement st = server.createStatement();
		st.execute("drop database if exists arb_dl_test");
		// arb_dl_new is dropped too, so the create-on-open test always starts with that database
		// missing.
		st.execute("drop database if exists arb_dl_new");
		st.execute("create database arb_dl_test");
		server.close();
	}

	@Override
	ArbDbSQL.TConnection connection() {
		ArbDbSQL.TConnection con = new ArbDbSQL.TConnection(0);
		con.type = ArbDbSQL.TypeSQL.MySQL;
		con.server = HOST;
		con.database = database;
		con.username = USER;
		// The password field gets the result of ArbDbGlobal.encrypt rather than the plain text.
		con.password = ArbDbGlobal.encrypt(PASS);
		return con;
	}

	@Test
	public void openOnUnknownDatabaseCreatesIt() {
		database = "arb_dl_new";
		ArbDbSQL con = new ArbDbSQL(RuntimeEnvironment.getApplication(), connection());
		// The first open of the missing database returns false, and the second must succeed with
		// that database in place.
		assertFalse(con.open());
		assertTrue(con.message(), con.open());
	}

}
