/*
 * Both statement methods ignore their SQL argument and always return true without executing
 * anything.
 */
package com.dalvevex.arbsqlserver;

public class ArbSQLClientBase {

    public boolean statementExecuteInsert(String sql) throws Exception {
        return true;
    }

    public boolean statementExecute(String sql) throws Exception {
        return true;
    }

}
