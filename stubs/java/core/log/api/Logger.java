/*
 * Stand-in for the crash and breadcrumb reporting service, which is not rebuilt here: it writes
 * every breadcrumb, key and exception to android.util.Log.
 */
package core.log.api;

import android.content.Context;
import android.util.Log;

public class Logger {
    static final String TAG = "Logger";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String tag, String key, Object value) {
        Log.i(tag, key + ": " + value);
    }

    public static void log(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
