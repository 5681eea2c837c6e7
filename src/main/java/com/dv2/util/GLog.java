package com.dv2.util;

import android.util.Log;

public class GLog {

    private static boolean isDebug = true;

    public static void d(String customTagName, Object... objects) {
        if (!isDebug) return;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        boolean hasLambda = elements[3].getMethodName().startsWith("lambda");
        // Stack frames 0 to 2 are the stack-trace machinery and this method, so index 3 is the
        // caller; when that caller is a lambda, the name is taken two frames deeper.
        String methodName = hasLambda ? elements[5].getMethodName() : elements[3].getMethodName();
        String customTagNameStr = "(" + customTagName + ".java:" + elements[3].getLineNumber() + ")";
        StringBuilder builder = new StringBuilder();
        for (Object item : objects) {
            builder.append(" ").append(item).append(",");
        }
        // Drops the trailing comma; with no arguments the brackets stay empty.
        if (objects.length != 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        Log.d(customTagNameStr, methodName + "()[" + builder + "]");
    }
}
