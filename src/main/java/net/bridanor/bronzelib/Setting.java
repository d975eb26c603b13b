/*
 * Keeps the app options in static fields that the rest of the program reads directly.
 * reloadRegister fills them from SharedPreferences named TypeApp.appName, and saveRegistry writes
 * them all back. As an activity, it copies the fields into its controls in load and back out in
 * save, which runs from finish. startApp and setVersion change a field and persist it at once.
 */
package net.bridanor.bronzelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbactivity.ArbBaseActivity;
import com.dalvevex.arbstandard.ArbSecurity;

public class Setting extends ArbBaseActivity {
	/**
	 * Replaced from preferences on reload, and by setVersion with Global.versionUpdate.
	 */
	public static String Version = "";
	// show MoreApp
	public static int IndexMoreApp, IndexSize = 1, Rate = 10;
	/**
	 * These initial values apply until a stored preference replaces them.
	 */
	public static boolean isStartHelp = true, IsSpelling = true, IsSpeak = true;
	private RadioButton radioFontSmall, radioFontMedium, radioFontLarge;
	private CheckBox checkIsSpelling, checkIsSpeak;
	private SeekBar seekRate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.setting);
			setTitle(R.string.arb_setting);
			checkIsSpelling = (CheckBox) findViewById(R.id.checkSpelling);
			checkIsSpeak = (CheckBox) findViewById(R.id.checkSpeak);
			radioFontSmall = (RadioButton) findViewById(R.id.radioFontSmall);
			radioFontMedium = (RadioButton) findViewById(R.id.radioFontMedium);
			radioFontLarge = (RadioButton) findViewById(R.id.radioFontLarge);
			seekRate = (SeekBar) findViewById(R.id.seekRate);
			// load data
			load();
			// Developer builds also show the counts from Global.con.getCount for the Latin, Arabic
			// and Relation tables.
			if (ArbSecurity.isDeveloper(this)) {
				Global.addMes("Latin: " + Integer.toString(Global.con.getCount("Latin", "")));
				Global.addMes("Arabic: " + Integer.toString(Global.con.getCount("Arabic", "")));
				Global.addMes("Relation: " + Integer.toString(Global.con.getCount("Relation", "")));
				TextView txt = (TextView) findViewById(R.id.textMessage);
				txt.setText(Global.messageMain);
				txt.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			Global.addError(Meg.Error011, ex);
		}
	}

	// load and save registry
	// ---------------------------------------------------------------------------------------------------------------------------------
	public static void reloadRegister(Activity act) {
		try {
			SharedPreferences settings = act.getSharedPreferences(TypeApp.appName, Context.MODE_PRIVATE);
			// Each read falls back to the field's current value, so a missing key keeps the
			// default.
			Version = settings.getString("Version", Version);
			// switch and options app
			IsSpelling = settings.getBoolean("IsSpelling", IsSpelling);
			IsSpeak = settings.getBoolean("IsSpeak", IsSpeak);
			Rate = settings.getInt("Rate", Rate);
			IndexMoreApp = settings.getInt("IndexMoreApp", IndexMoreApp);
			IndexSize = settings.getInt("IndexSize", IndexSize);
			isStartHelp = settings.getBoolean("isStartHelp", isStartHelp);
			// Requires Global.act to be set already, as MainApp.onCreate does before startup.
			Global.act.rateSpeak = Rate;
		} catch (Exception ex) {
			Global.addError(Meg.Error012, ex);
		}
	}

	/**
	 * Writes all seven keys with commit, which blocks until the write finishes, then pushes Rate
	 * to the speech engine. Returns true in every case.
	 */
	private static boolean saveRegistry() {
		try {
			SharedPreferences settings = Global.act.getSharedPreferences(TypeApp.appName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("Version", Version);
			editor.putBoolean("IsSpelling", IsSpelling);
			editor.putBoolean("IsSpeak", IsSpeak);
			editor.putInt("Rate", Rate);
			editor.putInt("IndexMoreApp", IndexMoreApp);
			editor.putInt("IndexSize", IndexSize);
			editor.putBoolean("isStartHelp", isStartHelp);
			editor.commit();
			Global.act.rateSpeak = Rate;
		} catch (Exception ex) {
			Global.addError(Meg.Error013, ex);
		}
		return true;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------

	// Service speak
	public void clickDownloadSpeech(View v) {
		Global.act.downloadSpeech();
		ArbSecurity.isDeveloper(this);
	}

	// Tutorials
	public void clickLearnSpeech(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=JkWJIOpBmJE")));
	}

	// Set Tab Color
	// ---------------------------------------------------------------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	public static void setTabColor(TabHost tabhost) {
		// Paints every tab black and then the current tab blue, so it has to be called again after
		// each tab change.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.BLACK);
		}
		tabhost.getTabWidget().getChildAt(tabhost.getCurrentTab()).setBackgroundColor(Color.BLUE);
	}
	// ---------------------------------------------------------------------------------------------------------------------------------

	// Private
	// ---------------------------------------------------------------------------------------------------------------------------------
	// load UI from register
	@SuppressWarnings("deprecation")
	private void load() {
		try {
			checkIsSpelling.setChecked(IsSpelling);
			checkIsSpeak.setChecked(IsSpeak);
			// Exactly one button is checked for IndexSize 0 to 2; any other value checks none of
			// them.
			radioFontSmall.setChecked(IndexSize == 0);
			radioFontMedium.setChecked(IndexSize == 1);
			radioFontLarge.setChecked(IndexSize == 2);
			seekRate.setProgress(Rate);
		} catch (Exception ex) {
			Global.addError(Meg.Error014, ex);
		}
	}

	// save UI to register
	private boolean save() {
		try {
			IsSpelling = checkIsSpelling.isChecked();
			IsSpeak = checkIsSpeak.isChecked();
			Rate = seekRate.getProgress();
			// If no radio button is checked, IndexSize keeps its previous value.
			if (radioFontSmall.isChecked())
				IndexSize = 0;
			else if (radioFontMedium.isChecked())
				IndexSize = 1;
			else if (radioFontLarge.isChecked()) IndexSize = 2;
			saveRegistry();
		} catch (Exception ex) {
			Global.addError(Meg.Error015, ex);
		}
		return true;
	}
	// ---------------------------------------------------------------------------------------------------------------------------------

	// Global var
	// ---------------------------------------------------------------------------------------------------------------------------------
	// Set Version
	public static void setVersion() {
		Version = Global.versionUpdate;
		saveRegistry();
	}

	// before start app
	public static void startApp() {
		try {
			// Counts up, then wraps: 10000 becomes 10001, which is reset to 0, keeping the value
			// between 0 and 10000.
			IndexMoreApp++;
			if (IndexMoreApp > 10000) IndexMoreApp = 0;
			// Clearing and saving this here means the help screen opens on the first launch only.
			isStartHelp = false;
			saveRegistry();
		} catch (Exception ex) {
			Global.addError(Meg.Error016, ex);
		}
	}
	// ---------------------------------------------------------------------------------------------------------------------------------

	// save and close
	@Override
	public void finish() {
		// Saves on every close, including the back button, so there is no way to discard changes.
		save();
		Toast.makeText(getBaseContext(), R.string.arb_save_setting, Toast.LENGTH_SHORT).show();
		super.finish();
	}

	// return size
	public static int getSizeText() {
		// Any value other than 0 or 2 falls back to medium, matching the default IndexSize of 1.
		if (IndexSize == 0)
			return android.R.style.TextAppearance_Small;
		else if (IndexSize == 2)
			return android.R.style.TextAppearance_Large;
		else
			return android.R.style.TextAppearance_Medium;
	}
}
