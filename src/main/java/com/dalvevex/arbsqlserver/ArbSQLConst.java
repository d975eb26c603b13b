/*
 * Holds shared constants: file suffixes for backups, string tokens for socket commands and
 * replies, and numeric limits.
 */
package com.dalvevex.arbsqlserver;

public class ArbSQLConst {

    final static public String backupFileType = ".gbak";
    /**
     * Command tokens for socket traffic; each value is distinct, so exact string comparison can
     * tell them apart.
     */
    final static public String socketSelect = "select";
    final static public String socketExecSQL = "sxec_sql";
    final static public String socketExecHistorySQL = "sxec_his_sql";
    final static public String socketStatementExecute = "statement_execute";
    final static public String socketStatementExecuteInsert = "statement_execute_insert";
    final static public String socketBeginTransaction = "begin_trans";
    final static public String socketEndTransaction = "end_trans";
    final static public String socketSuccessfulTransaction = "successful_trans";
    /**
     * Success and failure reply tokens, each containing an @ sign.
     */
    final static public String socketOK = "o@k";
    final static public String socketError = "err@r";
    final static public String socketImage = "image";
    /**
     * Start and end delimiter tokens; the two strings differ.
     */
    final static public String socketStart = "#$%^&@*!";
    final static public String socketEnd = "#^&$#@*!";

    final static public String backupZipType = ".zip";
    /**
     * Message and error limits are both 100000, well within int range.
     */
    final static public int maxMessage = 100000;
    final static public int maxError = 100000;

    final static public int timeout = 30000;

}
