/*
 * Wraps one compiled SQL statement so callers can bind parameters and execute it the same way
 * whatever backend was chosen. The constructor uses the TypeSQL value to pick one of three
 * handles: an Android SQLiteStatement, an ArbStatement from the client or web connection, or a
 * JDBC PreparedStatement from the MySQL or MSSQL connection. The other two handles stay null.
 * Every bind, execute and close method branches on the same stored value and forwards to that
 * handle, so calls belong between construction and close. A TypeSQL value that no branch matches
 * leaves all handles null, and every later call then does nothing.
 */
package com.dalvevex.arbsqlserver;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;

public class ArbDbStatement {
	private ArbSQLClass.TypeSQL typeSQL;
	/**
	 * Set only for SQLite2, and used by executeUpdate as well as executeInsert despite its name.
	 */
	private SQLiteStatement insert = null;
	/**
	 * Shared by ClientSQL and Web, since both connection classes return an ArbStatement from
	 * compileStatement.
	 */
	private ArbStatement statement = null;
	/**
	 * Shared by MySQL and MSSQL; like SQLite binding, JDBC parameter indexes start at 1.
	 */
	private PreparedStatement preparedStmt = null;

	/**
	 * Only the connection argument that matches typeSQL is dereferenced, so callers may pass null
	 * for the others.
	 */
	public ArbDbStatement(ArbSQLClass.TypeSQL typeSQL, ArbSQLite sqlLite,
			ArbMySQL arbMySQL, ArbMSSQL arbMSSQL, ArbSQLClient arbSQLClient,
			ArbSQLUrl arbSQLUrl, String sql) throws Exception {
		this.typeSQL = typeSQL;
		if (this.typeSQL == TypeSQL.SQLite2) {
			insert = sqlLite.con.compileStatement(sql);
		} else if (this.typeSQL == TypeSQL.ClientSQL) {
			statement = arbSQLClient.compileStatement(sql);
		} else if (this.typeSQL == TypeSQL.Web) {
			statement = arbSQLUrl.compileStatement(sql);
		} else if (this.typeSQL == TypeSQL.MySQL) {
			preparedStmt = arbMySQL.con.prepareStatement(sql);
		} else if (this.typeSQL == TypeSQL.MSSQL) {
			preparedStmt = arbMSSQL.con.prepareStatement(sql);
		}
	}

	/**
	 * Binds the value as plain text on every backend, exactly as bindStr does.
	 */
	public void bindGuid(int index, String value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.bindString(index, value);
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.bindString(index, value);
		} else if (typeSQL == TypeSQL.Web) {
			statement.bindString(index, value);
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.setString(index, value);
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.setString(index, value);
		}
	}

	public void bindStr(int index, String value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.bindString(index, value);
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.bindString(index, value);
		} else if (typeSQL == TypeSQL.Web) {
			statement.bindString(index, value);
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.setString(index, value);
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.setString(index, value);
		}
	}

	/**
	 * Only the SQLite2 branch binds anything; for the other backends the call returns without
	 * setting the parameter.
	 */
	public void bindBlob(int index, byte[] value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.bindBlob(index, value);
		} else if (typeSQL == TypeSQL.ClientSQL) {
		} else if (typeSQL == TypeSQL.Web) {
		} else if (typeSQL == TypeSQL.MySQL) {
		} else if (typeSQL == TypeSQL.MSSQL) {
		}
	}

	public void bindBitmap(int index, Bitmap value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality argument of 0; the whole encoded
			// image is held in memory before binding.
			value.compress(CompressFormat.PNG, 0, stream);
			byte[] byteArray = stream.toByteArray();

			insert.bindBlob(index, byteArray);
		} else if (typeSQL == TypeSQL.ClientSQL) {
		} else if (typeSQL == TypeSQL.Web) {
		} else if (typeSQL == TypeSQL.MySQL) {
		} else if (typeSQL == TypeSQL.MSSQL) {

		}
	}

	/**
	 * The date is bound as text, so its format is whatever string the caller supplies.
	 */
	public void bindDate(int index, String value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.bindString(index, value);
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.bindString(index, value);
		} else if (typeSQL == TypeSQL.Web) {
			statement.bindString(index, value);
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.setString(index, value);
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.setString(index, value);
		}
	}

	/**
	 * Also bound as text, with the same handling as bindDate.
	 */
	public void bindDateTime(int index, String value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.bindString(index, value);
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.bindString(index, value);
		} else if (typeSQL == TypeSQL.Web) {
			statement.bindString(index, value);
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.setString(index, value);
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.setString(index, value);
		}
	}

	/**
	 * SQLite and ArbStatement take a long, so the int is widened without loss; JDBC gets it as an
	 * int.
	 */
	public void bindInt(int index, int value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.bindLong(index, value);
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.bindLong(index, value);
		} else if (typeSQL == TypeSQL.Web) {
			statement.bindLong(index, value);
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.setInt(index, value);
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.setInt(index, value);
		}
	}

	/**
	 * The packed ARGB int is stored unchanged. For example, opaque black 0xFF000000 is -16777216,
	 * and it stays negative when widened to long.
	 */
	public void bindColor(int index, int value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.bindLong(index, value);
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.bindLong(index, value);
		} else if (typeSQL == TypeSQL.Web) {
			statement.bindLong(index, value);
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.setInt(index, value);
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.setInt(index, value);
		}
	}

	public void bindDouble(int index, double value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.bindDouble(index, value);
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.bindDouble(index, value);
		} else if (typeSQL == TypeSQL.Web) {
			statement.bindDouble(index, value);
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.setDouble(index, value);
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.setDouble(index, value);
		}
	}

	/**
	 * Booleans are stored as the integers 1 and 0 on every backend, so readers must compare
	 * against those values.
	 */
	public void bindBool(int index, boolean value) throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			if (value) {
				insert.bindLong(index, 1);
			} else {
				insert.bindLong(index, 0);
			}

		} else if (typeSQL == TypeSQL.ClientSQL) {
			if (value) {
				statement.bindLong(index, 1);
			} else {
				statement.bindLong(index, 0);
			}
		} else if (typeSQL == TypeSQL.Web) {
			if (value) {
				statement.bindLong(index, 1);
			} else {
				statement.bindLong(index, 0);
			}
		} else if (typeSQL == TypeSQL.MySQL) {
			if (value) {
				preparedStmt.setInt(index, 1);
			} else {
				preparedStmt.setInt(index, 0);
			}
		} else if (typeSQL == TypeSQL.MSSQL) {
			if (value) {
				preparedStmt.setInt(index, 1);
			} else {
				preparedStmt.setInt(index, 0);
			}
		}
	}

	/**
	 * For SQLite the new row id returned by executeInsert is discarded; the JDBC backends run the
	 * generic execute.
	 */
	public void executeInsert() throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.executeInsert();
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.executeInsert();
		} else if (typeSQL == TypeSQL.Web) {
			statement.executeInsert();
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.execute();
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.execute();
		}
	}

	/**
	 * For SQLite this runs the statement without reading a row id, which suits UPDATE or DELETE.
	 * JDBC uses the same execute as executeInsert.
	 */
	public void executeUpdate() throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			insert.execute();
		} else if (typeSQL == TypeSQL.ClientSQL) {
			statement.execute();
		} else if (typeSQL == TypeSQL.Web) {
			statement.execute();
		} else if (typeSQL == TypeSQL.MySQL) {
			preparedStmt.execute();
		} else if (typeSQL == TypeSQL.MSSQL) {
			preparedStmt.execute();
		}
	}

	/**
	 * Only the handle of the chosen backend is closed; the null checks cover a TypeSQL value that
	 * created no handle.
	 */
	public void close() throws Exception {
		if (typeSQL == TypeSQL.SQLite2) {
			if (insert != null) {
				insert.close();
			}
		} else if (typeSQL == TypeSQL.ClientSQL) {
			if (statement != null) {
				statement.close();
			}
		} else if (typeSQL == TypeSQL.Web) {
			if (statement != null) {
				statement.close();
			}
		} else if (typeSQL == TypeSQL.MySQL) {
			if (preparedStmt != null) {
				preparedStmt.close();
			}
		} else if (typeSQL == TypeSQL.MSSQL) {
			if (preparedStmt != null) {
				preparedStmt.close();
			}
		}
	}

}
