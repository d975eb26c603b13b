/*
 * Opens two external pages through ArbInternet.openURL: a portal page whose id query parameter is
 * the calling app's package name, and a fixed store developer page.
 */
package com.dalvevex.arbabout;

import android.content.Context;

import com.dalvevex.arbstandard.ArbInternet;

public class ArgGlobal {

    public void openPublicity(Context context)
    {
        final String url = "http://www.apps-portal.example/?id=" + context.getPackageName();
        ArbInternet.openURL(context, url);
    }

    public void openMoreApp(Context context) {
        String url = "https://play.google.com/store/apps/developer?id=Vendor-Works";
        ArbInternet.openURL(context, url);
    }
}
