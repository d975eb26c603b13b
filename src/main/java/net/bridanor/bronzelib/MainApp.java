/*
 * Runs the dictionary's main screen: it starts the setup timer once storage permission is settled,
 * wires the search box and the tagged image buttons, and shows the main layout and ads when the
 * program is ready. executeSearch looks up the typed word, falls back to spelling suggestions, and
 * speaks the result. It records the outcome in the shared Global fields currentID, currentWord and
 * isRightWord. The button handler and checkFav read those fields later to speak the word, mark a
 * favourite or open examples and conversations. Setting holds the options that the search and
 * speech read.
 */
package net.bridanor.bronzelib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbadmob.ArbSpeechAdmob;
import com.dalvevex.arbstandard.ArbMoreOnline;

/**
 * Global.act points at this activity, and other classes reach it through that field, such as
 * Setting when it sets rateSpeak.
 */
public class MainApp extends ArbSpeechAdmob {
	public EditText editInput;
	private ListView listWord;
	/**
	 * Holds the array returned by the dictionary lookup; an empty first slot means the lookup
	 * found nothing.
	 */
	private Global.TWord[] wordHold = new Global.TWord[100];
	private Global.TWord[] correctHold = new Global.TWord[100];
	/**
	 * Each button gets one of these values as its view tag, and button_clicker reads the tag back
	 * to choose the action.
	 */
	private final int speakerID = 0;
	private final int exampleID = 1;
	private final int conversationID = 2;
	private final int searchID = 3;
	private final int favID = 4;
	private final int showFavID = 6;
	private ImageView imageSpeaker, imageFav, imageSearch, imageExample, imageConversation, imageShowFav;
	/**
	 * Widget.onUpdate sets this to true and Widget.onEnabled sets it to false; startCreate then
	 * chooses startTimer(1) over startTimer().
	 */
	public static boolean isFastStart = false;
	// var to first speech
	public int isAsShow = 0;
	/**
	 * Stays true only while the startup timer is still waiting on the permission result, so the
	 * timer is started at most once.
	 */
	private boolean isStartTime = true;

	/* Start */
	// ---------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// TypeApp.StartTypeApp runs before super.onCreate, so the type flags are set before the
		// base class begins its own setup.
		TypeApp.StartTypeApp(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Global.act must be set here, before startCreate, because Setting.reloadRegister and
		// saveRegistry write rateSpeak through it.
		Global.act = this;
		// check permission and start timer
		startCreate();
	}

	@Override
	public void startSetting() {
		super.startSetting();
		try {
			editInput = (EditText) findViewById(R.id.editInput);
			editInput.setOnEditorActionListener(new Edit_Search());
			listWord = (ListView) findViewById(R.id.listAnswer);
			// Each feature turned off in TypeApp hides its button and its label, and a hidden
			// favourite also hides the show-favourites row.
			if (TypeApp.isSpeak == false) findViewById(R.id.include_bar_more).setVisibility(View.GONE);
			imageSpeaker = (ImageView) findViewById(R.id.imageSpeaker);
			imageSpeaker.setTag(speakerID);
			imageSpeaker.setOnClickListener(new button_clicker());
			imageShowFav = (ImageView) findViewById(R.id.imageShowFav);
			imageShowFav.setTag(showFavID);
			imageShowFav.setOnClickListener(new button_clicker());
			imageExample = (ImageView) findViewById(R.id.imageExample);
			imageExample.setTag(exampleID);
			imageExample.setOnClickListener(new button_clicker());
			if (TypeApp.isExample == false) {
				imageExample.setVisibility(View.GONE);
				findViewById(R.id.textExample).setVisibility(View.GONE);
			}
			imageConversation = (ImageView) findViewById(R.id.imageConversation);
			imageConversation.setTag(conversationID);
			imageConversation.setOnClickListener(new button_clicker());
			if (TypeApp.isConversation == false) {
				imageConversation.setVisibility(View.GONE);
				findViewById(R.id.textConversation).setVisibility(View.GONE);
			}
			imageSearch = (ImageView) findViewById(R.id.imageSearch);
			imageSearch.setTag(searchID);
			imageSearch.setOnClickListener(new button_clicker());
			imageFav = (ImageView) findViewById(R.id.imageFav);
			imageFav.setTag(favID);
			imageFav.setOnClickListener(new button_clicker());
			if (TypeApp.isFav == false) {
				imageFav.setVisibility(View.GONE);
				findViewById(R.id.textFav).setVisibility(View.GONE);
				findViewById(R.id.linearShowFav).setVisibility(View.GONE);
			}
			editInput.setText("");
		} catch (Exception ex) {
			Global.addError(Meg.Error022, ex);
		}
	}

	@Override
	public void reloadLanguageReg() {
		super.reloadLanguageReg();
		try {
			// Loads the stored options first; reloadRegister also copies the speech rate into
			// Global.act.rateSpeak.
			Setting.reloadRegister(this);
			More.loadAllFile();
		} catch (Exception ex) {
			Global.addError(Meg.Error024, ex);
		}
	}

	@Override
	public boolean openConnection() {
		super.openConnection();
		return Global.OpenConnection();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------

	/* Show App */
	@Override
	public void showProgram() {
		super.showProgram();
		try {
			isDoubleClose = true;
			// start load and show
			findViewById(R.id.include_splash).setVisibility(View.GONE);
			findViewById(R.id.include_main).setVisibility(View.VISIBLE);
			editInput.requestFocus();
			// add listener to show menu
			LinearLayout linearMenu = (LinearLayout) findViewById(R.id.linearMenu);
			linearMenu.setOnClickListener(new menu_click());
			// isStartHelp is read before Setting.startApp clears and saves it, so help opens only
			// while the stored flag is still true.
			if (Setting.isStartHelp) startActivity(new Intent(this, HelpActivity.class));
			Setting.startApp();
			// start ADS
			startAdmob(TypeApp.adsID, R.id.layoutADS, true);
			startAdmobInterstitial(TypeApp.adsInterstitialID, false);
			// Setting.startApp has just incremented IndexMoreApp, and ArbMoreOnline.isShowAds
			// decides from that launch count whether to offer more apps.
			if (ArbMoreOnline.isShowAds(Setting.IndexMoreApp)) moreApp();
			// def value
			isAsShow = 0;
		} catch (Exception ex) {
			Global.addError(Meg.Error020, ex);
		}
	}

	private void showMenu() {
		// A new AppMenu is created only while AppMenu.isClose is true.
		if (AppMenu.isClose) new AppMenu(this);
	}

	/* Search */
	// ---------------------------------------------------------------------------------------------------------------------------------
	public void executeSearch() {
		try {
			// The shared result state is cleared first, so an empty query leaves currentID at 0
			// and checkFav shows the non-favourite icon.
			Global.currentID = 0;
			Global.isRightWord = false;
			Global.currentWord = "";
			String word = editInput.getText().toString().trim();
			if (word.equals("") == false) {
				// currentWord keeps the trimmed text as typed, and the favourite button compares
				// it with the box to detect a new word.
				Global.currentWord = word;
				// Normalises case before the lookup, so "hELLO" becomes "Hello" and "a" becomes
				// "A".
				word = word.substring(0, 1).toUpperCase() + word.substring(1, word.length()).toLowerCase();
				wordHold = Global.excuteDictioary(word);
				AdapterWord adWord = new AdapterWord(wordHold);
				listWord.setAdapter(adWord);
				if (word.equals("") == false && wordHold[0] == null) {
					// When nothing matches and spelling is on, the suggestions appear in a list;
					// otherwise, or when there are no suggestions, a toast says not found.
					if (Setting.IsSpelling) {
						// try to correct spelling word
						correctHold = Global.CorrectDictioary(word);
						AdapterWord cw = new AdapterWord(correctHold);
						if (correctHold[0] != null) {
							Global.showList(cw, editInput.getText().toString());
						} else
							Toast.makeText(Global.act, R.string.arb_not_found, Toast.LENGTH_SHORT).show();
					} else
						Toast.makeText(Global.act, R.string.arb_not_found, Toast.LENGTH_SHORT).show();
				} else
				if (Global.isRightWord)
					speakOutMain(word, false);
				else
					speakOutMain(word, true);
			}
			// Runs on every search, including empty and failed ones, so the favourite icon always
			// follows the latest currentID.
			checkFav();
			isAsShow++;
			if (isAsShow == 2) showAdmobThread();
		} catch (Exception ex) {
			Global.addError(Meg.Error021, ex);
		}
	}

	public void checkFav() {
		// change imageFav
		imageFav.setImageResource(R.drawable.but_fav_false);
		if (Global.currentID > 0) {
			// check if it is a favorite
			int showType = Global.isRightWord ? 0 : 1;
			if (Global.isFAV(Global.currentID, showType)) imageFav.setImageResource(R.drawable.but_fav_true);
		}
	}

	public void clickSearch(View v) {
		executeSearch();
	}
	// ---------------------------------------------------------------------------------------------------------------------------------

	// show more app
	public void moreApp() {
		new ArbMoreOnline(this, ArbMoreOnline.generalID);
	}

	// show speaker
	public void speakOutMain(String word, boolean isSpell) {
		speakOut(word, isSpell);
	}

	/* Windows */
	// ---------------------------------------------------------------------------------------------------------------------------------
	public void startCreate() {
		// When permissionWRITE_EXTERNAL_STORAGE returns false, the timer starts at once and
		// isStartTime is cleared. When it returns true, startup waits for
		// onRequestPermissionsResult.
		if (permissionWRITE_EXTERNAL_STORAGE() == false) {
			isStartTime = false;
			if (isFastStart)
				startTimer(1);
			else
				startTimer();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 23:
			try {
				// Whether permission is granted or denied, the timer starts once, and the guard
				// blocks a second start.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (isStartTime) {
						isStartTime = false;
						startTimer();
					}
				} else {
					if (isStartTime) {
						isStartTime = false;
						startTimer();
					}
				}
			} catch (Exception ex) {
				Global.addError(Meg.Error030, ex);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------------------

	/* Classes */
	// ---------------------------------------------------------------------------------------------------------------------------------
	private class menu_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showMenu();
		}
	}

	private class Edit_Search implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the search action is consumed; any other editor action returns false so the
			// default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				try {
					executeSearch();
					return true;
				} catch (Exception ex) {
					Global.addError(Meg.Error025, ex);
				}
			}
			return false;
		}
	}

	private class button_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The cast assumes every view wired to this listener has an Integer tag set in
				// startSetting.
				int tagValue = (Integer) v.getTag();
				// Show-favourites is handled before the input is read, so it works with an empty
				// box.
				if (tagValue == showFavID) {
					if (Global.searchFav() == false) Global.showMes(R.string.arb_there_no_favorite);
					return;
				}
				// get word
				String word = editInput.getText().toString().trim();
				if (word.equals("")) {
					Global.showMes(R.string.please_make_sure_entered_word);
					return;
				}
				// speaker
				if (tagValue == speakerID) {
					// Speaks the word with isSpell set when the last search did not find it as a
					// correct word.
					if (Global.isRightWord)
						speakOutMain(word, false);
					else
						speakOutMain(word, true);
				} else
				// example
				if (tagValue == exampleID) {
					if (More.searchWord(word, More.exampleID, "Example") == false)
						Global.showMes(R.string.there_no_examples_word);
				} else
				// conversation
				if (tagValue == conversationID) {
					if (More.searchWord(word, More.conversationID, "Conversation") == false)
						Global.showMes(R.string.there_conversation_about_word_sentences);
				} else
				// search
				if (tagValue == searchID) {
					executeSearch();
				} else
				// fav
				if (tagValue == favID) {
					// If no result is stored, or the box changed since the last search, the button
					// searches instead. Only a second tap on the same found word calls setFAV.
					if (Global.currentID == 0 || Global.currentWord.equals(word) == false)
						executeSearch();
					else {
						if (Global.currentID > 0) {
							int showType = Global.isRightWord ? 0 : 1;
							Global.setFAV(Global.currentID, showType);
							checkFav();
						}
					}
				}
			} catch (Exception ex) {
				Global.addError(Meg.Error026, ex);
			}
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------------------
}
