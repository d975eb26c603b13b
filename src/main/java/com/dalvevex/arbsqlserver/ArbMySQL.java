/*
 * Wraps one JDBC connection to a MySQL server, built from the host, port, database and credentials
 * given at construction. open loads the driver class and then calls reconnect, which closes any
 * current connection and opens a new one with a UTF-8 URL; if the server reports an unknown
 * database, setDatabaseMysql connects without a database and issues create database. getValueSQL
 * and execute catch failures, log them through ArbGlobal and return a default or false, while
 * getValueSqlException and execSQL let exceptions reach the caller. checkConnect asks isClosed,
 * which runs a probe query before reading the connection state, and reconnects when it reports
 * closed.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ArbMySQL {
    /**
     * Set true once the driver loads and again when a connection opens; close sets it back to
     * false.
     */
    public boolean isContact = false;
    public Connection con = null;
    private Context activity;
    private String serverName = "";
    private String databaseName = "";
    private String userName = "";
    private String password = "";
    /**
     * Kept when the constructor receives port 0.
     */
    private int portMain = 3306;

    /**
     * Prefixes for logged messages so each failure site can be told apart in the log.
     */
    private final String Error000 = "ArbMySQL 000";
    private final String Error001 = "ArbMySQL 001";
    private final String Error002 = "ArbMySQL 002";
    private final String Error003 = "ArbMySQL 003";
    private final String Error004 = "ArbMySQL 004";
    private final String Error005 = "ArbMySQL 005";
    private final String Error006 = "ArbMySQL 006";
    private final String Error007 = "ArbMySQL 007";

    private String[] correctText1 = new String[]{" Notes ", " Password "};
    private String[] correctText2 = new String[]{" `Notes` ", " `Password` "};

    public ArbMySQL(Context activity, String server, String database, String username, String password, int port) {
        this.activity = activity;
        this.serverName = server;
        this.databaseName = database;
        this.userName = username;
        this.password = password;
        // Zero means keep the default, so new ArbMySQL(ctx, "host", "db", "u", "p", 0) connects on
        // 3306.
        if (port != 0)
            this.portMain = port;
    }

    public void addMessage(String message) {
        ArbGlobal.addMes(message);
    }

    public boolean open() {

        try {
            // Loading the class registers the driver with DriverManager so jdbc:mysql URLs
            // resolve; if it fails, isContact stays false and open returns false without trying to
            // connect.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
            isContact = true;
        } catch (Exception e) {
            addMessage(Error000 + ": " + e.getMessage());
            isContact = false;
        }

        if (!isContact)
            return false;

        try {
            return reconnect();
        } catch (Exception e) {
            addMessage(Error001 + ": " + e.getMessage());
            return false;
        }
    }

    public boolean reconnect() {

        ArbSQLGlobal.addMes("Reconnect");

        String connectionURL = "";

        try {
            // Closing first keeps an earlier connection from being left open when con is replaced.
            close();
            connectionURL = "jdbc:mysql://" + this.serverName + ":" + Integer.toString(portMain) + "/" + this.databaseName + "?useUnicode=true&characterEncoding=UTF-8";
            con = DriverManager.getConnection(connectionURL, this.userName, this.password);
            isContact = true;
            return true;
        } catch (Exception e) {
            addMessage(Error006 + ": " + e.getMessage());
            addMessage(connectionURL);
            try {
                // A null message throws here and is swallowed by the inner catch; the method
                // returns false even when the database is created, and the user is told to connect
                // again.
                String str = e.getMessage().trim().toLowerCase();
                // the server is reachable but the database is missing: create it
                if (str.indexOf("unknown database") >= 0)
                    setDatabaseMysql();
            } catch (Exception err) {

            }
            return false;
        }

    }

    public void setDatabaseMysql() {
        try {
            // The URL has no database path, so this connection succeeds before the database
            // exists.
            String connectionURL = "jdbc:mysql://" + this.serverName + ":" + Integer.toString(portMain) + "?useUnicode=true&characterEncoding=UTF-8";
            // con now points at this server-level connection until a later reconnect closes and
            // replaces it.
            con = DriverManager.getConnection(connectionURL, this.userName, this.password);
            String sql = " create database " + this.databaseName;
            boolean result = execute(sql);
            if (result) {
                ArbSQLGlobal.showMesC(activity, R.string.arb_please_connect_again);
            }
        } catch (Exception e) {
            addMessage(Error007 + ": " + e.getMessage());
        }
    }

    public boolean close() {
        try {
            // A null con has nothing to close but still counts as success, so reconnect can call
            // this before any connection exists.
            if (con != null)
                con.close();
            isContact = false;
            return true;
        } catch (Exception e) {
            addMessage(Error002 + ": " + e.getMessage());
            return false;
        }
    }

    public boolean checkTableExists(String tableName, String tableNameLower) {
        try {
            String TABLE_NAME;
            // Matches either the given name or the supplied lowercase form within the current
            // schema.
            String sql = "SELECT table_name FROM information_schema.tables where table_schema = database() and (table_name='" + tableName + "' or table_name='" + tableNameLower + "')";
            // getValueSQL returns "" both when no row matches and when the query fails, so either
            // case reports not found.
            TABLE_NAME = getValueSQL(sql, "table_name", "");

            if (!TABLE_NAME.equals("")) {
                ArbGlobal.addMes(TABLE_NAME + ":Found");
                return true;
            } else {
                ArbGlobal.addMes(tableName + ":Not Found");
                return false;
            }
        } catch (Exception e) {
            ArbSQLGlobal.addError(Error004, e);
            return false;
        }
    }

    public String getValueSQL(String sql, String field, String def) {
        try {
            // A closed connection is only logged; the query is still tried and its failure lands
            // in the catch below, returning def.
            if (con.isClosed())
                addMessage("getValueSQL: Closed");

            ResultSet rs = null;
            PreparedStatement pst = null;
            String dto = def;

            try {
                pst = con.prepareStatement(sql);
                rs = pst.executeQuery();
                if (rs.next()) {
                    // findColumn turns the column label into its index; SQL NULL is replaced by
                    // def.
                    dto = rs.getString(rs.findColumn(field));
                    if (dto == null)
                        dto = def;
                } else {
                    dto = def;
                }
            } finally {
                if (pst != null)
                    pst.close();
                if (rs != null)
                    rs.close();
            }

            return dto;
        } catch (Exception e) {
            addMessage("------------------------------");
            addMessage(Error005 + ": " + e.getMessage());
            addMessage("field: " + field);
            addMessage("sql: ");
            addMessage(sql);
            addMessage("------------------------------");
            // Any failure, including a null con, returns def, which looks the same to the caller
            // as an empty result.
            return def;
        }
    }

    /**
     * Unlike getValueSQL, exceptions reach the caller and SQL NULL comes back as null rather than
     * def.
     */
    public String getValueSqlException(String sql, String field, String def) throws Exception {
        if (con.isClosed())
            addMessage("getValueSQL: Closed");
        ResultSet rs = null;
        PreparedStatement pst = null;
        try {
            pst = con.prepareStatement(sql);
            rs = pst.executeQuery();
            if (rs.next()) {
                return rs.getString(rs.findColumn(field));
            } else {
                return def;
            }
        } finally {
            if (pst != null)
                pst.close();
            if (rs != null)
                rs.close();
        }
    }

    private void getValueClosed(String sql, String field) {

    }

    private String correctSQL(String sql) {
        for (int i = 0; i < correctText1.length; i++) {
            int index = sql.indexOf(correctText1[i]);
        }
        return sql;
    }

    /**
     * Throws on any failure; the statement is closed in finally either way.
     */
    public void execSQL(String sql) throws Exception {
        Statement st = null;

        try {
            sql = correctSQL(sql);
            st = con.createStatement();
            st.execute(sql);

        } finally {
            if (st != null)
                st.close();
        }

    }

    /**
     * Returns true only if the statement ran without an exception; the boolean from st.execute is
     * ignored, so updates and queries both count as success.
     */
    public boolean execute(String sql) {

        boolean dto = false;
        Statement st = null;
        try {
            try {
                sql = correctSQL(sql);

                st = con.createStatement();
                st.execute(sql);
                dto = true;
            } finally {
                if (st != null)
                    st.close();
            }
        } catch (Exception e) {
            addMessage(Error004 + ": " + e.getMessage());
            addMessage("---");
            addMessage(sql);
            addMessage("------------------------------");
            dto = false;
        }

        return dto;
    }

    /**
     * With con null, the first check and the probe both throw and are swallowed, and the final
     * check logs Error003 and returns true, so checkConnect will reconnect.
     */
    public boolean isClosed() {
        try {
            if (con.isClosed())
                return true;
        } catch (Exception e) {

        }

        ResultSet rs = null;
        PreparedStatement pst = null;

        // probe query to make the driver notice a dropped connection
        try {
            try {
                // Expects an Options table with a Name column; if the probe fails for any reason
                // it is ignored and the answer rests on con.isClosed alone.
                pst = con.prepareStatement("select Name from Options LIMIT 1");
                rs = pst.executeQuery();
                if (rs.next()) {
                    String dto = rs.getString(rs.findColumn("Name"));
                }
            } finally {
                if (pst != null)
                    pst.close();
                if (rs != null)
                    rs.close();
            }
        } catch (Exception e) {
        }

        try {
            if (con.isClosed())
                return true;
            else
                return false;
        } catch (Exception e) {
            addMessage(Error003 + ": " + e.getMessage());
            // An error while reading the state is treated as closed.
            return true;
        }
    }

    /**
     * Returns true when the connection is open, otherwise shows a message and returns the result
     * of reconnect.
     */
    public boolean checkConnect() {
        try {
            if (isClosed()) {
                ArbSQLGlobal.showMesC(activity, R.string.arb_connect_again);
                addMessage("Connect again Mysql");
                return reconnect();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
