/*
 * Wraps either a SQLite or a MySQL connection behind one API, and the type chosen at construction
 * decides where every call is dispatched. Each query kind is counted in public counters that open
 * resets. When the developer flag isMesCPU is set, every SQL text is appended to mesSQL, and
 * errors are collected in message. Helpers build single-value selects from a table, field and
 * where text and convert the result. SQL scripts from raw resources can be run whole or in
 * version-gated sections, while transactions and backup act on SQLite only.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbSQLiteDB;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbDbSQL {

    /**
     * These codes prefix the error text appended to message.
     */
    private final String Error006 = "ArbDbSQL 006";
    private final String Error007 = "ArbDbSQL 007";
    private final String Error008 = "ArbDbSQL 008";
    private final String Error009 = "ArbDbSQL 009";
    private final String Error010 = "ArbDbSQL 010";
    private final String Error012 = "ArbDbSQL 012";
    private final String Error013 = "ArbDbSQL 013";

    /**
     * Every counted call increments indexProcessorTotal together with one per-kind counter, and
     * the total also numbers the entries written to mesSQL.
     */
    public int indexProcessorTotal = 0;
    public int indexProcessorSelect = 0;
    public int indexProcessorExecute = 0;
    public int indexProcessorStatement = 0;
    public int indexProcessorQuery = 0;

    public enum TypeSQL {
        SQLite,
        MySQL
    }

    public static class TConnection {
        public String text = "";
        public String server = "";
        public String database = "";
        public String username = "";
        public String password = "";
        public TypeSQL type = TypeSQL.SQLite;

        /**
         * Builds the default name from the id, for example id 0 gives "data", 1 gives "data02", 8
         * gives "data09" and 9 gives "data10"; text and database both get it.
         */
        public TConnection(int id) {
            String text = "data";
            if (id == 0) {
                text = text + "";
            } else if (id < 9) {
                text = text + "0" + Integer.toString(id + 1);
            } else {
                text = text + Integer.toString(id + 1);
            }
            database = text;
            this.text = text;
        }
    }

    public TypeSQL typeSQL;
    public boolean isMesCPU = false;
    public String message = "";
    public String mesSQL = "";

    public void addMessage(String text) {
        // Every entry ends with a newline, so the log reads one entry per line.
        message = message + text + "\n";
    }

    private void addMesSQL(String text) {
        mesSQL = mesSQL + text + "\n";
    }

    public int getTotalProcessor() {
        return indexProcessorSelect + indexProcessorExecute + indexProcessorStatement + indexProcessorQuery;
    }

    private Context activity;
    private ArbSQLiteDB conLite;
    private ArbMySQL conMy;

    public ArbDbSQL(Context activity, TConnection con) {
        // The developer check uses ArbDbGlobal.activity rather than the context passed in.
        this.isMesCPU = ArbSecurity.isDeveloper(ArbDbGlobal.activity);
        this.activity = activity;
        this.typeSQL = con.type;
        if (typeSQL == TypeSQL.SQLite) {
            addMessage("ArbDbSQL: SQLite");
            conLite = new ArbSQLiteDB(activity, con.database);
        } else {
            addMessage("ArbDbSQL: Mysql");
            conMy = new ArbMySQL(activity, con.server, con.database, con.username,
                    ArbDbGlobal.decrypt(con.password));
        }

    }

    /**
     * The copy shares the same underlying connection objects, but its counters, logs and isMesCPU
     * start from their defaults.
     */
    private ArbDbSQL(ArbDbSQL con) {
        activity = con.activity;
        typeSQL = con.typeSQL;
        conLite = con.conLite;
        conMy = con.conMy;
    }

    /**
     * The same connection, whose rawQuery without values takes these for the SQL's ? marks: for a
     * caller that hands a connection and its SQL on (a picker's list adapter).
     */
    public ArbDbSQL withArgs(final String... values) {
        final ArbDbSQL con = this;
        return new ArbDbSQL(con) {
            @Override
            public ArbDbCursor rawQuery(String SQL, String... args) throws Exception {
                // Delegates to the original object, so the original does the counting and logging;
                // for example withArgs("5").rawQuery("... where id = ?") binds "5", while
                // explicitly passed args take precedence.
                return con.rawQuery(SQL, args.length == 0 ? values : args);
            }
        };
    }

    /**
     * Opening resets all five counters, so the counts in the diagnostic dialog cover only the
     * current session.
     */
    public boolean open() {
        indexProcessorTotal = 0;
        indexProcessorSelect = 0;
        indexProcessorExecute = 0;
        indexProcessorStatement = 0;
        indexProcessorQuery = 0;
        if (typeSQL == TypeSQL.SQLite) {
            return conLite.open();
        } else {
            return conMy.open();
        }
    }

    /**
     * args go through unchanged to the active driver as the values of the SQL's ? marks.
     */
    public String getValueSQL(String SQL, String Field, String defValue, String... args) {
        indexProcessorTotal++;
        indexProcessorSelect++;
        if (isMesCPU == true) {
            addMesSQL("------------getValueSQL: " + Integer.toString(indexProcessorTotal));
            addMesSQL(SQL);
            addMesSQL("------------------------------------");
        }
        if (typeSQL == TypeSQL.SQLite) {
            return conLite.getValueSQL(SQL, Field, defValue, args);
        } else {
            return conMy.getValueSQL(SQL, Field, defValue, args);
        }
    }

    public boolean execute(String SQL) {
        indexProcessorExecute++;
        indexProcessorTotal++;
        if (isMesCPU == true) {
            addMesSQL("------------execute: " + Integer.toString(indexProcessorTotal));
            addMesSQL(SQL);
            addMesSQL("------------------------------------");
        }
        if (typeSQL == TypeSQL.SQLite) {
            return conLite.execute(SQL);
        } else {
            return conMy.execute(SQL);
        }
    }

    /**
     * Returns the driver's log first, then this wrapper's own entries, separated by a newline.
     */
    public String message() {
        if (typeSQL == TypeSQL.SQLite) {
            return conLite.message + "\n" + this.message;
        } else {
            return conMy.message + "\n" + this.message;
        }

    }

    public void clearMessage() {
        if (typeSQL == TypeSQL.SQLite) {
            this.message = "";
            conLite.message = "";
        } else {
            this.message = "";
            conMy.message = "";
        }
    }

    /**
     * sumFieldString("a", "b", "c") gives "a || b || c" for SQLite and " CONCAT(a, b, c) " for
     * MySQL.
     */
    public String sumFieldString(String Field1, String Field2, String Field3) {
        if (typeSQL == TypeSQL.SQLite) {
            return Field1 + " || " + Field2 + " || " + Field3;
        } else {
            return " CONCAT(" + Field1 + ", " + Field2 + ", " + Field3 + ") ";
        }
    }

    /**
     * A SQLite connection always reports a successful reconnect here and never reports itself
     * closed.
     */
    public boolean reconnect() {
        if (typeSQL == TypeSQL.SQLite) {
            return true;
        } else {
            return conMy.reconnect();
        }
    }

    public boolean isClosed() {
        if (typeSQL == TypeSQL.SQLite) {
            return false;
        } else {
            return conMy.isClosed();
        }
    }


    /**
     * field is both the selected column and the name read back; an empty where omits the clause,
     * and on an exception the passed default is returned and the error is logged.
     */
    public String getValue(String table, String field, String where, String defValue, String... args) {
        String SQL = "";
        try {
            SQL = " select " + field + " from " + table;
            if (!where.equals("")) {
                SQL = SQL + " where " + where;
            }
            defValue = getValueSQL(SQL, field, defValue, args);
        } catch (Exception e) {
            addMessage(Error006 + ": " + e.getMessage());
        }
        return defValue;
    }

    public String getValueStr(String table, String field, String where, String defValue, String... args) {
        return getValue(table, field, where, defValue, args);
    }

    public String getValueGuid(String table, String field, String where, String... args) {
        String defValue = "00000000-0000-0000-0000-000000000000";
        return getValue(table, field, where, defValue, args);
    }

    /**
     * The text "42" gives 42; empty text keeps the default; "4.5" fails to parse, is logged under
     * Error007, and keeps the default.
     */
    public int getValueInt(String table, String field, String where, int defValue, String... args) {
        String text = getValue(table, field, where, "", args);
        if (!text.equals("")) {
            try {
                defValue = Integer.parseInt(text);
            } catch (Exception e) {
                addMessage(Error007 + ": " + e.getMessage());
            }
        }
        return defValue;
    }

    public int getValueMax(String table, String field, String where, String... args) {
        String SQL = " select Max(" + field + ") as Num from " + table;
        // Max is aliased as Num, so the value is read back by that name with "0" as its default.
        if (!where.equals("")) {
            SQL = SQL + " where " + where;
        }
        return ArbConvert.StrToInt(getValueSQL(SQL, "Num", "0", args));
    }

    public int getCount(String table, String where, String... args) {
        String SQL = " select Count(*) as Num from " + table;
        if (!where.equals("")) {
            SQL = SQL + " where " + where;
        }
        return getIntSQL(SQL, "Num", 0, args);
    }

    /**
     * "1" gives true and "0" gives false; any other text goes to Boolean.parseBoolean, so "TRUE"
     * gives true and "yes" gives false; empty text keeps the default.
     */
    public boolean getValueBool(String table, String field, String where, boolean defValue, String... args) {
        String text = getValue(table, field, where, "", args);
        try {
            if (!text.equals("")) {
                if (text.equals("1")) {
                    defValue = true;
                } else if (text.equals("0")) {
                    defValue = false;
                } else {
                    defValue = Boolean.parseBoolean(text);
                }
            }
        } catch (Exception e) {
            addMessage(Error009 + ": " + e.getMessage());
        }
        return defValue;
    }

    /**
     * No args are passed, so the where text cannot use ? marks here.
     */
    public double getValueDouble(String table, String field, String where, double defValue) {
        String text = getValue(table, field, where, "");
        if (!text.equals("")) {
            try {
                defValue = Double.parseDouble(text);
            } catch (Exception e) {
                addMessage(Error010 + ": " + e.getMessage());
            }
        }
        return defValue;
    }

    public int getIntSQL(String SQL, String Field, int defValue, String... args) {
        return ArbConvert.StrToInt(getValueSQL(SQL, Field, Integer.toString(defValue), args));
    }

    public double getDoubleSQL(String SQL, String Field, double defValue, String... args) {
        return ArbConvert.StrToDouble(getValueSQL(SQL, Field, Double.toString(defValue), args));
    }

    /**
     * A line equal to "GO" ends a statement. Lines are joined with a space between them, so tokens
     * on adjacent lines stay apart, and text after the last GO is never executed. execute results
     * are ignored: allOk turns false only on a read error.
     */
    public boolean executeFile(int RawID) {
        boolean allOk = true;
        InputStream inputStream = activity.getResources().openRawResource(RawID);
        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line;
        try {
            String SQLText = "";
            while ((line = buf.readLine()) != null) {
                // The match is exact and untrimmed, so "go" or " GO" stays part of the statement
                // text.
                if (line.equals("GO")) {
                    execute(SQLText);
                    SQLText = "";
                } else {
                    SQLText = SQLText + line + " ";
                }
            }
            inputStream.close();
            buf.close();
        } catch (IOException e) {
            allOk = false;
            addMessage(Error012 + ": " + e.getMessage());
            e.printStackTrace();
        }
        return allOk;
    }

    // Lines starting with a "//<version>" marker open a section; sections newer than versionDatabase are executed
    public boolean updateFile(int RawID, int versionDatabase) {
        boolean allOk = true;
        try {
            addMessage("updateFile: " + Integer.toString(versionDatabase));
            InputStream inputStream = activity.getResources().openRawResource(RawID);
            InputStreamReader in = new InputStreamReader(inputStream);
            BufferedReader buf = new BufferedReader(in);
            String line;

            String SQLText = "";
            boolean isEnable = false;
            while ((line = buf.readLine()) != null) {
                // Trimming means an indented "GO" or marker is still recognized here, unlike in
                // executeFile.
                line = line.trim();
                if (line.equals("GO")) {
                    // Until a section is enabled, GO lines execute nothing and leave the text
                    // pending; the next marker line discards it.
                    if (isEnable) {
                        execute(SQLText);
                        // Every executed statement is also copied to message, so the upgrade can
                        // be traced.
                        addMessage(SQLText);
                        SQLText = "";
                    }
                } else if (!line.equals("")) {
                    // Any line containing "//" counts as a marker and discards the statement text
                    // gathered so far.
                    if (line.indexOf("//") >= 0) {
                        // Once a section is enabled, later marker lines are not parsed, so every
                        // following section runs too.
                        if (!isEnable) {
                            // The version is read from the third character onwards, for example
                            // "//12" gives 12; with versionDatabase 11 that section is enabled.
                            String ver = line.substring(2, line.length());
                            int vInt = ArbConvert.StrToInt(ver);
                            addMessage("v: " + Integer.toString(vInt));
                            if (vInt > versionDatabase) {
                                isEnable = true;
                            } else {
                                isEnable = false;
                            }
                            if (isEnable) {
                                addMessage("start v: " + Integer.toString(vInt));
                            }

                        }
                        SQLText = "";
                    } else {
                        // Each line is padded with spaces on both sides, so words on adjacent
                        // lines do not run together.
                        SQLText = SQLText + " " + line + " ";
                    }

                }
            }
            inputStream.close();
            buf.close();
        } catch (IOException e) {
            allOk = false;
            addMessage(Error013 + ": " + e.getMessage());
        }
        return allOk;
    }

    /**
     * The cursor wraps whichever connection is active; the caller must close it. args are the
     * values of the SQL's ? marks.
     */
    public ArbDbCursor rawQuery(String SQL, String... args) throws Exception {
        indexProcessorTotal++;
        indexProcessorQuery++;
        if (isMesCPU == true) {
            addMesSQL("------------rawQuery: " + Integer.toString(indexProcessorTotal));
            addMesSQL(SQL);
            addMesSQL("------------------------------------");
        }
        // The cursor gets both connection references and the type, and uses the one matching
        // typeSQL.
        return new ArbDbCursor(typeSQL, conLite, conMy, SQL, args);
    }

    public ArbDbCursor getColumnsName(String TableName) throws Exception {
        String SQL = "";
        if (typeSQL == TypeSQL.SQLite) {
            SQL = "pragma table_info(" + TableName + ")";
        } else {
            SQL = "show columns from " + TableName;
        }
        return rawQuery(SQL);
    }

    public ArbDbStatement compileStatement(String SQL) throws Exception {
        indexProcessorTotal++;
        indexProcessorStatement++;
        if (isMesCPU == true) {
            addMesSQL("------------compileStatement: " + Integer.toString(indexProcessorTotal));
            addMesSQL(SQL);
            addMesSQL("------------------------------------");
        }
        // Counted and traced like a query, but the statement itself is prepared by ArbDbStatement
        // for the active engine.
        return new ArbDbStatement(typeSQL, conLite, conMy, SQL);
    }

    /**
     * Transaction calls go straight to the SQLite database object; with MySQL they do nothing.
     */
    public void beginTransaction() throws Exception {
        if (typeSQL == TypeSQL.SQLite) {
            conLite.con.beginTransaction();
        }
    }

    public void endTransaction() {
        if (typeSQL == TypeSQL.SQLite) {
            conLite.con.endTransaction();
        }
    }

    public void setTransactionSuccessful() throws Exception {
        if (typeSQL == TypeSQL.SQLite) {
            conLite.con.setTransactionSuccessful();
        }
    }

    public void setTransactionRollback() throws Exception {
        if (typeSQL == TypeSQL.SQLite) {
        }
    }

    public String backupDB(String perSD, String nameFile, String mes) {
        if (typeSQL == TypeSQL.SQLite) {
            // Backups exist only for SQLite; MySQL returns an empty string.
            return conLite.backupDB(perSD, nameFile, mes);
        } else {
            return "";
        }
    }

    public String backupDB(String perSD, String nameFile) {
        if (typeSQL == TypeSQL.SQLite) {
            return conLite.backupDB(perSD, nameFile);
        } else {
            return "";
        }
    }

    public boolean restoreDB(String fileSD) {
        if (typeSQL == TypeSQL.SQLite) {
            // Restoring replaces the SQLite file from fileSD; MySQL returns false.
            return conLite.restoreFile(fileSD);
        } else {
            return false;
        }
    }

}
