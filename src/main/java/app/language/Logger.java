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

        // 스택 어딘가에 람다가 있으면 호출자는 두 프레임 더 아래에 있다.
        boolean lambdaCalled =false;
        // A frame from any lambda anywhere in the stack counts, even one above the real caller.
        for (StackTraceElement s : infos) {
            if (s.getMethodName().startsWith("lambda")) {
                lambdaCalled = true;
            }
        }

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
