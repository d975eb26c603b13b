/*
 * Checks Global's search helpers directly: GetListWord's alef spellings, the suggestions of
 * CorrectTable and CorrectDictioary, and the favourite toggle of setFAV and isFAV. The second test
 * calls AppRun.start first, so the dictionary is installed before its tables are queried.
 */
package net.bridanor.bronzelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

// The rules the search rests on, on the installed dictionary
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    /**
     * Takes each entry's word up to the first null slot, so a result array padded with nulls gives
     * only its filled entries, and an array whose slot 0 is null gives an empty list.
     */
    private static List<String> words(Global.TWord[] list) {
        String[] words = new String[list.length];
        int n = 0;
        while (n < list.length && list[n] != null) words[n] = list[n++].word;
        return Arrays.asList(Arrays.copyOf(words, n));
    }

    @Test
    public void alefVariantsOfEachForm() {
        // Each word comes back with its first letter written in each of the four alef forms, each
        // one quoted and all joined by commas, with the typed spelling first. A word that does not
        // start with an alef gives an empty string.
        assertEquals("'ابن', 'أبن', 'إبن', 'آبن'", Global.GetListWord("ابن"));
        assertEquals("'أم', 'ام', 'إم', 'آم'", Global.GetListWord("أم"));
        assertEquals("'إبل', 'أبل', 'ابل', 'آبل'", Global.GetListWord("إبل"));
        assertEquals("'آلة', 'ألة', 'إلة', 'الة'", Global.GetListWord("آلة"));
        assertEquals("", Global.GetListWord("قمر"));
    }

    @Test
    public void suggestionRulesAndFavouriteToggle() {
        AppRun.start();
        // beginning and end of a long word
        assertEquals(Arrays.asList("Dictionary"), words(Global.CorrectTable("Latin", "Dictionery", true)));
        // words that begin with it, each once
        List<String> boo = words(Global.CorrectTable("Latin", "Boo", true));
        // The size check and the set check together leave the order free but fail on a duplicate,
        // which would push the count past four.
        assertEquals(4, boo.size());
        assertEquals(new HashSet<String>(Arrays.asList("Book", "Boot", "Booking", "Bookshop")), new HashSet<String>(boo));
        // an Arabic word falls back to the Arabic table: all but its last letter
        assertEquals(Arrays.asList("كتاب"), words(Global.CorrectDictioary("كتابب")));
        assertTrue(Global.isRightCorrect);
        // A word with no near match still gives an array, with a null in slot 0.
        assertNull(Global.CorrectDictioary("Xqzt")[0]);

        // setFAV toggles, so a second call with the same pair clears the mark. The mark is kept
        // per pair, so (3, 1) stays unmarked while (3, 0) is set.
        Global.setFAV(3, 0);
        assertTrue(Global.isFAV(3, 0));
        assertFalse(Global.isFAV(3, 1));
        Global.setFAV(3, 0);
        assertFalse(Global.isFAV(3, 0));
    }
}
