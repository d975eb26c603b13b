/*
 * Parses a select reply into column names and rows in the constructor, then reads values from the
 * row at one shared position, so callers call moveToFirst before any getter and loop with
 * isAfterLast and moveToNext.
 */
package com.dalvevex.arbsqlserver;

import com.dalvevex.arbstandard.ArbConvert;

import java.util.ArrayList;

// Cursor over the select reply of ArbSQLServer and server_sql.php:
// "col,col,;" then "val,val,;" per row, each value as ArbSQLGlobal.currectString made it
public class ArbCursor {
    private String[] columns = new String[0];
    private ArrayList<String[]> rows = new ArrayList<String[]>();
    /**
     * Starts before the first row, so getters fail until moveToFirst sets it to 0.
     */
    private int position = -1;

    public ArbCursor(String data) {
        String[] parts = data.split(";", -1);
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("")) continue;
            String[] values = parts[i].split(",", -1);
            // Each entry ends in a comma, so the last split piece is empty and is dropped;
            // "id,name,;1,Ann,;" gives columns id and name plus one row 1, Ann, and the empty
            // piece after the last semicolon is skipped.
            String[] row = new String[values.length - 1];
            for (int n = 0; n < row.length; n++)
                row[n] = ArbSQLGlobal.restoreCurrect(values[n]);
            if (i == 0) columns = row;
            else rows.add(row);
        }
    }

    public void moveToFirst() {
        position = 0;
    }

    public void moveToNext() {
        position++;
    }

    public boolean isAfterLast() {
        // With no rows this is already true right after moveToFirst, so a read loop never runs.
        return position >= rows.size();
    }

    public int getCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int columnIndex) {
        return columns[columnIndex];
    }

    public int getColumnIndex(String columnName) {
        for (int i = 0; i < columns.length; i++)
            if (columns[i].equalsIgnoreCase(columnName)) return i;
        return -1;
    }

    public String getString(int columnIndex) {
        return rows.get(position)[columnIndex];
    }

    public int getInt(int columnIndex) {
        return (int) getDouble(columnIndex);
    }

    public double getDouble(int columnIndex) {
        return ArbConvert.StrToDouble(getString(columnIndex));
    }

    public void close() {
        rows.clear();
    }
}
