/*
 * Sets app-wide static settings from the Android package name: language code, ad unit IDs, app
 * name, the speech language on MainApp, and which features are on. It must run before
 * More.loadAllFile, which reads isExample, isConversation and LangLatin.
 */
package net.bridanor.bronzelib;

import com.dalvevex.arbactivity.ArbSpeechActivity;

public class TypeApp {
	// Latin Language
	public static String LangLatin = "", adsID = "", adsInterstitialID = "", appName = "";
	public static boolean isLanguageRight = true, isSpeak = false, isExample = false, isFav = false, isConversation = false;

	/**
	 * An unmatched package changes nothing, leaving LangLatin empty and every boolean false except
	 * isLanguageRight.
	 */
	public static void StartTypeApp(MainApp act) {
		String pac = act.getPackageName();
		if (pac.equals("net.bridanor.dictionaryen")) {
			appName = "BronzeDictionaryEN";
			LangLatin = "en";
			adsID = "YOUR_ADMOB_BANNER_ID_EN";
			adsInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID_EN";
			isSpeak = true;
			// Only the English package enables the example file, so More loads examples for
			// English alone.
			isExample = true;
			isConversation = true;
			isFav = true;
			act.typeLang1 = ArbSpeechActivity.TLanguage.English;
		} else if (pac.equals("net.bridanor.dictionaryfr")) {
			appName = "BronzeDictionaryFR";
			LangLatin = "fr";
			adsID = "YOUR_ADMOB_BANNER_ID_FR";
			adsInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID_FR";
			isSpeak = true;
			isFav = true;
			isConversation = true;
			act.typeLang1 = ArbSpeechActivity.TLanguage.French;
		} else if (pac.equals("net.bridanor.dictionarytr")) {
			appName = "BronzeDictionaryTR";
			LangLatin = "tr";
			adsID = "YOUR_ADMOB_BANNER_ID_TR";
			adsInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID_TR";
			isSpeak = true;
			isFav = true;
			isConversation = true;
			act.typeLang1 = ArbSpeechActivity.TLanguage.Turkish;
		} else if (pac.equals("net.bridanor.dictionarydear")) {
			appName = "BronzeDictionaryDE";
			LangLatin = "de";
			adsID = "YOUR_ADMOB_BANNER_ID_DE";
			adsInterstitialID = "YOUR_ADMOB_INTERSTITIAL_ID_DE";
			isSpeak = true;
			isFav = true;
			isConversation = true;
			act.typeLang1 = ArbSpeechActivity.TLanguage.German;
		}
	}
}
