/*
 * Wraps one database connection behind a single API and routes each call to one of five backends
 * (local SQLite, a client socket, a web endpoint, MySQL or MSSQL). The backend is picked from the
 * connection's type by excute, and each public method then branches on the stored typeSQL. Calls
 * that touch the database also update counters and, in developer mode, append the SQL to a trace
 * buffer. Higher-level helpers build SELECT text, split script files on GO lines into batches, and
 * apply versioned update scripts. Transactions only take effect when isTransaction is set, and
 * callers should pair transactionBegin with transactionSuccess or transactionRollback.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbsqlserver.ArbSQLClass.TConnection;
import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbDbSQL {
    /**
     * Callback that ArbSQLClient uses, through setGetOperation, to ask the application for data
     * about an operation name; its return value goes back to the client.
     */
    public interface OnGetOperation {
        public String onGetOperation(String oper, String name);
    }

    /**
     * Labels put in front of log messages so each failing helper can be told apart; Error007 is
     * shared by getValueInt, setGetOperation and addInfoToMes, and Error012 by both executeFile
     * overloads.
     */
    private final String Error006 = "ArbDbSQL 006";
    private final String Error007 = "ArbDbSQL 007";
    private final String Error008 = "ArbDbSQL 008";
    private final String Error009 = "ArbDbSQL 009";
    private final String Error010 = "ArbDbSQL 010";
    private final String Error012 = "ArbDbSQL 012";
    private final String Error013 = "ArbDbSQL 013";

    /**
     * Chosen once in excute; every dispatching method compares against it, so only the matching
     * con* field below is expected to be set.
     */
    public TypeSQL typeSQL;
    public TConnection connection;
    private ArbSQLite conLite;
    private ArbMySQL conMy;
    private ArbMSSQL conSQL;
    private ArbSQLClient conClient;
    private ArbSQLUrl conWeb;
    private Context activity;
    /**
     * Usage counters, zeroed by open(); each of select, execute, statement and query also bumps
     * indexProcessorTotal, which numbers the entries in the SQL trace.
     */
    public int indexProcessorTotal = 0;
    public int indexProcessorSelect = 0;
    public int indexProcessorExecute = 0;
    public int indexProcessorStatement = 0;
    public int indexProcessorQuery = 0;
    public int indexTransactionBegin = 0;
    public int indexTransactionRollback = 0;
    public int indexTransactionSuccessful = 0;

    /**
     * When false, transactionBegin, transactionSuccess and transactionRollback return at once and
     * do nothing; only the path constructor and the MySQL and MSSQL branches of excute set it to
     * true.
     */
    public boolean isTransaction = false;
    /**
     * Set from ArbSecurity.isDeveloper in excute; when true, every counted call copies its SQL
     * into mesSQL.
     */
    public boolean isMesCPU = false;
    public String mesSQL = "";
    public OnGetOperation mOnGetOperation;

    public ArbDbSQL(Context activity, TConnection connection) {
        excute(activity, connection);
    }

    /**
     * Builds a connection from just a path: database and text both hold it, and the type comes
     * from TConnection(0). isTransaction is set after excute so transactions are on whatever
     * backend that type picks.
     */
    public ArbDbSQL(Context activity, String path) {
        TConnection connection = new TConnection(0);
        connection.database = path;
        connection.text = path;
        excute(activity, connection);
        isTransaction = true;
    }

    public void addMessage(String mes) {
        ArbSQLGlobal.addMes(mes);
    }

    /**
     * Keeps the SQL trace bounded: once it grows past ArbSQLConst.maxMessage the whole buffer is
     * dropped before the new line goes in, so it never holds much more than that limit plus one
     * message.
     */
    public void addMesSQL(String mes) {
        if (mesSQL.length() > ArbSQLConst.maxMessage) {
            mesSQL = "";
        }

        mesSQL += mes + "\n";
    }

    /**
     * Adds up the four kind counters; because each counted method bumps a kind counter and
     * indexProcessorTotal together, the sum matches indexProcessorTotal unless the public fields
     * are changed from outside.
     */
    public int getTotalProcessor() {
        return indexProcessorSelect +
                indexProcessorExecute +
                indexProcessorStatement +
                indexProcessorQuery;
    }

    /**
     * Creates the backend object that matches connection.type and keeps the context for later
     * resource reads; the stored password is decrypted with ArbSQLGlobal.decrypt before any
     * network backend gets it. An unknown type leaves every con* field null, so the dispatchers
     * fall through to their default values.
     */
    public void excute(Context activity, TConnection connection) {
        addMessage("ArbDbSQL: Start");
        this.connection = connection;
        isMesCPU = ArbSecurity.isDeveloper(activity);
        this.activity = activity;
        typeSQL = connection.type;

        if (typeSQL == TypeSQL.SQLite2) {
            addMessage("ArbDbSQL: SQLite");
            conLite = new ArbSQLite(activity, connection.database);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            addMessage("ArbDbSQL: ClientSQL");
            conClient = new ArbSQLClient(activity, connection.server, connection.database,
                    connection.username,
                    ArbSQLGlobal.decrypt(connection.password),
                    connection.port);
            // The anonymous listener reads mOnGetOperation only when the client calls it, so a
            // listener set later through setOnGetOperation is still reached.
            conClient.setOnGetOperation(new ArbSQLClient.OnGetOperation() {
                @Override
                public String onGetOperation(String oper, String name) {
                    return setGetOperation(oper, name);
                }
            });
        } else if (typeSQL == TypeSQL.Web) {
            addMessage("ArbDbSQL: WebSQL");
            conWeb = new ArbSQLUrl(activity, connection.server, connection.database,
                    connection.username,
                    ArbSQLGlobal.decrypt(connection.password),
                    connection.port);
        } else if (typeSQL == TypeSQL.MySQL) {
            addMessage("ArbDbSQL: Mysql");
            conMy = new ArbMySQL(activity, connection.server, connection.database,
                    connection.username,
                    ArbSQLGlobal.decrypt(connection.password),
                    connection.port);
            // Only MySQL and MSSQL turn transactions on here; for the SQLite, client and web
            // branches isTransaction keeps its earlier value, which is false unless the path
            // constructor set it.
            isTransaction = true;
        } else if (typeSQL == TypeSQL.MSSQL) {
            addMessage("ArbDbSQL: MSSQL");
            conSQL = new ArbMSSQL(activity, connection.server, connection.database,
                    connection.username,
                    ArbSQLGlobal.decrypt(connection.password),
                    connection.port);
            isTransaction = true;
        }
    }

    /**
     * Resets all counters so statistics cover one open session, then opens the chosen backend;
     * with no matching type it returns false.
     */
    public boolean open() {
        indexProcessorTotal = 0;
        indexProcessorSelect = 0;
        indexProcessorExecute = 0;
        indexProcessorStatement = 0;
        indexProcessorQuery = 0;
        indexTransactionBegin = 0;
        indexTransactionRollback = 0;
        indexTransactionSuccessful = 0;

        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.open();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.open();
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.open();
        } else if (typeSQL == TypeSQL.MySQL) {
            return conMy.open();
        } else if (typeSQL == TypeSQL.MSSQL) {
            return conSQL.open();
        }

        return false;
    }

    /**
     * Reads the backend's isContact flag directly; no connection attempt is made here.
     */
    public boolean isContact() {
        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.isContact;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.isContact;
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.isContact;
        } else if (typeSQL == TypeSQL.MySQL) {
            return conMy.isContact;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return conSQL.isContact;
        }

        return false;
    }

    public boolean checkOptionsExists() {
        return checkTableExists("Options", "options");
    }

    public boolean checkTableExists(String tableName, String tableNameLower) {
        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.checkTableExists(tableName, tableNameLower);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.checkTableExists(tableName, tableNameLower);
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.checkTableExists(tableName, tableNameLower);
        } else if (typeSQL == TypeSQL.MySQL) {
            return conMy.checkTableExists(tableName, tableNameLower);
        } else if (typeSQL == TypeSQL.MSSQL) {
            return conSQL.checkTableExists(tableName, tableNameLower);
        }

        return false;
    }

    /**
     * Runs a query and returns the column named name from the result as text; the backend returns
     * er when it cannot produce a value, and an unknown type returns "".
     */
    public String getValueSQL(String sql, String name, String er) {
        indexProcessorTotal++;
        indexProcessorSelect++;

        if (isMesCPU) {
            addMesSQL("------------getValueSQL: " + Integer.toString(indexProcessorTotal));
            addMesSQL(sql);
            addMesSQL("------------------------------------");
        }

        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.getValueSQL(sql, name, er);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.getValueSQL(sql, name, er);
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.getValueSQL(sql, name, er);
        } else if (typeSQL == TypeSQL.MySQL) {
            return conMy.getValueSQL(sql, name, er);
        } else if (typeSQL == TypeSQL.MSSQL) {
            return conSQL.getValueSQL(sql, name, er);
        }

        return "";
    }

    /**
     * Same counting and tracing as getValueSQL, but failures from the backend reach the caller as
     * exceptions instead of being turned into er.
     */
    public String getValueSqlException(String sql, String name, String er) throws Exception {
        indexProcessorTotal++;
        indexProcessorSelect++;

        if (isMesCPU) {
            addMesSQL("------------getValueSQL: " + Integer.toString(indexProcessorTotal));
            addMesSQL(sql);
            addMesSQL("------------------------------------");
        }

        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.getValueSqlException(sql, name, er);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.getValueSqlException(sql, name, er);
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.getValueSqlException(sql, name, er);
        } else if (typeSQL == TypeSQL.MySQL) {
            return conMy.getValueSqlException(sql, name, er);
        } else if (typeSQL == TypeSQL.MSSQL) {
            return conSQL.getValueSqlException(sql, name, er);
        }

        return "";
    }

    /**
     * Unlike execute, this returns nothing and lets backend exceptions through, and it does not
     * skip blank SQL.
     */
    public void execSQL(String sql) throws Exception {
        indexProcessorExecute++;
        indexProcessorTotal++;

        if (isMesCPU) {
            addMesSQL("------------execSQL: " + Integer.toString(indexProcessorTotal));
            addMesSQL(sql);
            addMesSQL("------------------------------------");
        }

        if (typeSQL == TypeSQL.SQLite2) {
            conLite.execSQL(sql);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            conClient.execSQL(sql);
        } else if (typeSQL == TypeSQL.Web) {
            conWeb.execSQL(sql);
        } else if (typeSQL == TypeSQL.MySQL) {
            conMy.execSQL(sql);
        } else if (typeSQL == TypeSQL.MSSQL) {
            conSQL.execSQL(sql);
        }
    }

    /**
     * Blank or whitespace-only SQL counts as success and is neither counted nor sent; a null sql
     * throws inside the trim check and returns false. The executeFile helpers depend on the blank
     * case, because a script ending in GO leaves an empty final batch.
     */
    public boolean execute(String sql) {
        try {
            if (sql.trim().equals("")) {
                return true;
            }
        } catch (Exception ignored) {
            return false;
        }

        indexProcessorExecute++;
        indexProcessorTotal++;

        if (isMesCPU) {
            addMesSQL("------------execute: " + Integer.toString(indexProcessorTotal));
            addMesSQL(sql);
            addMesSQL("------------------------------------");
        }

        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.execute(sql);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.execute(sql);
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.execute(sql);
        } else if (typeSQL == TypeSQL.MySQL) {
            return conMy.execute(sql);
        } else if (typeSQL == TypeSQL.MSSQL) {
            return conSQL.execute(sql);
        }

        return false;
    }

    /**
     * Batch of statements collected for executeHistorySql; each addHistorySql call appends the
     * text and a ";", so adding "A" then "B" gives "A;B;".
     */
    private String historySQL = "";

    public void clearHistorySql() {
        historySQL = "";
    }

    public void addHistorySql(String sql) {
        historySQL += sql;
        historySQL += ";";
    }

    /**
     * Only the web backend can send the collected batch; every other type returns false. The batch
     * is not cleared here, so callers use clearHistorySql before building the next one.
     */
    public boolean executeHistorySql() throws Exception {
        if (typeSQL == TypeSQL.SQLite2) {
            return false;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.executeHistorySql(historySQL);
        } else if (typeSQL == TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return false;
        }

        return false;
    }

    /**
     * Builds the text that joins two string columns in the backend's dialect: with "a" and "b" it
     * gives "a || b" for SQLite and client, " CONCAT(a, b) " for web and MySQL, and " a + b " for
     * MSSQL.
     */
    public String sumFieldString(String fName1, String fName2) {
        if (typeSQL == TypeSQL.SQLite2) {
            return fName1 + " || " + fName2;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return fName1 + " || " + fName2;
        } else if (typeSQL == TypeSQL.Web) {
            return " CONCAT(" + fName1 + ", " + fName2 + ") ";
        } else if (typeSQL == TypeSQL.MySQL) {
            return " CONCAT(" + fName1 + ", " + fName2 + ") ";
        } else if (typeSQL == TypeSQL.MSSQL) {
            return " " + fName1 + " + " + fName2 + " ";
        }

        return "";
    }

    public String sumFieldString(String fName1, String fName2, String fName3) {
        if (typeSQL == TypeSQL.SQLite2) {
            return fName1 + " || " + fName2 + " || " + fName3;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return fName1 + " || " + fName2 + " || " + fName3;
        } else if (typeSQL == TypeSQL.Web) {
            return " CONCAT(" + fName1 + ", " + fName2 + ", " + fName3 + ") ";
        } else if (typeSQL == TypeSQL.MySQL) {
            return " CONCAT(" + fName1 + ", " + fName2 + ", " + fName3 + ") ";
        } else if (typeSQL == TypeSQL.MSSQL) {
            return " " + fName1 + " + " + fName2 + " + " + fName3 + " ";
        }

        return "";
    }

    /**
     * Only MSSQL wraps the expression in CONVERT(varchar, ...), so a number can be joined as text
     * with the + that sumFieldString produces for MSSQL; other backends get the value unchanged.
     */
    public String convertToStr(String value) {
        if (typeSQL == TypeSQL.MSSQL) {
            return "CONVERT(varchar, " + value + ")";
        } else {
            return value;
        }
    }

    /**
     * SQLite counts as always connected and is not checked; the other backends run their own
     * check.
     */
    public boolean checkConnect() {
        if (typeSQL == TypeSQL.SQLite2) {
            return true;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.checkConnect();
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.checkConnect();
        } else if (typeSQL == TypeSQL.MySQL) {
            return conMy.checkConnect();
        } else if (typeSQL == TypeSQL.MSSQL) {
            return conSQL.checkConnect();
        }

        return false;
    }

    /**
     * Only the web backend reports a version; every other type returns 0.
     */
    public int getVersion() {
        if (typeSQL == TypeSQL.SQLite2) {
            return 0;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return 0;
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.getVersion();
        } else if (typeSQL == TypeSQL.MySQL) {
            return 0;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return 0;
        }

        return 0;
    }

    public String getIP() {
        if (typeSQL == TypeSQL.SQLite2) {
            return "";
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return "";
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.getIP();
        } else if (typeSQL == TypeSQL.MySQL) {
            return "";
        } else if (typeSQL == TypeSQL.MSSQL) {
            return "";
        }

        return "";
    }

    /**
     * Image sync through adr exists only for the web backend; other types return false without
     * doing anything.
     */
    public boolean updateImages(String adr, boolean isUpload) {
        if (typeSQL == TypeSQL.SQLite2) {
            return false;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == TypeSQL.Web) {
            return conWeb.updateImages(adr, isUpload);
        } else if (typeSQL == TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return false;
        }

        return false;
    }

    /**
     * Builds a one-column SELECT and hands it to getValueSQL. With tableName "Items", FieldName
     * "Name" and where "Id = 5" the SQL is " select Name from Items where Id = 5"; an empty where
     * leaves out the clause. A null where throws in equals, which is caught and logged as
     * Error006, and er is returned.
     */
    public String getValue(String tableName, String FieldName, String where, String er) {
        try {
            String sql = " select " + FieldName + " from " + tableName;
            if (!where.equals("")) sql += " where " + where;

            return getValueSQL(sql, FieldName, er);
        } catch (Exception e) {
            addMessage(Error006 + ": " + e.getMessage());
            return er;
        }
    }

    public String getValueStr(String tableName, String FieldName, String where, String er) {
        return getValue(tableName, FieldName, where, er);
    }

    /**
     * Falls back to ArbSQLGlobal.nullGUID when no value is found.
     */
    public String getValueGuid(String tableName, String FieldName, String where) {
        return getValue(tableName, FieldName, where, ArbSQLGlobal.nullGUID);
    }

    /**
     * Passes "" as the fallback so an empty result can be told apart and mapped to er. "12" gives
     * 12, while "abc" or "1.5" fails in parseInt, logs Error007 and returns er.
     */
    public int getValueInt(String tableName, String FieldName, String where, int er) {
        String res = getValue(tableName, FieldName, where, "");

        if (res.equals("")) return er;

        try {
            return Integer.parseInt(res);
        } catch (Exception e) {
            addMessage(Error007 + ": " + e.getMessage());
            return er;
        }
    }

    /**
     * Uses "0" as the fallback for getValueSqlException, so no match is returned as the text "0"
     * before ArbConvert.StrToInt turns it into a number; backend exceptions reach the caller.
     */
    public int getValueMax(String tableName, String FieldName, String where) throws Exception {
        String er = "0";

        String sql = " select Max(" + FieldName + ") as Num from " + tableName;
        if (!where.equals("")) sql += " where " + where;

        String res = getValueSqlException(sql, "Num", er);

        return ArbConvert.StrToInt(res);
    }

    public int getCount(String Table_Name) {
        return getCount(Table_Name, "");
    }

    /**
     * Goes through getIntSQL with 0 as the fallback, so a failed query reports a count of 0.
     */
    public int getCount(String Table_Name, String Where) {
        String sql = " select Count(*) as Num from " + Table_Name;
        if (!Where.equals("")) sql += " where " + Where;

        return getIntSQL(sql, "Num", 0);
    }

    /**
     * Empty gives er, "1" gives true and "0" gives false; any other text goes to
     * Boolean.parseBoolean, which gives true only for "true" in any letter case and false for
     * everything else without throwing.
     */
    public boolean getValueBool(String tableName, String FieldName, String where, boolean er) {
        String res = getValue(tableName, FieldName, where, "");

        try {
            if (res.equals("")) return er;
            if (res.equals("1")) return true;
            if (res.equals("0")) return false;

            return Boolean.parseBoolean(res);
        } catch (Exception e) {
            addMessage(Error009 + ": " + e.getMessage());
            return er;
        }
    }

    /**
     * Empty gives er; text that Double.parseDouble rejects is logged as Error010 and also gives
     * er.
     */
    public double getValueDouble(String tableName, String FieldName, String where, double er) {
        String res = getValue(tableName, FieldName, where, "");

        if (res.equals("")) return er;

        try {
            return Double.parseDouble(res);
        } catch (Exception e) {
            addMessage(Error010 + ": " + e.getMessage());
            return er;
        }
    }

    /**
     * The int fallback is passed as text so that it goes through the same ArbConvert.StrToInt as a
     * real result; er = -1 becomes "-1" and returns as -1.
     */
    public int getIntSQL(String sql, String name, int er) {
        String res = getValueSQL(sql, name, Integer.toString(er));
        return ArbConvert.StrToInt(res);
    }

    public double getDoubleSQL(String sql, String name, double er) {
        String res = getValueSQL(sql, name, Double.toString(er));
        return ArbConvert.StrToDouble(res);
    }

    /**
     * Runs a raw resource script batch by batch: lines are joined with newlines until a line
     * exactly equal to "GO" (not trimmed, case sensitive), and then the collected batch is trimmed
     * and executed. A failed batch sets the result to false, but the later batches still run.
     */
    public boolean executeFile(int fileId) {
        try {
            String st = "";
            boolean result = true;

            InputStream inputStream = activity.getResources().openRawResource(fileId);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String receiveString = "";

            try {
                while ((receiveString = bufferedReader.readLine()) != null) {
                    if (receiveString.equals("GO")) {
                        if (!this.execute(ArbConvert.trimAll(st))) result = false;
                        st = "";
                    } else {
                        st += "\n" + receiveString;
                    }
                }
                // Runs the text after the last GO; when the file ends with GO this is empty, and
                // execute treats empty text as success.
                if (!this.execute(ArbConvert.trimAll(st))) result = false;
            } finally {
                inputStream.close();
                bufferedReader.close();
            }

            return result;
        } catch (Exception e) {
            addMessage(Error012 + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same GO splitting as the resource version, for script text in memory. For "A\nGO\nB" the
     * first loop pass adds "A", the GO line runs "\nA", and "B" is left after the loop and runs as
     * the last batch. Inner lines are compared without trimming, and batches are not trimmed
     * before execute.
     */
    public boolean executeFile(String fileText) {
        try {
            String st = "";
            boolean result = true;

            while (fileText.indexOf("\n") >= 0) {
                int idx = fileText.indexOf("\n");

                String sql = fileText.substring(0, idx);
                fileText = fileText.substring(idx + "\n".length(), fileText.length());

                if (sql.equals("GO")) {
                    if (!this.execute(st)) result = false;
                    st = "";
                } else {
                    st += "\n" + sql;
                }
            }

            // the last line, when no GO follows it, ends the last statement
            String sql = fileText.trim();
            if (!sql.equals("GO")) st += "\n" + sql;
            if (!this.execute(st)) result = false;

            return result;
        } catch (Exception e) {
            addMessage(Error012 + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Applies a versioned update script. Lines starting with "//" hold a version number, and the
     * statements after the first marker greater than oldVersion are run at each GO. Lines are
     * trimmed and joined with spaces, so each batch is sent as one line. Only an IOException
     * returns false; statements that fail are logged nowhere and do not change the true result.
     */
    public boolean updateFile(int fileId, int oldVersion) {
        try {
            this.addMessage("updateFile: " + Integer.toString(oldVersion));

            int version = 0;
            String st = "";
            boolean isNeedUpdate = false;

            InputStream inputStream = activity.getResources().openRawResource(fileId);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String receiveString = "";

            while ((receiveString = bufferedReader.readLine()) != null) {
                String str = receiveString.trim();

                if (str.equals("GO")) {
                    // Before the update starts, a GO does not clear st, so text from older
                    // versions builds up until the next marker resets it.
                    if (isNeedUpdate) {
                        this.execute(st);
                        addMessage(st);
                        st = "";
                    }
                } else if (str.equals("")) {
                    // blank lines are skipped
                } else if (str.startsWith("//")) {
                    // version markers are checked until one newer than oldVersion is found
                    if (!isNeedUpdate) {
                        // For "//7" the text after the two slashes gives version 7; with
                        // oldVersion 5 the update starts there, and once isNeedUpdate is true,
                        // later markers are no longer parsed and only clear the pending text.
                        String strVersion = str.substring(2, str.length());
                        version = ArbConvert.StrToInt(strVersion);

                        addMessage("v: " + Integer.toString(version));

                        if (version > oldVersion) {
                            isNeedUpdate = true;
                            addMessage("start v: " + Integer.toString(version));
                        } else {
                            isNeedUpdate = false;
                        }
                    }

                    // A marker always drops any text that no GO closed, so statements before a
                    // marker never run.
                    st = "";
                } else {
                    st += " " + str + " ";
                }
            }

            inputStream.close();
            bufferedReader.close();

            return true;
        } catch (IOException e) {
            addMessage(Error013 + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Passes all five backend fields so the cursor can choose by typeSQL; only the one that excute
     * created is set.
     */
    public ArbDbCursor rawQuery(String sql) throws Exception {
        indexProcessorTotal++;
        indexProcessorQuery++;

        if (isMesCPU) {
            addMesSQL("------------rawQuery: " + Integer.toString(indexProcessorTotal));
            addMesSQL(sql);
            addMesSQL("------------------------------------");
        }

        return new ArbDbCursor(typeSQL, conLite, conMy, conSQL, conClient, conWeb, sql);
    }

    /**
     * Builds the dialect's column-listing query and opens it as a cursor; use
     * getColumnsFieldNameTable and getColumnsFieldTypeTable to know which result columns hold the
     * name and the type, because they differ: name/type, Field/Type, or COLUMN_NAME/DATA_TYPE.
     */
    public ArbDbCursor getColumnsNameTable(String tableName) throws Exception {
        String sql = "";

        if (typeSQL == TypeSQL.SQLite2) {
            sql = "pragma table_info(" + tableName + ")";
        } else if (typeSQL == TypeSQL.ClientSQL) {
            sql = "pragma table_info(" + tableName + ")";
        } else if (typeSQL == TypeSQL.Web) {
            sql = "show columns from " + tableName;
        } else if (typeSQL == TypeSQL.MySQL) {
            sql = "show columns from " + tableName;
        } else if (typeSQL == TypeSQL.MSSQL) {
            // For MSSQL the table name is put inside a quoted string literal and matched against
            // information_schema.columns.
            sql = "SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.columns WHERE table_name = '" + tableName + "'";
        }

        return rawQuery(sql);
    }

    public String getColumnsFieldNameTable() {
        if (typeSQL == TypeSQL.SQLite2) {
            return "name";
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return "name";
        } else if (typeSQL == TypeSQL.Web) {
            return "Field";
        } else if (typeSQL == TypeSQL.MySQL) {
            return "Field";
        } else if (typeSQL == TypeSQL.MSSQL) {
            return "COLUMN_NAME";
        }

        return "";
    }

    public String getColumnsFieldTypeTable() {
        if (typeSQL == TypeSQL.SQLite2) {
            return "type";
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return "type";
        } else if (typeSQL == TypeSQL.Web) {
            return "Type";
        } else if (typeSQL == TypeSQL.MySQL) {
            return "Type";
        } else if (typeSQL == TypeSQL.MSSQL) {
            return "DATA_TYPE";
        }

        return "";
    }

    /**
     * Counted and traced like rawQuery; the statement object gets all backend fields and uses the
     * one that matches typeSQL.
     */
    public ArbDbStatement compileStatement(String sql) throws Exception {
        indexProcessorTotal++;
        indexProcessorStatement++;

        if (isMesCPU) {
            addMesSQL("------------compileStatement: " + Integer.toString(indexProcessorTotal));
            addMesSQL(sql);
            addMesSQL("------------------------------------");
        }

        return new ArbDbStatement(typeSQL, conLite, conMy, conSQL, conClient, conWeb, sql);
    }

    /**
     * Only the client backend can fetch images; every other type returns null, not an empty
     * string.
     */
    public String getImage(String path) throws Exception {
        if (typeSQL == TypeSQL.SQLite2) {
            return null;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.getImage(path);
        } else if (typeSQL == TypeSQL.Web) {
            return null;
        } else if (typeSQL == TypeSQL.MySQL) {
            return null;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return null;
        }

        return null;
    }

    /**
     * Raw operations go only to the client socket backend; other types return "" without sending
     * anything.
     */
    public String sendOperation(String oper, String data) throws Exception {
        if (typeSQL == TypeSQL.SQLite2) {
            return "";
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return conClient.sendOperation(oper, data);
        } else if (typeSQL == TypeSQL.Web) {
            return "";
        } else if (typeSQL == TypeSQL.MySQL) {
            return "";
        } else if (typeSQL == TypeSQL.MSSQL) {
            return "";
        }

        return "";
    }

    /**
     * Backup, restore and loading example data work only for the local SQLite backend; every other
     * type returns false.
     */
    public boolean backupDB(File backup, String encPassword, boolean isAutoEncrypt) {
        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.backupDB(backup, encPassword, isAutoEncrypt);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == TypeSQL.Web) {
            return false;
        } else if (typeSQL == TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return false;
        }

        return false;
    }

    public boolean restoreDB(File backup, String encPassword) {
        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.restoreFile(backup, encPassword);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == TypeSQL.Web) {
            return false;
        } else if (typeSQL == TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return false;
        }

        return false;
    }

    public boolean exampleDB(int fileId) {
        if (typeSQL == TypeSQL.SQLite2) {
            return conLite.exampleDB(fileId);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return false;
        } else if (typeSQL == TypeSQL.Web) {
            return false;
        } else if (typeSQL == TypeSQL.MySQL) {
            return false;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return false;
        }

        return false;
    }

    /**
     * Opens a transaction in the backend's own way: SQLite and the client and web backends get
     * beginTransaction, while the JDBC backends turn off auto-commit. Errors are only logged, so
     * the caller cannot tell that a transaction did not start.
     */
    public void transactionBegin() {
        if (!isTransaction) return;

        try {
            if (typeSQL == TypeSQL.SQLite2) {
                indexTransactionBegin++;
                conLite.con.beginTransaction();
            } else if (typeSQL == TypeSQL.ClientSQL) {
                indexTransactionBegin++;
                conClient.beginTransaction();
            } else if (typeSQL == TypeSQL.Web) {
                indexTransactionBegin++;
                conWeb.beginTransaction();
            } else if (typeSQL == TypeSQL.MySQL) {
                indexTransactionBegin++;
                conMy.con.setAutoCommit(false);
            } else if (typeSQL == TypeSQL.MSSQL) {
                indexTransactionBegin++;
                conSQL.con.setAutoCommit(false);
            }
        } catch (Exception e) {
            addMessage("Error transactionBegin : " + e.getMessage());
        }
    }

    /**
     * Commits and then closes the transaction. The success mark or commit sits in its own try so
     * that endTransaction, or the return to auto-commit for MySQL and MSSQL, still runs when it
     * fails; without that, a JDBC connection would stay in manual-commit mode.
     */
    public void transactionSuccess() {
        if (!isTransaction) return;

        try {
            if (typeSQL == TypeSQL.SQLite2) {
                indexTransactionSuccessful++;

                try {
                    conLite.con.setTransactionSuccessful();
                } catch (Exception e) {
                    addMessage("Error transactionSuccess : " + e.getMessage());
                }

                conLite.con.endTransaction();
            } else if (typeSQL == TypeSQL.ClientSQL) {
                indexTransactionSuccessful++;

                try {
                    conClient.setTransactionSuccessful();
                } catch (Exception e) {
                    addMessage("Error transactionSuccess : " + e.getMessage());
                }

                conClient.endTransaction();
            } else if (typeSQL == TypeSQL.Web) {
                indexTransactionSuccessful++;

                try {
                    conWeb.setTransactionSuccessful();
                } catch (Exception e) {
                    addMessage("Error transactionSuccess : " + e.getMessage());
                }

                conWeb.endTransaction();
            } else if (typeSQL == TypeSQL.MySQL) {
                indexTransactionSuccessful++;

                try {
                    conMy.con.commit();
                } catch (Exception e) {
                    addMessage("Error transactionSuccess : " + e.getMessage());
                }

                conMy.con.setAutoCommit(true);
            } else if (typeSQL == TypeSQL.MSSQL) {
                indexTransactionSuccessful++;

                try {
                    conSQL.con.commit();
                } catch (Exception e) {
                    addMessage("Error transactionSuccess : " + e.getMessage());
                }

                conSQL.con.setAutoCommit(true);
            }
        } catch (Exception e) {
            addMessage("Error transactionSuccess : " + e.getMessage());
        }
    }

    /**
     * SQLite, client and web end the transaction without the success mark that transactionSuccess
     * sets; MySQL and MSSQL roll back and then turn auto-commit back on even when the rollback
     * throws.
     */
    public void transactionRollback() {
        if (!isTransaction) return;

        try {
            if (typeSQL == TypeSQL.SQLite2) {
                indexTransactionRollback++;
                conLite.con.endTransaction();
            } else if (typeSQL == TypeSQL.ClientSQL) {
                indexTransactionRollback++;
                conClient.endTransaction();
            } else if (typeSQL == TypeSQL.Web) {
                indexTransactionRollback++;
                conWeb.endTransaction();
            } else if (typeSQL == TypeSQL.MySQL) {
                indexTransactionRollback++;

                try {
                    conMy.con.rollback();
                } catch (Exception e) {
                    addMessage("Error transactionRollback : " + e.getMessage());
                }

                conMy.con.setAutoCommit(true);
            } else if (typeSQL == TypeSQL.MSSQL) {
                indexTransactionRollback++;

                try {
                    conSQL.con.rollback();
                } catch (Exception e) {
                    addMessage("Error transactionRollback : " + e.getMessage());
                }

                conSQL.con.setAutoCommit(true);
            }
        } catch (Exception e) {
            addMessage("Error transactionRollback : " + e.getMessage());
        }
    }

    /**
     * The client backend is left as it is; any error while closing is ignored, so this never
     * throws.
     */
    public void close() {
        try {
            if (typeSQL == TypeSQL.SQLite2) {
                conLite.con.close();
            } else if (typeSQL == TypeSQL.ClientSQL) {

            } else if (typeSQL == TypeSQL.Web) {
                conWeb.close();
            } else if (typeSQL == TypeSQL.MySQL) {
                conMy.con.close();
            } else if (typeSQL == TypeSQL.MSSQL) {
                conSQL.con.close();
            }
        } catch (Exception ignored) {

        }
    }

    public void setOnGetOperation(OnGetOperation mOnGetOperation) {
        this.mOnGetOperation = mOnGetOperation;
    }

    /**
     * Bridge called by the client backend's listener. It returns ArbSQLConst.socketError when no
     * listener is set or when the listener throws, so the client always gets a string back.
     */
    public String setGetOperation(String oper, String name) {
        try {
            if (mOnGetOperation != null) {
                return mOnGetOperation.onGetOperation(oper, name);
            } else {
                return ArbSQLConst.socketError;
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error007, e);
            return ArbSQLConst.socketError;
        }
    }

    /**
     * Writes the usage counters to the global message log in one block; errors are logged under
     * Error007 and not thrown.
     */
    public void addInfoToMes() {
        try {
            ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(this.getTotalProcessor()));
            ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(indexProcessorSelect));
            ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(indexProcessorExecute));
            ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(indexProcessorQuery));
            ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(indexProcessorSelect));
            ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(indexProcessorStatement));
            ArbGlobal.addMes("TransactionBegin: " + Integer.toString(indexTransactionBegin));
            ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(indexTransactionSuccessful));
            ArbGlobal.addMes("TransactionRollback: " + Integer.toString(indexTransactionRollback));
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error007, e);
        }
    }
}
