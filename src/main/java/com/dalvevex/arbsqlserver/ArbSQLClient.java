/*
 * Talks to a remote SQL server over one TCP socket. Each request is written as a framed line
 * tagged with a fresh GUID, and the calling thread polls a table of 1000 slots until a background
 * reader thread stores the reply under that GUID. Frames tagged with nullGUID are not replies but
 * server-pushed operations, and they go to the registered OnGetOperation listener. open must
 * succeed before requests run, since each request method checks isContact first, and closeClient
 * drops the connection. Query helpers wrap rawQuery results in ArbCursor, and checkConnect probes
 * the link with a count query and reconnects when it fails.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ArbSQLClient extends ArbSQLClientBase {
    /**
     * Set true by open and false by closeClient. Every request method and both wait loops in
     * sendClient read it, so dropping the connection makes pending waits return socketError.
     */
    public boolean isContact = false;
    /**
     * These codes are logged through ArbSQLGlobal or thrown as Exception messages. Several are
     * reused by more than one method, so a code does not pin down a single call site.
     */
    private final String Error001 = "ErrorClient 001";
    private final String Error002 = "ErrorClient 002";
    private final String Error003 = "ErrorClient 003";
    private final String Error004 = "ErrorClient 004";
    private final String Error005 = "ErrorClient 005";
    private final String Error006 = "ErrorClient 006";
    private final String Error007 = "ErrorClient 007";
    private final String Error008 = "ErrorClient 008";
    private final String Error009 = "ErrorClient 009";
    private final String Error010 = "ErrorClient 010";
    private final String Error011 = "ErrorClient 011";
    private final String Error012 = "ErrorClient 012";
    private final String Error013 = "ErrorClient 013";
    private final String Error014 = "ErrorClient 014";
    private final String Error015 = "ErrorClient 015";
    private final String Error016 = "ErrorClient 016";
    private final String Error017 = "ErrorClient 017";
    private final String Error018 = "ErrorClient 018";
    private final String Error019 = "ErrorClient 019";
    private final String Error020 = "ErrorClient 020";
    private final String Error021 = "ErrorClient 021";
    private final String Error022 = "ErrorClient 022";
    private final String Error023 = "ErrorClient 023";
    private final String Error024 = "ErrorClient 024";
    private final String Error025 = "ErrorClient 025";
    private final String Error026 = "ErrorClient 026";
    private final String Error027 = "ErrorClient 027";
    private final String Error028 = "ErrorClient 028";
    private final String Error029 = "ErrorClient 029";
    private final String Error030 = "ErrorClient 030";
    private final String Error031 = "ErrorClient 031";
    private final String Error032 = "ErrorClient 032";
    private final String Error033 = "ErrorClient 033";
    private final String Error034 = "ErrorClient 034";
    private final String Error035 = "ErrorClient 035";
    private final String Error036 = "ErrorClient 036";
    private final String Error037 = "ErrorClient 037";
    private final String Error038 = "ErrorClient 038";
    /**
     * Pending-reply table. A slot with isNull false belongs to one sendClient call, and its
     * operation holds that request's GUID. The reader thread fills data and sets isReceive when
     * the matching reply arrives.
     */
    private ArbSQLClass.ReceiveData[] receiveData;
    /**
     * Kept when the constructor is given port 0.
     */
    private int portClient = 3309;
    private String serverName = "";
    private Context activity;

    private String databaseName = "";
    private String userName = "";
    private String password = "";

    /**
     * Stores the settings without connecting, since open does that. The 1000 slots cap how many
     * requests can wait for replies at once, and sendClient returns socketError when none is free.
     */
    public ArbSQLClient(Context activity, String serverName, String databaseName, String userName, String password, int port) {
        try {
            if (port != 0)
                portClient = port;
            this.activity = activity;
            this.serverName = serverName;
            this.databaseName = databaseName;
            this.userName = userName;
            this.password = password;

            receiveData = new ArbSQLClass.ReceiveData[1000];
            for (int i = 0; i < receiveData.length; i++)
                receiveData[i] = new ArbSQLClass.ReceiveData();
            clearReceive();

        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error001, ex);
        }
    }

    /**
     * Called by the constructor, open and closeClient, so each slot is cleared before a connection
     * starts and after it ends.
     */
    public void clearReceive() {
        try {
            for (int i = 0; i < receiveData.length; i++)
                receiveData[i].clear();
        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error001, ex);
        }
    }

    /**
     * Makes a throwaway connection bounded by timeout milliseconds, so open gives up within that
     * time on an unreachable host. Any exception, including an unresolvable host, gives false.
     */
    private boolean checkSocket(String host, int timeout) {
        try {
            SocketAddress sockaddr = new InetSocketAddress(host, portClient);
            Socket sock = new Socket();
            sock.connect(sockaddr, timeout);
            sock.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Connects in two steps: a 5000 ms probe, then the real socket, which is opened without a
     * timeout. isContact is set before the reader thread starts, so requests sent right after open
     * are accepted.
     */
    public boolean open() {
        ArbSQLGlobal.addMes("Open Client");
        try {
            clearReceive();
            if (!checkSocket(serverName, 5000))
                return false;

            socket = new Socket(serverName, portClient);
            isContact = true;
            receiveClient();
            return true;
        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error001, ex);
        }
        return false;
    }

    /**
     * Shared by the calling thread (sendClient writes to it), the reader thread and closeClient,
     * which sets it to null after closing it.
     */
    private Socket socket;

    /**
     * Starts one reader thread per open call. readLine strips newlines, so lines are concatenated
     * into mes and a frame may span several lines. The body between socketStart and socketEnd is
     * split at its first ';'. Example: for mes = socketStart + "G1;rows" + socketEnd, operation is
     * "G1" and data is "rows", which receiveData stores in the slot tagged G1.
     */
    private void receiveClient() {
        new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    String line;
                    String mes = "";
                    while ((line = reader.readLine()) != null) {
                        mes += line;

                        // a complete frame is socketStart + guid + ";" + data + socketEnd
                        if (mes.indexOf(ArbSQLConst.socketEnd) > 0) {
                            int beginIndex = mes.indexOf(ArbSQLConst.socketStart);
                            int endIndex = mes.indexOf(ArbSQLConst.socketEnd);
                            String body = mes.substring(beginIndex + ArbSQLConst.socketStart.length(), endIndex);
                            int sepIndex = body.indexOf(";");

                            String operation = body.substring(0, sepIndex).trim();
                            String data = body.substring(sepIndex + 1, body.length());
                            if (operation.equals(ArbSQLGlobal.nullGUID))
                                receiveOperation(data);
                            else
                                receiveData(operation, data);

                            // Keeps the text after the handled frame, so a partial next frame is
                            // completed by later lines.
                            mes = mes.substring(endIndex + ArbSQLConst.socketEnd.length(), mes.length());
                        }
                    }
                    // readLine returns null when the server closes the stream, so the client marks
                    // itself disconnected.
                    ArbSQLGlobal.addMes("receiveClient: Close");
                    closeClient();

                } catch (Exception ex) {
                    // An IOException from the stream lands here, including the one raised when
                    // closeClient closes the socket from another thread, and the disconnect
                    // message is shown.
                    closeClient();
                    ArbSQLGlobal.addError(Error002, ex);
                    ArbSQLGlobal.showMesC(activity, R.string.arb_disconnect_server);
                }
            }
        }.start();
    }

    /**
     * isContact goes false first, so waiting sendClient loops return socketError. Closing the
     * socket also ends the reader thread's blocked readLine.
     */
    public void closeClient() {
        try {
            isContact = false;
            clearReceive();
            ArbSQLGlobal.addMes("CloseClient");
            if (socket != null) {
                socket.close();
                socket = null;
            }

        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error003, ex);
        }
    }

    /**
     * Splits the pushed payload again at its first ';' into an operation name and its data for the
     * listener. The listener's return value is discarded here.
     */
    private void receiveOperation(String mes) {
        try {
            int index = mes.indexOf(";");
            String operation = mes.substring(0, index).trim();
            String data = mes.substring(index + 1, mes.length());
            setGetOperation(operation, data);
        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error016, ex);
        }
    }

    /**
     * Fills the first in-use, unanswered slot with a matching GUID. A reply whose slot was already
     * freed by a timeout finds no match and is only logged, so late replies are dropped.
     */
    private void receiveData(String operation, String data) {
        try {
            for (int i = 0; i < receiveData.length; i++)
                if (!receiveData[i].isNull && !receiveData[i].isReceive)
                    if (receiveData[i].operation.equals(operation)) {
                        receiveData[i].data = data;
                        receiveData[i].isReceive = true;
                        return;
                    }
            ArbSQLGlobal.addMes("------------operation: Error");

        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error004, ex);
        }
    }

    /**
     * Throws Error024 on an empty or socketError reply. Otherwise the reply text is parsed by
     * ArbCursor.
     */
    public ArbCursor rawQuery(String operation) throws Exception {

        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error028);
            throw new Exception(Error028);
        }
        String result = sendClient(ArbSQLConst.socketSelect, operation);
        if (result.equals(ArbSQLConst.socketError) || result.equals(""))
            throw new Exception(Error024);

        return new ArbCursor(result);

    }

    /**
     * Unlike rawQuery, an empty reply is returned as is, and only socketError throws.
     */
    public String getImage(String operation) throws Exception {

        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error029);
            throw new Exception(Error029);
        }
        String result = sendClient(ArbSQLConst.socketImage, operation);
        if (result.equals(ArbSQLConst.socketError)) {
            ArbSQLGlobal.addMes("Exception: " + Error023);
            throw new Exception(Error023);
        }

        return result;

    }

    /**
     * Sends operation as the request name with data as its argument. Only socketError counts as
     * failure, so any other reply text is returned.
     */
    public String sendOperation(String operation, String data) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error034);
            throw new Exception(Error037);
        }
        String result = sendClient(operation, data);
        if (result.equals(ArbSQLConst.socketError)) {
            ArbSQLGlobal.addMes(Error038 + ": " + result);
            throw new Exception(Error038);
        }
        return result;
    }

    /**
     * Success needs a reply that passes isOk. Any other reply, including socketError after a
     * timeout, throws Error013.
     */
    public boolean sendExecSQL(String mes) throws Exception {
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error034);
            throw new Exception(Error034);
        }
        String result = sendClient(ArbSQLConst.socketExecSQL, mes);
        if (isOk(result)) return true;
        else {
            ArbSQLGlobal.addMes(Error013 + ": " + result);
            throw new Exception(Error013);
        }
    }

    /**
     * The transaction calls send their command with an empty argument. They need the reply to
     * equal socketOK exactly, which is stricter than isOk. They return false rather than throw
     * when disconnected, because sendClient then returns socketError.
     */
    public boolean beginTransaction() {
        return (sendClient(ArbSQLConst.socketBeginTransaction + ";").equals(ArbSQLConst.socketOK));
    }

    public boolean endTransaction() {
        return (sendClient(ArbSQLConst.socketEndTransaction + ";").equals(ArbSQLConst.socketOK));
    }

    public boolean setTransactionSuccessful() {
        return (sendClient(ArbSQLConst.socketSuccessfulTransaction + ";").equals(ArbSQLConst.socketOK));
    }

    /**
     * Accepts socketOK with or without one trailing ';', ignoring surrounding whitespace. null
     * gives false.
     */
    public boolean isOk(String mes) {
        if (mes == null) return false;
        try {
            return mes.trim().equals(ArbSQLConst.socketOK) || mes.trim().equals(ArbSQLConst.socketOK + ";");
        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error026, ex);
        }
        return false;
    }

    @Override
    public boolean statementExecuteInsert(String sql) throws Exception {
        // The base call runs first and can throw before the connection check.
        super.statementExecuteInsert(sql);
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error035);
            throw new Exception(Error035);
        }
        String result = sendClient(ArbSQLConst.socketStatementExecuteInsert, sql);
        if (isOk(result)) return true;
        else {
            ArbSQLGlobal.addMes(Error014 + ": '" + result + "'");
            throw new Exception(Error014);
        }
    }

    @Override
    public boolean statementExecute(String sql) throws Exception {
        super.statementExecute(sql);
        if (!isContact) {
            ArbSQLGlobal.addMes("Exception: " + Error036);
            throw new Exception(Error036);
        }
        String result = sendClient(ArbSQLConst.socketStatementExecute, sql);
        if (isOk(result))
            return true;
        else {
            ArbSQLGlobal.addMes(Error015 + ": " + result);
            throw new Exception(Error015);
        }
    }

    /**
     * The resulting frame reads socketStart + guid + ';' + operation + ';' + data + socketEnd.
     */
    private String sendClient(String operation, String data) {
        return sendClient(operation + ";" + data);
    }

    /**
     * Blocking request and reply: reserves a free slot, writes one frame tagged with a new GUID,
     * then polls until the reader thread marks the slot received. Returns socketError when not
     * connected, when no slot is free, when the connection drops, when the poll limit is passed or
     * when writing fails. Each exit after reservation sets isNull to free the slot.
     */
    private String sendClient(String operation) {
        int index = -1;
        String guid;

        try {
            guid = ArbSQLGlobal.newGuid();
            if (!isContact) {
                ArbSQLGlobal.addMes(Error027);
                return ArbSQLConst.socketError;
            }

            for (index = 0; index < receiveData.length; index++)
                if (receiveData[index].isNull) break;
            // Reaching the end means all 1000 slots are busy.
            if (index == receiveData.length)
                index = -1;

            if (index == -1) {
                ArbSQLGlobal.addMes(Error022);
                return ArbSQLConst.socketError;
            }

            receiveData[index].isNull = false;
            receiveData[index].isReceive = false;
            receiveData[index].operation = guid;
            // data starts as socketError, so the slot holds the failure marker until a reply
            // arrives.
            receiveData[index].data = ArbSQLConst.socketError;

            String arg = ArbSQLConst.socketStart + guid + ";" + operation + ArbSQLConst.socketEnd;
            // The newline ends the frame's line for line-based readers like receiveClient.
            arg = arg + "\n";
            DataOutputStream oStream = new DataOutputStream(socket.getOutputStream());
            byte[] byteMes = arg.getBytes("UTF-8");
            oStream.write(byteMes, 0, byteMes.length);

            boolean lock = false;
            int waitCount = 0;
            int timLock;
            // timLock counts polls, not milliseconds. If each sleepThread(1) waits about 1 ms,
            // 100000 polls is roughly 100 s while isBigSync is set and 10000 is roughly 10 s
            // otherwise.
            if (isBigSync)
                timLock = 100000;
            else
                timLock = 10000;

            try {
                while (!receiveData[index].isReceive) {
                    waitCount++;
                    sleepThread(1, operation);
                    if (!isContact) {
                        ArbSQLGlobal.addMes(Error018);
                        receiveData[index].isNull = true;
                        return ArbSQLConst.socketError;
                    }
                    if (waitCount > timLock) {
                        ArbSQLGlobal.addMes(Error009);
                        receiveData[index].isNull = true;
                        return ArbSQLConst.socketError;
                    }
                }
            } catch (Exception ex) {
                // If the sleeping loop throws, the wait resumes below in a loop without sleeping,
                // under the same limits.
                lock = true;
                ArbSQLGlobal.addError(Error005, ex);
            }

            waitCount = 0;
            if (lock)
                try {
                    while (!receiveData[index].isReceive) {
                        waitCount++;
                        if (!isContact) {
                            ArbSQLGlobal.addMes(Error016);
                            receiveData[index].isNull = true;
                            return ArbSQLConst.socketError;
                        }
                        if (waitCount > timLock) {
                            ArbSQLGlobal.addMes(Error025);
                            receiveData[index].isNull = true;
                            return ArbSQLConst.socketError;
                        }
                    }
                } catch (Exception ex) {
                    ArbSQLGlobal.addError(Error017, ex);
                }

            // The slot is freed after its data is read, so the next request can reuse it.
            String result = receiveData[index].data;
            receiveData[index].isNull = true;
            return result;

        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error006, ex);
        }

        // Reached only from the outer catch. This frees the slot if the failure came after
        // reservation.
        if (index != -1) receiveData[index].isNull = true;
        return ArbSQLConst.socketError;
    }

    private void sleepThread(long mls, String operation) {
        ArbGlobal.sleepThread(mls);
    }

    /**
     * Looks in the server's sqlite_master for a table under either given name. Single quotes are
     * doubled so each name stays inside its SQL literal. Not-found and errors both give false.
     */
    public boolean checkTableExists(String tableName, String tableNameLower) {
        try {
            String sql = "SELECT name FROM sqlite_master WHERE type='table' and (name='" + String.valueOf(tableName).replace("'", "''")
                    + "' or name='" + String.valueOf(tableNameLower).replace("'", "''") + "')";

            String tmp = getValueSQL(sql, "name", "");
            if (!tmp.equals("")) {
                ArbGlobal.addMes(tmp + ":Found");
                return true;
            }

            ArbGlobal.addMes(tableName + ":Not Found");
            return false;

        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error004, ex);
        }
        return false;
    }

    /**
     * Returns the named column of the first row. It returns defValue when there is no row or any
     * step fails. The cursor is closed in finally either way.
     */
    public String getValueSQL(String sql, String fieldName, String defValue) {
        ArbCursor cur = null;
        String res = defValue;
        try {
            try {
                cur = rawQuery(sql);
                cur.moveToFirst();
                if (!cur.isAfterLast())
                    res = cur.getString(cur.getColumnIndex(fieldName));
            } finally {
                if (cur != null) cur.close();
            }
        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error007, ex);
            ArbSQLGlobal.addMes(sql);
            return defValue;
        }
        return res;
    }

    /**
     * Like getValueSQL, but failures from rawQuery or the cursor reach the caller.
     */
    public String getValueSqlException(String sql, String fieldName, String defValue) throws Exception {
        ArbCursor cur = null;
        String res = defValue;
        try {
            cur = rawQuery(sql);
            cur.moveToFirst();
            if (!cur.isAfterLast())
                res = cur.getString(cur.getColumnIndex(fieldName));

        } finally {
            if (cur != null) cur.close();
        }
        return res;
    }

    public void execSQL(String sql) throws Exception {
        sendExecSQL(sql);
    }

    /**
     * Logs failures together with the SQL text and reports them as false.
     */
    public boolean execute(String sql) {
        try {
            execSQL(sql);
            return true;
        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error008, ex);
            ArbSQLGlobal.addMes(sql);
            ArbSQLGlobal.addMes("-------------------------------------");
        }
        return false;
    }

    public ArbStatement compileStatement(String sql) throws Exception {
        return new ArbStatement(this, sql);
    }

    /**
     * If isClosed reports the link down, shows a message and returns the result of reconnect.
     * Otherwise returns true.
     */
    public boolean checkConnect() {
        try {
            if (isClosed()) {
                ArbSQLGlobal.showMesC(activity, R.string.arb_connect_again);
                ArbSQLGlobal.addMes("Connect again SQL Client");
                return reconnect();
            }
            return true;
        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error011, ex);
        }
        return false;
    }

    /**
     * Treats the link as closed unless a count over Users comes back non-negative. Example: on a
     * timeout, sendClient returns socketError, rawQuery throws, getValueSQL returns the default
     * "-1", count becomes -1 and the link is reported closed.
     */
    private boolean isClosed() {
        try {
            if (!isContact) return true;
            int count = ArbConvert.StrToInt(getValueSQL("select Count(*) as Num from Users", "Num", "-1"), -1);
            if (count < 0) ArbSQLGlobal.addMes("isClosed: " + Integer.toString(count));
            return (count < 0);
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Closes, pauses, reopens, pauses again, and then verifies with isClosed. It returns true only
     * if open succeeded and the verifying query works.
     */
    private boolean reconnect() {
        ArbSQLGlobal.addMes("Reconnect00");
        try {
            closeClient();
            ArbSQLGlobal.addMes("Reconnect02");
            sleepThread(1000, "reconnect");
            ArbSQLGlobal.addMes("Reconnect03");
            boolean isOpen = open();
            ArbSQLGlobal.addMes("Reconnect04");
            sleepThread(1000, "reconnect");
            ArbSQLGlobal.addMes("Reconnect05");
            if (isOpen)
                return !isClosed();

        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Invoked from setGetOperation, which the reader thread calls, so the listener runs on that
     * thread.
     */
    public ArbSQLClient.OnGetOperation mOnGetOperation;

    public void setOnGetOperation(ArbSQLClient.OnGetOperation listener) {
        this.mOnGetOperation = listener;
    }

    /**
     * Returns socketError when no listener is set or the listener throws.
     */
    public String setGetOperation(String operation, String data) {
        try {
            if (mOnGetOperation != null)
                return mOnGetOperation.onGetOperation(operation, data);
            return ArbSQLConst.socketError;
        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error020, ex);
            return ArbSQLConst.socketError;
        }
    }

    public interface OnGetOperation {
        String onGetOperation(String operation, String data);

    }

    /**
     * Static, so it sets the 100000- or 10000-poll limit for every client instance at once.
     */
    static public boolean isBigSync = true;
}
