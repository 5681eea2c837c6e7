package app.task;

import android.util.Log;

import app.control.AppLog;

public abstract class Logger {
    private static boolean debugEnabled = AppLog.enabled;
    public static void log(String TAG, Object... args) {
        if (!debugEnabled) return;
        // Stack index 3 is taken to be the caller of log(); when that caller is a lambda, index 5
        // gives the method name, but the line number still comes from frame 3.
        StackTraceElement st[] = Thread.currentThread().getStackTrace();
        String methodName;
        boolean bl = st[3].getMethodName().startsWith("lambda");
        if(!bl) {
            methodName = st[3].getMethodName();
        }else {
            methodName = st[5].getMethodName();
        }
        // The tag becomes "(Name.java:line)"; for example, TAG "XFExtTool" at line 42 gives
        // "(XFExtTool.java:42)".
        TAG = "(" + TAG + ".java:" + st[3].getLineNumber() + ")";
        StringBuilder stringBuilder = new StringBuilder();
        for (Object s: args) {
            stringBuilder.append(" ").append(s).append(",");
        }
        // Drops the trailing comma; with args "a", 1 the body is " a, 1".
        if (args.length != 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        Log.d(TAG, methodName + "()[" + stringBuilder + "]");
    }
}
