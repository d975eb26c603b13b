/*
 * Runs a TCP server that lets remote clients use a local database through short text messages.
 * open() starts a thread that binds the port and then loops on accept(). Each accepted client gets
 * a slot in the shared client array, its own ArbDbSQL connection and a reader thread. The reader
 * thread cuts framed messages out of the stream and hands them to receiveData, which picks a
 * handler by function name. Every handler replies with a frame carrying the same request id. The
 * two callback interfaces let the host app answer image and custom-operation requests.
 */
package com.dalvevex.arbsqlserver;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class ArbSQLServer {

    /**
     * Kept so that openServer can close an earlier socket before binding again, and so that
     * close() can release it.
     */
    private ServerSocket serverSocket;
    /**
     * Condition of the accept loop. It becomes true only after the port is bound.
     */
    private boolean isRunServer;
    private int portServer;
    private AppCompatActivity act;
    private ArbSQLClass.TConnection typeConnection;

    /**
     * Fixed table of client slots. The slot index is the handle that every receive and send method
     * uses. A slot is set to null when its client is closed and can then be handed out again.
     */
    public ArbSQLClass.ClientSQL[] client;
    /**
     * Highest slot handed out since the last openServer, or -1 if none. runCheckClient scans for
     * free slots only up to this index.
     */
    private int indexClient;
    public interface OnGetImage {
        String onGetImage(String name);
    }
    public OnGetImage mOnGetImage;

    public interface OnGetOperation {
        String onGetOperation(ArbDbSQL con, String procedure, String content);
    }
    public OnGetOperation mOnGetOperation;


    private final String Error001 = "ErrorServer001";
    private final String Error002 = "ErrorServer002";
    private final String Error003 = "ErrorServer003";
    private final String Error004 = "ErrorServer004";
    private final String Error005 = "ErrorServer005";
    private final String Error006 = "ErrorServer006";
    private final String Error007 = "ErrorServer007";
    private final String Error008 = "ErrorServer008";
    private final String Error009 = "ErrorServer009";
    private final String Error010 = "ErrorServer010";
    private final String Error011 = "ErrorServer011";
    private final String Error012 = "ErrorServer012";
    private final String Error013 = "ErrorServer013";
    private final String Error014 = "ErrorServer014";
    private final String Error015 = "ErrorServer015";
    private final String Error016 = "ErrorServer016";
    private final String Error017 = "ErrorServer017";
    private final String Error018 = "ErrorServer018";
    private final String Error019 = "ErrorServer019";
    private final String Error020 = "ErrorServer020";
    private final String Error021 = "ErrorServer021";

    /**
     * Nothing is opened here, so open() must be called afterwards. A portId of 0 keeps the default
     * port 3309.
     */
    public ArbSQLServer(AppCompatActivity act, ArbSQLClass.TConnection typeConnection, int portId) {
        try {
            isRunServer = false;
            portServer = 3309;

            ArbSQLGlobal.addMes("ArbSQLServer: " + Integer.toString(portId));

            if (portId != 0)
                portServer = portId;

            this.act = act;
            this.typeConnection = typeConnection;

            client = new ArbSQLClass.ClientSQL[25];
            indexClient = -1;
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error001, ex);
        }
    }

    /**
     * Returns at once. openServer runs on a new thread because accept() blocks.
     */
    public void open(){
        try {
            Thread persistentConnectionThread = new Thread() {
                @Override
                public void run() {
                    openServer();
                }
            };
            persistentConnectionThread.start();
        }
        catch (Exception ex){
            ArbSQLGlobal.addError(Error002, ex);
        }
    }

    /**
     * Closes any earlier server socket, pausing before and after, then binds the port. It then
     * stays in runCheckClient on this same thread until accepting fails.
     */
    private void openServer(){
        try {
            ArbSQLGlobal.addMes("openStart: " + Integer.toString(portServer));

            isRunServer = false;
            try {
                if (serverSocket != null) {
                    ArbGlobal.sleepThread(1000);
                    if (!serverSocket.isClosed())
                        serverSocket.close();
                    serverSocket = null;
                    ArbGlobal.sleepThread(1000);
                }
            }
            catch (Exception ex4) {
                ArbSQLGlobal.addError(Error003, ex4);
            }

            // Only the counter is reset. Entries still in client are left as they are and are
            // overwritten when their slots are handed out again.
            indexClient = -1;

            serverSocket = new ServerSocket(portServer);
            ArbSQLGlobal.addMes("Open Server: " + Integer.toString(portServer));
            isRunServer = true;

            ArbGlobal.sleepThread(100);
            runCheckClient();
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error004, ex);
        }
    }

    /**
     * Accepts clients one at a time and starts a reader for each. Any exception, including the one
     * accept() throws once the server socket is closed, ends the loop through the catch.
     */
    private void runCheckClient() {
        try {
            int i;
            while ( isRunServer ) {
                Socket socket = serverSocket.accept();
                String ip = socket.getInetAddress().getHostAddress();

                // reuse a freed slot if there is one
                i = -1;
                // When several slots are free, the last one found wins. For example, with
                // indexClient 3 and slots 1 and 2 null, i ends as 2.
                for(int n = 0; n <= indexClient; n++) {
                    if(client[n] == null)
                        i = n;
                }

                if(i == -1) {
                    // every slot is taken: the new client is refused and the server goes on accepting
                    if(indexClient + 1 >= client.length) {
                        socket.close();
                        continue;
                    }
                    indexClient++;
                    i = indexClient;
                }

                ArbSQLGlobal.addMes("Client: " + Integer.toString(i) + "_" + ip + ":" + Integer.toString(portServer));

                // The connection is opened before the reader thread starts, so every request from
                // this client runs on a connection that no other client shares.
                client[i] = new ArbSQLClass.ClientSQL(socket, ip);
                client[i].port = portServer;
                client[i].con = new ArbDbSQL(act, typeConnection);
                client[i].con.open();
                // The reader runs on its own thread, so the loop goes straight back to accept().
                receiveSocket(i);
            }
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error005, ex);
        }
    }

    /**
     * Lines are joined with their line breaks dropped, because readLine strips them. With start
     * mark S and end mark E, a buffer "S7;q;abcE" passes "7;q;abc" to receiveData and leaves an
     * empty buffer.
     */
    private void receiveSocket(final int index) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader input = new BufferedReader(new InputStreamReader(client[index].socket.getInputStream()));
                    String receiveStr = "";

                    String line;
                    while ((line = input.readLine()) != null) {
                        receiveStr += line;

                        // a message is framed by a start mark and an end mark
                        if (receiveStr.indexOf(ArbSQLConst.socketEnd) > 0) {
                            int index1 = receiveStr.indexOf(ArbSQLConst.socketStart);
                            int index2 = receiveStr.indexOf(ArbSQLConst.socketEnd);
                            String receiveStr1 = receiveStr.substring(index1 + ArbSQLConst.socketStart.length(), index2);
                            receiveData(index, receiveStr1);
                            // The text after the end mark stays in receiveStr and is joined to the
                            // next line read.
                            receiveStr = receiveStr.substring(index2 + ArbSQLConst.socketEnd.length(), receiveStr.length());
                        }
                    }
                    // readLine returns null once the client ends the stream. The slot is then
                    // freed the same way as after an error.
                    closeSocket(index);
                } catch (Exception ex) {
                    ArbSQLGlobal.addError(Error006, ex);
                    closeSocket(index);
                }
            }
        };
        thread.start();
    }

    /**
     * Safe to call on an empty slot. isTransaction is only logged here, and no database call
     * depends on it.
     */
    private void closeSocket(int index){
        try {
            if(client[index]!= null){
                if(client[index].socket != null) {
                    ArbSQLGlobal.addMes("closeSocket: " + Integer.toString(index));
                    client[index].socket.close();
                    client[index].socket = null;
                }
                if(client[index].con != null){
                    if(client[index].isTransaction){
                        ArbSQLGlobal.addMes("closeSocket: TransactionEnd");
                    }
                    client[index].con.close();
                }
                // Clearing the slot lets runCheckClient reuse it and makes receiveData and the
                // send methods skip this index.
                client[index] = null;
            }
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error007, ex);
        }
    }

    /**
     * The payload is "id;func;rest". For example "42;F;body" gives id "42", func "F" and rest
     * "body". If no ';' is found, indexOf gives -1 and substring throws, so the catch sends an
     * error reply.
     */
    private void receiveData(int index, String receiveStr){
        String id = "";
        try {
            if (client[index] == null || client[index].socket == null) {
                ArbSQLGlobal.addMes("receiveData: null" );
                return;
            }

            int index1 = receiveStr.indexOf(";");
            id = receiveStr.substring(0, index1).trim();

            receiveStr = receiveStr.substring(index1 + 1, receiveStr.length());

            index1 = receiveStr.indexOf(";");
            String func = receiveStr.substring(0, index1).trim();
            receiveStr = receiveStr.substring(index1 + 1, receiveStr.length());

            if(func.equals(ArbSQLConst.socketSelect)){
                receiveSelect(index, id, receiveStr);
            }
            else if(func.equals(ArbSQLConst.socketExecSQL)){
                receiveExecSQL(index, id, receiveStr);
            }
            else if(func.equals(ArbSQLConst.socketBeginTransaction)){
                receiveBeginTransaction(index, id);
            }
            else if(func.equals(ArbSQLConst.socketEndTransaction)){
                receiveEndTransaction(index, id);
            }
            else if(func.equals(ArbSQLConst.socketSuccessfulTransaction)){
                receiveSuccessfulTransaction(index, id);
            }
            else if(func.equals(ArbSQLConst.socketStatementExecute)){
                receiveStatementExecute(index, id, receiveStr,false);
            }
            else if(func.equals(ArbSQLConst.socketStatementExecuteInsert)){
                receiveStatementExecute(index, id, receiveStr,true);
            }
            else if(func.equals(ArbSQLConst.socketImage)){
                receiveImage(index, id, receiveStr);
            }
            else {
                // Any function name that matches none of the constants is treated as a procedure
                // name for the operation callback.
                receiveOperation(index, id, func, receiveStr);
            }

        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error008, ex);
            // id is still empty here if the first split failed.
            sendError(index, id);
        }
    }

    /**
     * The reply body is the column names, each followed by a comma, then ";". After that comes
     * each row's values, each passed through currectString and followed by a comma, with ";" after
     * each row.
     */
    private void receiveSelect(int index, String id, String receiveStr){
        ArbDbCursor cursor = null;
        try {
            try {
                cursor = client[index].con.rawQuery(receiveStr);

                int colCount = cursor.getColumnCount();

                String strColName = "";
                for (int i = 0; i < colCount; i++) {
                    strColName += cursor.getColumnName(i) + ",";
                }
                strColName += ";";

                // n ends as the last row index, or -1 for an empty result. The loops below run i
                // from 0 to n, so an empty result sends only the column header.
                int countRow = cursor.getCountRow();
                String[] listStr = new String[countRow];
                String s;

                int n = -1;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    n++;
                    listStr[n] = "";

                    for (int i=0; i< colCount; i++){
                        s = cursor.getStr(i);
                        s = ArbSQLGlobal.currectString(s);
                        listStr[n] += s + ",";
                    }

                    cursor.moveToNext();
                }

                // large results are streamed in chunks of 1000 rows
                if (n > 1000) {
                    sendSocketStr(index, ArbSQLConst.socketStart + id + ";");
                    for(int i=0; i <= n; i++) {
                        if(i==0 || i%1000 != 0)
                            strColName += listStr[i] + ";";
                        else {
                            sendSocketStr(index, strColName);
                            strColName = listStr[i] + ";";
                        }
                    }
                    strColName += ArbSQLConst.socketEnd;
                    sendSocketStr(index, strColName + "\n");
                }
                else {
                    for(int i=0; i <= n; i++) {
                        strColName += listStr[i] + ";";
                    }

                    // Smaller results go out as one frame.
                    sendSocket(index, id, strColName);
                }
            } catch (Exception ex) {
                ArbSQLGlobal.addError(Error009, ex);
                sendError(index, id);
            }
        }
        finally {
            // The cursor is closed whether or not the query or the send succeeded.
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception ignored) {}
        }
    }

    /**
     * The whole rest of the message is run as one SQL string. The reply carries no result, only OK
     * or error.
     */
    private void receiveExecSQL (int index, String id, String sql){
        try {
            client[index].con.execSQL(sql);
            sendOK(index, id);
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error010, ex);
            sendError(index, id);
        }
    }

    /**
     * Only sets the per-client flag and acknowledges. No database call is made here.
     */
    private void receiveBeginTransaction (int index, String id){
        try {
            client[index].isTransaction = true;
            sendOK(index, id);
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error011, ex);
            sendError(index, id);
        }
    }

    private void receiveEndTransaction (int index, String id){
        try {
            client[index].isTransaction = false;
            sendOK(index, id);
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error012, ex);
            sendError(index, id);
        }
    }

    /**
     * Only acknowledges the request.
     */
    private void receiveSuccessfulTransaction (int index, String id){
        try {
            sendOK(index, id);
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error013, ex);
            sendError(index, id);
        }
    }

    /**
     * Items are separated by ';'. Item 0 is the SQL to compile. Each later item is
     * "position,type,value,": type 1 binds an int, type 2 a double, and anything else a string
     * passed through restoreCurrect. For example "INSERT …;1,1,5,;2,3,abc,;" binds 5 at 1 and
     * "abc" at 2.
     */
    private void receiveStatementExecute(int index, String id, String receiveStr, boolean insert){
        ArbDbStatement statement = null;
        int itemIndex = -1;

        try {
            int index1 = -1;

            // first item is the SQL, the rest are "position,type,value," parameters
            while (receiveStr.indexOf(";") > 0) {
                index1 = receiveStr.indexOf(";");
                String item = receiveStr.substring(0, index1).trim();
                receiveStr = receiveStr.substring(index1 + 1, receiveStr.length());

                itemIndex++;

                if(itemIndex == 0){
                    statement = client[index].con.compileStatement(item);
                }
                else {
                    index1 = item.indexOf(",");
                    int itemIndexParam = ArbConvert.StrToInt(item.substring(0, index1).trim());
                    item = item.substring(index1 + 1, item.length());

                    index1 = item.indexOf(",");
                    int typeParam = ArbConvert.StrToInt(item.substring(0, index1).trim());
                    item = item.substring(index1 + 1, item.length());

                    // The value must end with a comma. Without one, indexOf gives -1 and substring
                    // throws, which turns into an error reply.
                    index1 = item.indexOf(",");
                    String str = item.substring(0, index1).trim();

                    if(typeParam == 1){
                        statement.bindInt(itemIndexParam, ArbConvert.StrToInt(str));
                    }
                    else if(typeParam == 2){
                        statement.bindDouble(itemIndexParam, ArbConvert.StrToDouble(str));
                    }
                    else {
                        statement.bindStr(itemIndexParam, ArbSQLGlobal.restoreCurrect(str));
                    }
                }

            }

            // The insert flag comes from which of the two statement functions was received. Either
            // way the reply is only OK.
            if(insert){
                statement.executeInsert();
            }
            else {
                statement.executeUpdate();
            }

            sendOK(index, id);
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error014, ex);
            sendError(index, id);
        }
        finally {
            // The statement is closed after success and after failure.
            try {
                if (statement != null)
                    statement.close();
            } catch (Exception ignored) {}
        }
    }

    /**
     * The whole rest of the message is the image name. The reply body is whatever the callback
     * returns, or an empty string if there is no callback or it throws.
     */
    private void receiveImage (int index, String id, String name) {
        try {
            String img = setGetImage(name);
            sendSocket(index, id, img);
        }catch (Exception ex) {
            ArbSQLGlobal.addError(Error015, ex);
            sendError(index, id);
        }
    }

    private void receiveOperation (int index, String id, String procedure, String receiveStr) {
        try {
            // The callback gets this client's own connection, so its queries share that client's
            // database session.
            String result = setGetOperation(client[index].con, procedure, receiveStr);
            sendSocket(index, id, result);
        }catch (Exception ex) {
            ArbSQLGlobal.addError(Error016, ex);
            sendError(index, id);
        }
    }

    /**
     * OK and error replies both carry their constant followed by ';' as the body.
     */
    private void sendOK(final int index, final String id){
        sendSocket(index, id, ArbSQLConst.socketOK + ";");
    }

    private void sendError(final int index, final String id){
        sendSocket(index, id, ArbSQLConst.socketError + ";");
    }

    /**
     * Pushes a message from the server to the first open slot whose client IP matches. It uses
     * nullGUID as the id because the message answers no request. Returning OK means only that a
     * client was found, since sendSocket logs its own write failures.
     */
    public String sendOperation(String ip, String procedure, String content) {
        try {
            int index = -1;

            for(int i = 0; i < client.length; i++) {
                if(client[i] != null) {
                    if(client[i].ip.equals(ip)) {
                        index = i;
                        break;
                    }
                }
            }

            if(index != -1) {
                sendSocket(index, ArbSQLGlobal.nullGUID, procedure + ";" + content);
                return ArbSQLConst.socketOK;
            }

            return ArbSQLConst.socketError;
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error017, ex);
            return ArbSQLConst.socketError;
        }
    }

    /**
     * Builds the frame start mark, id, ";", body, end mark and a newline, then writes it as UTF-8.
     * Writing to a freed slot is logged and skipped.
     */
    private void sendSocket (final int index, final String id, final String result){
        try {
            if (client[index] == null || client[index].socket == null) {
                ArbSQLGlobal.addMes("receiveData: null");
                return;
            }

            String sendStr = ArbSQLConst.socketStart + id + ";";
            sendStr += result + ArbSQLConst.socketEnd + "\n";

            Socket socket = client[index].socket;
            DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
            byte[] bytes = sendStr.getBytes("UTF-8");
            // replies and operations reach the same socket from several threads
            synchronized (socket) {
                dataOutputStream.write(bytes, 0, bytes.length);
            }

        }catch (Exception ex) {
            ArbSQLGlobal.addError(Error017, ex);
        }
    }

    /**
     * Writes the text as it is, with no framing. The chunked select reply builds its own frame
     * marks around these pieces.
     */
    private void sendSocketStr (final int index, final String result){
        try {
            if (client[index] == null || client[index].socket == null) {
                ArbSQLGlobal.addMes("receiveData: null");
                return;
            }

            Socket socket = client[index].socket;
            DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
            byte[] bytes = result.getBytes("UTF-8");
            synchronized (socket) {
                dataOutputStream.write(bytes, 0, bytes.length);
            }
        }catch (Exception ex) {
            ArbSQLGlobal.addError(Error018, ex);
        }
    }

    /**
     * Frees every slot, skipping empty ones inside closeSocket, then closes the server socket.
     * That makes the pending accept() throw and ends runCheckClient.
     */
    public void close(){
        try {
            ArbSQLGlobal.addMes("closeServer: " + Integer.toString(portServer));
            for(int i = 0; i < client.length; i++)
                closeSocket(i);

            serverSocket.close();
        }
        catch (Exception ex) {
            ArbSQLGlobal.addError(Error021, ex);
        }
    }

    public void setOnGetImage(OnGetImage event) {
        mOnGetImage = event;
    }

    /**
     * Calls the registered image callback. Returns an empty string if there is none or it throws.
     */
    public String setGetImage(String name){
        try {
            if (mOnGetImage != null) {
                return mOnGetImage.onGetImage(name);
            }

        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error019, ex);
        }
        return "";
    }

    public void setOnGetOperation(OnGetOperation event) {
        mOnGetOperation = event;
    }

    /**
     * Calls the registered operation callback. Returns the socketError constant if there is none
     * or it throws, and that constant is then sent as a normal reply body.
     */
    public String setGetOperation(ArbDbSQL con, String procedure, String content){
        try {
            if (mOnGetOperation != null) {
                return mOnGetOperation.onGetOperation(con, procedure, content);
            }

        } catch (Exception ex) {
            ArbSQLGlobal.addError(Error020, ex);
        }
        return ArbSQLConst.socketError;
    }
}
