/*
 * Reads the application's version name from the package manager, logging any failure and returning
 * an empty string instead.
 */
package com.dalvevex.arbstandard;

import android.content.Context;

public class ArbSystem {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 013", e);
            return "";
        }
    }
}
