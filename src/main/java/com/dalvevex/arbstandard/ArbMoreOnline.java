/*
 * Fetches a list of promoted apps from a web server, caches it in a local SQL database and shows
 * it in a full-screen dialog. Each call to execute opens the database (creating its tables when
 * the stored Version differs from dataName), then syncText decides whether the cached Ads rows are
 * still fresh for the current month. If they are not, a background thread runs syncTextWeb to
 * download and store the list, then calls showAds, which posts the dialog to the UI thread. The
 * Options table holds shared sync state: YEAR, MONTH, versionCode and Version.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

public class ArbMoreOnline {
    /**
     * Page type keys sent to the server as the "ty" parameter; generalID is used when no type is
     * given.
     */
    public static final String
        samerID    = "samer_new",
        generalID  = "general_new",
        chmID      = "chm_new",
        gamesID    = "games_new";
    private final String connectionURL = "http://ads-server.example/ads.php";
    private final String dataName = "ads2";
    /**
     * Chosen page type for this instance, set by execute before any network call reads it.
     */
    private String typePage = "";
    /**
     * Connection opened by openConnection; every other method assumes it is open.
     */
    private ArbDbSQL con;
    private Activity act;
    //------------------------------------------
    public ArbMoreOnline(Activity activity){
        execute(activity, generalID);
    }
    public ArbMoreOnline(Activity activity, String _typePage){
        execute(activity, _typePage);
    }
    /**
     * Can be called again on the same instance to switch page type; it reopens the connection and
     * repeats the sync check.
     */
    public void execute(Activity activity, String _typePage){
        try{
            act = activity;
            typePage = _typePage;
            if (openConnection(act)){
                syncText();
            }
        }catch(Exception e){ArbGlobal.addError("MoreOnline", e);}
    }
    private boolean openConnection(Activity activity){
        try{
            con = new ArbDbSQL(activity, dataName);
            if (con.open()){
                // checkOptionsExists is tested first so that a fresh database, without an Options
                // table yet, reads as an empty version instead of failing.
                String version = con.checkOptionsExists() ? getValueStr("Version", "") : "";
                // Any mismatch, including a first run, re-runs the table script and then records
                // dataName, so the script runs only once per dataName value.
                if (!version.equals(dataName)){
                    con.executeFile(R.raw.arb_tables_ads);
                    setValueStr("Version", dataName);
                }
                return true;
            }
        }catch(Exception e){ArbGlobal.addError("MoreOnline", e);}
        return false;
    }
    //------------------------------------------
    private void setValueStr(String key, String value){
        // Works as an upsert: any old row for the key is deleted before the new one is inserted,
        // so each key keeps at most one row.
        String sql;
        // quotes are doubled so values received from the web cannot break the statement
        String safeKey = key.replace("'", "''");
        String safeValue = value.replace("'", "''");
        sql = " delete from Options where KeyName = '" + safeKey + "'";
        con.execute(sql);
        sql = " insert into Options (KeyName, Name) values ('" + safeKey + "' , '" + safeValue + "')";
        con.execute(sql);
    }
    private void setValueInt(String key, int value){
        setValueStr(key, Integer.toString(value));
    }
    public String getValueStr(String key, String def){
        return con.getValueStr("Options", "Name", "KeyName = '" + key + "'", def);
    }
    private int getValueInt(String key, int def){
        return con.getValueInt("Options", "Name", "KeyName = '" + key + "'", def);
    }
    //------------------------------------------
    public void showAds(){
        // Returns early when nothing is cached, so an empty or failed download shows no dialog.
        if (con.getCount("Ads", "") == 0) return; //-------------
        // The adapter is built on the calling thread, which may be the sync thread; only the
        // dialog work is posted to the UI thread.
        final ArbAdapterOnline adapter = new ArbAdapterOnline(con, act);
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final Dialog dialog = new Dialog(act, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                    dialog.setContentView(R.layout.arb_dialog_more);
                    dialog.setTitle(R.string.arb_more_apps);
                    LinearLayout layoutClose00 = (LinearLayout) dialog.findViewById(R.id.layoutClose00);
                    layoutClose00.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    LinearLayout layoutClose01 = (LinearLayout) dialog.findViewById(R.id.layoutClose01);
                    layoutClose01.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    ListView listView = (ListView) dialog.findViewById(R.id.listView);
                    listView.setAdapter(adapter);
                    // Releases the adapter's resources however the dialog closes, whether by
                    // either close area, a touch outside or the back key.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            try {
                                adapter.destroy();
                            } catch (Exception e) {
                                ArbGlobal.addError("MoreOnline", e);
                            }
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    ArbGlobal.addError("MoreOnline", e);
                }
            }
        });
    }
    //--------------------------------------------------------------
    private void syncText(){
        try{
            // Calendar.MONTH is zero-based, so January is stored and compared as 0; only the same
            // year and month count as a match.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            // The cache is reused only when Ads has rows and YEAR/MONTH match today; otherwise,
            // including when this check throws, control falls through to a web sync.
            if (con.getCount("Ads", "") != 0
                    && getValueInt("YEAR", 0) == year
                    && getValueInt("MONTH", 0) == month){
                showAds(); // show
                return;
            }
        }catch (Exception e){ArbGlobal.addError("MoreOnline", e);}
        // Network access runs off the calling thread; showAds runs after the sync even if it
        // stored nothing, and then returns early on an empty table.
        new Thread() {
            public void run() {
                try{
                    syncTextWeb();  // save
                    showAds();      // show
                }catch (Exception e){ArbGlobal.addError("MoreOnline", e);}
            }
        }.start();
    }
    private void syncTextWeb(){
        ArbGlobal.addMes("syncTextWeb");
        try{
            String sContent = ArbInternet.getURL(connectionURL, "ty="+typePage);
            // The expected reply is "<version>;<record>;<record>;...", where the first segment
            // must contain "versionCode".
            if (sContent.trim().equals("")) return; //------------------------------------
            int index;
            String versionCode;
            index = sContent.indexOf(";");
            versionCode = sContent.substring(0, index);
            sContent = sContent.substring(index + 1, sContent.length());
            ArbGlobal.addMes("versionCode: " + versionCode);
            if (versionCode.indexOf("versionCode") < 0) return; //-----------------
            // Unchanged version: the cached rows are kept and only the sync date is refreshed, so
            // later calls this month skip the web.
            if (versionCode.equals(getValueStr("versionCode", ""))) {  // Not Changed
                saveInfoSync(versionCode);
                return; //------------------------------------------------------]
            }
            // ------------------------------------------------------------
            ArbGlobal.addMes("syncTextWeb: web");
            // The old list is cleared before parsing, so rows from an earlier version never mix
            // with new ones.
            con.execute("delete from Ads");
            int i = 0;
            boolean save = false;
            // Each record is the text before the next ';'; the loop stops once no ';' remains or
            // the text starts with ';', and anything after the last ';' is ignored.
            while (sContent.indexOf(";") > 0) {
                index = sContent.indexOf(";");
                String readLine = sContent.substring(0, index);
                sContent = sContent.substring(index + 1, sContent.length());
                if (!readLine.equals("")){
                    String nameEn, nameAr, packageName, imageName;
                    // A record is "nameEn,nameAr,packageName,..."; only the first three fields are
                    // read.
                    index = readLine.indexOf(",");
                    nameEn = readLine.substring(0, index);
                    readLine = readLine.substring(index + 1, readLine.length());
                    index = readLine.indexOf(",");
                    nameAr = readLine.substring(0, index);
                    readLine = readLine.substring(index + 1, readLine.length());
                    index = readLine.indexOf(",");
                    packageName = readLine.substring(0, index);
                    //--------------------------
                    if (!packageName.equals("")) {

                        // The image name is everything after the second dot, e.g. "a.b.c" gives
                        // "c" and "a.b.c.d" gives "c.d"; with fewer than two dots the whole
                        // package name is used.
                        index = packageName.indexOf(".");
                        index = packageName.indexOf(".",index + 1);
                        imageName = packageName.substring(index + 1, packageName.length());

                        Bitmap icon = downloadImage(imageName);
                        // A record whose icon cannot be downloaded or decoded is skipped rather
                        // than stored without an image.
                        if (icon != null) {
                            ArbDbStatement dbStatement = con.compileStatement(
                                    " insert into Ads " +
                                            " (NameEn, NameAr, Package, ImageName, Image) " +
                                            " values " +
                                            " (?, ?, ?, ?, ?) ");
                            dbStatement.bindStr(1, nameEn);
                            dbStatement.bindStr(2, nameAr);
                            dbStatement.bindStr(3, packageName);
                            dbStatement.bindStr(4, imageName);
                            dbStatement.bindBitmap(5, icon);
                            dbStatement.executeInsert();
                            save = true;
                        }
                    }
                }
                i = i + 1;
                // Stopping here after 10000 records also skips saveInfoSync, so the date and
                // version stay unsaved and the next call syncs again.
                if (i > 10000) return;
            }
            // The date and version are stored only if at least one row was inserted, so an empty
            // result is retried on the next call.
            if (save) saveInfoSync(versionCode);
        }catch (Exception e){
            ArbGlobal.addError("MoreOnline", e);
            // Any exception during parsing empties Ads again, so a partially written list is never
            // shown or treated as cached.
            try {con.execute("delete from Ads");}catch (Exception ee){ArbGlobal.addError("MoreOnline", ee);}
        }
    }
    private void saveInfoSync(String versionCode){
        try{
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            setValueInt("YEAR", year);
            setValueInt("MONTH", month);
            setValueStr("versionCode", versionCode);
        }catch (Exception e){ArbGlobal.addError("MoreOnline", e);}
    }
    /**
     * True for 6 and for every non-zero multiple of 20, e.g. 6, 20 and 40 give true while 0, 7 and
     * 26 give false.
     */
    public static boolean isShowAds(int indexMoreApp){
        boolean result = false;
        try{
            ArbGlobal.addMes("indexMoreApp: " + Integer.toString(indexMoreApp));
            if (indexMoreApp != 0) {
                if (indexMoreApp == 6) {
                    result = true;
                } else if (indexMoreApp % 20 == 0) {
                    result = true;
                }
            }
        }catch (Exception e){ArbGlobal.addError("MoreOnline", e);}
        return result;
    }
    private Bitmap downloadImage(String imageName){
        Bitmap bitmap;
        try{
            ArbGlobal.addMes("downloadImage: " + imageName);
            // The image address is derived from the server address by swapping the script name for
            // "images/<name>.jpg".
            String urlString = connectionURL.replace("ads.php", "images/" + imageName + ".jpg");
            InputStream stream = new URL(urlString).openConnection().getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
            // decodeStream returns null for data it cannot decode; that null, like any exception,
            // makes the caller skip the record.
            if (bitmap == null) return null; //------------------------------------
        }catch(Exception e){ArbGlobal.addError("MoreOnline", e);return null;}
        return bitmap;
    }
}
