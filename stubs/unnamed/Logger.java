// Stand-in for Capacitor's Logger: writes to android.util.Log under the tag "Capacitor".
package unnamed;

import android.util.Log;

public class Logger {
    private static final String TAG = "Capacitor";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
