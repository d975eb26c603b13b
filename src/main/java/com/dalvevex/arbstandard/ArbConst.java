/*
 * Holds shared constants: a package name, integer codes for fifteen languages and a message limit,
 * plus helpers built on those codes. getFileLang maps a language code to the ID of a raw language
 * resource looked up through ArbFile. getIndexLang reads the app's own language code from the
 * arb_lang_index string resource. The isAuto methods each compare that code with one constant, so
 * they all depend on that resource holding a number.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.content.Context;

public class ArbConst {

    public static final String appFileManager = "com.bridanor.filemanager";

    /**
     * Codes run from 0 to 14 and are the values that both getFileLang and getIndexLang work with;
     * renumbering one changes which resource or check it selects.
     */
    public static final int langEnglish = 0;
    public static final int langArabic = 1;
    public static final int langFrench = 2;
    public static final int langTurkish = 3;
    public static final int langRussian = 4;
    public static final int langGerman = 5;
    public static final int langSpanish = 6;
    public static final int langItalian = 7;
    public static final int langChinese = 8;
    public static final int langPortuguese = 9;
    public static final int langIndonesian = 10;
    public static final int langJapanese = 11;
    public static final int langDutch = 12;
    public static final int langHindi = 13;
    public static final int langKurdish = 14;


    public static int maxMessage = 100000;

    public static int getFileLang(Context context, int id) {
        // Starts from the Turkish resource, so English, Arabic, Turkish and any code outside the
        // listed ones all return the lang_tr ID. Each later test overrides it for one code; for
        // example, id 5 yields lang_de.
        int lang = ArbFile.getRawID(context, "lang_tr");

        if (id == ArbConst.langFrench)
            lang = ArbFile.getRawID(context, "lang_fr");

        if (id == ArbConst.langRussian)
            lang = ArbFile.getRawID(context, "lang_ru");

        if (id == ArbConst.langGerman)
            lang = ArbFile.getRawID(context, "lang_de");

        if (id == ArbConst.langSpanish)
            lang = ArbFile.getRawID(context, "lang_es");

        if (id == ArbConst.langItalian)
            lang = ArbFile.getRawID(context, "lang_it");

        if (id == ArbConst.langChinese)
            lang = ArbFile.getRawID(context, "lang_ch");

        if (id == ArbConst.langPortuguese)
            lang = ArbFile.getRawID(context, "lang_br");

        if (id == ArbConst.langIndonesian)
            lang = ArbFile.getRawID(context, "lang_id");

        if (id == ArbConst.langJapanese)
            lang = ArbFile.getRawID(context, "lang_ja");

        if (id == ArbConst.langDutch)
            lang = ArbFile.getRawID(context, "lang_nl");

        if (id == ArbConst.langHindi)
            lang = ArbFile.getRawID(context, "lang_hi");

        if (id == ArbConst.langKurdish)
            lang = ArbFile.getRawID(context, "lang_ku");

        return lang;
    }

    /**
     * Parses the arb_lang_index string resource with ArbConvert.StrToInt, and the result is
     * matched against the lang constants above.
     */
    public static int getIndexLang(Activity activity) {
        return ArbConvert.StrToInt(activity.getString(R.string.arb_lang_index));
    }

    /**
     * Each check re-reads and re-parses the resource on every call rather than caching the code.
     */
    public static boolean isAutoEnglish(Activity activity) {
        return getIndexLang(activity) == ArbConst.langEnglish;
    }

    public static boolean isAutoArabic(Activity activity) {
        return ArbConst.langArabic == getIndexLang(activity);
    }

    public static boolean isAutoFrench(Activity activity) {
        return ArbConst.langFrench == getIndexLang(activity);
    }

    public static boolean isAutoTurkish(Activity activity) {
        return ArbConst.langTurkish == getIndexLang(activity);
    }

    public static boolean isAutoRussian(Activity activity) { return ArbConst.langRussian == getIndexLang(activity); }

    public static boolean isAutoGerman(Activity activity) { return ArbConst.langGerman == getIndexLang(activity); }

    public static boolean isAutoSpanish(Activity activity) { return ArbConst.langSpanish == getIndexLang(activity); }

    public static boolean isAutoItalian(Activity activity) { return ArbConst.langItalian == getIndexLang(activity); }

    public static boolean isAutoChinese(Activity activity) { return ArbConst.langChinese == getIndexLang(activity); }

    public static boolean isAutoPortuguese(Activity activity) { return ArbConst.langPortuguese == getIndexLang(activity); }

    public static boolean isAutoIndonesian(Activity activity) { return ArbConst.langIndonesian == getIndexLang(activity); }

    public static boolean isAutoJapanese(Activity activity) { return ArbConst.langJapanese == getIndexLang(activity); }

    public static boolean isAutoDutch(Activity activity) { return ArbConst.langDutch == getIndexLang(activity); }

}
