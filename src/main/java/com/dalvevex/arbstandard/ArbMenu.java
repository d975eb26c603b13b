/*
 * Shows a dialog that lists menu rows and passes the clicked row's id and text to overridable
 * hooks. The constructor drives the whole sequence: it calls startMenu, where a subclass adds rows
 * with addRow, turns rowCount from a last index into a count, and opens the dialog through
 * showChapter. AdapterMenu draws each row from the row array and asks checkSelect, getIcon,
 * isBigRow and setSizeTextView for choices per row.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

public class ArbMenu {
    // ***********************
    // Propertys
    // ***********************
    public class TRow {
        public int ID;
        public String Text;

        public TRow(int ID, String Text) {
            this.ID = ID;
            this.Text = Text;
        }
    }

    /**
     * Holds the last row index while startMenu runs, starting at -1; the constructor then adds one
     * so it becomes the row count used by getCount.
     */
    public int rowCount = -1;
    /**
     * False while the dialog is open; the dismiss listener sets it back, including when a touch
     * outside closes the dialog.
     */
    public boolean isClose = true;
    public String menu = "Menu";
    /**
     * Starts with 25 slots and doubles in addRow when full.
     */
    private TRow[] row = new TRow[25];

    // ***********************
    // Other
    // ***********************
    public Activity act;

    public ArbMenu(Activity ac) {
        act = ac;
        rowCount = -1;
        // Called from this constructor, so a subclass override runs before that subclass's own
        // field initializers and must not rely on them.
        startMenu();
        // Three addRow calls leave 2, which becomes 3; with no rows -1 becomes 0 and the list is
        // empty.
        rowCount++;
        showChapter();
    }

    public void startMenu() {
    }

    public void addRow(int ID, int Text) {
        addRow(ID, act.getString(Text));
    }

    public void addRow(int ID, String Txt) {
        rowCount++;
        // The 26th row raises rowCount to 25, equal to the length, so the array grows to 50 before
        // the write.
        if (rowCount == row.length)
            row = Arrays.copyOf(row, row.length * 2);
        row[rowCount] = new TRow(ID, Txt);
    }


    // ***********************
    // showChapter
    // ***********************
    private boolean showChapter() {
        try {
            isClose = false;
            final Dialog dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_list_menu);
            dialog.setTitle(menu);
            dialog.setCanceledOnTouchOutside(true);

            AdapterMenu adapter = new AdapterMenu();

            ListView list = (ListView) dialog.findViewById(R.id.listMenu);
            list.setAdapter(adapter);
            list.setClickable(true);
            list.setCacheColorHint(0);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    // A null row is ignored and the dialog stays open.
                    if (row[position] != null) {
                        try {
                            // Both hooks run, the id-only one first, and the dialog closes only if
                            // neither throws.
                            clickMenu(row[position].ID);
                            clickMenu(row[position].ID, row[position].Text);
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ArbGlobal.addError("ArbStandard 006", ex);
                        }
                    }
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isClose = true;
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 006", ex);
        }

        // True is returned even when building the dialog failed.
        return true;
    }

    // ***********************
    // Check
    // ***********************
    public int checkSelect(int pos) {
        // Hook: 1 shows the ico drawable beside that row; any other value falls back to getIcon.
        return -1;
    }

    // ***********************
    // Click
    // ***********************
    public void clickMenu(int id) {
    }

    public void clickMenu(int id, String txt) {
    }

    // ***********************
    // Other
    // ***********************
    public boolean isBigRow() {
        // Read only when a row view is first inflated, to pick the larger layout.
        return false;
    }

    public int getIcon(int pos) {
        // Hook: -1 hides the row image while keeping its space; any other value is used as a
        // drawable resource.
        return -1;
    }

    // ***********************
    // Custom
    // ***********************
    public void setSizeTextView(TextView text) {
    }

    // ***********************
    // AdapterMenu
    // ***********************
    public class AdapterMenu extends BaseAdapter {
        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            try {
                LayoutInflater inflater = act.getLayoutInflater();
                WordView holder;
                // Views are inflated only when the list has none to reuse; the holder keeps the
                // looked-up children, and setSizeTextView runs once for each inflated view.
                if (v == null) {
                    holder = new WordView();
                    if (isBigRow())
                        v = inflater.inflate(R.layout.arb_box_menu_big, null);
                    else
                        v = inflater.inflate(R.layout.arb_box_menu, null);

                    holder.textName = (TextView) v.findViewById(R.id.textName);
                    holder.imageSelect = (ImageView) v.findViewById(R.id.imageSelect);
                    setSizeTextView(holder.textName);

                    v.setTag(holder);
                }
                holder = (WordView) v.getTag();
                if (row[pos] != null) {
                    holder.textName.setText(row[pos].Text);
                    if (checkSelect(pos) == 1) {
                        holder.imageSelect.setImageResource(R.drawable.ico);
                        holder.imageSelect.setVisibility(View.VISIBLE);
                    } else {
                        int res = getIcon(pos);
                        if (res != -1) {
                            holder.imageSelect.setImageResource(res);
                            holder.imageSelect.setVisibility(View.VISIBLE);
                        } else {
                            holder.imageSelect.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    holder.textName.setText("");
                }
            } catch (Exception ex) {
                ArbGlobal.addError("ArbStandard 006", ex);
            }
            return v;
        }

        private class WordView {
            ImageView imageSelect;
            TextView textName;
        }
    }
}
