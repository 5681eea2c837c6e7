package app.control;

import android.util.Log;

/**
 * The library's log switch and plain logger.
 */
public class AppLog {
    /**
     * Set to false to silence every log call in the library.
     */
    public static boolean enabled = true;

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
