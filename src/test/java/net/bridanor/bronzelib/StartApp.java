/*
 * Prints what the app shows instead of asserting it. It starts MainApp, then splits the
 * start.words system property on whitespace and searches each word. For each one it prints the
 * answer rows, the rows of any suggestion dialog, any new toast and the last spoken text. A second
 * start at the end reports whether timeStart reached 100, printed as the dictionary being found
 * installed.
 */
package net.bridanor.bronzelib;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The README's start: mvn -q test -Dtest=StartApp -Dstart.words="book bok"  (not part of the test suite)
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainApp act = AppRun.start();
        System.out.println("main screen shows");
        String words = System.getProperty("start.words", "").trim();
        // A blank or missing property searches nothing.
        for (String word : words.equals("") ? new String[0] : words.split("\\s+")) {
            // The toast count taken before the search tells whether this word raised a toast,
            // since the latest toast may come from an earlier word.
            int toasts = ShadowToast.shownToastCount();
            // Cleared so that a dialog left from an earlier word is not printed again.
            Global.dialogList = null;
            AppRun.search(act, word);
            System.out.println("> " + word);
            for (String row : AppRun.rows((ListView) act.findViewById(R.id.listAnswer)))
                System.out.println("  " + row);
            if (Global.dialogList != null && Global.dialogList.isShowing()) {
                System.out.println("  dialog:");
                for (String row : AppRun.rows((ListView) Global.dialogList.findViewById(R.id.listPreview)))
                    System.out.println("    " + row);
            }
            if (ShadowToast.shownToastCount() > toasts)
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // The last spoken text is never cleared between words, so it may still be an earlier
            // word's.
            if (shadowOf(act.tts1).getLastSpokenText() != null)
                System.out.println("  spoken: " + shadowOf(act.tts1).getLastSpokenText());
        }
        MainApp again = AppRun.start();
        System.out.println("second start: main screen shows" + (again.timeStart >= 100 ? ", dictionary found installed" : ""));
    }
}
