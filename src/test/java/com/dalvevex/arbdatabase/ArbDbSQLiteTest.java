/*
 * Runs the shared SQL tests of ArbDbSQLTestBase under Robolectric against a local database file
 * named dl_test, which is deleted before each test so no rows carry over.
 */
package com.dalvevex.arbdatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLiteTest extends ArbDbSQLTestBase {

	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication().deleteDatabase("dl_test");
	}

	@Override
	ArbDbSQL.TConnection connection() {
		ArbDbSQL.TConnection con = new ArbDbSQL.TConnection(0);
		con.database = "dl_test";
		return con;
	}

}
