package app.download;

import android.util.Log;

import app.control.AppLog;

/**
 * Logcat Debug tool
 */
public abstract class DebugLog {
    private static boolean debugEnabled = AppLog.enabled;

    public static void log(String tag, Object... obj) {

        if (!debugEnabled) {
            return;
        }

        StackTraceElement  stackTrace[]  = Thread.currentThread().getStackTrace();
        boolean isLambda=stackTrace[3].getMethodName().startsWith("lambda");
        // Frame 3 is the caller of log(); when that caller is a lambda, frame 5 is used for the
        // name, but the line number still comes from frame 3.
        String methodName=!isLambda?stackTrace[3].getMethodName():stackTrace[5].getMethodName();
        tag = "(" + tag + ".java:" + stackTrace[3].getLineNumber() + ")";

        StringBuilder msg = new StringBuilder();
        for (Object obj1 : obj) {
            msg.append(" ");
            msg.append(obj1);
            msg.append(",");
        }
        // Drops the trailing comma left by the loop; skipped when no arguments were given.
        if (obj.length != 0) {
            msg.deleteCharAt(msg.length() - 1);
        }
        Log.d(tag, methodName + "()[" + msg + "]");
    }
}
