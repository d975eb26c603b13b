/*
 * Collects typed parameter bindings into one text payload and hands the SQL plus that payload to
 * the client, which runs it.
 */
package com.dalvevex.arbsqlserver;

public class ArbStatement {
    private ArbSQLClientBase client;
    private String sql;
    private String send = "";

    public ArbStatement(ArbSQLClientBase client, String sql) {
        this.client = client;
        this.sql = sql;
        send = "";
    }

    /**
     * Each binding appends "index,type,value,;", with type 0 for strings, 1 for longs and 2 for
     * doubles; for example bindLong(2, 7) adds "2,1,7,;".
     */
    public void bindString(int index, String value) {
        send += Integer.toString(index) + ",0," + ArbSQLGlobal.currectString(value) + ",;";
    }

    public void bindLong(int index, long value) {
        send += Integer.toString(index) + ",1," + Long.toString(value) + ",;";
    }

    public void bindDouble(int index, double value) {
        send += Integer.toString(index) + ",2," + Double.toString(value) + ",;";
    }

    public boolean executeInsert() throws Exception {
        // The payload is cleared only on success, so after a failed call the bindings stay and
        // later binds append to them.
        if (client.statementExecuteInsert(sql + ";" + send)) {
            send = "";
            return true;
        }
        return false;
    }

    public boolean execute() throws Exception {
        if (client.statementExecute(sql + ";" + send)) {
            send = "";
            return true;
        }
        return false;
    }

    public void close(){
    }
}
