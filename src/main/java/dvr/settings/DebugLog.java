package dvr.settings;

import android.util.Log;

import app.control.AppLog;

/**
 * Debug logging that tags each line with the calling class and line number.
 */
public abstract class DebugLog {

    private static boolean enabled = AppLog.enabled;

    public static void logCall(String clazz, Object... objArr) {
        if (!enabled) {
            return;
        }

        // The stack frame depth to the caller is fixed; when the caller is a lambda, the name is
        // taken two frames deeper.
        StackTraceElement[] es = Thread.currentThread().getStackTrace();
        boolean lambdaExists = es[3].getMethodName().startsWith("lambda");
        StackTraceElement currentElement = es[lambdaExists ? 5 : 3];
        String funcName = currentElement.getMethodName();
        // The line number is always taken from frame 3, even when the name comes from frame 5.
        String tag = "(" + clazz + ".java:" + es[3].getLineNumber() + ")";

        StringBuilder args = new StringBuilder();
        for (Object ele : objArr) {
            args.append(" ").append(ele).append(",");
        }
        // Drops the trailing comma after the last argument.
        if (objArr.length != 0) {
            args.deleteCharAt(args.length() - 1);
        }

        final String str = funcName + "()[" + args + "]";
        Log.d(tag, str);
    }
}
