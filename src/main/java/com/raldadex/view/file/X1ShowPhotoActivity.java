/*
 * Shows a swipeable, full-screen pager over a file list that the caller places in the static
 * gListFile (with gPathDirLocal and gListFileSelected) before starting it, opening at the page
 * given by the index extra. Each page change sets gIndex and the current entry. It then refreshes
 * the top bar's name, the "n / total" counter and, when the showselect extra asks for it, a toggle
 * that adds or removes that entry in gListFileSelected. The play button on a video page opens
 * X1PlayVideoActivity. Device messages received while started, player results and the back key all
 * end by leaving for the preview or the file screen.
 */
package com.raldadex.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.ToastUtil;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.raldadex.view.file.viewpagerindicator.HackyViewPager;
import com.raldadex.view.preview.X1PreviewActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X1ShowPhotoActivity extends Activity implements View.OnClickListener {
    private final String TAG = "X1ShowPhotoActivity";
    public static final int REQUEST_CODE_SHOW_PHOTO = 0xB003;
    public static final int RESULT_CODE_SHOW_PHOTO = 0xB004;

    /**
     * Intent extra key for the starting page index; a missing extra opens page 0.
     */
    public static String TAG_INDEX = "index";
    private int gIndex = 0;
    /**
     * Entry of gListFile for the current page, set by updateTopBar; the select toggle and the
     * video button both act on it.
     */
    private JSONObject gIndexObj;

    public static final String TAG_SHOWSELECT = "photo_showselect";
    private boolean gIsShowSelected = false;
    private boolean gIsSelected = false;
    /**
     * Shared with the caller and changed in place by the select toggle, so the caller sees the
     * selections made here. While it is null, updateTopBar leaves the bars untouched.
     */
    public static List<JSONObject> gListFileSelected = null;

    private HackyViewPager gHackview;
    private X1ShowPhotoAdapter gAdapter;
    /**
     * Static, so the caller must fill it before starting the activity; the adapter is handed the
     * same array.
     */
    public static JSONArray gListFile;
    public static String gPathDirLocal;
    private BroadcastReceiver gBroadcastReceiver;

    //top
    private RelativeLayout rl_top;
    private Button btn_back;
    private TextView tv_photoname;
    private LinearLayout ll_select;
    private ImageView iv_select_img;
    /**
     * Name of the current entry; if reading it fails, the previous page's name stays.
     */
    private String gName = "";

    //bottom
    private RelativeLayout rl_bottom;
    private TextView tv_indextxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x1_showphoto);
        // initView must run first because the top-bar update in initData writes into these views;
        // the pager is built last.
        initView();
        initData();
        initHackView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so a pause without a stop keeps the one
        // registration.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register in onStart. The null reset lets the next onStart register
        // again.
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        rl_top = findViewById(R.id.top);
        btn_back = findViewById(R.id.back);
        btn_back.setOnClickListener(this);
        tv_photoname = findViewById(R.id.photoname);
        ll_select = findViewById(R.id.cancel);
        ll_select.setOnClickListener(this);
        iv_select_img = findViewById(R.id.select_img);
        rl_bottom = findViewById(R.id.bottom);
        tv_indextxt = findViewById(R.id.indextxt);
    }


    private void initData() {
        Intent intent = getIntent();
        gIndex = intent.getIntExtra(TAG_INDEX, 0);
        gIsShowSelected = intent.getBooleanExtra(TAG_SHOWSELECT, false);

        updateTopBar();
    }

    private void updateTopBar() {
        // Runs only when the list holds gIndex and a selection list exists; otherwise the name,
        // counter and select icon keep their old values.
        if (gListFile != null && gListFile.length() > gIndex && gListFileSelected != null) {

            try {
                gIndexObj = (JSONObject) gListFile.get(gIndex);
                gName = gIndexObj.getString("name");
                // Selection is matched by the name field, not by object, so any entry in
                // gListFileSelected with the same name counts as selected.
                gIsSelected = isIngListFileSelected(gName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tv_photoname.setText(gName);

            // The counter is one-based: gIndex 2 in a list of 5 shows "3 / 5".
            tv_indextxt.setText((gIndex + 1) + " / " + gListFile.length());

            updateSelectView();
        }
    }

    //更新文件选择状态
    private void updateSelectView() {
        // Shows the select control when asked and switches its checked icon to gIsSelected.
        if (gIsShowSelected) {
            ll_select.setVisibility(View.VISIBLE);
        } else {
            ll_select.setVisibility(View.GONE);
        }
        iv_select_img.setImageResource(gIsSelected ? R.drawable.x1_file_file_item_selected
                : R.drawable.x1_file_file_item_not_selected);
    }

    /**
     * Scans gListFileSelected in order for an entry whose name equals s. A null or empty list
     * gives false, and an entry without a name ends the scan with false.
     */
    private boolean isIngListFileSelected(String s) {
        if (gListFileSelected != null && gListFileSelected.size() > 0) {
            try {
                for (int i = 0; i < gListFileSelected.size(); i++) {
                    JSONObject obj = gListFileSelected.get(i);
                    String name = obj.getString("name");

                    if (name.equals(s)) {
                        return true;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    private void initHackView() {
        gHackview = findViewById(R.id.hackview);
        gAdapter = new X1ShowPhotoAdapter(this);
        gAdapter.setgListFile(gListFile);
        gAdapter.setgPathDirLocal(gPathDirLocal);
        gAdapter.setgShowPhotoAdapterListener(new X1ShowPhotoAdapter.ShowPhotoAdapterListener() {
            @Override
            public void onTapScreen() {
                GLog.d(TAG, "index:" + gIndex);
                // Taps toggle the bars only in landscape, and the top bar's visibility stands for
                // the state of both bars.
                if (!isPortrait) {
                    GLog.d(TAG, "click photoview");
                    if (rl_top.getVisibility() == View.GONE) {
                        barsShow();
                    } else {
                        barsHidden();
                    }
                }
            }

            @Override
            public void onClickVideoBtn() {
                GLog.d(TAG, "index:" + gIndex);
                String url = null;
                String url_sec = null;
                try {
                    url = gIndexObj.getString("url");
                    url_sec = gIndexObj.getString("url_sec_video");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                // The plain url is played when it contains either marker (compared
                // case-insensitively) or when url_sec is empty or absent; a missing url_sec_video
                // key leaves url_sec null. Otherwise the secondary URL is played.
                if (url.toUpperCase().contains("ATLR") || url.toUpperCase().contains("ASMR") || (url_sec == null || "".equals(url_sec))) {
                    intent.putExtra("video_path", url);
                } else {
                    GLog.d(TAG, "index:" + gIndex + " play securl:" + url_sec);
                    intent.putExtra("video_path", url_sec);
                }

                // The player opens without its select control, and its result comes back to
                // onActivityResult under REQUEST_CODE_PLAY_VIDEO.
                intent.putExtra("video_showselect", false);
                intent.putExtra("video_isselect", false);
                intent.putExtra("video_name", gName);
                intent.setClass(X1ShowPhotoActivity.this, X1PlayVideoActivity.class);
                startActivityForResult(intent, X1PlayVideoActivity.REQUEST_CODE_PLAY_VIDEO);
            }
        });

        gHackview.setAdapter(gAdapter);
        // The page is set after the adapter so that the index falls within its count. The change
        // listener is attached afterwards, so this first jump fires no onPageSelected; initData
        // has already drawn the bar for it.
        gHackview.setCurrentItem(gIndex);
        gHackview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                GLog.d(TAG, "i:" + i);
                // gIndex must change before updateTopBar, which reads the entry at that index.
                gIndex = i;
                updateTopBar();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            // Flips the local state and mirrors it into the shared list by adding or removing the
            // current entry object itself.
            gIsSelected = !gIsSelected;
            if (gIsSelected) {
                gListFileSelected.add(gIndexObj);
            } else {
                gListFileSelected.remove(gIndexObj);
            }
            updateSelectView();
        } else if (id == R.id.back) {
            goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled only by goBack, which finishes the activity itself; super is not
        // called for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //---------------------------------------begin change landscape--------------------------------------
    private boolean isPortrait = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides both bars and lets taps toggle them; portrait shows them again and turns
        // off the tap toggle. Any other orientation changes nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            changeLanscapeView();
            barsHidden();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            changePortraitView();
            barsShow();
        }
    }

    private void changePortraitView() {

    }

    private void changeLanscapeView() {
    }

    //bar点击处理
    private void barsShow() {
        // Visibility is set before the slide-in starts, so onTapScreen sees the new state at once.
        rl_top.setVisibility(View.VISIBLE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(X1ShowPhotoActivity.this, R.anim.push_top_in));

        rl_bottom.setVisibility(View.VISIBLE);
        rl_bottom.startAnimation(AnimationUtils.loadAnimation(X1ShowPhotoActivity.this, R.anim.push_bottom_in));
    }

    private void barsHidden() {
        rl_top.setVisibility(View.GONE);
        rl_top.startAnimation(AnimationUtils.loadAnimation(X1ShowPhotoActivity.this, R.anim.push_top_out));

        rl_bottom.setVisibility(View.GONE);
        rl_bottom.startAnimation(AnimationUtils.loadAnimation(X1ShowPhotoActivity.this, R.anim.push_bottom_out));
    }

    private void goBack() {
        // When not connected, opens the file list on the phone's files. When connected but the
        // card reports a total size of zero or less, warns and goes to preview. Otherwise returns
        // to the device file list. Each branch finishes this activity.
        if (!W18DVToolApi.isDeviceConnected()) {
            Intent intent = new Intent(X1ShowPhotoActivity.this, X1FileActivity.class);
            intent.putExtra(X1FileActivity.TAG_FILE_PATH, X1FileActivity.FILE_PATH_PHONE);
            startActivity(intent);
            finish();
        } else {
            if (W18DVToolApi.getDVCtrl().getTFCardSizeTotal() <= 0) {
                ToastUtil.showToast(X1ShowPhotoActivity.this, getResources().getString(R.string.tfcard_pluginout));
                startActivity(new Intent(X1ShowPhotoActivity.this, X1PreviewActivity.class));
                finish();
            } else {
                startActivity(new Intent(X1ShowPhotoActivity.this, X1FileActivity.class));
                finish();
            }
        }
    }
    //---------------------------------------end change landscape--------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GLog.d(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
        // A lost device sends the player's caller to preview, and a removed card returns like the
        // back key.
        // Going back is posted through the handler, so it runs after this callback returns.
        if (requestCode == X1PlayVideoActivity.REQUEST_CODE_PLAY_VIDEO) {
            if (resultCode == X1PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_LOST_CNT) {
                startActivity(new Intent(X1ShowPhotoActivity.this, X1PreviewActivity.class));
                finish();
            } else if (resultCode == X1PlayVideoActivity.RESULT_CODE_PLAY_VIDEO_CARD_REMOVE) {
                gHandler.sendEmptyMessage(MSG_GO_BACK);
            }
        }
    }


    /**
     * Clearing the field after unregistering lets registerBroadcastReceiver build a fresh receiver
     * next time.
     */
    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        // The receiver is built only when the field is empty; because onStop clears it, each
        // onStart builds and registers a new one.
        if (null == gBroadcastReceiver) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each message is a JSON string in the rtnMsg extra carrying an integer type;
                    // a parse failure is only logged.
                    String dataStr = intent.getStringExtra("rtnMsg");
                    try {
                        JSONObject object = new JSONObject(dataStr);
                        int type = object.getInt("type");
                        switch (type) {
                            // Any other type is ignored.
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST:
                                GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
                                ToastUtil.showToast(X1ShowPhotoActivity.this, getResources().getString(R.string.device_lost));
                                startActivity(new Intent(X1ShowPhotoActivity.this, X1PreviewActivity.class));
                                finish();
                                break;
                            case W18Global.W18_TYPE_REFRESH_FILE_THUMB:
                                String fileName = object.getString("name");
                                String thumbUrl = object.getString("thumburl");

                                // Only thumbnails of the 640x360 size that the adapter requests
                                // are passed on; other sizes are dropped.
                                if (thumbUrl.contains("640x360")) {
                                    GLog.d(TAG, "addFileExt-" + fileName + " " + thumbUrl);
                                    gAdapter.addFileExt(fileName, object);
                                }
                                break;
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:
                                GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
                                // Any card status change leaves this screen by the same posted
                                // route as a card removal reported by the player.
                                gHandler.sendEmptyMessage(MSG_GO_BACK);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");
        // The receiver needs the app's signature permission, so only broadcasts from inside this
        // app are delivered; from API 26 it is also registered as not exported.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(gBroadcastReceiver, filter, W18Global.W18_RTNMSG_PERMISSION, null,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gBroadcastReceiver, filter, W18Global.W18_RTNMSG_PERMISSION, null);
        }
    }

    private final int MSG_GO_BACK = 0xA001;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper.
     * MSG_GO_BACK therefore runs goBack later from the message queue instead of inside the caller.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GO_BACK) {
                goBack();
            }
        }
    };
}
