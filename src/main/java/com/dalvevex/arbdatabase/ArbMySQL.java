/*
 * JDBC wrapper around one MySQL connection built from the server, database, user and password
 * given to the constructor, with the port fixed at 3306. open loads the driver class, then calls
 * reconnect, which replaces con. execute and getValueSQL then run statements on con. Failures are
 * not thrown but appended to message under numbered codes, so callers check the boolean results
 * and read message afterwards.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ArbMySQL {

	public String message = "";
	private boolean isConnection = false;
	public Connection con = null;
	private Context activity;

	private String serverName = "";
	private String databaseName = "";
	private String userName = "";
	private String password = "";
	private String port = "3306";

	public ArbMySQL(Context a, String sn, String dn, String un, String pw) {
		activity = a;
		serverName = sn;
		databaseName = dn;
		userName = un;
		password = pw;
	}

	public void addMessage(String s) {
		// Each entry ends with a newline, and message keeps growing across calls until open clears
		// it.
		message = message + s + "\n";
	}

	public boolean open() {
		boolean result = false;

		final String Error000 = "ArbMySQL 000";
		final String Error001 = "ArbMySQL 001";

		try {
			String driver = "com.mysql.jdbc.Driver";
			Class.forName(driver).newInstance();
			isConnection = true;
		} catch (Exception e) {
			addMessage(Error000 + ": " + e.getMessage());
			isConnection = false;
		}

		// message is cleared only after the driver loads. A driver-load error therefore stays
		// readable, while older messages are dropped before connecting.
		if (isConnection) {
			try {
				message = "";
				result = reconnect();
			} catch (Exception e) {
				addMessage(Error001 + ": " + e.getMessage());
			}
		}
		return result;
	}

	public boolean reconnect() {
		String url = "";
		try {
			// The previous connection is closed first, so reconnect can be called repeatedly
			// without leaving an old connection open.
			close();
	
			url = "jdbc:mysql://" + serverName + ":" + port + "/"
					+ databaseName + "?user=" + userName + "&password="
					+ password + "&useUnicode=true&characterEncoding=UTF-8";

			con = DriverManager.getConnection(url);
			return true;
		} catch (Exception e) {
			addMessage("ArbMySQL 006: " + e.getMessage());
			// Credentials are left out of the logged address
			addMessage("jdbc:mysql://" + serverName + ":" + port + "/" + databaseName);
			try {
				// If the server reports an unknown database, setDatabaseMysql tries to create it,
				// yet reconnect still returns false. A null error message throws here and is
				// swallowed by the inner catch.
				if (e.getMessage().trim().toLowerCase().indexOf("unknown database") >= 0) {
					setDatabaseMysql();				
				}
			} catch (Exception ex) {
			}

			return false;
		}
	}
	
	public void setDatabaseMysql() {
		try {
			String url = "jdbc:mysql://" + serverName + ":" + port + "?user=" + userName + "&password="
							+ password + "&useUnicode=true&characterEncoding=UTF-8";
			// The URL names no database, so CREATE DATABASE can run. con is left on this
			// server-level connection until the next reconnect.
			con = DriverManager.getConnection(url);
			String sql = " create database " + databaseName;
			if (execute(sql)) {
				ArbDbGlobal.showMes(R.string.android_please_connect_again);
			}
		} catch (Exception e) {
			addMessage("ArbMySQL 007: " + e.getMessage());
		}
	}

	public boolean close() {
		try {
			if (con != null) {
				con.close();
			}
			return true;
		} catch (Exception e) {
			addMessage("ArbMySQL 002: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Binds each args value as a string to the placeholders in order and returns the named column
	 * of the first row. With no row or on any error, the resault argument comes back unchanged as
	 * a default. For example, getValueSQL("select Name from Options LIMIT 1", "Name", "") returns
	 * "" when Options is empty.
	 */
	public String getValueSQL(String sql, String field, String resault, String... args) {
		try {
			if (con.isClosed()) {
				// A closed connection is only logged here. The query still runs, and its failure
				// is reported under code 005.
				ArbDbGlobal.addMes("getValueSQL: Closed");
				
			}
				PreparedStatement pst = null;
				ResultSet res = null;

				try {
					pst = con.prepareStatement(sql);
					for (int i = 0; i < args.length; i++) {
						pst.setString(i + 1, args[i]);
					}
					res = pst.executeQuery();
					if (res.next()) {
						resault = res.getString(res.findColumn(field));
					}
				} finally {
					if (pst != null) {
						pst.close();
					}
					if (res != null) {
						res.close();
					}
				}

		} catch (Exception e) {
			addMessage("ArbMySQL 005: " + e.getMessage());
			addMessage("field: " + field);
			addMessage("sql: ");
			addMessage(sql);
			addMessage("------------------------------");
		}
		return resault;
	}

	private String[] correctText1 = { " Notes ", " Password " };
	private String[] correctText2 = { " `Notes` ", " `Password` " };

	private String correctSQL(String sql) {
		for (int i = 0; i < correctText1.length; i++) {
			if (sql.indexOf(correctText1[i]) > 0) {
			}
		}

		return sql;
	}

	/**
	 * Runs sql through a plain Statement, so it takes no parameters. It returns true whenever
	 * execute does not throw, whatever the statement itself returned.
	 */
	public boolean execute(String sql) {
		final String Error004 = "ArbMySQL 004";

		try {
			sql = correctSQL(sql);
			PreparedStatement pst = null;
			Statement stmt = null;
			try {
				stmt = con.createStatement();
				stmt.execute(sql);
				return true;
			} finally {
				if (pst != null) {
					pst.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
		} catch (Exception e) {
			addMessage(Error004 + ": " + e.getMessage());
			addMessage("");
			addMessage(sql);
			addMessage("------------------------------");
		}
		return false;
	}

	public boolean isClosed() {
		final String Error003 = "ArbMySQL 003";
		try {
			// A real query is run first so that a failed link can show up in the second isClosed
			// check. Any exception along the way also counts as closed.
			String sql = "select Name from Options LIMIT 1";
			if (!con.isClosed()) {
				getValueSQL(sql, "Name", "");
			}
			if (con.isClosed())
				return true;
			return false;
		} catch (Exception e) {
			addMessage(Error003 + ": " + e.getMessage());

		}
		return true;
	}

}
