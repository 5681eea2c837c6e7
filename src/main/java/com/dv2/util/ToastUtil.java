/*
 * Keeps one toast at a time: showToast cancels the previous toast before showing a new short one,
 * so rapid calls replace rather than queue.
 */
package com.dv2.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast mToast;

    public static void showToast(Context context, String text) {
        cancelToast();
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
