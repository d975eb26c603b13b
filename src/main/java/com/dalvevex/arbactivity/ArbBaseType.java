/*
 * Holds a static startTypeApp hook that takes an activity and has an empty body.
 */
package com.dalvevex.arbactivity;

import android.app.Activity;

public class ArbBaseType {

    public static void startTypeApp(final Activity activity) {
    }

}
