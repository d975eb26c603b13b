/*
 * Converts text to numbers, returning a fallback instead of throwing, and looks up resource ids by
 * name.
 */
package com.dalvevex.arbstandard;

import android.content.Context;

public class ArbConvert {

    public static int StrToInt(String value) {
        return StrToInt(value, 0);
    }

    public static int StrToInt(String value, int def) {
        // Null, blank or non-integer text such as "12.5" returns def, because trim or parseInt
        // throws and the catch takes over.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double StrToDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String trimAll(String value) {
        return value.trim();
    }

    // id of a resource by its name; an empty package is the application's own
    public static int TextToID(Context context, String packageName, String name, String type) {
        if (packageName.equals("")) packageName = context.getPackageName();
        // getIdentifier gives 0 when no such resource exists.
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
