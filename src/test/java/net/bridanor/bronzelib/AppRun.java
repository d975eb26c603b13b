package net.bridanor.bronzelib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Starts MainApp under Robolectric as a user would, and reads what its screens show.
public class AppRun {

    // the host's state between two starts of the same data is kept; the app's statics start as on a new process
    public static void newProcess() {
        // These statics live on between tests in one run. Without this reset, one test's settings,
        // fast-start flag or dialog would reach the next. ScreensTest turns IsSpelling off, for
        // example.
        Setting.Version = "";
        Setting.IndexMoreApp = 0;
        Setting.IndexSize = 1;
        Setting.Rate = 10;
        Setting.isStartHelp = true;
        Setting.IsSpelling = true;
        Setting.IsSpeak = true;
        MainApp.isFastStart = false;
        Global.currentID = 0;
        Global.currentWord = "";
        Global.dialogList = null;
    }

    // a phone with the English voice installed
    public static void englishVoice() {
        // ShadowTextToSpeech reports a locale that was not added here as unavailable, so the app
        // would find no English voice.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    /**
     * The order matters. Statics are reset and the voice is added before setup(), because setup()
     * runs the activity's onCreate.
     */
    public static MainApp start() {
        newProcess();
        englishVoice();
        ActivityController<MainApp> controller = Robolectric.buildActivity(MainApp.class).setup();
        MainApp act = controller.get();
        // Calls the app's init listener with SUCCESS, as an engine that started would.
        shadowOf(act.tts1).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // the user grants the storage permission when the app asks for it
        String[] asked = shadowOf(act).getLastRequestedPermission() == null ? null
                : shadowOf(act).getLastRequestedPermission().requestedPermissions;
        // Grants only when the app asked. A start that raised no request leaves this null.
        if (asked != null) {
            // The grant comes before the callback, so a check made inside the callback finds the
            // permission held.
            shadowOf(act.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            act.onRequestPermissionsResult(23, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Allows up to a minute, because the first start installs the dictionary before the main
        // screen shows.
        waitFor(act, 60000);
        return act;
    }

    // runs the main looper until the main screen shows
    public static void waitFor(MainApp act, long timeout) {
        // Uses wall-clock time, not the looper clock. The sleeps in idle let work off the main
        // thread go on.
        long end = System.currentTimeMillis() + timeout;
        while (!mainShown(act) && System.currentTimeMillis() < end) idle(20);
        if (!mainShown(act)) throw new AssertionError("the main screen did not show");
    }

    public static boolean mainShown(MainApp act) {
        return act.isShowProgram && act.findViewById(R.id.include_main).getVisibility() == View.VISIBLE;
    }

    /**
     * Idles both before and after the sleep, so tasks posted during the sleep have run by the time
     * this returns.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // types the word and presses the keyboard's search action
    public static void search(MainApp act, String word) {
        act.editInput.setText(word);
        // Sends the action to the field's editor listener, as the keyboard would.
        act.editInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A null adapter gives an empty list. Rows are built with getView, not read from the screen,
     * so no layout pass is needed.
     */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            rows.add(texts(adapter.getView(i, null, list)));
        return rows;
    }

    // the texts of a view and its children, joined by " | "; the speak button's caption is left out
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view hides its whole subtree, so its children are not read either.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so they add no stray separator.
        if (view instanceof TextView && view.getId() != R.id.textSpeak && !((TextView) view).getText().toString().equals("")) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }
}
