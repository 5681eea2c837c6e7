/*
 * Connect screen. The connect button starts a device search through W18DVToolApi, shows a loading
 * dialog that cannot be cancelled, and arms a 15-second timeout message. Results arrive as
 * "W18RTNMSG" broadcasts that carry JSON in the "rtnMsg" extra; the receiver is registered in
 * onStart and removed in onStop. A failure or search-timeout result posts the timeout message. A
 * device-status result posts the success message one second later, and that message opens the
 * preview screen. Both messages run on the main handler, where they clear the pending timeout,
 * close the dialog and end the connecting state.
 */
package com.raldadex.view.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dv2.MyBaseActivity;
import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.GlobalParams;
import com.dv2.util.ToastUtil;
import com.dv2.widget.LoadingDialog;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.raldadex.view.file.X1FileActivity;
import com.raldadex.view.preview.X1PreviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class X1ConnectActivity extends MyBaseActivity implements View.OnClickListener {

    private final String TAG = "X1ConnectActivity";

    private Button btn_back;
    private Button btn_file;
    private Button btn_connect;
    private TextView tv_title;
    private TextView tv_version;

    /**
     * Blocks repeat taps while a search runs, and gates which failure broadcasts count.
     */
    private boolean isConnecting = false;
    /**
     * Makes sure only the first device-status broadcast schedules the success message; each new
     * connect attempt resets it.
     */
    private boolean isConnectSucc = false;

    private final int MSG_CNT_USCC = 0x0a001;
    private final int MSG_CNT_OVERTIME = 0x0a002;
    private final Handler gHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CNT_OVERTIME) {
                // Removes a timeout still queued, for example when a failure broadcast posted this
                // message before the 15-second one fired.
                if (gHandler.hasMessages(MSG_CNT_OVERTIME)) {
                    gHandler.removeMessages(MSG_CNT_OVERTIME);
                }
                ToastUtil.showToast(X1ConnectActivity.this, getResources().getString(R.string.connect_overtime));

                dismissLoadingDialog();
                isConnecting = false;
            } else if (msg.what == MSG_CNT_USCC) {
                if (gHandler.hasMessages(MSG_CNT_OVERTIME)) {
                    gHandler.removeMessages(MSG_CNT_OVERTIME);
                }
                ToastUtil.showToast(X1ConnectActivity.this, getResources().getString(R.string.connect_success));
                dismissLoadingDialog();
                isConnecting = false;
                // Reached only after the dialog is closed, because navigation finishes this
                // screen.
                goPreviewActivity();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x1_connect);
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_file = findViewById(R.id.btn_file);
        btn_file.setOnClickListener(this);
        btn_connect = findViewById(R.id.btn_connect);
        btn_connect.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_version = findViewById(R.id.tv_version);
        tv_version.setText(GlobalParams.getAPPVersion(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and removing in onStop means results sent while the screen is
        // stopped are not seen; the queued timeout message still fires in that case.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending connect attempt ends with the screen: its timeout or success message must not
        // run on the destroyed activity, and its dialog is closed.
        gHandler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    private LoadingDialog dialog;

    private void onClickConnect() {
        GLog.d(TAG);
        if (isConnecting) {
            return;
        }
        // An already connected device makes the tap do nothing: no dialog appears and no
        // navigation happens.
        if (W18DVToolApi.isDeviceConnected()) {
            return;
        }
        isConnecting = true;
        isConnectSucc = false;
        showLoadingDialog();
        W18DVToolApi.searchDevice();

        // Timeout of 15,000 ms; the success and failure paths both remove it.
        gHandler.sendEmptyMessageDelayed(MSG_CNT_OVERTIME, 15 * 1000);
    }

    private void showLoadingDialog() {
        // The dialog is made lazily; dismissing sets it to null, so the next show builds a new
        // one.
        if (dialog == null) {
            dialog = new LoadingDialog(this, R.style.normal_dialog);
            dialog.setCancelable(false);
        }

        dialog.show();
    }

    private void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void goPreviewActivity() {
        Intent intent = new Intent(X1ConnectActivity.this, X1PreviewActivity.class);
        startActivity(intent);
        finish();
    }

    private void onClickOffLineAlbum() {
        GLog.d(TAG);
        Intent intent = new Intent(this, X1FileActivity.class);
        // 文件路径
        intent.putExtra(X1FileActivity.TAG_FILE_PATH, X1FileActivity.FILE_PATH_PHONE);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_connect) {
            onClickConnect();
        } else if (vid == R.id.btn_file) {
            onClickOffLineAlbum();
        } else if (vid == R.id.btn_back) {
            // Ends the whole process at once, without finishing the activity first.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private BroadcastReceiver gBroadcastReceiver = null;

    private void unregisterBroadcastReceiver() {
        // Clearing the field makes the next onStart build and register a fresh receiver.
        if (null != gBroadcastReceiver) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String result = intent.getStringExtra("rtnMsg");
                    try {
                        JSONObject param = new JSONObject(result);
                        // The "type" field decides the outcome; a missing field or bad JSON lands
                        // in the catch, and nothing changes.
                        int status = param.getInt("type");
                        // Device search failure or disconnect during a connect attempt is treated
                        // like a timeout and ends the connecting state.
                        if (isConnecting && (status == W18Global.W18_TYPE_CONNECT_DEV_FAIL
                                || status == W18Global.W18_TYPE_SEARCH_OVERTIME)) { //搜索不到设备，或设备断开连接
                            gHandler.sendEmptyMessage(MSG_CNT_OVERTIME);

                        } else if (status == W18Global.W18_TYPE_UPDATE_DEVICE_STATUS) { //已连接
                            // This branch is not gated by isConnecting, so a status broadcast that
                            // arrives without a tap still leads to the preview screen, but only
                            // once.
                            if (isConnectSucc) {
                                return;
                            }
                            isConnectSucc = true;

                            // The 1-second delay comes before the success toast and the move to
                            // the preview screen.
                            gHandler.sendEmptyMessageDelayed(MSG_CNT_USCC, 1000);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, result);
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        // The only action this receiver listens for.
        filter.addAction("W18RTNMSG");

        if (Build.VERSION.SDK_INT >= 26)
        {
            // The receiver needs the app's signature permission, so only this app's broadcasts
            // reach it; on API 26 and above it is also registered as not exported.
            registerReceiver(gBroadcastReceiver, filter, W18Global.W18_RTNMSG_PERMISSION, null,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 26 the receiver is guarded by the same permission, without the
            // not-exported flag.
            registerReceiver(gBroadcastReceiver, filter, W18Global.W18_RTNMSG_PERMISSION, null);
        }
    }
}
