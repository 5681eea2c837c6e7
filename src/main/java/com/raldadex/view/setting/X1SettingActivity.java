/*
 * Shows the device's settings as a list and lets the user change them through dialogs. onCreate
 * flattens the setting definitions from W18DVToolApi into one JSON array for X1SettingListAdapter.
 * A row click picks an action from the entry's tag and type, and a chosen value is sent to the
 * device behind a loading dialog. Results come back as "W18RTNMSG" broadcasts, received between
 * onStart and onStop and turned into messages on gHandler, which refreshes the list, closes the
 * loading dialog or leaves the screen when the device is gone. Both the back key and the back
 * button open X1PreviewActivity and finish this screen.
 */
package com.raldadex.view.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.ToastUtil;
import com.dv2.widget.ConfirmDialog;
import com.dv2.widget.LoadingDialog;
import com.dv2.widget.SetPageParamSelectDialog;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.raldadex.view.preview.X1PreviewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X1SettingActivity extends Activity implements View.OnClickListener {

    private final String TAG = X1SettingActivity.class.getSimpleName();

    Button btn_back;

    ListView lst_setting;

    X1SettingListAdapter adapter;

    /**
     * The loading dialog currently shown, or null; showLoadingDialog replaces any existing one, so
     * at most one is held.
     */
    LoadingDialog dialog;

    /**
     * Each confirm or select dialog field holds the instance being shown or null: its show method
     * dismisses and replaces an old one, and its dismiss method sets it back to null.
     */
    ConfirmDialog gDialogConfirmFormat;
    ConfirmDialog gDialogConfirmReset;
    SetPageParamSelectDialog gSetParamDialog;

    /**
     * Message codes for gHandler; MSG_LOADING_DISMISS also acts as the timeout that
     * showLoadingDialog schedules, so a request with no reply cannot leave the loading dialog up
     * forever.
     */
    private final int MSG_UPDATE_LIST = 0xA001;
    private final int MSG_LOADING_SHOW = 0xA004;
    private final int MSG_LOADING_DISMISS = 0xA005;
    private final int MSG_DEVICE_LOST = 0xA006;


    private BroadcastReceiver gBroadcastReceiver;

    /**
     * Receives the messages the broadcast receiver posts; MSG_UPDATE_LIST makes the adapter
     * rebind, and so re-read every visible value from the device, and also ends the loading dialog
     * started by a set request.
     */
    Handler gHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    adapter.notifyDataSetChanged();
                    dismissLoadingDialog();
                    break;
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                case MSG_DEVICE_LOST:
                    // Unregistering first stops further broadcasts from queuing work for a
                    // finishing screen; the later call from onStop then finds null and does
                    // nothing.
                    unregisterBroadcastReceiver();
                    dismissLoadingDialog();
                    ToastUtil.showToast(X1SettingActivity.this, getResources().getString(R.string.device_lost));
                    X1SettingActivity.this.finish();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x1_setting);

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        lst_setting = findViewById(R.id.lst_settings);
        // The settings data either lists entries directly or, when its first element is itself an
        // array, holds one array per device mode plus shared entries at index 8; the block below
        // reduces the second form to one flat list.
        JSONArray array = W18DVToolApi.getAllSetData();
        //如果 设置界面是独立的上下模式,需要再次处理
        try {
            if (array.get(0) instanceof JSONArray) {
                JSONArray array_new = new JSONArray();
                //1,获取对应模式数组
                int size = array.length();
                int mode = W18DVToolApi.getDVCtrl().getCurMode();
                // Example: with 9 arrays and current mode 2, the list gets the entries of array[2]
                // followed by those of array[8]. When size is not greater than mode and size is 1,
                // only array[0] is used; in any other such case array_new stays empty and no rows
                // show.
                if (size > mode) {
                    JSONArray mode_list = (JSONArray) array.get(mode);
                    for (int i = 0; i < mode_list.length(); i++) {
                        array_new.put(mode_list.get(i));
                    }
                    //2,获取公共参数数组
                    if (size >= 9) {
                        JSONArray common_list = (JSONArray) array.get(8);
                        for (int i = 0; i < common_list.length(); i++) {
                            array_new.put(common_list.get(i));
                        }
                    }
                } else if (size == 1) {
                    JSONArray loopVideo_list = (JSONArray) array.get(0);
                    for (int i = 0; i < loopVideo_list.length(); i++) {
                        array_new.put(loopVideo_list.get(i));
                    }
                }
                array = array_new;
            }
        } catch (JSONException e) {
            // If parsing throws midway, the reassignment to array_new is skipped and the adapter
            // gets the data in its original form.
            e.printStackTrace();
        }
        adapter = new X1SettingListAdapter(this, array);
        lst_setting.setAdapter(adapter);
        lst_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GLog.d(TAG, "onItemClick position:" + position);
                onItemClickOption(position);
            }
        });

        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText(getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits device replies to the time the
        // screen is visible.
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not just close this screen; it opens the preview screen and finishes this one,
        // the same as the back button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, X1PreviewActivity.class);
                startActivity(intent);
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads name, values and tag first, so each entry needs those keys; special tags are handled
     * before "type" is read, and only types 0 and 1 open a selection dialog, any other type does
     * nothing.
     */
    private void onItemClickOption(int position) {
        try {
            JSONObject obj = (JSONObject) adapter.getItem(position);
            String name = obj.getString("name");
            JSONArray values = obj.getJSONArray("values");
            String tag = obj.getString("tag");

            // The card entry only displays sizes, so clicking it does nothing.
            if (tag.equals("tfcard_info")) {
                return;
            } else if (tag.equals("date_time")||tag.equals("ml_device_time_config")) {
                // Time entries take no value choice: the click syncs the device time and reports
                // success at once, without waiting for a reply.
                W18DVToolApi.getDVCtrl().syncDeviceTime();
                ToastUtil.showToast(this, getResources().getString(R.string.set_success));
                return;
            } else if (tag.equals("format")||tag.equals("ml_device_format")) {
                showConfirmFormatDialog();
                return;
            } else if (tag.equals("reset")||tag.equals("ml_device_resetfactory")) {
                showConfirmResetDialog();
                return;
            }
            int type = obj.getInt("type");
            switch (type) {
                case 0: {
                    // A negative index from getSetValue means the device does not report this
                    // setting, so a toast is shown instead of a dialog.
                    int index = W18DVToolApi.getDVCtrl().getSetValue(tag);
                    if (index < 0) {
                        ToastUtil.showToast(this, getResources().getString(R.string.device_not_support));
                    } else {
                        showSetParamDialog(name, tag, values, index);
                    }
                    break;
                }
                case 1: {
                    // Type 1 entries use a fixed list where index 0 is "Off" and 1 is "On",
                    // matching how the adapter shows them.
                    JSONArray tmparyValues = new JSONArray();
                    tmparyValues.put("Off");
                    tmparyValues.put("On");

                    int index = W18DVToolApi.getDVCtrl().getSetValue(tag);
                    if (index < 0) {
                        ToastUtil.showToast(this, getResources().getString(R.string.device_not_support));
                    } else {
                        showSetParamDialog(name, tag, tmparyValues, index);
                    }
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh selection dialog each time, preset to the device's current index; the chosen
     * tag and index are passed back through the callback.
     */
    private void showSetParamDialog(String title, String tag, JSONArray values, int index) {
        if (gSetParamDialog != null) {
            if (gSetParamDialog.isShowing()) {
                gSetParamDialog.dismiss();
            }
            gSetParamDialog = null;
        }
        gSetParamDialog = new SetPageParamSelectDialog(this, R.style.normal_dialog);
        gSetParamDialog.setTitleText(title);
        gSetParamDialog.setTag(tag);
        gSetParamDialog.setLstParams(values);
        gSetParamDialog.setIndexSelected(index);
        gSetParamDialog.setSetPageParamSelectCallback(new SetPageParamSelectDialog.SetPageParamSelectCallback() {
            @Override
            public void respSelectedIndex(String tag, int index) {
                // The selection dialog closes before the request so only the loading dialog is on
                // screen while the device answers.
                dismissSetParamDialog();
                reqParamSet(tag, index);
            }
        });
        gSetParamDialog.show();
    }

    private void dismissSetParamDialog() {
        if (gSetParamDialog != null) {
            if (gSetParamDialog.isShowing()) {
                gSetParamDialog.dismiss();
            }
            gSetParamDialog = null;
        }
    }

    private void reqParamSet(String tag, int index) {
        // For the wireless entry only index 0 does anything: it turns Wi-Fi off; choosing any
        // other index sends no request.
        if (tag.equals("ml_device_wireless")) {
            if (index == 0) {
                showLoadingDialog();
                W18DVToolApi.getDVCtrl().setWifiOff();
            }
        } else {
            showLoadingDialog();
            W18DVToolApi.getDVCtrl().setSetValue(tag, index);
        }
    }

    /**
     * Replaces any current loading dialog with a new non-cancelable one and arms the dismissal
     * timeout.
     */
    private void showLoadingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new LoadingDialog(this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // 10 * 1000 ms gives the device 10 seconds; a status broadcast before then dismisses
        // earlier and cancels this message.
        gHandler.sendEmptyMessageDelayed(MSG_LOADING_DISMISS, 10 * 1000);
    }

    private void dismissLoadingDialog() {
        // Removing the pending timeout keeps it from closing a loading dialog opened later for
        // another request.
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns the app name, two spaces, "V" and the package versionName; on any failure it returns
     * whatever was built so far, the empty string if the lookup failed.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionName = getResources().getString(R.string.app_name) + "  V" + versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                Intent intent = new Intent(this, X1PreviewActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * On confirm the device is reset behind a loading dialog; a W18_TYPE_RESET_SUCCESS broadcast
     * then closes this screen the same way a lost connection does.
     */
    private void showConfirmResetDialog() {
        if (gDialogConfirmReset != null) {
            if (gDialogConfirmReset.isShowing()) {
                gDialogConfirmReset.dismiss();
            }
            gDialogConfirmReset = null;
        }
        gDialogConfirmReset = new ConfirmDialog(this, R.style.normal_dialog);
        gDialogConfirmReset.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmReset.setContentTxt(getResources().getString(R.string.makesure_reset));
        gDialogConfirmReset.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmReset.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmReset.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmResetDialog();
            }
        });

        gDialogConfirmReset.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmResetDialog();
                showLoadingDialog();
                W18DVToolApi.getDVCtrl().resetDevice();
            }
        });

        gDialogConfirmReset.show();
    }

    private void dismissConfirmResetDialog() {
        if (gDialogConfirmReset != null) {
            if (gDialogConfirmReset.isShowing()) {
                gDialogConfirmReset.dismiss();
            }
            gDialogConfirmReset = null;
        }
    }

    /**
     * On confirm the device card is formatted behind a loading dialog; the card status broadcast
     * that follows refreshes the list and closes the loader.
     */
    private void showConfirmFormatDialog() {
        if (gDialogConfirmFormat != null) {
            if (gDialogConfirmFormat.isShowing()) {
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
        gDialogConfirmFormat = new ConfirmDialog(this, R.style.normal_dialog);
        gDialogConfirmFormat.setTitleTxt(getResources().getString(R.string.tips));
        gDialogConfirmFormat.setContentTxt(getResources().getString(R.string.makesure_format));
        gDialogConfirmFormat.setCancelText(getResources().getString(R.string.no));
        gDialogConfirmFormat.setConfirmText(getResources().getString(R.string.yes));
        gDialogConfirmFormat.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmFormatDialog();
            }
        });

        gDialogConfirmFormat.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmFormatDialog();
                showLoadingDialog();
                W18DVToolApi.getDVCtrl().formatDeviceCard();
            }
        });

        gDialogConfirmFormat.show();
    }

    private void dismissConfirmFormatDialog() {
        if (gDialogConfirmFormat != null) {
            if (gDialogConfirmFormat.isShowing()) {
                gDialogConfirmFormat.dismiss();
            }
            gDialogConfirmFormat = null;
        }
    }

    private void unregisterBroadcastReceiver() {
        // The null check lets this run from both onStop and the device-lost message without
        // unregistering twice.
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    private void registerBroadcastReceiver() {
        // The receiver object is built once and kept; only the registration is redone on each
        // onStart.
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast carries a JSON string in "rtnMsg" whose "type" field selects
                    // the reaction; broadcasts without it are ignored.
                    String rtn = intent.getStringExtra("rtnMsg");
                    if (rtn == null) {
                        return;
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(rtn);
                        int type = json.getInt("type");
                        switch (type) {
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:
                            // Card and device status updates both just refresh the list, since
                            // each row reads its value from the device when bound.
                            case W18Global.W18_TYPE_UPDATE_DEVICE_STATUS: {
                                GLog.d(TAG, "now mode:" + W18DVToolApi.getDVCtrl().getCurMode());
                                gHandler.sendEmptyMessage(MSG_UPDATE_LIST);
                                break;
                            }
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST:
                            // A lost connection and a finished reset both end this screen, as the
                            // device is no longer usable from here.
                            case W18Global.W18_TYPE_RESET_SUCCESS:
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Every non-null message is logged, including ones whose JSON could not be
                    // parsed.
                    GLog.d(TAG, rtn);
                }
            };
        }

        IntentFilter intent = new IntentFilter();
        intent.addAction("W18RTNMSG");
        // The receiver needs the app's signature permission, so only broadcasts from this app
        // reach it; from Android O on it is also registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(gBroadcastReceiver, intent, W18Global.W18_RTNMSG_PERMISSION, null,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gBroadcastReceiver, intent, W18Global.W18_RTNMSG_PERMISSION, null);
        }
    }
}
