// Stand-in for support-compat's ActivityCompat (support-compat 28.0.0 needs android.arch.lifecycle,
// which no registry here serves): hands the permission calls to the platform's Activity.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * Unlike the library, gives no result itself below API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
