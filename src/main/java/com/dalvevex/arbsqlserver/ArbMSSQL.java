/*
 * Wraps one jTDS JDBC connection to a SQL Server database and reports failures through the shared
 * message log instead of throwing. open loads the driver and then calls reconnect, which closes
 * any previous connection and opens a new one. If the database does not exist, setDatabaseMssql
 * connects to master, creates it, and asks the user to connect again. Query and statement helpers
 * all use the shared con field. isClosed probes that connection with a real query, and
 * checkConnect reconnects when the probe fails.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ArbMSSQL {
	/**
	 * Set true once the driver loads and again after a successful connection; set false by close
	 * or by a failed driver load.
	 */
	public boolean isContact = false;
	/**
	 * Null until the first successful connection; after setDatabaseMssql it may point at the
	 * master database instead of databaseName.
	 */
	public Connection con = null;
	private String serverName = "";
	private String databaseName = "";
	private String userName = "";
	private String password = "";
	private int portMain = 1433;

	private final String Error000 = "ArbMSSQL 000";
	private final String Error001 = "ArbMSSQL 001";
	private final String Error002 = "ArbMSSQL 002";
	private final String Error003 = "ArbMSSQL 003";
	private final String Error004 = "ArbMSSQL 004";
	private final String Error005 = "ArbMSSQL 005";
	private final String Error006 = "ArbMSSQL 006";
	private final String Error007 = "ArbMSSQL 007";

	/**
	 * Appended to the create database statement in setDatabaseMssql.
	 */
	private final String UnicodeDatabase = " COLLATE ARABIC_CI_AI ";

	private String[] correctText1 = new String[] { " Notes ", " Password " };
	private String[] correctText2 = new String[] { " `Notes` ",
			" `Password` " };

	private Context activity;

	/**
	 * Only stores the settings; nothing connects until open is called.
	 */
	public ArbMSSQL(Context activity, String serverName, String databaseName,
			String userName, String password, int portMain) {
		this.activity = activity;
		this.serverName = serverName;
		this.databaseName = databaseName;
		this.userName = userName;
		this.password = password;
		// A port of 0 keeps the default, so the URL ends up as host:1433.
		if (portMain != 0) {
			this.portMain = portMain;
		}
	}

	public void addMessage(String message) {
		ArbGlobal.addMes(message);
	}

	/**
	 * The driver class is loaded by name so DriverManager can resolve jdbc:jtds URLs; if the class
	 * is absent, the method returns false without trying to connect.
	 */
	public boolean open() {
		try {
			Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			isContact = true;
		} catch (Exception e) {
			addMessage(Error000 + ": " + e.getMessage());
			isContact = false;
		}

		if (!isContact) {
			return false;
		}

		try {
			return reconnect();
		} catch (Exception e) {
			addMessage(Error001 + ": " + e.getMessage());
		}

		return false;
	}

	public boolean reconnect() {
		ArbSQLGlobal.addMes("Reconnect");
		String connText = "";
		try {
			// Closing first keeps an earlier connection from staying open; close also resets
			// isContact.
			close();
			connText = "jdbc:jtds:sqlserver://" + serverName + ":"
					+ Integer.toString(portMain) + "/" + databaseName;
			con = DriverManager.getConnection(connText, userName, password);
			isContact = true;
			return true;
		} catch (Exception e) {
			addMessage(Error006 + ": " + e.getMessage());
			// Log the connection string without the password
			addMessage(connText);
			try {
				// The match ignores case; a null message throws here and is swallowed by the empty
				// catch.
				if (e.getMessage().trim().toLowerCase()
						.indexOf("cannot open database") >= 0) {
					setDatabaseMssql();
				}
			} catch (Exception E) {
			}
			return false;
		}
	}

	/**
	 * Connects to master because the target database cannot be opened yet. The user is told to
	 * connect again only when create database succeeds, and con is left on master until then.
	 */
	public void setDatabaseMssql() {
		try {
			addMessage("setDatabaseMssql");
			con = DriverManager.getConnection("jdbc:jtds:sqlserver://"
					+ serverName + ":" + Integer.toString(portMain)
					+ "/master", userName, password);
			if (execute(" create database " + databaseName
					+ UnicodeDatabase)) {
				ArbSQLGlobal.showMesC(activity, R.string.arb_please_connect_again);
			}
		} catch (Exception e) {
			addMessage(Error007 + ": " + e.getMessage());
		}
	}

	/**
	 * Returns true when con is null as well; con is not cleared, so it keeps referring to the
	 * closed connection.
	 */
	public boolean close() {
		try {
			if (con != null) {
				con.close();
			}
			isContact = false;
			return true;
		} catch (Exception e) {
			addMessage(Error002 + ": " + e.getMessage());
		}
		return false;
	}

	private void getValueClosed(String field, String sql) {
	}

	/**
	 * Either the current or the old table name counts as found. A failed query yields "" from
	 * getValueSQL and is therefore reported as not found.
	 */
	public boolean checkTableExists(String tableName, String tableNameOld) {
		try {
			if (con == null) {
				return false;
			}

			String sql = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE (TABLE_NAME = '"
					+ tableName + "' or TABLE_NAME = '" + tableNameOld + "')";
			String value = getValueSQL(sql, "TABLE_NAME", "");

			if (!value.equals("")) {
				ArbGlobal.addMes(value + ":Found");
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

	/**
	 * Reads the named column from the first row only; a null column or an empty result gives
	 * defaultValue. A closed connection is only logged, and the query still runs and fails into
	 * the catch.
	 */
	public String getValueSQL(String sql, String field, String defaultValue) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			if (con.isClosed()) {
				addMessage("getValueSQL: Closed");
			}
			try {
				stmt = con.prepareStatement(sql);
				rs = stmt.executeQuery();
				while (rs.next()) {
					int index = rs.findColumn(field);
					String value = rs.getString(index);

					if (value == null)
						value = defaultValue;

					return value;
				}
				return defaultValue;
			} finally {
				if (stmt != null) {
					stmt.close();
				}
				if (rs != null) {
					rs.close();
				}
			}
		} catch (Exception e) {
			addMessage(Error005 + ": " + e.getMessage());
			addMessage("field: " + field);
			addMessage("sql: ");
			addMessage(sql);
			addMessage("------------------------------");
			return defaultValue;
		}
	}

	/**
	 * Unlike getValueSQL, a null column value is returned as null rather than replaced, and every
	 * exception reaches the caller.
	 */
	public String getValueSqlException(String sql, String field, String defaultValue) throws Exception {
			if (con.isClosed()) {
				addMessage("getValueSQL: Closed");
			}
	    	PreparedStatement stmt = null;
	    	ResultSet rs = null;
	    	 try
	    	 {
		    	 stmt = con.prepareStatement(sql);
		    	 rs = stmt.executeQuery();
		    	 while (rs.next())	{
		    		 int index = rs.findColumn(field);
		    		 String value = rs.getString(index);

		    	 	return value;
		    	 }
		    	 return defaultValue;
	    	 }
	    	 finally
    		 {
	    			if(stmt!=null){
	    				stmt.close();
	    			}
		    		if(rs!=null){
		    			rs.close();
		    		}
    		 }
	 	}

	private String correctSQL(String sql) {
		for (int intI = 0; intI < correctText1.length; intI++) {
			if (sql.indexOf(correctText1[intI]) >= 0) {
			}
		}
		return sql;
	}

	/**
	 * Failures propagate to the caller; the statement is closed in either case.
	 */
	public void execSQL(String sql) throws Exception {
		Statement st = null;
		try {
			String sqlNew = correctSQL(sql);
			st = con.createStatement();
			st.execute(sqlNew);
		} finally {
			if (st != null)
				st.close();
		}
	}

	/**
	 * Returns false and logs the failing SQL instead of throwing, so callers test the result.
	 */
	public boolean execute(String sql) {
		String sqlNew = sql;
		Statement statement = null;
		try {
			try {
				sqlNew = correctSQL(sql);
				statement = con.createStatement();
				statement.execute(sqlNew);
			} finally {
				if (statement != null) {
					statement.close();
				}
			}
			return true;
		} catch (Exception e) {
			addMessage(Error004 + ": " + e.getMessage());
			addMessage("---");
			addMessage(sqlNew);
			addMessage("------------------------------");
		}
		return false;
	}

	/**
	 * Treats the connection as closed when con reports closed, when the probe fails with an SQL
	 * state starting with 08, or when an outer error occurs, such as a null con.
	 */
	public boolean isClosed() {
		try {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			String field = "Name";
			String sql = "select top 1 Name from Options";
			try {
				if (con.isClosed()) {
					return true;
				}

				stmt = con.prepareStatement(sql);
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Rows are read only to exercise the link; the values are discarded.
					int index = rs.findColumn(field);
					String value = rs.getString(index);
				}
			} catch (SQLException e) {
				// a probe that fails on a dropped link: the driver may still report the connection open
				if (e.getSQLState() != null && e.getSQLState().startsWith("08")) {
					return true;
				}
			} catch (Exception e) {
			} finally {
				try {
					if (stmt != null) {
						stmt.close();
					}
					if (rs != null) {
						rs.close();
					}
				} catch (Exception eex) {
				}
			}

			// Checked again because a failed probe can leave the driver reporting the connection
			// closed.
			if (con.isClosed()) {
				return true;
			}
		} catch (Exception e) {
			addMessage(Error003 + ": " + e.getMessage());
			return true;
		}
		return false;
	}

	/**
	 * Returns true without reconnecting when the probe succeeds; otherwise it shows a notice and
	 * returns reconnect's result.
	 */
	public boolean checkConnect() {
		try {
			if (isClosed()) {
				ArbSQLGlobal.showMesC(activity, R.string.arb_connect_again);
				addMessage("Connect again MSSQL");
				return reconnect();
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}
