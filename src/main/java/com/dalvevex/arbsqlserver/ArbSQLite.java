/*
 * Wraps one Android SQLite database, opened by name through the Context, with helpers that build
 * SQL text, run it and read single values, plus backup, restore and seeding at the level of the
 * database file. open must run first, because every query helper goes through the shared con
 * field. Most helpers catch exceptions, record them with ArbSQLGlobal.addError and return a
 * default value. execSQL, getValueSqlException, rawQuery and compileStatement pass failures on to
 * the caller. The file methods copy the file returned by getDatabasePath and do not use the
 * connection.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbSQLite {

    private Context activity;
    /**
     * The same name is passed to openOrCreateDatabase and to getDatabasePath, so the connection
     * and the file-copy methods work on the same database file.
     */
    private String DataBase = "";
    private final String Error001 = "ErrorSQLite 001";
    private final String Error002 = "ErrorSQLite 002";
    private final String Error003 = "ErrorSQLite 003";
    private final String Error004 = "ErrorSQLite 004";
    private final String Error006 = "ErrorSQLite 006";
    private final String Error011 = "ErrorSQLite 011";
    private final String Error012 = "ErrorSQLite 012";
    private final String Error014 = "ErrorSQLite 014";
    private final String Error015 = "ErrorSQLite 015";
    private final String Error016 = "ErrorSQLite 016";

    /**
     * Null until open succeeds. The catching helpers turn a call made before open into their
     * default result; the others throw.
     */
    public SQLiteDatabase con = null;
    /**
     * Set to true by open and false by close; nothing in this class reads it.
     */
    public boolean isContact = false;

    public ArbSQLite(Context act, String db) {
        activity = act;
        DataBase = db;
    }

    public boolean open() {
        try {
            // Mode 0 is Context.MODE_PRIVATE, and the database file is created if it does not
            // exist yet.
            con = activity.openOrCreateDatabase(DataBase, 0, null);
            isContact = true;
            return true;
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error001, e);
            return false;
        }
    }

    public boolean close() {
        try {
            con.close();
            isContact = false;
            return true;
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error002, e);
            return false;
        }
    }

    /**
     * Appends where without its keyword and returns 0 for an empty where, e.g. getCount("Items",
     * "Qty > 0") runs " select Count(*) as Num from Items where Qty > 0". A failure also returns
     * 0.
     */
    public int getCount(String tabel, String where) {
        try {
            String qr = " select Count(*) as Num from " + tabel;
            // A null where throws here, and the outer catch turns that into 0.
            if (!where.equals("")) qr = qr + " where " + where;

            Cursor rs = null;
            try {
                rs = con.rawQuery(qr, null);
                rs.moveToFirst();
                if (rs.isAfterLast())
                    return 0;
                else
                    return Integer.parseInt(rs.getString(rs.getColumnIndex("Num")));
            } finally {
                // Runs even on the early returns above, so the cursor is closed on every path.
                if (rs != null)
                    rs.close();
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error003, e);
            return 0;
        }
    }

    public boolean checkOptionsExists() {
        return checkTableExists("Options", "options");
    }

    /**
     * Checks sqlite_master for either spelling, e.g. "Options" or "options". It returns true when
     * getValueSQL yields a non-empty name, and returns false straight away when there is no
     * connection. Each outcome is logged through ArbGlobal.addMes.
     */
    public boolean checkTableExists(String table, String tableLower) {
        try {
            if (con == null) return false;

            String tableName;
            String sql = "SELECT name FROM sqlite_master WHERE type='table' and (name='" + table + "' or name='" + tableLower + "')";
            tableName = getValueSQL(sql, "name", "");
            if (!tableName.equals("")) {
                ArbGlobal.addMes(tableName + ":Found");
                return true;
            } else {
                ArbGlobal.addMes(table + ":Not Found");
                return false;
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error004, e);
        }
        return false;
    }

    /**
     * Reads only the first row. An empty result, a SQL NULL in the column or any exception gives
     * valDef, and on an exception the query text is logged after the error.
     */
    public String getValueSQL(String qr, String field, String valDef) {
        Cursor rs = null;
        String val;
        try {
            rs = con.rawQuery(qr, null);
            rs.moveToFirst();
            if (rs.isAfterLast()) return valDef;
            // field must match the selected column name or alias exactly, because the column is
            // looked up by name.
            val = rs.getString(rs.getColumnIndex(field));
            if (val == null) val = valDef;
            return val;
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error004, e);
            ArbSQLGlobal.addMes(qr);
            return valDef;
        } finally {
            if (rs != null) rs.close();
        }
    }

    /**
     * Same lookup as getValueSQL, but exceptions reach the caller and a SQL NULL comes back as
     * null. Only an empty result gives valDef.
     */
    public String getValueSqlException(String qr, String field, String valDef) throws Exception {
        Cursor rs = null;
        try {
            rs = con.rawQuery(qr, null);
            rs.moveToFirst();
            if (rs.isAfterLast()) return valDef;
            return rs.getString(rs.getColumnIndex(field));
        } finally {
            if (rs != null) rs.close();
        }
    }

    public String getValue(String tabel, String field, String where, String valDef) {
        try {
            // SQLite accepts square brackets as identifier quoting, and the result column keeps
            // the bare name, so getValueSQL can read it by field. For example getValue("Options",
            // "Name", "Id=1", "") runs " select [Name] from Options where Id=1".
            String qr = " select [" + field + "] from " + tabel;
            if (!where.equals("")) qr += " where " + where;
            return getValueSQL(qr, field, valDef);
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error006, e);
            return valDef;
        }
    }

    public String getValueStr(String tabel, String field, String where, String valDef) {
        return getValue(tabel, field, where, valDef);
    }

    public String getValueGuid(String tabel, String field, String where) {
        return getValue(tabel, field, where, ArbSQLGlobal.nullGUID);
    }

    /**
     * Max over no rows is NULL, so getValueSQL returns "0" and the result is 0. Values 3 and 7
     * give "7", which becomes 7.
     */
    public int getValueMax(String tabel, String field, String where) {
        String qr = " select Max([" + field + "]) as Num from " + tabel;
        if (!where.equals("")) qr += " where " + where;
        return ArbConvert.StrToInt(getValueSQL(qr, "Num", "0"));
    }

    /**
     * Unlike execute, this neither catches nor logs.
     */
    public void execSQL(String qr) throws Exception {
        con.execSQL(qr);
    }

    /**
     * Logs the error, the statement and a separator line, then returns false so the caller can go
     * on with further statements.
     */
    public boolean execute(String qr) {
        try {
            con.execSQL(qr);
            return true;
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error011, e);
            ArbSQLGlobal.addMes(qr);
            ArbSQLGlobal.addMes("-------------------------------------");
            return false;
        }
    }

    /**
     * A failing statement does not stop the script; it only makes the result false. Only
     * IOException is caught here.
     */
    public boolean executeFile(int fileId) {
        try {
            String sql = "";
            boolean result = true;

            InputStream inputStream = activity.getResources().openRawResource(fileId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            // statements in the script are separated by lines containing only "GO"
            try {
                while ((line = reader.readLine()) != null) {
                    // The match is exact and case-sensitive, so "go" or " GO" becomes part of the
                    // statement text.
                    if (line.equals("GO")) {
                        if (!execute(sql)) result = false;
                        sql = "";
                    } else sql += "\n" + line;
                }
                // Runs the last statement when no GO follows it; a remainder of only whitespace is
                // skipped.
                if (!sql.trim().equals("") && !execute(sql)) result = false;
            } finally {
                inputStream.close();
                reader.close();
            }
            return result;
        } catch (IOException ex) {
            ArbSQLGlobal.addError(Error012, ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * When zip is true, the copy is replaced by a zip beside it, e.g. /sdcard/b/data.gbak becomes
     * /sdcard/b/data.zip with /sdcard/b as the directory argument. The method returns true only if
     * the external storage root is writable and the copy succeeded.
     */
    public boolean backupDB(File f, String msg, boolean zip) {
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {

                File currentDB = activity.getDatabasePath(DataBase);
                if (ArbFile.copyFile(currentDB, f, activity)) {
                    if (zip) {
                        String path = f.getPath();
                        // The path of f must contain a dot; otherwise substring(0, -1) throws and
                        // the catch returns false.
                        String zipPath = path.substring(0, path.lastIndexOf(".")) + ".zip";
                        String dirPath = zipPath.substring(0, zipPath.lastIndexOf("/"));

                        ArbFile.zip(f.getPath(), zipPath, dirPath);
                        f.delete();
                    }
                    if (!msg.equals("")) ArbGlobal.showMesC(activity, msg);
                    return true;
                }
            }
        } catch (Exception e) {
            ArbGlobal.showMesC(activity, "Error occurred in copy");
            ArbSQLGlobal.addError(Error015, e);
        }
        return false;
    }

    /**
     * A path containing ".zip" is unzipped into its own directory, and the extracted file is
     * expected at the same path with ".gbak" in place of ".zip", e.g. /sdcard/b/data.zip gives
     * /sdcard/b/data.gbak. That file is then copied over the database; any other path is copied
     * directly.
     */
    public boolean restoreFile(File f, String msg) {
        try {
            File sd = Environment.getExternalStorageDirectory();

            if (sd.canWrite()) {
                String path = f.getPath();
                // Matches ".zip" anywhere after the first character, not only at the end.
                if (path.indexOf(".zip") > 0) {
                    path = path.substring(0, path.lastIndexOf("/")) + "/";

                    ArbFile.unzip(f.getPath(), path);

                    // replace changes every ".zip" in the path, including any in directory names.
                    File dbFile = new File(f.getPath().replace(".zip", ".gbak"));
                    if (dbFile.exists()) {
                        File currentDB = activity.getDatabasePath(DataBase);
                        if (ArbFile.copyFile(dbFile, currentDB, activity)) {
                            if (!msg.equals("")) ArbGlobal.showMesC(activity, msg);
                            return true;
                        }
                    }

                } else {
                    File currentDB = activity.getDatabasePath(DataBase);
                    if (ArbFile.copyFile(f, currentDB, activity)) {
                        if (!msg.equals("")) ArbGlobal.showMesC(activity, msg);
                        return true;
                    }

                }
            }
        } catch (Exception e) {
            ArbGlobal.showMesC(activity, "restoration process successfully error");
            ArbSQLGlobal.addError(Error016, e);
        }
        return false;
    }

    /**
     * Overwrites the database file with the raw resource id. Unlike backup and restore, it checks
     * whether the database directory is writable instead of external storage.
     */
    public boolean exampleDB(int id) {
        try {
            File sd = activity.getDatabasePath(DataBase).getParentFile();

            if (sd.canWrite()) {
                File dbFile = activity.getDatabasePath(DataBase);
                if (ArbFile.copyFileStream(activity.getResources().openRawResource(id), dbFile)) {
                    ArbGlobal.showMesC(activity, "The process has been successfully created the database");
                    return true;
                }
            }
        } catch (Exception e) {
            ArbGlobal.showMesC(activity, "Error process database successfully created");
            ArbSQLGlobal.addError(Error016, e);
        }
        return false;
    }

    /**
     * The cursor is returned open, so the caller must close it; errors propagate.
     */
    public Cursor rawQuery(String qr) {
        return con.rawQuery(qr, null);
    }

    /**
     * The statement is bound to con and must be released by the caller.
     */
    public SQLiteStatement compileStatement(String qr) {
        return con.compileStatement(qr);
    }
}
