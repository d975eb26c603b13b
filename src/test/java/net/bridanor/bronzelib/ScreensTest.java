/*
 * Covers the screens around the main one: the menu's entries, the help overlay, the home-screen
 * widget, the more-apps dialog served by AdsServer, and the ad banner with the back-press exit.
 * Activities are started through AppRun, and started intents are read from Robolectric's record.
 * Target activities are built with Robolectric.buildActivity from those intents. next() takes
 * intents off a queue, so a test first drops the ones it does not check, such as the help intent
 * of the first start, so that each later read gets the intent of the click under test.
 */
package net.bridanor.bronzelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.AdsServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Removes and returns the oldest started intent not yet taken, or null when none is left.
     */
    private static Intent next(Activity act) {
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * Opens the menu dialog and clicks an entry by its position. The tests use entry 0 for
     * favourites, 1 for settings, 2 and 3 for store pages, 4 for share and 5 for about.
     */
    private static void menu(MainApp act, int entry) {
        act.findViewById(R.id.linearMenu).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listMenu);
        list.performItemClick(list.getAdapter().getView(entry, null, list), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowSaveAndReadBack() {
        MainApp act = AppRun.start();
        // Drops the help intent of the first start, so the next read gives the settings intent.
        next(act);
        menu(act, 1);
        Intent intent = next(act);
        assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the intent but does not start the activity, so the settings screen
        // is built from the intent that was captured.
        Setting setting = Robolectric.buildActivity(Setting.class, intent).setup().get();
        CheckBox spelling = (CheckBox) setting.findViewById(R.id.checkSpelling);
        // On a first start the screen shows spelling on, the medium font and rate 10.
        assertTrue(spelling.isChecked());
        assertTrue(((RadioButton) setting.findViewById(R.id.radioFontMedium)).isChecked());
        assertEquals(10, ((SeekBar) setting.findViewById(R.id.seekRate)).getProgress());
        spelling.setChecked(false);
        ((RadioButton) setting.findViewById(R.id.radioFontLarge)).setChecked(true);
        ((SeekBar) setting.findViewById(R.id.seekRate)).setProgress(15);
        // The download button's install intent is started from the main activity, but the learn
        // button's view intent is started from the settings screen itself.
        setting.clickDownloadSpeech(null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, next(act).getAction());
        setting.clickLearnSpeech(null);
        assertEquals(Intent.ACTION_VIEW, next(setting).getAction());
        // Finishing the settings screen saves the choices and shows the save toast.
        setting.finish();
        assertEquals(act.getString(R.string.arb_save_setting), ShadowToast.getTextOfLatestToast());

        // the next start reads them back
        act = AppRun.start();
        // AppRun.newProcess has reset the statics while the stored settings are kept, so these
        // values can only come from what finish saved: spelling off, IndexSize 2 for the large
        // font, and rate 15.
        assertFalse(Setting.IsSpelling);
        assertEquals(2, Setting.IndexSize);
        assertEquals(15, act.rateSpeak);
        AppRun.search(act, "sea");
        // The rate is read from TextToSpeech's private mParams bundle by reflection. A seek value
        // of 15 reaches the engine as 150, ten times as much.
        Bundle params = ReflectionHelpers.getField(act.tts1, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        ListView list = (ListView) act.findViewById(R.id.listAnswer);
        TextView large = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textWord);
        // Rows read IndexSize each time they are built, so the row built after IndexSize returns
        // to 1 has smaller text than the one built at 2.
        Setting.IndexSize = 1;
        TextView medium = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textWord);
        assertTrue(large.getTextSize() > medium.getTextSize());
    }

    @Test
    public void menuEntriesAboutAndHelp() {
        MainApp act = AppRun.start();
        // the help overlay of the first start
        Intent help = next(act);
        // The help activity's background is a bitmap scaled to the screen's full width, and its
        // close image finishes the activity.
        HelpActivity helpAct = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        LinearLayout layoutHelp = (LinearLayout) helpAct.findViewById(R.id.layoutHelp);
        assertTrue(layoutHelp.getBackground() instanceof BitmapDrawable);
        assertEquals(helpAct.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) layoutHelp.getBackground()).getBitmap().getWidth());
        helpAct.findViewById(R.id.imageClose).performClick();
        assertTrue(helpAct.isFinishing());

        // With nothing stored, the favourites entry gives the same toast as the show-favourites
        // button.
        menu(act, 0);
        assertEquals(act.getString(R.string.arb_there_no_favorite), ShadowToast.getTextOfLatestToast());
        menu(act, 2);
        // Entries 2 and 3 open store pages through their data URIs. Share sends plain text that
        // ends with the app's store details path.
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", next(act).getDataString());
        menu(act, 3);
        assertEquals("market://details?id=net.bridanor.dictionaryen", next(act).getDataString());
        menu(act, 4);
        Intent share = next(act);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=net.bridanor.dictionaryen"));

        menu(act, 5);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.arb_version) + ": 3.2.1.1",
                ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
        // The about dialog's web and email links each start a view intent, and its close button
        // dismisses the dialog.
        about.findViewById(R.id.textWeb).performClick();
        assertEquals("http://dictionary-maker.example/", next(act).getDataString());
        about.findViewById(R.id.textEmail).performClick();
        assertEquals("mailto:info@dictionary-maker.example", next(act).getDataString());
        about.findViewById(R.id.buttonClose).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void widgetOpensAppAndSite() {
        // There is no activity here: the widget is created through the shadowed AppWidgetManager,
        // which runs the provider's update.
        Context context = RuntimeEnvironment.getApplication();
        // Cleared first, so the assertion below proves that creating a widget sets isFastStart.
        MainApp.isFastStart = false;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ShadowAppWidgetManager shadow = shadowOf(manager);
        int id = shadow.createWidget(Widget.class, R.layout.widget);
        assertTrue(MainApp.isFastStart);
        // getViewFor gives the widget's inflated view, and its clicks start their activities on
        // the application, not on an activity.
        View view = shadow.getViewFor(id);
        view.findViewById(R.id.buttonSearch).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), started.getComponent().getClassName());
        view.findViewById(R.id.imageWeb).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://dictionary-maker.example", started.getDataString());
        // a second widget gets its click actions too
        shadow.getViewFor(shadow.createWidget(Widget.class, R.layout.widget)).findViewById(R.id.buttonSearch).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainApp.class.getName(), started.getComponent().getClassName());
        // Calling onEnabled directly clears isFastStart again.
        new Widget().onEnabled(context);
        assertFalse(MainApp.isFastStart);
    }

    @Test
    public void moreAppsAtTheSixthStart() throws Exception {
        // AdsServer stands in for the server that the more-apps list is fetched from, and its
        // requests field counts the fetches. It is stopped in finally so a failed assertion does
        // not leave it running.
        AdsServer server = new AdsServer(80);
        try {
            // With IndexMoreApp already stored as 5 in the app's preferences, this start is
            // expected to show the more-apps dialog.
            RuntimeEnvironment.getApplication().getSharedPreferences("BronzeDictionaryEN", Context.MODE_PRIVATE)
                    .edit().putInt("IndexMoreApp", 5).commit();
            MainApp act = AppRun.start();
            Dialog dialog = waitDialog();
            assertEquals(1, server.requests);
            ListView list = (ListView) dialog.findViewById(R.id.listView);
            View row = list.getAdapter().getView(0, null, list);
            // A row shows two names, which AppRun.texts joins, and a click on the row opens that
            // app's store page.
            assertEquals("ملاحظات برونز | أطلس برونز", AppRun.texts(row));
            row.findViewById(R.id.linearLayout).performClick();
            assertEquals("market://details?id=com.bridanor.notes", next(act).getDataString());
            dialog.findViewById(R.id.layoutClose00).performClick();
            // within the same month the stored list shows without fetching
            act.moreApp();
            // A new dialog shows while the request count stays at 1, so the second showing came
            // from the stored list.
            assertTrue(waitDialog() != dialog);
            assertEquals(1, server.requests);
        } finally {
            server.stop();
        }
    }

    /**
     * Idles up to 500 times, about 20 ms each, so about 10 s. It stops when the latest dialog is
     * newer than the one showing at the call and holds a listView. On timeout it returns whatever
     * dialog is latest, and the caller's assertions then fail.
     */
    private static Dialog waitDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == before
                || ShadowDialog.getLatestDialog().findViewById(R.id.listView) == null); i++) AppRun.idle(20);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void adsBannerInterstitialAndBack() {
        MainApp act = AppRun.start();
        LinearLayout layoutADS = (LinearLayout) act.findViewById(R.id.layoutADS);
        // The banner is layoutADS's first child. In this setup every ad load fails with no fill.
        assertTrue(layoutADS.getChildAt(0) instanceof AdView);
        AppRun.search(act, "sea");
        AppRun.search(act, "sun");
        assertFalse(act.isFinishing());
        // The first back press only warns with a toast, and the second one finishes the activity.
        act.onBackPressed();
        assertEquals(act.getString(R.string.arb_press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
