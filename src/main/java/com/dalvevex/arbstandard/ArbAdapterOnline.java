/*
 * Fills a multi-column list with apps read from the Ads table, and a click on a cell opens that
 * app's market page. The constructor loads every entry except the running package into rows, sets
 * columnCount from orientation and tablet size, then pads the last row. Each list position stands
 * for a row of cells: getView maps position i to slots i*columnCount onward and fills each cell
 * through setBoxInfo. That method stores the slot index in the cell's tag, which ads_click reads
 * back. destroy frees the loaded bitmaps.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ArbAdapterOnline extends BaseAdapter {
    private Activity act;
    private int columnCount = 0;
    private int rowCount = 0;
    private TRow[] rows = new TRow[100];

    public ArbAdapterOnline(ArbDbSQL db, Activity act) {
        try {
            this.act = act;
            // columnCount starts at 0, so getOrientation always runs. The second check supplies 3
            // only if getOrientation failed before setting a value.
            if (columnCount == 0) getOrientation(act);
            if (columnCount == 0) columnCount = 3;

            // row_e is the last filled slot, -1 while empty. row_s is the earlier slot copied
            // during padding.
            int row_s = -1;
            int row_e = -1;

            String mPacName = this.act.getPackageName();

            String qr = " select NameEn, NameAr, Package, ImageName, Image from Ads";
            ArbDbCursor rs = db.rawQuery(qr);
            try {
                rs.moveToFirst();
                while (!rs.isAfterLast()) {
                    // Skips the running app's own entry.
                    if (!rs.getStr("Package").equals(mPacName)) {
                        row_e++;
                        rows[row_e] = new TRow();
                        if (ArbConst.isAutoArabic(this.act))
                            rows[row_e].name = rs.getStr("NameAr");
                        else rows[row_e].name = rs.getStr("NameEn");
                        rows[row_e].packageName = rs.getStr("Package");
                        rows[row_e].imageName = rs.getStr("ImageName");
                        // setBoxInfo uses imageID when it is non-zero, otherwise the stored
                        // bitmap.
                        rows[row_e].imageID = ArbFile.getDrawableID(this.act, rs.getStr("ImageName"));
                        rows[row_e].bmp = rs.getBitmap("Image");
                    }
                    rs.moveToNext();
                }
            } finally {
                rs.close();
            }

            // Ceiling division, e.g. 7 entries with 3 columns gives 2, which the next line raises
            // to 3 rows. With no entries, rowCount stays 0.
            rowCount = (row_e + 1) / columnCount;
            if ((rowCount * columnCount) < (row_e + 1)) rowCount++;
            // fill the empty cells of the last row with entries from the start
            while ((rowCount * columnCount) > (row_e + 1)) {
                row_e++;
                row_s++;
                rows[row_e] = rows[row_s];
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdapterOnline00", e);
        }
    }

    /**
     * Gives 3 in landscape and 2 in portrait, plus one on a tablet. The result is 2 to 4, matching
     * the four cell slots getView supports.
     */
    private void getOrientation(Activity act) {
        try {
            DisplayMetrics displayMetrics = act.getResources().getDisplayMetrics();
            if (displayMetrics.widthPixels > displayMetrics.heightPixels) columnCount = 3;
            else columnCount = 2;
            if (ArbGlobal.isTab(act)) columnCount++;
        } catch (Exception e) {
            ArbGlobal.addError("ArbAdapterOnline", e);
        }
    }

    @Override
    public int getCount() {
        // Counts list rows, each holding columnCount cells, not entries.
        return rowCount;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Views of one cell. linearLayout comes from an arb_row_more inflation and is added into
     * linearIn, its container in the row layout.
     */
    private class BoxAds {
        LinearLayout linearLayout;
        LinearLayout linearIn;
        TextView textName;
        ImageView imageView;
    }

    /**
     * Slots beyond columnCount stay null and are never touched.
     */
    private class RowAds {
        BoxAds ads1, ads2, ads3, ads4;
    }

    /**
     * Each call inflates a new cell, so no two rows share cell views.
     */
    private BoxAds getBoxAds() {
        BoxAds ads = new BoxAds();
        View content = act.getLayoutInflater().inflate(R.layout.arb_row_more, null);
        ads.linearLayout = (LinearLayout) content.findViewById(R.id.linearLayout);
        ads.textName = (TextView) content.findViewById(R.id.textName);
        ads.imageView = (ImageView) content.findViewById(R.id.imageIco);
        return ads;
    }

    private class TRow {
        public String packageName = "";
        public String name = "";
        public String imageName = "";
        public int imageID = 0;
        public Bitmap bmp;
    }

    /**
     * A null row resets the cell to the default icon with tag -1, which ads_click ignores. For
     * non-null rows the image is read from rows[index], the same object getView passes as row.
     */
    public void setBoxInfo(BoxAds ads, TRow row, int index) {
        if (row != null) {
            ads.textName.setText(row.name);

            ads.linearLayout.setTag(index);
            ads.linearLayout.setOnClickListener(new ads_click());
            ads.linearLayout.setBackgroundResource(R.drawable.arb_but_more);

            if (rows[index].imageID != 0)
                ads.imageView.setImageResource(rows[index].imageID);
            else if (rows[index].bmp != null)
                ads.imageView.setImageBitmap(rows[index].bmp);

        } else {
            ads.textName.setText("");
            ads.imageView.setImageResource(R.drawable.ico);
            ads.linearLayout.setTag(-1);
            ads.linearLayout.setOnClickListener(new ads_click());
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            RowAds rowAds;

            LayoutInflater inflater = act.getLayoutInflater();
            // A recycled view keeps the RowAds stored in its tag below, with its cell count fixed
            // when it was inflated. columnCount therefore must not change while views are being
            // recycled.
            if (view != null) {
                rowAds = (RowAds) view.getTag();
            } else {
                rowAds = new RowAds();
                view = inflater.inflate(R.layout.arb_box_more, null);

                rowAds.ads1 = getBoxAds();
                rowAds.ads1.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn1);
                rowAds.ads1.linearIn.addView(rowAds.ads1.linearLayout);

                if (columnCount >= 2) {
                    rowAds.ads2 = getBoxAds();
                    rowAds.ads2.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn2);
                    rowAds.ads2.linearIn.addView(rowAds.ads2.linearLayout);

                    view.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
                }

                if (columnCount >= 3) {
                    rowAds.ads3 = getBoxAds();
                    rowAds.ads3.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn3);
                    rowAds.ads3.linearIn.addView(rowAds.ads3.linearLayout);
                    view.findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
                }

                if (columnCount >= 4) {
                    rowAds.ads4 = getBoxAds();
                    rowAds.ads4.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn4);
                    rowAds.ads4.linearIn.addView(rowAds.ads4.linearLayout);
                    view.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
                }

                view.setTag(rowAds);
            }

            int row_no;
            // Position i starts at slot i*columnCount, e.g. with 3 columns, position 2 shows slots
            // 6, 7 and 8.
            row_no = i * columnCount;
            setBoxInfo(rowAds.ads1, rows[row_no], row_no);

            if (columnCount >= 2) {
                row_no++;
                setBoxInfo(rowAds.ads2, rows[row_no], row_no);
            }

            if (columnCount >= 3) {
                row_no++;
                setBoxInfo(rowAds.ads3, rows[row_no], row_no);
            }

            if (columnCount >= 4) {
                row_no++;
                setBoxInfo(rowAds.ads4, rows[row_no], row_no);
            }

        } catch (Exception e) {
            ArbGlobal.addError("ArbAdapterOnline", e);
        }
        return view;
    }

    private class ads_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int index = (Integer) v.getTag();
                if (index >= 0) {
                    String url = "market://details?id=" + rows[index].packageName;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    act.startActivity(i);
                }
            } catch (Exception e) {
                ArbGlobal.addError("ArbAdapterOnline", e);
            }
        }
    }

    /**
     * Padded slots share TRow objects with earlier slots, so nulling bmp after freeing keeps the
     * same bitmap from being freed twice. Call this only once the list no longer shows these
     * cells.
     */
    protected void destroy() {
        try {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != null) {
                    if (rows[i].bmp != null) {
                        ArbImage.freeBitmap(rows[i].bmp);
                        rows[i].bmp = null;
                    }
                }
            }
            ArbGlobal.addMes("destroy: ArbAdapterOnline");
        } catch (Exception ignored) {

        }
    }
}
