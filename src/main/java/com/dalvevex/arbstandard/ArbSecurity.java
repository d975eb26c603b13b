/*
 * Reports whether the running application was built debuggable by testing that flag in its
 * application info, treating any failure as not debuggable.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ArbSecurity {

    // true only for a debuggable build
    public static boolean isDeveloper(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
