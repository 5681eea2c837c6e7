/*
 * Runs the live preview screen for a connected camera device. It sizes the portrait and landscape
 * preview containers, hands them to W18DVToolApi to render the video stream, and shows the
 * device's mode, recording timer, storage and battery on paired portrait and landscape controls.
 * Device events arrive as "W18RTNMSG" broadcasts whose JSON "type" becomes a message on gHandler,
 * so device-driven updates and all delayed actions run on the main looper. Lifecycle callbacks
 * start and stop the stream and the receiver, poll the battery while started, and disconnect the
 * device after 30 seconds in the background so that the next resume closes the screen. Mode
 * changes, setting dialogs, start/stop and exit go to the DVCtrlApi object, with a loading dialog
 * that refreshView dismisses once the device reports its status.
 */
package com.raldadex.view.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dv2.MyBaseActivity;
import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.GlobalParams;
import com.dv2.util.ToastUtil;
import com.dv2.widget.LoadingDialog;
import com.dv2.widget.ModeSelectDialog;
import com.dv2.widget.SetPageParamSelectDialog;
import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.raldadex.view.file.X1FileActivity;
import com.raldadex.view.setting.X1SettingActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览界面
 */
public class X1PreviewActivity extends MyBaseActivity implements View.OnClickListener{
    private final String TAG = "X1PreviewActivity";
    /**
     * Single LoadingDialog shared by all loading states. showLoadingDialog builds it on demand and
     * dismissLoadingDialog nulls it, so the next show creates a fresh non-cancelable instance.
     */
    LoadingDialog dialog;

    /**
     * The eight mode buttons in order; each button's tag holds its mode number as text, and
     * refreshViewCtrlView and onClickBtnMode parse that tag to match the button against the
     * device's current mode.
     */
    private ArrayList<Button> aryModeBtns;

    /**
     * Set by onConfigurationChanged and read when MSG_CHANGE_ORIENTATION fires, to choose which
     * container and size the video view is rebuilt into.
     */
    private boolean isPortrait = true;// 判断是否是竖屏
    private RelativeLayout.LayoutParams portraitParams;// 竖屏布局属性
    private RelativeLayout.LayoutParams lanscapeParams;// 横屏布局属性

    private RelativeLayout bgPortrait;// 竖屏
    private RelativeLayout bgLanscape;// 横屏

    private RelativeLayout parentView;// 视频显示竖屏区域
    /**
     * The four preview sizes are filled once in initView from GlobalParams.WIDTH_PORTRAIT and
     * reused each time the video view is rebuilt after a rotation.
     */
    private int previewBgPorWidth = 0;// 视频显示竖屏宽度
    private int previewBgPorHeight = 0;// 视频显示竖屏高度
    private RelativeLayout parentViewLan;// 视频显示横屏区域
    private int previewBgLanWidth = 0;// 视频显示横屏宽度
    private int previewBgLanHeight = 0;// 视频显示横屏高度

    private RelativeLayout viewUpPreview;// 上半顶部区域
    private Button btn_back;
    private Button btn_set_resolution;
    private Button btn_set_resolution_lan;

    private Button btn_settime_icon_lan;// 设置时长按钮图标 竖屏左-横屏上
    private Button btn_settime_lan;// 设置时长 竖屏左-横屏上

    private ImageView iv_battery;
    private ImageView iv_battery_lan;

    private LinearLayout btn_goset;
    private LinearLayout btn_gofile;

    private Button btn_set_videomode_lan;
    private Button btn_set_capturemode_lan;
    private LinearLayout bg_rec_cnt;// 录像时间区域
    private ImageView iv_rec_icon;
    private ImageView iv_rec_icon_lan;
    private TextView tv_count_time;
    private TextView tv_count_time_lan;

    private TextView tv_mode_lan;

    private Button btn_start;
    private Button btn_start_lan;
    private Button btn_mode_change;// 模式切换
    private TextView tv_storage;
    private TextView tv_storage_lan;

    private RelativeLayout viewMid;
    private RelativeLayout viewMidLoading;

    private RelativeLayout rl_lan_bg_options;// 横屏下的设置添加

    /**
     * Becomes true only when MSG_BACKGROUND_OUT fires after the screen has been stopped for 30
     * seconds; once set, onStart skips the receiver and the stream, and onResume closes the
     * screen.
     */
    private boolean isBackgroundOut = false;

    /**
     * Becomes true on the first W18_TYPE_VIDEOFRAME_SHOW event. onStart uses it to tell a first
     * start, where the delayed MSG_START_VIDEO_STREAM opens the stream, from a return after
     * onStop, where the stream is restarted directly.
     */
    private boolean isInitVideoViewSucc = false;

    /**
     * Back presses counted within a 3 second window; MSG_CLEAR_CLICKBACK resets it to zero.
     */
    private int gCntClickBack = 0;

    /**
     * Message codes for gHandler. They only need to differ from each other, because this class
     * both posts and handles all of them.
     */
    private final int MSG_START_VIDEO_STREAM = 0xa001;
    private final int MSG_VIDEO_STREAM_SHOW = 0xa002;
    private final int MSG_REFRESH_VIEW = 0xa003;
    private final int MSG_LOADING_SHOW = 0xa004;
    private final int MSG_LOADING_DISMISS = 0xa005;
    private final int MSG_SHOTCUT_RTN = 0xa006;
    private final int MSG_DEV_LOST = 0xa007;
    private final int MSG_UPDATE_TFCARD_INFO = 0xa008;
    private final int MSG_CLEAR_CLICKBACK = 0xa009;
    private final int MSG_KILL_PROCESS = 0xa00a;
    private final int MSG_REFRESH_BATTERY_INFO = 0xa00b;
    private final int MSG_REFRESH_BATTERY_INFO_RESP = 0xa00c;
    private final int MSG_CHANGE_ORIENTATION = 0xa00d;
    private final int MSG_BACKGROUND_OUT = 0xa00e;
    private final int MSG_SHOW_PARENTVIEW = 0xa00f;
    private final int MSG_HIDE_PARENTVIEW = 0xa010;

    /**
     * Battery poll period in milliseconds: 10 * 1000 = 10000, so one request every 10 seconds
     * while the screen is started.
     */
    private static final int REFRESH_BATTERY_INFO_FREQ = 10 * 1000;

    /**
     * Bound to the main looper, so broadcast results, timed actions and dialog work all run on the
     * UI thread in the order they were posted.
     */
    private final Handler gHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
        	if(message.what == MSG_HIDE_PARENTVIEW) {
        		// Only the portrait preview container is hidden here; MSG_SHOW_PARENTVIEW, posted
        		// 2 seconds after each refreshCountTime, shows it again.
        		parentView.setVisibility(View.GONE);
        	}else if(message.what == MSG_SHOW_PARENTVIEW) {
        		parentView.setVisibility(View.VISIBLE);
        	}else if(message.what == MSG_BACKGROUND_OUT) {
            	// Reached 30 seconds after onStop if onResume has not removed it; the stream is
            	// stopped and the device dropped, and the flag makes the next onResume close the
            	// screen.
            	W18DVToolApi.stopVideoStream();
        		W18DVToolApi.disConnectDevice();
        		isBackgroundOut = true;
        	}else if(message.what == MSG_CHANGE_ORIENTATION) {
        		// Rebuilds the video view inside the container that matches the orientation, with
        		// the sizes computed in initView, then restarts the stream that
        		// onConfigurationChanged stopped.
        		if(isPortrait) {
        			W18DVToolApi.initVideoView(X1PreviewActivity.this, parentView, previewBgPorWidth, previewBgPorHeight);
        		}else {
        			W18DVToolApi.initVideoView(X1PreviewActivity.this, parentViewLan, previewBgLanWidth, previewBgLanHeight);
        		}
        		W18DVToolApi.startVideoStream();
        	}else if(message.what == MSG_REFRESH_BATTERY_INFO) {
        		// Each poll asks for the battery again and schedules the next one, so the chain
        		// repeats every 10 seconds until onStop removes it; if getDVCtrl returns null the
        		// chain ends without rescheduling.
        		if(W18DVToolApi.getDVCtrl() != null) {
        			int ret = W18DVToolApi.getDVCtrl().reqBatteryInfo();
				    // When the request returns -2 the method refreshes the icons from the locally
				    // held value at once instead of waiting for a W18_TYPE_GET_BATTERY broadcast.
				    if(ret == -2) {
					    refreshBatteryInfo();
				    }
					gHandler.sendEmptyMessageDelayed(MSG_REFRESH_BATTERY_INFO, REFRESH_BATTERY_INFO_FREQ);
        		}
        	}else if(message.what == MSG_REFRESH_BATTERY_INFO_RESP) {
        		refreshBatteryInfo();
        	}else if(message.what == MSG_KILL_PROCESS) {
        		X1PreviewActivity.this.finish();
        	}else if(message.what == MSG_CLEAR_CLICKBACK) {
        		gCntClickBack = 0;
        	}else if(message.what == MSG_UPDATE_TFCARD_INFO) {
        		// A total TF card size of zero or less is read as the card being removed; any
        		// positive size as inserted. The file list is refreshed in both cases.
        		long ret = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
        		if(ret <= 0) {
        			ToastUtil.showToast(X1PreviewActivity.this, getResources().getString(R.string.tfcard_pluginout));
        		}else {
        			ToastUtil.showToast(X1PreviewActivity.this, getResources().getString(R.string.tfcard_pluginin));
        		}
        		W18DVToolApi.refreshFileData();
        	}else if(message.what == MSG_DEV_LOST) {
         		//Toast
         		ToastUtil.showToast(X1PreviewActivity.this, getResources().getString(R.string.device_lost));
         		// The receiver is dropped first so that no further device events are queued while
         		// the screen is closing; the finish follows 500 ms later through MSG_KILL_PROCESS.
         		unregisterBroadcastReceiver();
         		dismissLoadingDialog();
         		dismissModeSetDialog();
         		dismissModeSetDialog();
         		dismissSetResolutionDialog();
         		gHandler.sendEmptyMessageDelayed(MSG_KILL_PROCESS, 500);
        	}else if(message.what == MSG_LOADING_SHOW) {
        		showLoadingDialog();
        	}else if(message.what == MSG_LOADING_DISMISS) {
        		dismissLoadingDialog();
        	}else if(message.what == MSG_START_VIDEO_STREAM) {
        		W18DVToolApi.startVideoStream();
        	}else if(message.what == MSG_VIDEO_STREAM_SHOW) {
				// The first shown frame marks the video view as ready and asks the device for its
				// status, whose reply leads to refreshView and so dismisses the loading dialog.
				isInitVideoViewSucc = true;
        		updateStatus();
        	}else if(message.what == MSG_REFRESH_VIEW) {
        		refreshView();
        	}else if(message.what == MSG_SHOTCUT_RTN) {
        		String shotcutPath = (String) message.obj;
        		respShotcutReturn(shotcutPath);
        	}
            // Returning false also lets the Handler's own handleMessage run, which this anonymous
            // Handler leaves at the default.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x1_preview);
        initView();
    }

    @Override
    protected void onResume() {
    	GLog.d(TAG);
    	super.onResume();
    	// Coming back within 30 seconds of onStop cancels the pending disconnect, so a short trip
    	// away keeps the device connected.
    	gHandler.removeMessages(MSG_BACKGROUND_OUT);
		// The device was already disconnected while in the background, so the screen reports it
		// lost and closes instead of resuming.
		if(isBackgroundOut) {
	       	ToastUtil.showToast(this, getResources().getString(R.string.device_lost));
			this.finish();
    	}
    }
    
    @Override
    protected void onStart() {
    	GLog.d(TAG);
    	super.onStart();
    	// Skipped after a background disconnect: registering the receiver or starting the stream
    	// would be pointless because onResume closes the screen next.
    	if(!isBackgroundOut) {
        	registerBroadcastReceiver();
			// On the first start the stream is opened by the delayed message posted in initView,
			// so it is only restarted here after an onStop has stopped it.
			if(isInitVideoViewSucc) {
				showLoadingDialog();
				W18DVToolApi.startVideoStream();
			}
    	}
    	// Pending poll messages are cleared before a new chain starts so that repeated starts
    	// never run two 10 second chains at once.
    	gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
		gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO_RESP);
		startRefreshBatteryInfo();
    }

    @Override
    protected void onStop() {
    	GLog.d(TAG);
    	super.onStop();
    	// While stopped the stream is halted, device events are no longer received and the battery
    	// polling ends.
    	W18DVToolApi.stopVideoStream();
    	unregisterBroadcastReceiver();
    	gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO);
		gHandler.removeMessages(MSG_REFRESH_BATTERY_INFO_RESP);
    	// Arms the 30 second background timer once; after a background disconnect the flag stays
    	// true and no new timer is set.
    	if(!isBackgroundOut) {
        	GLog.d(TAG, "onStop() enterbackground out count time~~~");
        	gHandler.sendEmptyMessageDelayed(MSG_BACKGROUND_OUT, 30000);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	GLog.d(TAG);
    	super.onDestroy();
    	// Clears the background timer so that a screen finished by a button, which still passes
    	// through onStop, does not disconnect the device 30 seconds after it has gone.
    	gHandler.removeMessages(MSG_BACKGROUND_OUT);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to clickBack and super is skipped for it, so the two-press rule there
		// decides when the screen closes.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			clickBack();
			return false;
        }
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
    	GLog.d(TAG);
        bgPortrait = findViewById(R.id.bgPortrait);
        bgLanscape = findViewById(R.id.bgLanscape);


        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btn_goset = findViewById(R.id.btn_goset);
        btn_goset.setOnClickListener(this);

        btn_set_resolution = findViewById(R.id.btn_set_resolution);
        btn_set_resolution.setOnClickListener(this);

        btn_set_resolution_lan = findViewById(R.id.btn_set_resolution_lan);
        btn_set_resolution_lan.setOnClickListener(this);

        btn_settime_icon_lan = findViewById(R.id.btn_settime_icon_lan);
        // The time setting button and its icon start hidden; refreshViewTop shows them only for
        // modes 2, 3, 5, 6 and 7.
        btn_settime_icon_lan.setVisibility(View.GONE);

        btn_settime_lan = findViewById(R.id.btn_settime_lan);
        btn_settime_lan.setOnClickListener(this);
        btn_settime_lan.setVisibility(View.GONE);

        iv_battery = findViewById(R.id.battery);
        iv_battery.setVisibility(View.GONE);//电量先隐藏
        iv_battery_lan = findViewById(R.id.battery_lan);
        iv_battery_lan.setVisibility(View.GONE);//电量先隐藏

        btn_gofile = findViewById(R.id.btn_gofile);
        btn_gofile.setOnClickListener(this);

        btn_set_videomode_lan = findViewById(R.id.btn_set_videomode_lan);
        btn_set_videomode_lan.setOnClickListener(this);

        btn_set_capturemode_lan = findViewById(R.id.btn_set_capturemode_lan);
        btn_set_capturemode_lan.setOnClickListener(this);

        bg_rec_cnt = findViewById(R.id.bg_rec_cnt);
		bg_rec_cnt.setVisibility(View.GONE);
		iv_rec_icon = findViewById(R.id.iv_rec_icon);
		iv_rec_icon_lan = findViewById(R.id.iv_rec_icon_lan);
		iv_rec_icon.setVisibility(View.GONE);
		// The landscape recording icon blinks by swapping between this clear drawable and the
		// recording drawable, so it starts on the clear one.
		iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_recording_icon_clear));
        tv_count_time = findViewById(R.id.tv_count_time);
        tv_count_time.setText("");
        tv_count_time.setVisibility(View.VISIBLE);
        tv_count_time_lan = findViewById(R.id.tv_count_time_lan);
        tv_count_time_lan.setText("");
        tv_count_time_lan.setVisibility(View.VISIBLE);


        tv_mode_lan = findViewById(R.id.tv_mode_lan);

        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

        btn_start_lan = findViewById(R.id.btn_start_lan);
        btn_start_lan.setOnClickListener(this);

        btn_mode_change = findViewById(R.id.btn_mode_change);
        btn_mode_change.setOnClickListener(this);

        tv_storage = findViewById(R.id.storage);
        tv_storage_lan = findViewById(R.id.storage_lan);
        tv_storage.setText("0G/0G");
        tv_storage_lan.setText("0G/0G");

        // The list order follows btn_mode_0 to btn_mode_7, but code reads the mode from each
        // button's tag, not from its index.
        aryModeBtns = new ArrayList<Button>();
        Button btn = findViewById(R.id.btn_mode_0);
        btn.setOnClickListener(this);
        aryModeBtns.add(btn);
        btn = findViewById(R.id.btn_mode_1);
        btn.setOnClickListener(this);
        aryModeBtns.add(btn);
        btn = findViewById(R.id.btn_mode_2);
        btn.setOnClickListener(this);
        aryModeBtns.add(btn);
        btn = findViewById(R.id.btn_mode_3);
        btn.setOnClickListener(this);
        aryModeBtns.add(btn);
        btn = findViewById(R.id.btn_mode_4);
        btn.setOnClickListener(this);
        aryModeBtns.add(btn);
        btn = findViewById(R.id.btn_mode_5);
        btn.setOnClickListener(this);
        aryModeBtns.add(btn);
        btn = findViewById(R.id.btn_mode_6);
        btn.setOnClickListener(this);
        aryModeBtns.add(btn);
        btn = findViewById(R.id.btn_mode_7);
        btn.setOnClickListener(this);
        aryModeBtns.add(btn);

        viewMid = findViewById(R.id.viewMid);
        // Middle area at 4:3 of the portrait width; for a WIDTH_PORTRAIT of 1080 this gives 1080 *
        // 3 / 4 = 810 pixels high.
        int midW = GlobalParams.WIDTH_PORTRAIT;
        int midH = midW * 3 / 4;
        RelativeLayout.LayoutParams midParams = (RelativeLayout.LayoutParams) viewMid.getLayoutParams();
        midParams.width = midW;
        midParams.height = midH;
        viewMid.setLayoutParams(midParams);

        viewMidLoading = findViewById(R.id.viewMidLoading);
        // The loading area uses 16:9; with a width of 1080, 1080 * 9 / 16 = 607 after integer
        // division drops the .5.
        int midWProgress = GlobalParams.WIDTH_PORTRAIT;
        int midHProgress = midWProgress * 9 / 16;
        RelativeLayout.LayoutParams midParamsProgress = (RelativeLayout.LayoutParams) viewMidLoading.getLayoutParams();
        midParamsProgress.width = midWProgress;
        midParamsProgress.height = midHProgress;
        viewMidLoading.setLayoutParams(midParamsProgress);

        parentView = findViewById(R.id.previewbg);
        // Portrait preview spans the full portrait width at 16:9, e.g. 1080 x 607; the same
        // integer sizes go to initVideoView so the stream fits the container exactly.
        previewBgPorWidth = GlobalParams.WIDTH_PORTRAIT;
        previewBgPorHeight = previewBgPorWidth * 9 / 16;
        portraitParams = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        portraitParams.width = previewBgPorWidth;
        portraitParams.height = previewBgPorHeight;
        parentView.setLayoutParams(portraitParams);

        viewUpPreview = findViewById(R.id.viewUpPreview);
        int upW = GlobalParams.WIDTH_PORTRAIT;
        int upH = upW * 9 / 16;
        RelativeLayout.LayoutParams upParams = (RelativeLayout.LayoutParams) viewUpPreview.getLayoutParams();
        upParams.width = upW;
        upParams.height = upH;
        viewUpPreview.setLayoutParams(upParams);

        parentViewLan = findViewById(R.id.previewbg_lanscape);
        // In landscape the portrait width becomes the preview height and the width is derived at
        // 16:9, e.g. height 1080 gives 1080 * 16 / 9 = 1920.
        previewBgLanHeight = GlobalParams.WIDTH_PORTRAIT;
        previewBgLanWidth = previewBgLanHeight * 16 / 9;
        lanscapeParams = (RelativeLayout.LayoutParams) parentViewLan.getLayoutParams();
        lanscapeParams.width = previewBgLanWidth;
        lanscapeParams.height = previewBgLanHeight;
        parentViewLan.setLayoutParams(lanscapeParams);
        // Tapping the landscape preview toggles the overlay of landscape controls in onClick.
        parentViewLan.setOnClickListener(this);

        rl_lan_bg_options = findViewById(R.id.rl_lan_bg_options);
        
        GLog.d(TAG, "preview por:" + previewBgPorWidth + "," + previewBgPorHeight + " lan:" + previewBgLanWidth + "," + previewBgLanHeight);
        
        // The video view is first built into the portrait container; later rotations rebuild it
        // through MSG_CHANGE_ORIENTATION.
        W18DVToolApi.initVideoView(this, parentView, previewBgPorWidth, previewBgPorHeight);
        W18DVToolApi.setShotCutSize(100, 100);

        // The loading dialog covers the 1000 ms before the stream is started and stays until
        // refreshView or another dismiss call removes it.
        showLoadingDialog();
        gHandler.sendEmptyMessageDelayed(MSG_START_VIDEO_STREAM, 1000);
    }

    /**
     * 更新状态
     */
    private void updateStatus() {
    	GLog.d(TAG);
        // Asks the device for its status. The reply arrives as W18_TYPE_UPDATE_DEVICE_STATUS, which
        // triggers refreshView.
        W18DVToolApi.updateDevStatus();
    }
    
    /**
     * 刷新UI
     */
    private void refreshView() {
    	// Updates labels, control buttons, timer and storage from the device's current state, then
    	// dismisses the loading dialog that mode changes, setting changes and start/stop show.
    	GLog.d(TAG);
        refreshViewTop();
        refreshViewCtrlView();
        refreshCountTime();
        refreshStorage();
        dismissLoadingDialog();
    }
    
    /**
     * Update resolution and time setting labels for the current mode
     */
    private void refreshViewTop() {
        //录制模式
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        // A null resolution string is shown as empty text on both resolution buttons instead of
        // the text "null".
        String strRes = W18DVToolApi.getDVCtrl().getModeResolutionStr(curMode);
        btn_set_resolution.setText(strRes == null ? "" : strRes);
        btn_set_resolution_lan.setText(strRes == null ? "" : strRes);

        //设置时间段
        switch (curMode) {
            // Modes 0, 1 and 4 have no timed setting, so the button and icon are hidden; the other
            // modes show the button with the value string for that mode. A mode outside 0 to 7
            // leaves the visibility unchanged.
            case 0: {
                btn_settime_icon_lan.setVisibility(View.GONE);
                btn_settime_lan.setVisibility(View.GONE);
                break;
            }
            case 1: {
                btn_settime_icon_lan.setVisibility(View.GONE);
                btn_settime_lan.setVisibility(View.GONE);
                break;
            }
            case 2: {
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getRecordLoopTimeStr());
                break;
            }
            case 3: {
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getRecordLapseTimeStr());
                break;
            }
            case 4: {
                btn_settime_icon_lan.setVisibility(View.GONE);
                btn_settime_lan.setVisibility(View.GONE);
                break;
            }
            case 5: {
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureAutoTimeStr());
                break;
            }
            case 6: {
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureMotionTimeStr());
                break;
            }
            case 7: {
                btn_settime_icon_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setVisibility(View.VISIBLE);
                btn_settime_lan.setText(W18DVToolApi.getDVCtrl().getCaptureTimerTimeStr());
                break;
            }
        }
    }

    /**
     * 更新底部UI状态
     */
    private void refreshViewCtrlView() {
        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        // Modes below 4 are handled as recording modes and 4 and above as capture modes; the final
        // else in each chain catches mode 3 for recording and 7 or higher for capture.
        if (curMode < 4) {
        	//录像模式
            btn_start.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
            btn_mode_change.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
            
            if (W18DVToolApi.getDVCtrl().isRecording()) {
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
            } else {
                btn_start_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
            }

            if (curMode == 0) {
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
                tv_mode_lan.setText(getResources().getString(R.string.record_normal));
            } else if (curMode == 1) {
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
                tv_mode_lan.setText(getResources().getString(R.string.record_slow));
            } else if (curMode == 2) {
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
                tv_mode_lan.setText(getResources().getString(R.string.record_loop));
            } else {
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
                tv_mode_lan.setText(getResources().getString(R.string.record_fast));
            }
            
            // While recording, the capture button reflects the capture mode the device keeps for
            // the capture side; the record side in the else branch mirrors this with
            // getCurModeRecord.
            int modeCapture = W18DVToolApi.getDVCtrl().getCurModeCapture();
            if (modeCapture == 4) {
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
            } else if (modeCapture == 5) {
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
            } else if (modeCapture == 6) {
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
            } else {
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
            }
        } else {
        	//拍照模式
            btn_start.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
            btn_start_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
            btn_mode_change.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
            
            if (curMode == 4) {
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
                tv_mode_lan.setText(getResources().getString(R.string.capture_normal));
            } else if (curMode == 5) {
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
                tv_mode_lan.setText(getResources().getString(R.string.capture_auto));
            } else if (curMode == 6) {
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
                tv_mode_lan.setText(getResources().getString(R.string.capture_motion));
            } else {
                btn_set_capturemode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_capture_selector));
                tv_mode_lan.setText(getResources().getString(R.string.capture_timer));
            }
            
            int modeRecord =  W18DVToolApi.getDVCtrl().getCurModeRecord();
            if (modeRecord == 0) {
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
            } else if (modeRecord == 1) {
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
            } else if (modeRecord == 2) {
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
            } else {
                btn_set_videomode_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_btn_record_selector));
            }
        }

        // Each mode button is hidden first and then shown only if it belongs to the same group as
        // the current mode; e.g. with current mode 5 only tags 4 to 7 stay visible and tag 5 gets
        // the selected background.
        for (int i=0; i<aryModeBtns.size(); i++) {
            Button btn = aryModeBtns.get(i);
            btn.setVisibility(View.GONE);
            // The tag must hold an integer string; a button without a numeric tag would throw
            // NumberFormatException here.
            int mode = Integer.parseInt(btn.getTag().toString());
            if (mode == curMode) {
                btn.setBackground(getResources().getDrawable(R.drawable.x1_preview_mode_item_selected));
            } else {
                btn.setBackground(getResources().getDrawable(R.color.transparent));
            }

            if (curMode < 4) {
                if (mode < 4) {
                    btn.setVisibility(View.VISIBLE);
                }
            } else {
                if (mode >= 4) {
                    btn.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Shows the capture countdown or the running recording time, or clears the timer area when
     * idle. It always ends by posting MSG_SHOW_PARENTVIEW 2 seconds later, which undoes the hiding
     * done when the mode changes.
     */
    private void refreshCountTime() {
        //倒计时
        if (W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()) {
            //如果处于倒计时状态，则更新倒计时时间
            if (W18DVToolApi.getDVCtrl().isCapturing()) {
                int mode = W18DVToolApi.getDVCtrl().getCurMode();
                // Only modes 5 and 7 show a countdown; in the other capture modes the text keeps
                // whatever it held before.
                if (mode == 5 || mode == 7) {
                    tv_count_time.setText("" + W18DVToolApi.getDVCtrl().getCaptureTime());
                    tv_count_time_lan.setText("" + W18DVToolApi.getDVCtrl().getCaptureTime());
                }
            }

            //如果处于录像状态，则更新当前录像时间
            if (W18DVToolApi.getDVCtrl().isRecording()) {
				iv_rec_icon_lan.setVisibility(View.VISIBLE);
                int timeCnt = W18DVToolApi.getDVCtrl().getRecordingTime();
                // The portrait icon shows on even seconds and the landscape icon swaps drawables,
                // so both blink once per second as refreshes arrive; e.g. 12 shows the icon and 13
                // clears it.
                if(timeCnt % 2 == 0) {
					iv_rec_icon.setVisibility(View.VISIBLE);
					iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.x1_playvideo_recording_icon));
				}else {
					iv_rec_icon.setVisibility(View.GONE);
					iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_recording_icon_clear));
				}
                String strTime = GlobalParams.secToTime(timeCnt);
                tv_count_time.setText(strTime);
                tv_count_time_lan.setText(strTime);
            } else {
				iv_rec_icon_lan.setVisibility(View.GONE);
            }

            //显示时间区域
            tv_count_time.setVisibility(View.VISIBLE);
            bg_rec_cnt.setVisibility(View.VISIBLE);
        } else {
            // Idle state: the timer text is emptied and its area hidden, with the landscape icon
            // set back to its clear drawable.
            iv_rec_icon.setVisibility(View.GONE);
            tv_count_time.setText("");
            tv_count_time.setVisibility(View.VISIBLE);
            bg_rec_cnt.setVisibility(View.GONE);
			tv_count_time_lan.setText("");
			iv_rec_icon_lan.setBackground(getResources().getDrawable(R.drawable.x1_preview_recording_icon_clear));
        }

		//Show the preview view again
		gHandler.sendEmptyMessageDelayed(MSG_SHOW_PARENTVIEW, 2000);
    }
    private void refreshStorage() {

        //更新存储空间显示
        long l = W18DVToolApi.getDVCtrl().getTFCardSizeLeft();
        long t = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
        String strSize = "";
        // A total of zero or less is shown as "0G/0G", the same text initView starts with;
        // otherwise free space comes first, then total, each formatted by
        // GlobalParams.fileSizeLongToString.
        if (t <= 0) {
            strSize = "0G/0G";
        } else {
            String strL = GlobalParams.fileSizeLongToString(l);
            String strT = GlobalParams.fileSizeLongToString(t);
            strSize = strL + "/" + strT;
        }
        tv_storage.setText(strSize);
        tv_storage_lan.setText(strSize);
    }

    /**
     * Shared by the resolution dialog and the timed setting dialog, so only one of them is tracked
     * at a time; each show builds a new instance.
     */
    SetPageParamSelectDialog gParamSelectDialog;
    /**
     * 显示分辨率设置dialog
     */
    private void showSetResolutionDialog() {
        //显示对话框
        if (gParamSelectDialog != null) {
            gParamSelectDialog = null;
        }
        gParamSelectDialog = new SetPageParamSelectDialog(this, R.style.normal_dialog);

        int modeCur = W18DVToolApi.getDVCtrl().getCurMode();
        String strName = "";
        JSONArray lstParams = null;
        // The stored value is the index of the selected entry, used to mark the current choice in
        // the list taken from the JSON "values" array.
        int indexSelected = W18DVToolApi.getDVCtrl().getModeResolutionValue(modeCur);
        JSONObject modeResolutionInfo = W18DVToolApi.getDVCtrl().getModeResolutionInfo(modeCur);
        // If "values" or "name" is missing the JSONException is only logged, leaving the list null
        // or the title empty.
        try {
			lstParams = modeResolutionInfo.getJSONArray("values");
			strName = modeResolutionInfo.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        gParamSelectDialog.setLstParams(lstParams);
        gParamSelectDialog.setIndexSelected(indexSelected);
        gParamSelectDialog.setTitleText(strName);
        gParamSelectDialog.setSetPageParamSelectCallback(new SetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String str, int index) {
                // Shows the loading dialog before sending the new resolution, so it stays until
                // the device's status reply leads to refreshView.
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                int curMode = W18DVToolApi.getDVCtrl().getCurMode();
				W18DVToolApi.getDVCtrl().setModeResolutionValue(curMode, index);
                dismissSetResolutionDialog();
            }
        });

        gParamSelectDialog.show();
    }
    /**
     * 隐藏分辨率设置dialog
     */
    private void dismissSetResolutionDialog() {
        // The reference is cleared only when the dialog is still showing; a dialog closed some
        // other way keeps its reference until the next show replaces it.
        if (gParamSelectDialog != null) {
            if (gParamSelectDialog.isShowing()) {
                gParamSelectDialog.dismiss();
                gParamSelectDialog = null;
            }
        }
    }

    /**
     * 显示一些参数设置dialog
     */
    private void showSetParamsDialog() {
        if (gParamSelectDialog != null) {
            gParamSelectDialog = null;
        }
        gParamSelectDialog = new SetPageParamSelectDialog(this, R.style.normal_dialog);

        int curMode = W18DVToolApi.getDVCtrl().getCurMode();
        String strName = "";
        JSONArray lstParams = null;
        int indexSelected = 0;
        JSONObject modeResolutionInfo = null;
        // Each timed mode has its own info object and stored index; these are the same five modes
        // for which refreshViewTop makes the time button visible.
        if (curMode == 2) {
        	modeResolutionInfo = W18DVToolApi.getDVCtrl().getRecordLoopTimeInfo();
        	indexSelected = W18DVToolApi.getDVCtrl().getRecordLoopTimeValue();
        } else if (curMode == 3) {
        	modeResolutionInfo = W18DVToolApi.getDVCtrl().getRecordLapseTimeInfo();
        	indexSelected = W18DVToolApi.getDVCtrl().getRecordLapseTimeValue();
        } else if (curMode == 5) {
        	modeResolutionInfo = W18DVToolApi.getDVCtrl().getCaptureAutoTimeInfo();
        	indexSelected = W18DVToolApi.getDVCtrl().getCaptureAutoTimeValue();
        } else if (curMode == 6) {
        	modeResolutionInfo = W18DVToolApi.getDVCtrl().getCaptureMotionTimeInfo();
        	indexSelected = W18DVToolApi.getDVCtrl().getCaptureMotionTimeValue();
        } else if (curMode == 7) {
        	modeResolutionInfo = W18DVToolApi.getDVCtrl().getCaptureTimerTimeInfo();
        	indexSelected = W18DVToolApi.getDVCtrl().getCaptureTimerTimeValue();
        }
        try {
			lstParams = modeResolutionInfo.getJSONArray("values");
			strName = modeResolutionInfo.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        gParamSelectDialog.setLstParams(lstParams);
        gParamSelectDialog.setIndexSelected(indexSelected);
        gParamSelectDialog.setTitleText(strName);
        gParamSelectDialog.setSetPageParamSelectCallback(new SetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String str, int index) {
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                int curMode = W18DVToolApi.getDVCtrl().getCurMode();
                // The mode is read again at selection time and the new index goes to the setter
                // that matches it.
                if (curMode == 2) {
                	W18DVToolApi.getDVCtrl().setRecordLoopTimeValue(index);
                } else if (curMode == 3) {
                	W18DVToolApi.getDVCtrl().setRecordLapseTimeValue(index);
                }  else if (curMode == 5) {
                	W18DVToolApi.getDVCtrl().setCaptureAutoTimeValue(index);
                } else if (curMode == 6) {
                	W18DVToolApi.getDVCtrl().setCaptureMotionTimeValue(index);
                } else if (curMode == 7) {
                	W18DVToolApi.getDVCtrl().setCaptureTimerTimeValue(index);
                }
                dismissSetParamsDialog();
            }
        });

        gParamSelectDialog.show();
    }
    /**
     * 隐藏一些参数设置dialog
     */
    private void dismissSetParamsDialog() {
        if (gParamSelectDialog != null) {
            if (gParamSelectDialog.isShowing()) {
                gParamSelectDialog.dismiss();
                gParamSelectDialog = null;
            }
        }
    }

    /**
     * Mode list dialog; showModeSetDialog dismisses and replaces any earlier instance before
     * building a new one.
     */
    ModeSelectDialog gModeSelectDialog;
    /**
     * 显示模式设置dialog
     * @param isVideo 是否为录制模式
     */
    private void showModeSetDialog(boolean isVideo) {
        if (gModeSelectDialog != null) {
            if (gModeSelectDialog.isShowing()) {
                gModeSelectDialog.dismiss();
            }
            gModeSelectDialog = null;
        }
        gModeSelectDialog = new ModeSelectDialog(this, R.style.normal_dialog);
        // The flag picks the recording or the capture mode list, and the current mode is passed so
        // the dialog can mark it.
        gModeSelectDialog.setMode(isVideo, W18DVToolApi.getDVCtrl().getCurMode());
        gModeSelectDialog.setModeSelectCallback(new ModeSelectDialog.ModeSelectCallback() {
            @Override
            public void respSelectMode(int mode) {
            	dismissModeSetDialog();
                gHandler.sendEmptyMessage(MSG_LOADING_SHOW);
                if (W18DVToolApi.getDVCtrl().getCurMode() != mode) {
					// A change from a record mode (3 or below) expects a ratio width of 16 and a
					// capture mode a width of 4; when the current width differs, the portrait
					// preview is hidden until refreshCountTime schedules it back.
					int curRatioWidth = W18DVToolApi.getRenderViewRatioWidth();
					if(mode <= 3 && curRatioWidth != 16) {
						gHandler.sendEmptyMessage(MSG_HIDE_PARENTVIEW);
					}else if(mode > 3 && curRatioWidth != 4) {
						gHandler.sendEmptyMessage(MSG_HIDE_PARENTVIEW);
					}
                }
                // The change request is sent even when the chosen mode equals the current one;
                // only the hiding step depends on a real change.
                W18DVToolApi.getDVCtrl().changeMode(mode);
            }
        });

        gModeSelectDialog.show();
    }
    
    /**
     * 关闭模式设置dialog
     */
	private void dismissModeSetDialog() {
		if (gModeSelectDialog != null) {
			if (gModeSelectDialog.isShowing()) {
				gModeSelectDialog.dismiss();
			}
			gModeSelectDialog = null;
		}
	}

    /**
     * 绘制最近一张图片为圆形
     */
    private Bitmap drawCircleView02(Bitmap bitmap) {
        // Output is fixed at 200 x 200 pixels whatever the source size, so the source is scaled
        // first to fill it exactly.
        bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200,true);
        final Bitmap output = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws a filled circle of radius 100 centred at (100, 100), the inscribed circle of the
        // 200 x 200 canvas, as the mask.
        canvas.drawCircle(100, 100, 100, paint);
        paint.reset();
        // SRC_IN keeps bitmap pixels only where the circle is already drawn, so the corners stay
        // transparent; reset first drops the anti-alias flag used for the circle edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * 响应最新一张图片回复
     * @param path 图片所在路径
     */
    private void respShotcutReturn(String path) {
        // decodeFile returns null for a missing or unreadable file, and the method then stops
        // before cropping.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Bitmap bitmapCircle = drawCircleView02(bitmap);
    }

    /**
     * 响应返回键点击
     */
	private void clickBack() {
		if (gHandler.hasMessages(MSG_CLEAR_CLICKBACK))
			gHandler.removeMessages(MSG_CLEAR_CLICKBACK);
		// Each press restarts the 3 second window: the first press shows the hint, a second press
		// within 3 seconds stops the stream, disconnects and closes after 1 second.
		gCntClickBack++;
		if (gCntClickBack == 2) {
			showLoadingDialog();
			W18DVToolApi.stopVideoStream();
			W18DVToolApi.disConnectDevice();
			gHandler.sendEmptyMessageDelayed(MSG_KILL_PROCESS, 1000);
		} else if (gCntClickBack == 1) {
			ToastUtil.showToast(this, getResources().getString(R.string.press_twice_exit));
			// If no second press arrives within 3 seconds the count returns to zero, so a later
			// single press only shows the hint again.
			gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3000);
		} else {
			// Presses past the second, e.g. while the exit is pending, only push the reset further
			// out.
			gHandler.sendEmptyMessageDelayed(MSG_CLEAR_CLICKBACK, 3000);
		}
	}

    /**
     * 点击mode_change按钮
     */
    private void onClickBtnModeChange() {
    	GLog.d(TAG, "onClickBtnModeChange()");
        DVCtrlApi api = W18DVToolApi.getDVCtrl();
        // Switching is refused while recording or capturing, matching the busy checks in onClick.
        if (api.isCapturing() || api.isRecording()) {
        	// Device busy
        	ToastUtil.showToast(this, getResources().getString(R.string.device_busy));
            return;
        }

        //判断新的模式
        int modeNew = -1;
        // The button toggles between groups: from a record mode it goes to the capture mode the
        // device remembers, from a capture mode to the remembered record mode; e.g. in mode 2 it
        // switches to getCurModeCapture().
        if (api.getCurMode() < 4) {
            modeNew = api.getCurModeCapture();
        } else {
            modeNew = api.getCurModeRecord();
        }

        //切换模式
        showLoadingDialog();
        // The portrait preview is hidden while the stream changes format and is shown again 2
        // seconds after the next refreshCountTime.
        gHandler.sendEmptyMessage(MSG_HIDE_PARENTVIEW);
        api.changeMode(modeNew);
    }

    /**
     * 点击模式按钮
     * @param rid 资源id
     */
    private void onClickBtnMode(int rid) {
        Button btn = findViewById(rid);
        // The tag of the clicked button gives the target mode; clicking the button of the current
        // mode does nothing.
        int mode = Integer.parseInt(btn.getTag().toString());
        GLog.d(TAG, "onClickBtnMode()  mode:" + mode);
        //切换模式
        DVCtrlApi api = W18DVToolApi.getDVCtrl();
        if (api.getCurMode() != mode) {
            showLoadingDialog();
            gHandler.sendEmptyMessage(MSG_HIDE_PARENTVIEW);
            api.changeMode(mode);
        }
    }

    /**
     * 开始请求电量
     */
    private void startRefreshBatteryInfo() {
    	// Sends one request at once, then starts the 10 second chain handled by
    	// MSG_REFRESH_BATTERY_INFO.
    	W18DVToolApi.getDVCtrl().reqBatteryInfo();
    	gHandler.sendEmptyMessageDelayed(MSG_REFRESH_BATTERY_INFO, REFRESH_BATTERY_INFO_FREQ);
    }
    
    /**
     * 刷新电量
     */
    private void refreshBatteryInfo() {
    	int percent = W18DVToolApi.getDVCtrl().getBatteryInfo();
        // -2 hides both icons and -1 shows the charged drawable; other values are picked by range,
        // e.g. 33 gives low, 34 and 89 give mid, 90 gives full.
        if (percent == -2) {
        	iv_battery.setVisibility(View.GONE);
        	iv_battery_lan.setVisibility(View.GONE);
        } else if (percent == -1) {
            // charging
            iv_battery.setBackgroundDrawable(getResources().getDrawable(R.drawable.x1_preview_battery_charged));
        	iv_battery.setVisibility(View.VISIBLE);
            iv_battery_lan.setBackgroundDrawable(getResources().getDrawable(R.drawable.x1_preview_battery_charged));
        	iv_battery_lan.setVisibility(View.VISIBLE);
        } else {
            // Values outside 0 to 100 match no range, so the icons keep their previous drawable
            // but are still made visible.
            if (percent >= 0 && percent <= 33 ) {
                iv_battery.setBackgroundDrawable(getResources().getDrawable(R.drawable.x1_preview_battery_low));
                iv_battery_lan.setBackgroundDrawable(getResources().getDrawable(R.drawable.x1_preview_battery_low));
            } else if (percent >= 34 && percent <= 89 ) {
                iv_battery.setBackgroundDrawable(getResources().getDrawable(R.drawable.x1_preview_battery_mid));
                iv_battery_lan.setBackgroundDrawable(getResources().getDrawable(R.drawable.x1_preview_battery_mid));
            } else if (percent >= 90 && percent <= 100) {
                iv_battery.setBackgroundDrawable(getResources().getDrawable(R.drawable.x1_preview_battery_full));
                iv_battery_lan.setBackgroundDrawable(getResources().getDrawable(R.drawable.x1_preview_battery_full));
            }
            iv_battery.setVisibility(View.VISIBLE);
            iv_battery_lan.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
			clickBack();
        } else if (id == R.id.btn_set_resolution_lan || id == R.id.btn_set_resolution) {
        	// Each settings button first checks whether the device is busy, so no setting dialog
        	// or screen change happens during recording or capture.
        	if(W18DVToolApi.getDVCtrl().isCapturing() || W18DVToolApi.getDVCtrl().isRecording()) {
            	// Device busy
            	ToastUtil.showToast(this, getResources().getString(R.string.device_busy));
                return;
            }
            //显示分辨率设置窗口
            showSetResolutionDialog();
        } else if (id == R.id.btn_settime_lan) {
            //录像参数设置
        	if(W18DVToolApi.getDVCtrl().isCapturing() || W18DVToolApi.getDVCtrl().isRecording()) {
            	// Device busy
            	ToastUtil.showToast(this, getResources().getString(R.string.device_busy));
                return;
            }
            showSetParamsDialog();
        } else if (id == R.id.btn_set_videomode_lan) {
        	//显示录像模式设置窗口
        	if(W18DVToolApi.getDVCtrl().isCapturing() || W18DVToolApi.getDVCtrl().isRecording()) {
            	// Device busy
            	ToastUtil.showToast(this, getResources().getString(R.string.device_busy));
                return;
            }
        	showModeSetDialog(true);
        } else if (id == R.id.btn_set_capturemode_lan) {
        	//显示拍摄模式设置窗口
        	if(W18DVToolApi.getDVCtrl().isCapturing() || W18DVToolApi.getDVCtrl().isRecording()) {
            	// Device busy
            	ToastUtil.showToast(this, getResources().getString(R.string.device_busy));
                return;
            }
        	showModeSetDialog(false);
        } else if (id == R.id.btn_start_lan ||  id == R.id.btn_start) {
        	GLog.d(TAG, "onclick start!");
        	if (W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()) {
        		// While busy, the same button stops the running action; -11 from abort is shown as
        		// the busy toast, any other result shows the loading dialog until the next status
        		// refresh.
        		int iRet = W18DVToolApi.getDVCtrl().abort();
        		if(iRet == -11) {
        			//Device busy
        			ToastUtil.showToast(X1PreviewActivity.this, getResources().getString(R.string.device_busy));
        		}else {
                	int mode = W18DVToolApi.getDVCtrl().getCurMode();
                    showLoadingDialog();
        		}
			} else {
				// launch returns 0 on start; -11, -13 and -14 each get their own toast, and any
				// other code gives no feedback.
				int iRet = W18DVToolApi.getDVCtrl().launch();
				if(iRet == 0) {
					int mode = W18DVToolApi.getDVCtrl().getCurMode();
					showLoadingDialog();
                }else if(iRet == -11) {
        			//Device busy
        			ToastUtil.showToast(X1PreviewActivity.this, getResources().getString(R.string.device_busy));
        		}else if(iRet == -13) {
        			//TFCard not exist
        			ToastUtil.showToast(X1PreviewActivity.this, getResources().getString(R.string.tfcard_notexist));
        		}else if(iRet == -14) {
        			//TFCard not enough
        			ToastUtil.showToast(X1PreviewActivity.this, getResources().getString(R.string.storage_not_enough));
        		}
			}
        } else if (id == R.id.btn_goset) {
            //去系统设置界面
        	if(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()) {
            	// Device busy
            	ToastUtil.showToast(this, getResources().getString(R.string.device_busy));
                return;
            }
        	// This screen finishes after opening settings, so its onDestroy clears the background
        	// disconnect timer armed by onStop.
        	startActivity(new Intent(this, X1SettingActivity.class));
        	this.finish();
        } else if (id == R.id.btn_gofile) {
        	// to file
        	if(W18DVToolApi.getDVCtrl().isRecording() || W18DVToolApi.getDVCtrl().isCapturing()) {
            	// Device busy
            	ToastUtil.showToast(this, getResources().getString(R.string.device_busy));
                return;
            }
			// The file list is opened only when the card reports a positive total size; zero or
			// less is shown as no card.
			long ret = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
			if(ret <= 0) {
				//TFCard not exist 
				ToastUtil.showToast(X1PreviewActivity.this, getResources().getString(R.string.tfcard_notexist));
			}else {
				startActivity(new Intent(this, X1FileActivity.class));
				this.finish();
			}
        } else if (id == R.id.previewbg_lanscape) {
        	GLog.d(TAG, "onclick previewbg lanscape~~~");
            // Toggles the landscape overlay of controls on each tap of the landscape preview.
            if (rl_lan_bg_options.getVisibility() == View.GONE) {
                rl_lan_bg_options.setVisibility(View.VISIBLE);
            } else {
                rl_lan_bg_options.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_mode_change) {
        	GLog.d(TAG, "onclick btn_mode_change~~~");
            onClickBtnModeChange();
        } else if (id == R.id.btn_mode_0
        		|| id == R.id.btn_mode_1
        		|| id == R.id.btn_mode_2
        		|| id == R.id.btn_mode_3
        		|| id == R.id.btn_mode_4
        		|| id == R.id.btn_mode_5
        		|| id == R.id.btn_mode_6
        		|| id == R.id.btn_mode_7) {
        	GLog.d(TAG, "onclick btn_mode_x~~~");
            // The clicked view's id is passed on, and onClickBtnMode looks the button up again to
            // read its tag.
            onClickBtnMode(v.getId());
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GLog.d(TAG, "orientation:" + newConfig.orientation);
        showLoadingDialog();
        // The stream is stopped before the layouts are swapped and is only restarted when the
        // delayed MSG_CHANGE_ORIENTATION rebuilds the video view.
        W18DVToolApi.stopVideoStream();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	isPortrait = false;
            bgPortrait.setVisibility(View.GONE);
            bgLanscape.setVisibility(View.VISIBLE);
            // Entering landscape always shows the control overlay, whatever its state after
            // earlier taps.
            rl_lan_bg_options.setVisibility(View.VISIBLE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	isPortrait = true;
            bgPortrait.setVisibility(View.VISIBLE);
            bgLanscape.setVisibility(View.GONE);
        }

        // Debounce: a new rotation within 2 seconds cancels the pending rebuild and restarts the
        // wait, so the video view is rebuilt once for the final orientation.
        if (gHandler.hasMessages(MSG_CHANGE_ORIENTATION)) {
			gHandler.removeMessages(MSG_CHANGE_ORIENTATION);
		}
		gHandler.sendEmptyMessageDelayed(MSG_CHANGE_ORIENTATION, 2000);
    }
    private void showLoadingDialog() {
        // Built once and reused by further show calls until dismissLoadingDialog clears it; back
        // cannot cancel it.
        if (dialog == null) {
            dialog = new LoadingDialog(this, R.style.normal_dialog);
            dialog.setCancelable(false);
        }
        dialog.show();
    }
    private void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes a second dismiss a no-op and lets the next show build a
            // new dialog.
            dialog = null;
        }
    }

    /**
     * 接收广播
     */
    private BroadcastReceiver gBroadcastReceiver;
    private void unregisterBroadcastReceiver() {
    	// Safe to call more than once: after the first call the reference is null and nothing is
    	// unregistered again.
    	if(gBroadcastReceiver != null) {
    		unregisterReceiver(gBroadcastReceiver);
    		gBroadcastReceiver = null;
    	}
    }
    private void registerBroadcastReceiver() {
        // The receiver object is created only when none exists; it is registered on each call, and
        // unregisterBroadcastReceiver clears the reference so the next call builds a new one.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The event travels as a JSON string in the "rtnMsg" extra, and its integer
                    // "type" selects the message to post.
                    String strMsg = intent.getStringExtra("rtnMsg");
                    try {
                        JSONObject obj = new JSONObject(strMsg);
                        int type = obj.getInt("type");
						// Each branch only posts a message so all view and dialog work happens on
						// the main looper, not in the receiver callback.
						if (type == W18Global.W18_TYPE_CONNECT_DEV_LOST) {
							// connection to the device lost
							GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST~~~~");
                        	gHandler.sendEmptyMessage(MSG_DEV_LOST);
                        } else if (type == W18Global.W18_TYPE_SHOTCUT) {
                            // latest image path
                            String path = obj.getString("shotcut_path");
                            // The shortcut path rides in msg.obj so MSG_SHOTCUT_RTN can cast it
                            // back to a String on the main looper.
                            Message msg = gHandler.obtainMessage();
                            msg.what = MSG_SHOTCUT_RTN;
                            msg.obj = path;
                            gHandler.sendMessage(msg);
                        } else if (type == W18Global.W18_TYPE_UPDATE_TFCARD_STATUS) {
                            // TF card plugged in or out
                        	gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                        } else if (type == W18Global.W18_TYPE_GET_BATTERY) {
                            // battery info
							gHandler.sendEmptyMessage(MSG_REFRESH_BATTERY_INFO_RESP);
                        } else if (type == W18Global.W18_TYPE_UPDATE_DEVICE_STATUS) {
                            // device status
							GLog.d(TAG, "now mode:" + W18DVToolApi.getDVCtrl().getCurMode());
                            gHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
                        } else if (type == W18Global.W18_TYPE_VIDEOFRAME_SHOW) {
                            // video stream shown
                            gHandler.sendEmptyMessage(MSG_VIDEO_STREAM_SHOW);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The raw message is logged even when parsing failed, because the
                    // JSONException is only printed.
                    GLog.d(TAG, strMsg);
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with the "W18RTNMSG" action reach this receiver.
        intentFilter.addAction("W18RTNMSG");
		// The receiver needs the app's signature permission, so only broadcasts from inside this
		// app reach it; from API 26 on it is also registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(gBroadcastReceiver, intentFilter, W18Global.W18_RTNMSG_PERMISSION, null,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(gBroadcastReceiver, intentFilter, W18Global.W18_RTNMSG_PERMISSION, null);
		}
    }
}
