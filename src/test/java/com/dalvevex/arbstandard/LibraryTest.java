package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbabout.AreAbout;
import com.dalvevex.arbabout.AreGlobal;
import com.dalvevex.arbabout.ArcAbout;
import com.dalvevex.arbabout.ArgGlobal;
import com.dalvevex.arbabout.AriAbout;
import com.dalvevex.arbabout.AriGlobal;
import com.dalvevex.arbactivity.ArbBaseActivity;
import com.dalvevex.arbactivity.ArbHelpActivity;
import com.dalvevex.arbactivity.ArbLang;
import com.dalvevex.arbactivity.ArbLangGlobal;
import com.dalvevex.arbactivity.ArbLangSetting;
import com.dalvevex.arbadmob.ArbBaseAdmob;
import com.dalvevex.arbadmob.ArbLearnAdmob;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import net.bridanor.bronzelib.DictionaryEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

// The library's helpers, dialogs, activities and controls, as a caller joins them
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * An intent with no data URI, such as a share, is told apart by its action.
     */
    private static String next(android.app.Activity act) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        return intent.getDataString() != null ? intent.getDataString() : intent.getAction();
    }

    private static void tapAt(View view, float x) {
        // Laid out 300 wide, so a tap at x 295 lands on the drawable at the right edge.
        view.layout(0, 0, 300, 50);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void languageOptionsRegistryAndLayoutTranslation() throws Exception {
        AppCompatActivity act = activity();
        assertTrue(ArbLangGlobal.openConnection(act));
        // this app's raw "db" is the dictionary zip, which openConnection copies over Data.01 as its example
        // database: the options are checked on a database made as openConnection makes it before that step
        ArbLangGlobal.con = new ArbDbSQL(act, "Options.db");
        assertTrue(ArbLangGlobal.con.open());
        // Before the options table exists the version reads as empty.
        assertEquals("", ArbLangSetting.getVersion());
        assertTrue(ArbLangGlobal.con.executeFile(R.raw.arb_tables));
        ArbLangSetting.setVersion("Options.db");
        assertEquals("Options.db", ArbLangSetting.getVersion());
        ArbLangSetting.setStr("color", "blue");
        // A second set replaces the first, and the quote is stored intact.
        ArbLangSetting.setStr("color", "it's red");
        assertEquals("it's red", ArbLangSetting.getStr("color", ""));

        ArbLangSetting.indexLang = 1;
        // indexLang is written to the register and read back after being cleared in memory.
        ArbLangSetting.saveRegister(act);
        ArbLangSetting.indexLang = 0;
        ArbLangSetting.reloadRegister(act);
        assertEquals(1, ArbLangSetting.indexLang);

        ArbLangGlobal.loadFileLang(act);
        LinearLayout layout = new LinearLayout(act);
        TextView text = new TextView(act);
        text.setText("Settings");
        Button button = new Button(act);
        button.setText("Exit");
        TextView unknown = new TextView(act);
        unknown.setText("Hello");
        layout.addView(text);
        layout.addView(button);
        layout.addView(unknown);
        ArbLangGlobal.lang.setLayoutLang(layout);
        assertEquals("الإعدادات", text.getText().toString());
        assertEquals("خروج", button.getText().toString());
        // Text with no entry in the dictionary stays as it is.
        assertEquals("Hello", unknown.getText().toString());
        // setDefault returns the same views to English.
        ArbLangGlobal.lang.setDefault();
        ArbLangGlobal.lang.setLayoutLang(layout);
        assertEquals("Settings", text.getText().toString());
        assertEquals("Paramètres", ArbLangGlobal.lang.langToLang(ArbLang.TConvertType.EngToLat, "settings"));

        Environment.getExternalStorageDirectory().mkdirs();
        ArbLangGlobal.lang.saveLang();
        String saved = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "temp.txt").toPath()), "UTF-8");
        // The untranslated "Hello" is written to temp.txt on its own line.
        assertTrue(saved.contains("\nHello\n"));
        // indexLang is static, so it is set back for later tests.
        ArbLangSetting.indexLang = 0;
    }

    @Test
    public void aboutDialogsLinksAndRating() {
        AppCompatActivity act = activity();
        ArcAbout about = new ArcAbout(act);
        Dialog dialog = about.dialog;
        dialog.findViewById(R.id.imageShare).performClick();
        // next() takes the started intent off the queue, so each click is checked against its own
        // intent.
        assertEquals(Intent.ACTION_SEND, next(act));
        dialog.findViewById(R.id.imageReviews).performClick();
        assertEquals("market://details?id=net.bridanor.dictionaryen", next(act));
        // A long click opens another page than a click does.
        dialog.findViewById(R.id.imageReviews).performLongClick();
        assertEquals("http://ledger-app.example/demo/", next(act));
        dialog.findViewById(R.id.imageMore).performClick();
        assertEquals("http://ledger-app.example/", next(act));
        dialog.findViewById(R.id.textPhone).performClick();
        assertEquals("sms:+10000000000", next(act));
        about.setAgent("Jordan", "Agent", "+962", "agent@example.org");
        // Setting an agent hides the top agents layout and fills in the name.
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutAgentsTop).getVisibility());
        assertEquals("Agent", ((TextView) dialog.findViewById(R.id.textAgentsName)).getText().toString());
        dialog.findViewById(R.id.layoutAgentsTr).performClick();
        // The agents row opens a second dialog, closed by its own close button.
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more != dialog && more.isShowing());
        more.findViewById(R.id.buttonClose).performClick();
        assertFalse(more.isShowing());

        for (Dialog other : new Dialog[]{new AreAbout(act).dialog, new AriAbout(act).dialog}) {
            assertEquals(act.getString(R.string.arb_version) + ": 3.2.1.1",
                    ((TextView) other.findViewById(R.id.textVersion)).getText().toString());
            other.findViewById(R.id.textWeb).performClick();
            assertEquals("http://apps-portal.example/", next(act));
        }

        new ArgGlobal().openPublicity(act);
        assertEquals("http://www.apps-portal.example/?id=net.bridanor.dictionaryen", next(act));
        new ArgGlobal().openMoreApp(act);
        assertEquals("https://play.google.com/store/apps/developer?id=Vendor-Works", next(act));
        new AreGlobal().openMoreApp(act);
        assertEquals("https://play.google.com/store/apps/developer?id=Vendor-Devices", next(act));
        new AriGlobal().openPublicity(act);
        assertTrue(next(act).endsWith("?id=net.bridanor.dictionaryen"));

        new ArbRating(act);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.arb_do_you_want_rating_program), shadowOf(rating).getMessage().toString());
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work, so the intent exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=net.bridanor.dictionaryen", next(act));
    }

    @Test
    public void helpMessagePermissionAndAdWrappers() {
        ArbHelpActivity help = Robolectric.buildActivity(ArbHelpActivity.class).setup().get();
        View layoutHelp = help.findViewById(R.id.layoutHelp);
        assertTrue(layoutHelp.getBackground() instanceof BitmapDrawable);
        layoutHelp.performClick();
        // A click anywhere on the help layout finishes the activity.
        assertTrue(help.isFinishing());

        ArbBaseActivity base = Robolectric.buildActivity(ArbBaseActivity.class).setup().get();
        base.showMesDialog("saved");
        assertEquals("saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // checkPermission returns true while the permission is not granted, also once a rationale
        // is due, and false after it is granted.
        assertTrue(base.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // denied once: the request is made again
        shadowOf(base.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(base.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(base.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(base.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        ArbLearnAdmob learn = Robolectric.buildActivity(ArbLearnAdmob.class).setup().get();
        LinearLayout layout = new LinearLayout(learn);
        learn.startAdmob("banner", layout, true);
        // The banner is added as the first child of the given layout.
        assertTrue(layout.getChildAt(0) instanceof AdView);
        learn.startAdmobInterstitial("interstitial", false);
        learn.showAdmobThread();
        learn.clickCloseAds();
        assertTrue(learn.isFinishing());

        ArbBaseAdmob baseAdmob = Robolectric.buildActivity(ArbBaseAdmob.class).setup().get();
        baseAdmob.startAdmobInterstitial("interstitial", false, true);
        // With an interstitial started, back finishes the activity.
        baseAdmob.onBackPressed();
        assertTrue(baseAdmob.isFinishing());
        // each ad wrapper keeps its own activity
        assertSame(learn, learn.arbAdmob.act);
    }

    @Test
    public void editControlsAndRibbonMenu() {
        AppCompatActivity act = activity();
        DictionaryEdit edit = new DictionaryEdit(act, Robolectric.buildAttributeSet().build());
        // Index 2 of the compound drawables is the right-hand one; empty text shows no clear icon.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("book\n");
        // The trailing line feed is dropped.
        assertEquals("book", edit.getText().toString());
        assertNotNull(edit.getCompoundDrawables()[2]);
        tapAt(edit, 295);
        assertEquals("", edit.getText().toString());

        ArbEditBut but = new ArbEditBut(act, Robolectric.buildAttributeSet().build());
        but.setText("12.5");
        assertEquals(12.5, but.getDouble(), 0.001);
        // "12.5" is not an integer, so getInt gives 0.
        assertEquals(0, but.getInt());
        but.setInt(7);
        assertEquals(7, but.getInt());
        assertEquals(but.bmpButton, but.getCompoundDrawables()[2]);
        tapAt(but, 295);
        assertEquals("", but.getStr());
        but.setReadOnly();
        but.setStr("5");
        // Read-only removes the right-hand button.
        assertNull(but.getCompoundDrawables()[2]);

        ArbRibbonMenu ribbon = new ArbRibbonMenu(act, Robolectric.buildAttributeSet().build());
        View menu = ribbon.findViewById(R.id.menu);
        assertNotNull(ribbon.GetList());
        // HideMenu returns false when the menu is already hidden and true when it hides it.
        assertFalse(ribbon.HideMenu());
        ribbon.toggleMenu();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Showing the menu starts an animation.
        assertNotNull(menu.getAnimation());
        assertTrue(ribbon.HideMenu());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void downloadImagesIntoAdapterAndStorage() throws Exception {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        // Random noise with a fixed seed compresses poorly, so the JPEG stays over the 1000 bytes
        // checked below and is the same each run.
        for (int x = 0; x < 120; x++) for (int y = 0; y < 120; y++) image.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpg);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under /img/ returns the same picture.
        server.createContext("/img/", exchange -> {
            exchange.sendResponseHeaders(200, jpg.size());
            exchange.getResponseBody().write(jpg.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            AppCompatActivity act = activity();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
            final int[] changed = {0};
            // Counting notifyDataSetChanged shows when a download has finished and the list was
            // told.
            BaseAdapter adapter = new android.widget.ArrayAdapter<String>(act, 0) {
                @Override
                public void notifyDataSetChanged() {
                    changed[0]++;
                }
            };
            ArbDownloadImage download = new ArbDownloadImage();
            download.excute(act, url, "company", "old");
            ArbDownloadImage.TBitmapField[] fields = new ArbDownloadImage.TBitmapField[5];
            ImageView view = new ImageView(act);
            download.getURLImage(fields, view, "g1", adapter);
            waitFor(changed, 1);
            assertTrue(fields[0].Enable);
            download.getURLImage(fields, view, "g1", adapter);
            // A second call for a loaded name sets the view from its slot.
            assertEquals(fields[0].Bmp, ((BitmapDrawable) view.getDrawable()).getBitmap());
            // The downloaded image was also stored, so it loads offline.
            assertTrue(download.loadImageOffline(new ImageView(act), "g1"));

            ArbDownloadImageNew downloadNew = new ArbDownloadImageNew();
            downloadNew.excute(act, url, "company", "new");
            ArbDownloadImageNew.TBitmapField[] fieldsNew = new ArbDownloadImageNew.TBitmapField[2];
            downloadNew.getURLImage(fieldsNew, view, "g2", adapter);
            waitFor(changed, 2);
            assertTrue(fieldsNew[0].Enable);
            // The path is the storage root, then the two folder names given to excute, then the
            // image name.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "company/new/g2").length() > 1000);
            // the row showing g2 still draws it while g3 takes the other slot and clears g2's
            downloadNew.getURLImage(fieldsNew, view, "g2", adapter);
            downloadNew.getURLImage(fieldsNew, new ImageView(act), "g3", adapter);
            waitFor(changed, 3);
            assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
        } finally {
            server.stop(0);
        }
    }

    private static void waitFor(int[] changed, int count) {
        // Up to 500 rounds of 20 ms, about ten seconds, running the main looper each round, where
        // the adapter is notified.
        for (int i = 0; i < 500 && changed[0] < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ArbGlobal.sleepThread(20);
        }
        assertEquals(count, changed[0]);
    }
}
