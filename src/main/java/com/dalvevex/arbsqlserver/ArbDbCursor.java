/*
 * Wraps one query result behind a single cursor API over five backends: an Android SQLite cursor,
 * an ArbCursor from a client or web source, or a JDBC result set for MySQL and MSSQL. The
 * constructor runs the query once on the backend chosen by typeSQL, and every later method
 * branches on that same value to use the matching handle. Iteration follows the Android pattern of
 * moveToFirst, isAfterLast and moveToNext, but for the JDBC backends the row advance happens
 * inside isAfterLast. MSSQL results are rewound by re-executing the prepared statement, tracked by
 * isStartOpen, and close releases whichever handles were opened.
 */
package com.dalvevex.arbsqlserver;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ArbDbCursor {

	/**
	 * Fixed at construction; it decides which of the handle fields below is set and read, so the
	 * others stay null for the whole life of the object.
	 */
	private TypeSQL typeSQL;
	private Cursor liteCursor = null;
	private ArbCursor cursor = null;
	private ResultSet result = null;
	/**
	 * Kept after the query runs so the MSSQL branch can execute it again to rewind, and so close
	 * can release it.
	 */
	private PreparedStatement cst = null;
	/**
	 * MSSQL only: true while result is a freshly executed result set from which no row has been
	 * read yet, which lets moveToFirst skip a needless re-execution.
	 */
	private boolean isStartOpen = false;

	/**
	 * Runs sql once on the backend named by typeConnect; only the connection object for that
	 * backend is used, so the others may be null.
	 */
	public ArbDbCursor(TypeSQL typeConnect, ArbSQLite sqli,
			ArbMySQL mysql, ArbMSSQL mssql, ArbSQLClient client, ArbSQLUrl url, String sql)
			throws Exception {

		typeSQL = typeConnect;
		if (typeSQL == TypeSQL.SQLite2)
		{liteCursor = sqli.rawQuery(sql);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{cursor = client.rawQuery(sql);}
		else if (typeSQL == TypeSQL.Web) 
		{cursor = url.rawQuery(sql);}
		else if (typeSQL==TypeSQL.MySQL) {
			cst = mysql.con.prepareStatement(sql);
			// If execution fails the statement is closed before rethrowing, so a failed
			// constructor leaves no open statement behind.
			try { result  = cst.executeQuery(); } catch (Exception e) { cst.close(); throw e; }
		}
		else if (typeSQL == TypeSQL.MSSQL) {
			cst = mssql.con.prepareStatement(sql);
			try { result = cst.executeQuery(); } catch (Exception e) { cst.close(); throw e; }
			// A new MSSQL result set starts before its first row, so it already counts as rewound.
			isStartOpen=true;
		}
	}



	/**
	 * For MySQL this moves the result set to before the first row, so the next isAfterLast call
	 * lands on row 1; for MSSQL it runs the query again unless the current result is still unread.
	 */
	public void moveToFirst() throws Exception {
		if (typeSQL == TypeSQL.SQLite2)
		{liteCursor.moveToFirst();}
		else if (typeSQL == TypeSQL.ClientSQL)
		{cursor.moveToFirst();}
		else if (typeSQL == TypeSQL.Web)
		{cursor.moveToFirst();}
		else if (typeSQL==TypeSQL.MySQL) 
		{result.beforeFirst();}
		else if (typeSQL == TypeSQL.MSSQL) 
		{	if(isStartOpen==false){
			isStartOpen=true;
			result = cst.executeQuery();}
		}

	}

	/**
	 * ClientSQL and Web do nothing here, and MSSQL only ensures a fresh result set rather than
	 * moving to the last row; only SQLite2 and MySQL actually reach the end.
	 */
	public void moveToLast() throws Exception {

		if (typeSQL == TypeSQL.SQLite2)
		{liteCursor.moveToLast();}
		else if (typeSQL == TypeSQL.ClientSQL || typeSQL==TypeSQL.Web) 
		{}
		else if (typeSQL == TypeSQL.MySQL) 
		{result.last();}
		else if (typeSQL == TypeSQL.MSSQL) 
		{	if(isStartOpen==false){
			isStartOpen=true;
			result = cst.executeQuery();}
		}
	}

	/**
	 * Returns true once no current row remains; for JDBC it calls next, so it must be called
	 * exactly once per row, since a second call in a row skips a row.
	 */
	public boolean isAfterLast() throws Exception {
		boolean value = false;

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.isAfterLast();}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.isAfterLast();}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.isAfterLast();}
		// JDBC result sets advance here, so moveToNext does not move them
		else if (typeSQL == TypeSQL.MySQL) {
			if(result.next()){value=false;}else{value=true;}
		}
		else if (typeSQL == TypeSQL.MSSQL) {
			// Reading a row means the MSSQL result is no longer fresh, so the next moveToFirst
			// re-executes the query.
			isStartOpen=false;
			if(result.next()){value=false;}else{value=true;}
		}

		return value;
	}

	/**
	 * Advances the Android-style cursors; for MySQL there is nothing to do because isAfterLast
	 * already moved, and for MSSQL it only marks the result as read.
	 */
	public void moveToNext() {
		if (typeSQL == TypeSQL.SQLite2)
		{liteCursor.moveToNext();}
		else if (typeSQL == TypeSQL.ClientSQL)
		{cursor.moveToNext();}
		else if (typeSQL == TypeSQL.Web)
		{cursor.moveToNext();}
		else if (typeSQL==TypeSQL.MySQL) {}
		else if (typeSQL == TypeSQL.MSSQL) {isStartOpen=false;}
	}

	/**
	 * For JDBC backends columnIndex is the JDBC column number, starting at 1, as returned by
	 * getColumnIndex; a SQL NULL comes back as an empty string.
	 */
	public String getStr(int columnIndex) throws Exception {
		String value = "";

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getString(columnIndex);}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.getString(columnIndex);}

		if (value == null) {value = "";}
		return value;
	}

	public String getStr(String columnName) throws Exception {
		return getStr(getColumnIndex(columnName));
	}

	public String getGuid(int columnIndex) throws Exception {
		String value = "";

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getString(columnIndex);}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.getString(columnIndex);}

		// A NULL id is replaced by the shared nullGUID value so callers never get null.
		if (value == null) {value = ArbSQLGlobal.nullGUID;}

		return value;
	}

	public String getGuid(String columnName) throws Exception {
		return getGuid(getColumnIndex(columnName));
	}

	public String getDate(int columnIndex) throws Exception {
		String value = "";

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getString(columnIndex);}
		else if (typeSQL == TypeSQL.MSSQL)
		{value = result.getString(columnIndex);}

		// A NULL date becomes a fixed placeholder date string instead of null.
		if (value == null) {value = "1989-01-01";}

		return value;
	}

	public String getDate(String columnName) throws Exception {
		return getDate(getColumnIndex(columnName));
	}

	public String getDateTime(int columnIndex) throws Exception {
		String value = "";

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getString(columnIndex);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getString(columnIndex);}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.getString(columnIndex);}

		// Same placeholder as getDate, so NULL date-time values carry no time part.
		if (value == null) {value = "1989-01-01";}

		return value;
	}

	public String getDateTime(String columnName) throws Exception {
		return getDateTime(getColumnIndex(columnName));
	}

	/**
	 * JDBC getInt returns 0 for SQL NULL, so NULL and zero look the same to callers.
	 */
	public int getInt(int columnIndex) throws Exception {
		int value = 0;

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getInt(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getInt(columnIndex);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getInt(columnIndex);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getInt(columnIndex);}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.getInt(columnIndex);}

		return value;
	}

	public int getInt(String columnName) throws Exception {
		return getInt(getColumnIndex(columnName));
	}

	/**
	 * Reads the column exactly as getInt does; the stored integer is returned unchanged as the
	 * color value.
	 */
	public int getColor(int columnIndex) throws Exception {
		int value = 0;

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getInt(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getInt(columnIndex);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getInt(columnIndex);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getInt(columnIndex);}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.getInt(columnIndex);}

		return value;
	}

	public int getColor(String columnName) throws Exception {
		return getColor(getColumnIndex(columnName));
	}

	/**
	 * Only the integer 1 gives true; 0, any other number, or a read error gives false, and errors
	 * are logged rather than thrown.
	 */
	public boolean getBool(int columnIndex) throws Exception {
		boolean value = false;

		try {
			if (typeSQL == TypeSQL.SQLite2)
			{if (liteCursor.getInt(columnIndex) == 1) {value = true;}}
			else if (typeSQL == TypeSQL.ClientSQL)
			{if (cursor.getInt(columnIndex) == 1) {value = true;}}
			else if (typeSQL == TypeSQL.Web)
			{if (cursor.getInt(columnIndex) == 1) {value = true;}}
			else if (typeSQL == TypeSQL.MySQL)
			{if (result.getInt(columnIndex) == 1) {value = true;}}
			else if (typeSQL == TypeSQL.MSSQL) 
			{if (result.getInt(columnIndex) == 1) {value = true;}}
		} catch (Exception ex) {
			ArbSQLGlobal.addError("ErrorCursor",ex);
		}

		return value;
	}

	/**
	 * The column lookup runs outside getBool's try block, so an unknown column name can still
	 * throw from here.
	 */
	public boolean getBool(String columnName) throws Exception {
		return getBool(getColumnIndex(columnName));
	}

	public double getDouble(int columnIndex) throws Exception {
		double value = 0;

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getDouble(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getDouble(columnIndex);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getDouble(columnIndex);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getDouble(columnIndex);}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.getDouble(columnIndex);}

		return value;
	}

	public double getDouble(String columnName) throws Exception {
		return getDouble(getColumnIndex(columnName));
	}

	/**
	 * SQLite2, ClientSQL and Web use their cursors' own numbering, while JDBC findColumn gives
	 * numbers starting at 1 and throws on an unknown name.
	 */
	public int getColumnIndex(String columnName) throws Exception {
		int value = -1;

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getColumnIndex(columnName);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getColumnIndex(columnName);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getColumnIndex(columnName);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.findColumn(columnName);}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.findColumn(columnName);}

		return value;
	}

	public byte[] getBlob(String columnName) throws Exception {
		return getBlob(getColumnIndex(columnName));
	}

	/**
	 * Only SQLite2 returns bytes; every other backend returns null.
	 */
	public byte[] getBlob(int columnIndex) throws Exception {
		byte data[] = null;

		if (typeSQL == TypeSQL.SQLite2)
		{data = liteCursor.getBlob(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{}
		else if (typeSQL == TypeSQL.Web)
		{}
		else if (typeSQL == TypeSQL.MySQL)
		{}
		else if (typeSQL == TypeSQL.MSSQL) 
		{}

		return data;
	}

	public Bitmap getBitmap(String columnName) throws Exception {
		return getBitmap(getColumnIndex(columnName));
	}

	/**
	 * Decodes the SQLite2 blob into an image; BitmapFactory returns null when the bytes are not a
	 * decodable image, and other backends always return null.
	 */
	public Bitmap getBitmap(int columnIndex) throws Exception {
		Bitmap bmp = null;

		if (typeSQL == TypeSQL.SQLite2)
		{byte[] data = liteCursor.getBlob(columnIndex); if (data != null) bmp = BitmapFactory.decodeByteArray(data, 0, data.length);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{}
		else if (typeSQL == TypeSQL.Web)
		{}
		else if (typeSQL == TypeSQL.MySQL)
		{}
		else if (typeSQL == TypeSQL.MSSQL) 
		{}

		return bmp;
	}

	/**
	 * Counting moves the cursor, so after this call the row position is reset to before the first
	 * row and any earlier position is lost.
	 */
	public int getCountRow() throws Exception {
		int value = 0;

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getCount();}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getCount();}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getCount();}
		else if (typeSQL == TypeSQL.MySQL)
		{
			if (result == null) {value = 0;}
			else {
				try {
					// result.last puts the cursor on the final row, whose number is the row count:
					// with 5 rows getRow returns 5, and with no rows it returns 0.
					moveToLast();
					value = result.getRow();
				} finally {
					try {
						// Restores the before-first position whether or not counting succeeded; a
						// failure here is swallowed so it cannot hide the count or the original
						// error.
						moveToFirst();
					}  catch (Exception e) {
					}
				}
			}

		}
		else if (typeSQL == TypeSQL.MSSQL)
		{
			if (result == null) {value = 0;}
			else {
				try {
					value=0;
					// Makes sure counting starts from an unread result, since a JDBC result set
					// here can only be read forward.
					moveToFirst();
					// Each successful next is one row, so 3 rows give 3; this consumes the whole
					// result set.
					while(result.next()){
						++value;
					}
					// The result is now exhausted, so the following moveToFirst must re-execute
					// the query to make rows readable again.
					isStartOpen=false;
				} finally {
					try {
						moveToFirst();
					}  catch (Exception e) {
					}
				}
			}
		}

		return value;
	}

	public int getColumnCount() throws Exception {
		int value = -1;

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getColumnCount();}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getColumnCount();}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getColumnCount();}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getMetaData().getColumnCount();}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.getMetaData().getColumnCount();}

		return value;
	}

	/**
	 * columnIndex starts at 0 for every backend; the JDBC branches add 1 because JDBC metadata
	 * numbers columns from 1, so index 0 gives the first column's label.
	 */
	public String getColumnName(int columnIndex) throws Exception {
		String value = "";

		if (typeSQL == TypeSQL.SQLite2)
		{value = liteCursor.getColumnName(columnIndex);}
		else if (typeSQL == TypeSQL.ClientSQL)
		{value = cursor.getColumnName(columnIndex);}
		else if (typeSQL == TypeSQL.Web)
		{value = cursor.getColumnName(columnIndex);}
		else if (typeSQL == TypeSQL.MySQL)
		{value = result.getMetaData().getColumnLabel(columnIndex + 1);}
		else if (typeSQL == TypeSQL.MSSQL) 
		{value = result.getMetaData().getColumnLabel(columnIndex + 1);}

		return value;
	}

	/**
	 * Releases only the handle of the active backend; null checks let it run when the query never
	 * produced that handle.
	 */
	public void close() throws Exception {
		if (typeSQL == TypeSQL.SQLite2)
		{if (liteCursor != null) {liteCursor.close();}}
		else if (typeSQL == TypeSQL.ClientSQL)
		{if (cursor != null) {cursor.close();}}
		else if (typeSQL == TypeSQL.Web)
		{if (cursor != null) {cursor.close();}}
		else if (typeSQL == TypeSQL.MySQL){
			if (cst != null) {cst.close();}
			if (result != null) {result.close();}
		}
		else if (typeSQL == TypeSQL.MSSQL) 
		{
			if (cst != null) {cst.close();}
			if (result != null) {result.close();}
		}
	}

}
