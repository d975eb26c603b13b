/*
 * Checks the first start from end to end: after AppRun.start the splash is gone, the version is
 * recorded, the Relation table is filled, the help activity has been started, and a search answers
 * from the installed data.
 */
package net.bridanor.bronzelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartInstallsDictionaryAndShowsMainScreen() {
        MainApp act = AppRun.start();
        assertEquals(View.GONE, act.findViewById(R.id.include_splash).getVisibility());
        assertEquals("3.2.1.1", Setting.Version);
        // More than 50 rows only shows that the install ran, not the dictionary's exact size.
        assertTrue(Global.con.getCount("Relation", "") > 50);
        // the help overlay on the very first start
        assertEquals(HelpActivity.class.getName(),
                Shadows.shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        AppRun.search(act, "book");
        assertEquals(Arrays.asList("كتاب"), AppRun.rows((ListView) act.findViewById(R.id.listAnswer)));
    }
}
