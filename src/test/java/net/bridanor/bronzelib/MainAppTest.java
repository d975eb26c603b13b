/*
 * Drives MainApp's main screen as a user would: each test starts the app through AppRun, then
 * types words, clicks buttons and reads the answer list, the shared Global.dialogList, toasts and
 * the last text the shadowed TextToSpeech spoke. Rows are read as AppRun's " | "-joined texts.
 * click and tapRow idle the main looper after each click, so the work the click posts has run
 * before the assertions.
 */
package net.bridanor.bronzelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {
    private MainApp act;

    @Before
    public void setUp() {
        act = AppRun.start();
    }

    private List<String> answers() {
        return AppRun.rows((ListView) act.findViewById(R.id.listAnswer));
    }

    /**
     * Asserts that the dialog is showing before reading its list, so a closed dialog fails here
     * instead of giving its old rows.
     */
    private List<String> dialogRows() {
        assertTrue(Global.dialogList.isShowing());
        return AppRun.rows((ListView) Global.dialogList.findViewById(R.id.listPreview));
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // taps the word of row i of a list of words
    private void tapRow(ListView list, int i) {
        // Builds a new row view from the adapter and clicks it, so the click only reaches the
        // activity if getView itself sets the listener on layoutWord.
        list.getAdapter().getView(i, null, list).findViewById(R.id.layoutWord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int favIcon() {
        // Compares the drawable resource id the icon was created from, so tests can check it
        // against R.drawable ids.
        return shadowOf(((ImageView) act.findViewById(R.id.imageFav)).getDrawable()).getCreatedFromResId();
    }

    // an Arabic answer has no speak button, and so no word for it
    private void speakCaptionFollowsButton(int visibility) {
        ListView list = (ListView) act.findViewById(R.id.listAnswer);
        View row = list.getAdapter().getView(0, null, list);
        // The button and its caption must have the same visibility. AppRun.texts drops the caption
        // by id, so answer rows hold only the word.
        assertEquals(visibility, row.findViewById(R.id.buttonSpeak).getVisibility());
        assertEquals(visibility, row.findViewById(R.id.textSpeak).getVisibility());
    }

    @Test
    public void searchLatinAndArabicWordsFromKeyboardImageAndList() {
        AppRun.search(act, "HOUSE");
        // An uppercase Latin word still finds its Arabic answers, and the word is spoken as House,
        // not as the HOUSE that was typed.
        assertEquals(Arrays.asList("بيت", "منزل"), answers());
        assertEquals("House", shadowOf(act.tts1).getLastSpokenText());
        speakCaptionFollowsButton(View.GONE);
        // an Arabic word typed with a bare alef finds its أ spelling
        act.editInput.setText("اب");
        // The search image runs the same search as the keyboard action.
        click(R.id.imageSearch);
        assertEquals(Arrays.asList("Father"), answers());
        speakCaptionFollowsButton(View.VISIBLE);
        // Tapping an answer puts it into the field and searches it, so Father leads back to its
        // two Arabic answers.
        tapRow((ListView) act.findViewById(R.id.listAnswer), 0);
        assertEquals("Father", act.editInput.getText().toString());
        assertEquals(Arrays.asList("أب", "والد"), answers());
    }

    @Test
    public void spellingSuggestionsNotFoundAndEmptyField() {
        // With spelling on, a misspelled Latin word opens the suggestion dialog instead of showing
        // answers.
        AppRun.search(act, "bok");
        assertEquals(Arrays.asList("Book"), dialogRows());
        // Choosing a suggestion closes the dialog and searches the chosen word.
        tapRow((ListView) Global.dialogList.findViewById(R.id.listPreview), 0);
        assertFalse(Global.dialogList.isShowing());
        assertEquals(Arrays.asList("كتاب"), answers());

        AppRun.search(act, "qqqq");
        assertEquals(act.getString(R.string.arb_not_found), ShadowToast.getTextOfLatestToast());
        // dialogList is set to null and the toasts are reset, so the checks below can only pass on
        // what this second bok search does.
        Setting.IsSpelling = false;
        Global.dialogList = null;
        ShadowToast.reset();
        AppRun.search(act, "bok");
        // With spelling off, no dialog is built and the word simply counts as not found.
        assertNull(Global.dialogList);
        assertEquals(act.getString(R.string.arb_not_found), ShadowToast.getTextOfLatestToast());

        act.editInput.setText("");
        // The speaker shows a toast instead of speaking when the field is empty.
        click(R.id.imageSpeaker);
        assertEquals(act.getString(R.string.please_make_sure_entered_word), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesToggleAndShow() {
        // With no favourites stored yet, the show button gives a toast instead of a list.
        click(R.id.imageShowFav);
        assertEquals(act.getString(R.string.arb_there_no_favorite), ShadowToast.getTextOfLatestToast());
        AppRun.search(act, "book");
        // The fav icon follows the word currently shown: off for book until it is clicked.
        assertEquals(R.drawable.but_fav_false, favIcon());
        click(R.id.imageFav);
        assertEquals(R.drawable.but_fav_true, favIcon());
        // An Arabic word can be a favourite too, and book's mark is still shown after another word
        // has been searched.
        AppRun.search(act, "قمر");
        click(R.id.imageFav);
        AppRun.search(act, "book");
        assertEquals(R.drawable.but_fav_true, favIcon());
        click(R.id.imageShowFav);
        assertEquals(Arrays.asList("Book", "قمر"), dialogRows());
        Global.dialogList.dismiss();
        // Clicking again while book is shown unmarks it, which leaves one row in the fav table,
        // for قمر.
        click(R.id.imageFav);
        assertEquals(R.drawable.but_fav_false, favIcon());
        assertEquals(1, Global.con.getCount("fav", ""));
    }

    @Test
    public void speakerAndListButtonsSpeak() {
        AppRun.search(act, "sea");
        // Cleared so that the check below proves the speaker click spoke, and not the search
        // before it.
        shadowOf(act.tts1).clearLastSpokenText();
        click(R.id.imageSpeaker);
        assertEquals("sea", shadowOf(act.tts1).getLastSpokenText());
        AppRun.search(act, "بيت");
        ListView list = (ListView) act.findViewById(R.id.listAnswer);
        // No looper idle follows this click, so the row's speak button must speak during the click
        // itself, giving row 1's word, Home.
        list.getAdapter().getView(1, null, list).findViewById(R.id.buttonSpeak).performClick();
        assertEquals("Home", shadowOf(act.tts1).getLastSpokenText());
    }

    @Test
    public void examplesAndConversationsOfTheWord() {
        // The example and conversation buttons read the field with no search first. Each row pairs
        // an English sentence with its Arabic translation.
        act.editInput.setText("book");
        click(R.id.imageExample);
        assertEquals(Arrays.asList("I read a book every night. | أقرأ كتابا كل ليلة.",
                "This book is on the table. | هذا الكتاب على الطاولة."), dialogRows());
        ListView list = (ListView) Global.dialogList.findViewById(R.id.listPreview);
        // A row's speak button speaks only the English sentence of that row.
        list.getAdapter().getView(1, null, list).findViewById(R.id.buttonSpeak).performClick();
        assertEquals("This book is on the table.", shadowOf(act.tts1).getLastSpokenText());
        Global.dialogList.dismiss();

        act.editInput.setText("water");
        click(R.id.imageConversation);
        assertEquals(Arrays.asList("Can I have some water, please? | هل يمكنني الحصول على بعض الماء من فضلك؟",
                "Here is your water. | تفضل الماء."), dialogRows());

        act.editInput.setText("island");
        click(R.id.imageExample);
        // A word with neither examples nor conversations gives a toast for each button.
        assertEquals(act.getString(R.string.there_no_examples_word), ShadowToast.getTextOfLatestToast());
        click(R.id.imageConversation);
        assertEquals(act.getString(R.string.there_conversation_about_word_sentences), ShadowToast.getTextOfLatestToast());
    }
}
