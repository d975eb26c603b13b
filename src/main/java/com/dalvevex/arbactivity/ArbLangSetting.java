/*
 * Keeps user preferences in static fields mirrored to a SharedPreferences file named after the
 * app. It also reads and writes key/Name rows in an options table through ArbLangGlobal.con. The
 * table methods need that connection opened first. They build SQL text with quote applied to keys
 * and values.
 */
package com.dalvevex.arbactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbstandard.R;

public class ArbLangSetting extends AppCompatActivity {

    public static int indexLang = 0; // 0 : English ,  1: Arabic , 2 and up : Latin
    public static int numberType = 0;
    public static int angleType = 0;
    public static int sizeFont = 6;
    public static final int addSizeFont = 10;


    public static String version = "";


    public static void reloadRegister(Context act) {
        SharedPreferences sharedPref = act.getSharedPreferences(act.getString(R.string.app_name), 0);
        // Each current field value is the default, so a missing key keeps the value already in
        // memory.
        indexLang = sharedPref.getInt("indexLang", indexLang);
        numberType = sharedPref.getInt("numberType", numberType);
        angleType = sharedPref.getInt("angleType", angleType);
        sizeFont = sharedPref.getInt("sizeFont", sizeFont);
        version = sharedPref.getString("version", version);

    }

    public static void saveRegister(Context act) {

        SharedPreferences sharedPref = act.getSharedPreferences(act.getString(R.string.app_name), 0);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("indexLang", indexLang);
        editor.putInt("numberType", numberType);
        editor.putInt("angleType", angleType);
        editor.putInt("sizeFont", sizeFont);
        editor.putString("version", version);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();

    }

    // doubles single quotes so the text stays inside its SQL literal
    private static String quote(String s) {
        // For example, it's becomes it''s.
        return s == null ? null : s.replace("'", "''");
    }

    public static String getStr(String key, String def) {

        // Returns the Name column for the matching key; def is passed along as the fallback.
        return ArbLangGlobal.con.getValueStr("options", "Name", "key = '" + quote(key) + "'", def);
    }

    public static void deleteValue(String key) {
        String str = " delete from options where key = '" + quote(key) + "'";
        ArbLangGlobal.con.execute(str);
    }

    public static void setValue(String key, String value) {
        String str = " insert into options ( key, Name) values ('" + quote(key) + "' , '" + quote(value) + "')";
        ArbLangGlobal.con.execute(str);
    }

    /**
     * Deleting first keeps a key from gaining a second row when setStr replaces a value; with
     * isClear false, only the insert runs.
     */
    public static void setStr(String key, String value, boolean isClear) {
        if (isClear)
            deleteValue(key);

        setValue(key, value);
    }

    public static void setStr(String key, String value) {
        setStr(key, value, true);
    }

    public static void setVersion(String value) {
        // The key here is "Version" in the options table; the static version field and its
        // preference are not updated.
        setStr("Version", value);
    }

    public static String getVersion() {
        // Before the options table exists this returns "", which makes openConnection treat the
        // database as new.
        if (ArbLangGlobal.con.checkOptionsExists())
            return getStr("Version", "");
        else
            return "";
    }

}
