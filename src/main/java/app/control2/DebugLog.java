package app.control2;

import android.util.Log;

import app.control.AppLog;

/**
 * Log helper
 */
public abstract class DebugLog {
    /**
     * Read once at class load; later changes to AppLog.enabled have no effect here.
     */
    private static boolean enabled = AppLog.enabled;

    /**
     * Convenient log method.
     * @param format class name
     * @param args args
     */
    public static void log(String format, Object... args) {
        if (!enabled) {
            return;
        }
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        boolean lambdas = elements[3].getMethodName().startsWith("lambda");

        // Index 3 is the caller in a plain call; when that caller is a lambda, index 5 is used.
        StackTraceElement current = lambdas? elements[5] : elements[3];
        String methodName = current.getMethodName();

        // The line number always comes from index 3, even when the method name is taken from index
        // 5.
        String tag = "("+format + ".java:" + elements[3].getLineNumber() + ")";

        StringBuilder str = new StringBuilder();
        for (Object arg : args) {
            str.append(" ").append(arg).append(",");
        }
        // Drops the trailing comma; with no args nothing is removed.
        if(args.length!=0) str.deleteCharAt(str.length()-1);

        Log.d(tag, methodName+"()[" + str  + "]");
    }
}
