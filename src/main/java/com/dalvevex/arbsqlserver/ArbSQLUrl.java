/*
 * Runs SQL and image requests against a remote server by posting form data over HTTPS to a
 * server_sql.php script on the given host, behind the ArbSQLClientBase interface. The constructor
 * builds the endpoint URL and a credential string, and getURL puts that string in front of every
 * POST body. open asks the server to confirm the connection and sets isContact, which the query
 * and execute methods check before sending anything. Those requests go through sendClient, which
 * wraps the payload in the socketStart/socketEnd markers, encodes it, posts it as main_sql and
 * cuts the reply back out from between the same markers. Failures come back as the socketError
 * string, as an empty string from getURL, or as exceptions carrying an ErrorWeb code.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("unused")
public class ArbSQLUrl extends ArbSQLClientBase {

    // region ErrorMessages
    private final String mErrorWeb001 = "ErrorWeb 001";
    /**
     * The ErrorWeb strings are both the codes written to the log through ArbSQLGlobal and the
     * messages of thrown exceptions, so a logged code leads back to the method that raised it.
     */
    private final String mErrorWeb002 = "ErrorWeb 002";
    private final String mErrorWeb003 = "ErrorWeb 003";
    private final String mErrorWeb004 = "ErrorWeb 004";
    private final String mErrorWeb005 = "ErrorWeb 005";
    private final String mErrorWeb006 = "ErrorWeb 006";
    private final String mErrorWeb007 = "ErrorWeb 007";
    private final String mErrorWeb008 = "ErrorWeb 008";
    private final String mErrorWeb009 = "ErrorWeb 009";
    private final String mErrorWeb010 = "ErrorWeb 010";
    private final String mErrorWeb011 = "ErrorWeb 011";
    private final String mErrorWeb012 = "ErrorWeb 012";

    private final String mErrorWeb015 = "ErrorWeb 015";
    private final String mErrorWeb016 = "ErrorWeb 016";
    private final String mErrorWeb017 = "ErrorWeb 017";
    private final String mErrorWeb018 = "ErrorWeb 018";
    private final String mErrorWeb019 = "ErrorWeb 019";
    private final String mErrorWeb020 = "ErrorWeb 020";
    private final String mErrorWeb021 = "ErrorWeb 021";
    private final String mErrorWeb022 = "ErrorWeb 022";
    private final String mErrorWeb023 = "ErrorWeb 023";
    private final String mErrorWeb024 = "ErrorWeb 024";
    private final String mErrorWeb025 = "ErrorWeb 025";
    private final String mErrorWeb026 = "ErrorWeb 026";
    private final String mErrorWeb027 = "ErrorWeb 027";
    private final String mErrorWeb028 = "ErrorWeb 028";
    private final String mErrorWeb029 = "ErrorWeb 029";

    private final String mErrorWeb030 = "ErrorWeb 030";
    private final String mErrorWeb031 = "ErrorWeb 031";
    private final String mErrorWeb032 = "ErrorWeb 032";
    private final String mErrorWeb033 = "ErrorWeb 033";
    private final String mErrorWeb034 = "ErrorWeb 034";

    private final String mErrorWeb035 = "ErrorWeb 035";
    private final String mErrorWeb036 = "ErrorWeb 036";
    private final String mErrorWeb037 = "ErrorWeb 037";
    private final String mErrorWeb038 = "ErrorWeb 038";
    // endregion

    // region param
    private String serverName = "";
    /**
     * Set only by open, when the server answers "true", and cleared by close and closeClient;
     * while it is false every send method refuses to contact the server.
     */
    public boolean isContact = false;
    /**
     * Static, so one value is shared by every instance of this class.
     */
    public static boolean isBigSync = true;
    /**
     * Stays 3309 unless the constructor receives a non-zero port.
     */
    private int portClient = 3309;
    /**
     * Holds the user, database and encoded password form fields; getURL joins it with "&" in front
     * of each request's own fields.
     */
    private String postUser = "";
    private String mDatabaseName = "";
    private Context activity;

    public ArbSQLUrl(Context activity, String server, String databaseName, String userName, String userPassword, int port) {
        try {
            if (port != 0) {
                portClient = port;
            }
            this.activity = activity;
            serverName = "https://" + server + "/server_sql.php?";
            mDatabaseName = databaseName;
            postUser = "username_admin=" + userName + "&password_admin=" + ArbGlobal.currectString64(userPassword)  + "&database_admin=" + databaseName ;
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb001, ex);
        }
    }

    /**
     * Posts check_connect=ok; isContact becomes true only when the trimmed reply is exactly
     * "true", so an empty reply from a failed getURL, or any other text, leaves the client
     * disconnected and logs the URL and the reply.
     */
    public boolean open() {
        ArbSQLGlobal.addMes("Open Client");
        try {
            String rs = getURL(serverName, "", "check_connect=ok", false);
            isContact = rs.equals("true");
            if (!isContact) {
                ArbSQLGlobal.addMes(serverName);
                ArbSQLGlobal.addMes(rs);
            }
            return isContact;
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb001, ex);
            return false;
        }
    }

    /**
     * Only clears the flag; each request opens its own HttpURLConnection, so there is no held
     * connection to release.
     */
    public boolean close() {
        isContact = false;
        return true;
    }

    /**
     * Returns the number found between the first socketStart and the first socketEnd marker, for
     * example 7 for a reply made of socketStart, "7" and socketEnd; a reply without both markers
     * or a failed request gives 0.
     */
    public int getVersion() {
        ArbSQLGlobal.addMes("version");
        try {
            String rs = getURL(serverName, "", "check_connect=version", false);
            int v1 = rs.indexOf(ArbSQLConst.socketStart);
            int v2 = rs.indexOf(ArbSQLConst.socketEnd);
            if (v1 >= 0 && v2 > 0) {
                return ArbConvert.StrToInt(rs.substring(v1 + ArbSQLConst.socketStart.length(), v2));
            } else {
                return 0;
            }
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb001, ex);
            return 0;
        }
    }

    /**
     * Uses the same marker framing as getVersion but returns the text itself, or "" when the reply
     * is not framed or the request fails.
     */
    public String getIP() {
        ArbSQLGlobal.addMes("getIP");
        try {
            String rs = getURL(serverName, "", "check_connect=ip", false);
            int v1 = rs.indexOf(ArbSQLConst.socketStart);
            int v2 = rs.indexOf(ArbSQLConst.socketEnd);
            if (v1 >= 0 && v2 > 0) {
                return rs.substring(v1 + ArbSQLConst.socketStart.length(), v2);
            } else {
                return "";
            }
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb001, ex);
            return "";
        }
    }

    /**
     * Calls getURL directly, so it runs without checking isContact; userId is sent as table_name,
     * isPhone picks the is_guid value, and the result is true only when the reply passes isOk.
     */
    public boolean updateImages(String userId, boolean isPhone) {
        ArbSQLGlobal.addMes("images");
        try {
            String url;
            if (isPhone) {
                url = getURL(serverName, "", "check_connect=images&is_guid=true&table_name=" + userId, false);
            } else {
                url = getURL(serverName, "", "check_connect=images&is_guid=false&table_name=" + userId, false);
            }
            return isOk(url);
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb001, ex);
            return false;
        }
    }

    public void closeClient() {
        try {
            isContact = false;
            ArbSQLGlobal.addMes("CloseClient");
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb003, ex);
        }
    }

    /**
     * Throws ErrorWeb 028 before open has succeeded; otherwise sends the SQL under the
     * socketSelect operation and hands the framed reply to ArbCursor. An empty reply counts as
     * failure here, so a query must return some text.
     */
    public ArbCursor rawQuery(String sql) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + mErrorWeb028);
            throw new Exception(mErrorWeb028);
        }
        String st = sendClient(ArbSQLConst.socketSelect, sql);
        if (st.equals(ArbSQLConst.socketError) || st.equals("")) {
            throw new Exception(mErrorWeb024);
        }
        return new ArbCursor(st);
    }

    /**
     * Unlike rawQuery, only a socketError reply raises (ErrorWeb 023); an empty reply is returned
     * as is.
     */
    public String getImage(String path) throws Exception {
        if (!isContact) {

            ArbSQLGlobal.addMes("Exception: " + mErrorWeb029);
            throw new Exception(mErrorWeb029);
        }
        String st = sendClient(ArbSQLConst.socketImage, path);
        if (st.equals(ArbSQLConst.socketError)) {
            ArbSQLGlobal.addMes("Exception: " + mErrorWeb023);
            throw new Exception(mErrorWeb023);
        }
        return st;
    }

    /**
     * Passes the caller's operation name through sendClient, so the server receives
     * "operation;sendText"; any reply other than socketError, including an empty one, goes back to
     * the caller.
     */
    public String sendOperation(String operation, String sendText) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + mErrorWeb034);
            throw new Exception(mErrorWeb037);
        }
        String result = sendClient(operation, sendText);
        if (result.equals(ArbSQLConst.socketError)) {
            ArbSQLGlobal.addMes(mErrorWeb038 + ": " + result);
            throw new Exception(mErrorWeb038);
        }
        return result;
    }

    /**
     * The reply must pass isOk; otherwise the reply and the SQL are logged and ErrorWeb 016 is
     * thrown.
     */
    public boolean sendExecSQL(String sql) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + mErrorWeb034);
            throw new Exception(mErrorWeb034);
        }
        String st = sendClient(ArbSQLConst.socketExecSQL, sql);
        if (!isOk(st)) {
            ArbSQLGlobal.addMes("------------Error016");
            ArbSQLGlobal.addMes(st);
            ArbSQLGlobal.addMes(sql);
            throw new Exception(mErrorWeb016);
        }
        return true;
    }

    /**
     * Same checks as sendExecSQL; only the operation tag, socketExecHistorySQL, differs.
     */
    public boolean sendExecHistorySQL(String sql) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + mErrorWeb034);
            throw new Exception(mErrorWeb034);
        }
        String st = sendClient(ArbSQLConst.socketExecHistorySQL, sql);
        if (!isOk(st)) {
            ArbSQLGlobal.addMes("------------Error016");
            ArbSQLGlobal.addMes(st);
            ArbSQLGlobal.addMes(sql);
            throw new Exception(mErrorWeb016);
        }
        return true;
    }

    public boolean executeHistorySql(String sql) throws Exception {
        return sendExecHistorySQL(sql);
    }

    /**
     * Trims before comparing, so socketOK with surrounding whitespace or one trailing ";" counts
     * as success; null and any other text give false.
     */
    public boolean isOk(String value) {
        if (value == null) return false;
        try {
            value=value.trim();
            return value.equals(ArbSQLConst.socketOK) || value.equals(ArbSQLConst.socketOK + ";");
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb026, ex);
        }
        return false;
    }

    /**
     * The base class call runs first, before the connection check, so it happens even when the
     * request is then refused. A reply failing isOk is logged inside quotes so stray whitespace
     * shows, and ErrorWeb 022 is thrown.
     */
    @Override
    public boolean statementExecuteInsert(String sql) throws Exception {
        super.statementExecuteInsert(sql);
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + mErrorWeb035);
            throw new Exception(mErrorWeb035);
        }
        String st = sendClient(ArbSQLConst.socketStatementExecuteInsert, sql);
        if (!isOk(st)) {
            ArbSQLGlobal.addMes("-------------------------" + mErrorWeb022 + ": '" + st + "'");
            ArbSQLGlobal.addMes(sql);
            throw new Exception(mErrorWeb022);
        }
        return true;
    }

    /**
     * Same shape as statementExecuteInsert: ErrorWeb 036 when disconnected, ErrorWeb 015 when the
     * reply fails isOk.
     */
    @Override
    public boolean statementExecute(String sql) throws Exception {
        super.statementExecute(sql);
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + mErrorWeb036);
            throw new Exception(mErrorWeb036);
        }
        String st = sendClient(ArbSQLConst.socketStatementExecute, sql);
        if (!isOk(st)) {
            ArbSQLGlobal.addMes(mErrorWeb015 + ": " + st);
            throw new Exception(mErrorWeb015);
        }
        return true;
    }

    // region OnGetOperation
    @SuppressWarnings("unused")
    public interface OnGetOperation {
        /**
         * Maps an operation name and its text to a reply string; setGetOperation forwards calls
         * here.
         */
        String onGetOperation(String operation, String sendText);
    }

    public OnGetOperation mOnGetOperation;

    /**
     * Joins operation and payload with ";", so operation "A" with "SELECT 1" becomes "A;SELECT 1"
     * before framing.
     */
    private String sendClient(String operation, String s) {
        return sendClient(operation + ";" + s);
    }

    /**
     * Posts to source with the connect and read timeouts from ArbSQLConst; txt is used only for
     * logging when isLog is set. Each reply line is trimmed and joined with "\n", and the whole
     * text trimmed again. Any exception, including the IOException getInputStream throws for an
     * HTTP error status, is logged as ErrorWeb 006 and yields "".
     */
    public String getURL(String source, String txt, String postData, boolean isLog) {
        try {
            if (isLog) {
                ArbGlobal.addMes("----------------------------getURL");
                ArbGlobal.addMes(txt);
            }
            String st = "";
            // Credentials come first, so every request, check_connect probes included, carries the
            // user, password and database.
            String pst = postUser + "&" + postData;
            URL url = new URL(source);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(ArbSQLConst.timeout);
            conn.setReadTimeout(ArbSQLConst.timeout);
            // Output must be enabled before getOutputStream is called; the body is written and the
            // writer closed before the response is read.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            try {
                wr.write(pst);
                wr.flush();
            } finally {
                wr.close();
            }
            // Get the response
            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader rd = new BufferedReader(isr);
            try {
                String line;
                while ((line = rd.readLine()) != null) {
                    st += line.trim() + "\n";
                }
            } finally {
                isr.close();
                rd.close();
            }
            if (isLog) {
                ArbGlobal.addMes(st);
            }
            return st.trim();
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb006, ex);
        }
        return "";
    }

    /**
     * Refuses locally with socketError while disconnected, without any network call.
     */
    private String sendClient(String data) {
        try {
            if (!isContact) {
                ArbSQLGlobal.addMes(mErrorWeb027);
                return ArbSQLConst.socketError;
            }
            // the request and the server reply are both framed by the same start/end markers
            String st = ArbSQLConst.socketStart + data + ArbSQLConst.socketEnd;
            // The trailing newline sits after the end marker and is encoded along with the frame.
            st += "\n";
            // The framed text is passed through ArbGlobal.currectString64 and sent as the main_sql
            // field.
            String res = getURL(serverName, st, "main_sql=" + ArbGlobal.currectString64(st), false);
            // Only the first start marker and the first end marker count; text outside them is
            // ignored.
            int v1 = res.indexOf(ArbSQLConst.socketStart);
            int v2 = res.indexOf(ArbSQLConst.socketEnd);

            // When the end marker comes before the start marker, substring throws, and the catch
            // below turns that into socketError after logging ErrorWeb 006.
            if (v1 >= 0 && v2 > 0) {
                return res.substring(v1 + ArbSQLConst.socketStart.length(), v2);
            } else {
                // no framed reply: the request or the server failed
                return ArbSQLConst.socketError;
            }
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb006, ex);
            return ArbSQLConst.socketError;
        }
    }

    /**
     * The message is ignored; only the delay reaches ArbGlobal.sleepThread.
     */
    private void sleepThread(long t, String message) {
        ArbGlobal.sleepThread(t);
    }

    /**
     * True when a table with either name exists in the current database. getValueSQL turns any
     * failure into the "" default, so a failed query also reads as not found.
     */
    public boolean checkTableExists(String tableName, String oldTableName) {
        try {
            String s = "SELECT table_name FROM information_schema.tables" +
                    " where table_schema = database() and (table_name='" + tableName + "' or table_name='" + oldTableName + "')";
            s = getValueSQL(s, "table_name", "");
            if (!s.equals("")) {
                ArbGlobal.addMes(s+":Found");
                return true;
            } else {
                ArbGlobal.addMes(tableName+":Not Found");
                return false;
            }
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb004, ex);
        }
        return false;
    }

    /**
     * Reads colName from the first row only; returns def when there are no rows, when disconnected
     * or on any error, and the inner finally closes the cursor even if reading fails.
     */
    public String getValueSQL(String sql, String colName, String def) {
        String result;
        ArbCursor cur = null;
        try {
            try {
                cur = rawQuery(sql);
                cur.moveToFirst();
                if (cur.isAfterLast()) {
                    result = def;
                } else {
                    result = cur.getString(cur.getColumnIndex(colName));
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return result;
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb007, ex);
            ArbSQLGlobal.addMes(sql);
        }
        return def;
    }

    /**
     * Same lookup as getValueSQL, but exceptions reach the caller; def is still returned when
     * there are no rows.
     */
    public String getValueSqlException(String sql, String colName, String def) throws Exception {
        String result = def;
        ArbCursor cur = null;
        try {
            cur = rawQuery(sql);
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                result = cur.getString(cur.getColumnIndex(colName));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }

    public void execSQL(String sql) throws Exception {
        sendExecSQL(sql);
    }

    /**
     * Boolean form of execSQL: failures are logged together with the SQL and return false instead
     * of throwing.
     */
    public boolean execute(String sql) {
        try {
            execSQL(sql);
            return true;
        } catch (Exception ex) {
            ArbSQLGlobal.addMes("-------------------------------------" + mErrorWeb008);
            ArbSQLGlobal.addError(mErrorWeb008, ex);
            ArbSQLGlobal.addMes(sql);
            ArbSQLGlobal.addMes("-------------------------------------");
        }
        return false;
    }

    /**
     * The statement is bound to this client and sends through it.
     */
    public ArbStatement compileStatement(String sql) throws Exception {
        return new ArbStatement(this, sql);
    }

    /**
     * Reflects only the isContact flag; no request is made.
     */
    private boolean isClosed() {
        try {
            return !isContact;

        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Blocks the calling thread for about two seconds because of the two one-second sleeps;
     * returns true only when open succeeded and isContact is still set afterwards.
     */
    private boolean reconnect() {
        ArbSQLGlobal.addMes("Reconnect00");
        try {
            closeClient();
            ArbSQLGlobal.addMes("Reconnect02");
            sleepThread(1000, "reconnect");
            ArbSQLGlobal.addMes("Reconnect03");
            boolean conn = open();
            ArbSQLGlobal.addMes("Reconnect04");
            sleepThread(1000, "reconnect");
            ArbSQLGlobal.addMes("Reconnect05");
            if (conn) {
                conn = !isClosed();
            }
            return conn;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * When connected it returns true from the flag alone, without a request. When disconnected it
     * shows the arb_connect_again message through activity and returns the result of reconnect.
     */
    public boolean checkConnect() {
        try {
            if (isClosed()) {
                ArbSQLGlobal.showMesC(activity, R.string.arb_connect_again);
                ArbSQLGlobal.addMes("Connect again SQL Client");
                return reconnect();
            }
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb011, ex);
            return false;
        }
        return true;
    }

    public void setOnGetOperation(OnGetOperation mOnGetOperation) {
        this.mOnGetOperation = mOnGetOperation;
    }

    /**
     * Delegates to the listener; returns socketError when none is set or when it throws, the
     * latter logged as ErrorWeb 020.
     */
    public String setGetOperation(String operation, String sendText) {
        try {
            if (mOnGetOperation != null) {
                return mOnGetOperation.onGetOperation(operation, sendText);
            } else {
                return ArbSQLConst.socketError;
            }
        } catch (Exception ex) {
            ArbSQLGlobal.addError(mErrorWeb020, ex);
        }
        return ArbSQLConst.socketError;
    }

    /**
     * The transaction methods hold no state and report success; every statement still reaches the
     * server in its own request.
     */
    public boolean beginTransaction() {
        return true;
    }

    public boolean endTransaction() {
        return true;
    }

    public boolean setTransactionSuccessful() {
        return true;
    }
    // endregion
}
