/*
 * Start-up screen that stores screen-size figures in the shared GlobalParams, sets up the image
 * loader, and then checks storage permission before moving on to the connect screen. On API 23 to
 * 29, a missing WRITE_EXTERNAL_STORAGE grant triggers a permission request. When the grant is
 * given, or nothing needs asking, a message is posted to the main-thread handler and runs after
 * 500 ms; it opens X1ConnectActivity and finishes this screen. A denial opens the app's system
 * settings page, and returning from that page runs the check again.
 */
package com.raldadex.view.begin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.dv2.MyBaseActivity;
import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.GlobalParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raldadex.view.connect.X1ConnectActivity;

import java.util.ArrayList;

public class X1BeginActivity extends MyBaseActivity {
    private final String TAG = "X1BeginActivity";
    /**
     * What code of the one message this handler acts on; it posts the jump to the connect screen.
     */
    private final int MSG_GO_CONNECT = 0x0a001;
    private final Handler gHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_GO_CONNECT) {
                goConnect();
            }
            return false;
        }
    });

    /**
     * Delay in milliseconds before the jump to the connect screen.
     */
    private static final int TM_GO_CONNECT = 500;

    private boolean isPermitEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is painted black before the layout is set.
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        setContentView(R.layout.activity_x1_begin);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        Log.d("Mainactivity", "width=" + screenWidth
                + " height=" + screenHeight
                + " density=" + density
                + " densityDpi=" + densityDpi);
        //获取有用的参数
        GlobalParams.HEIGHT_PORTRAIT = screenHeight;
        GlobalParams.WIDTH_PORTRAIT = screenWidth;
        GlobalParams.DEV_DENSITY = density;

        // Integer division throughout. For example, with a width of 1080, 3 items per line and a
        // spacing of 6, the item width is 360 and the content width is (1080 - 18) / 3 = 354.
        GlobalParams.ALBUM_ITEM_WIDTH = GlobalParams.WIDTH_PORTRAIT / GlobalParams.ALBUM_CNT_PER_LINE;
        GlobalParams.ALBUM_ITEM_CONTENT_WIDTH
                = (GlobalParams.WIDTH_PORTRAIT
                - GlobalParams.ALBUM_ITEM_SPACING * GlobalParams.ALBUM_CNT_PER_LINE)
                / GlobalParams.ALBUM_CNT_PER_LINE;
        // Whole rows that fit the height times items per line. With a height of 1920 and an item
        // width of 360, that is 5 rows (the remainder is dropped) times 3, so 15.
        GlobalParams.ALBUM_CNT_PRE_PAGE
                = (GlobalParams.HEIGHT_PORTRAIT / GlobalParams.ALBUM_ITEM_WIDTH) * GlobalParams.ALBUM_CNT_PER_LINE;

        GLog.d(TAG,
                "\nALBUM_ITEM_WIDTH:" + GlobalParams.ALBUM_ITEM_WIDTH
                        + "\n,ALBUM_ITEM_CONTENT_WIDTH:" + GlobalParams.ALBUM_ITEM_CONTENT_WIDTH
                        + "\n,ALBUM_CNT_PRE_PAGE:" + GlobalParams.ALBUM_CNT_PRE_PAGE);

        //初始化相册imageloader
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(10)
                .build();
        // The loader is a process-wide singleton, so this setup, with a pool of 10 threads, has to
        // happen before any screen loads images through it.
        ImageLoader.getInstance().init(configuration);

        // Runs last, because the jump it may schedule leaves this screen.
        getPermissions();
    }

    private void goConnect() {
        GLog.d(TAG, "");
        Intent intent = new Intent(X1BeginActivity.this, X1ConnectActivity.class);
        startActivity(intent);
        // Finishing takes the start screen off the back stack, so Back from the connect screen
        // does not return here.
        finish();
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_no_anim);
    }

    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Both counters are reset on every call, so each return from the settings page starts
            // a fresh round and may open settings again.
            permission_count = 0;
            isJump = 0;
            ArrayList<String> permissions = new ArrayList<>();
            // Only below API 30 is the storage write grant asked for; on API 30 and above the list
            // stays empty and the jump is scheduled at once.
            if (Build.VERSION.SDK_INT < 30) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            } else {
                isPermitEnd = true;
                gHandler.sendEmptyMessageDelayed(MSG_GO_CONNECT, TM_GO_CONNECT);
            }
        } else {
            isPermitEnd = true;
            gHandler.sendEmptyMessageDelayed(MSG_GO_CONNECT, TM_GO_CONNECT);
        }
    }

    /**
     * 权限是否同意
     */
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        // Returns true when the permission is already granted or when a rationale should be shown;
        // only a permission that is neither is added to the list, and false is returned.
        if (checkSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                //判断是否需要 向用户解释，为什么要申请该权限
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }
        } else {
            return true;
        }
    }

    private String permissionInfo;
    private int permission_count;
    /**
     * Counts how often settings were opened in the current round; once it is nonzero, no further
     * settings page is opened and the automatic jump is held back.
     */
    private int isJump;

    /**
     * The same code tags both the permission request and the settings page started for a result.
     */
    private final int SDK_PERMISSION_REQUEST = 127;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int countPermissions = permissions.length;
        GLog.d(TAG, "request permission --- size:" + countPermissions);
        for (int i = 0; i < countPermissions; i++) {
            GLog.d(TAG, "request permission ---:" + permissions[i] + " result:" + grantResults[i]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Only the first denied entry opens the settings page, even if several
                    // permissions were refused.
                    if (isJump == 0) {
                        ++isJump;
                        GLog.d(TAG, "request permissions：" + permissions[i] + " is not allow");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, SDK_PERMISSION_REQUEST);
                    }
                }
            }
        }
        // Reached with zero only when no result was a denial, so every asked permission was
        // granted.
        if (isJump == 0) {
            GLog.d(TAG, "permissions permission is all allow");
            gHandler.sendEmptyMessageDelayed(MSG_GO_CONNECT, TM_GO_CONNECT);
        }
        isPermitEnd = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SDK_PERMISSION_REQUEST) {
            // Coming back from settings repeats the check; if the grant is now present, the list
            // is empty and the jump is scheduled.
            getPermissions();
        }
    }
}
