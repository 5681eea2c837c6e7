/*
 * Static pass-through helpers that call framework methods on specific activity instances. Each
 * registerReceiver overload forwards to that activity's three-argument registerReceiver. The three
 * permission helpers forward to the permission calls of X1BeginActivity. No state is kept, and
 * each method returns exactly what the framework call returns.
 */
package com.dv2.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.raldadex.view.begin.X1BeginActivity;
import com.raldadex.view.connect.X1ConnectActivity;
import com.raldadex.view.download.X1DownloadActivity;
import com.raldadex.view.file.X1FileActivity;
import com.raldadex.view.file.X1PlayVideoActivity;
import com.raldadex.view.file.X1ShowPhotoActivity;
import com.raldadex.view.preview.X1PreviewActivity;
import com.raldadex.view.setting.X1SettingActivity;

public final class ActivityApi {
    /**
     * Returns the sticky broadcast Intent that matches the filter if one exists, otherwise null.
     * The receiver must later be unregistered on the same activity it was registered with.
     */
    public static Intent registerReceiver(X1ConnectActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    /**
     * Nothing is returned here: the outcome arrives later in the activity's
     * onRequestPermissionsResult under the same requestCode.
     */
    public static void requestPermissions(X1BeginActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the given permission
     * name.
     */
    public static int checkPermission(X1BeginActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static boolean shouldShowRationale(X1BeginActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static Intent registerReceiver(X1DownloadActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(X1FileActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(X1PlayVideoActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(X1ShowPhotoActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(X1PreviewActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(X1SettingActivity activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return activity.registerReceiver(receiver, filter, flags);
    }
}
