package app.language;

import android.util.Log;

import app.control.AppLog;

abstract public class Logger {


    /**
     * Read once when the class loads; later changes to AppLog.enabled are not seen.
     */
    private static boolean debugEnabled = AppLog.enabled;

    public static void log(String methodName, Object... args) {
        if (!debugEnabled) return;

        StackTraceElement[] infos = Thread.currentThread().getStackTrace();

        // 호출자가 람다이면 두 프레임 더 아래를 본다.
        boolean lambdaCalled = infos[3].getMethodName().startsWith("lambda");

        // stack 5 is the location where this method is called
        String callerMethod = lambdaCalled?infos[5].getMethodName():infos[3].getMethodName();
        // stack 3 always supplies the line number
        String className = "(" + methodName + ".java:" + infos[3].getLineNumber() + ")";

        StringBuilder builder = new StringBuilder();
        for (Object object : args) {
            builder.append(" ").append(object).append(",");
        }

        // Drops the trailing comma, so args "a", 1 log as "[ a, 1]".
        if (args.length != 0) builder.deleteCharAt(builder.length() - 1);

        Log.d(className, callerMethod + "()" + "[" + builder + "]");
    }
}
