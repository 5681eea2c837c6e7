/*
 * Downloads a queue of files one at a time through W18DVToolApi, showing each row's status in
 * X1DownloadListAdapter and phone storage usage above the list. onCreate loads the "list" and
 * "listExt" JSON extras into the adapter, then downloadInit registers this activity as the
 * download callback and starts the first entry. Each success or failure callback posts
 * MSG_DOWNLOAD_RTN, and handleDownloadRtn resets the active row, advances gCnt_dl_index and starts
 * the next entry until the last one. A broadcast receiver, live between onStart and onStop,
 * returns to the preview screen when the device connection drops or the card size reads zero. Back
 * is refused until the index reaches the last entry.
 */
package com.raldadex.view.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.GlobalParams;
import com.dv2.util.ToastUtil;
import com.lanterel.api.W18DLToolCallbackListener;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.raldadex.view.file.X1FileActivity;
import com.raldadex.view.preview.X1PreviewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class X1DownloadActivity extends Activity implements
        W18DLToolCallbackListener {

    private final String TAG = "X1DownloadActivity";

    private ListView lst_download;

    private ProgressBar progress_size;

    private TextView tv_size;

    private X1DownloadListAdapter adapter;

    private List<File> gSharedFileList;

    private BroadcastReceiver gBroadcastReceiver;
    /**
     * Position in the adapter of the entry being downloaded, counted from 0.
     */
    private int gCnt_dl_index = 0;
    /**
     * Stays -1 until downloadInit copies the adapter's count, so the back checks cannot match
     * before the queue starts.
     */
    private int gCnt_dl_total = -1;
    /**
     * Latest values from the progress and speed callbacks, held here until the handler passes them
     * to the adapter.
     */
    private float gTmpProgress = 0f;
    private long gTmpSpeed = 0;
    /**
     * Name of the file being downloaded; every callback compares its name with this and ignores
     * other files.
     */
    String gDLName;
    /**
     * Local directory from the "pathAlbum" extra, given to downloadFile and used again to find the
     * finished file.
     */
    private String gPathAlbum;

    /**
     * Handler message codes; the switch below needs them only to differ from each other.
     */
    private final int MSG_DOWNLOAD_RTN = 0xb006;
    private final int MSG_DOWNLOAD_STATUS_RTN = 0xb007;
    private final int MSG_DOWNLOAD_ADD_FAIL = 0xb008;
    private final int MSG_DOWNLOAD_ADD_SUCC = 0xb009;
    private final int MSG_DEVICE_LOST_CONNECT = 0xb00a;
    private final int MSG_UPDATE_CARD_INFO = 0xb00b;

    /**
     * Built with the activity on the main looper, so callback and receiver work posted here runs
     * on the UI thread, in the order it was sent.
     */
    private Handler gHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_RTN:
                    handleDownloadRtn();
                    break;
                case MSG_DOWNLOAD_STATUS_RTN:
                    // Progress and speed share one message, so either callback pushes both latest
                    // values.
                    adapter.setDownloadedProgress(gTmpProgress);
                    adapter.setDownloadedSpeed(gTmpSpeed);
                    break;
                case MSG_DOWNLOAD_ADD_FAIL:
                    String strName = (String) msg.obj;
                    adapter.addListFail(strName);
                    break;
                case MSG_DOWNLOAD_ADD_SUCC:
                    String strNameSucc = (String) msg.obj;
                    adapter.addListSucc(strNameSucc);
                    break;
                case MSG_DEVICE_LOST_CONNECT: {
                    // The download callback is cleared before leaving so later download events no
                    // longer reach this activity.
                    W18DVToolApi.setDownloadCallbackListener(null);
                    ToastUtil.showToast(X1DownloadActivity.this,
                            getResources().getString(R.string.device_lost));
                    Intent intent = new Intent(X1DownloadActivity.this,
                            X1PreviewActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
                case MSG_UPDATE_CARD_INFO:
                    // A card total of zero or less is taken as the card being gone, and the screen
                    // is left the same way as on a lost connection.
                    if (W18DVToolApi.getDVCtrl().getTFCardSizeTotal() <= 0) {
                        W18DVToolApi.setDownloadCallbackListener(null);
                        ToastUtil.showToast(X1DownloadActivity.this,
                                getResources().getString(R.string.tfcard_pluginout));
                        Intent intent = new Intent(X1DownloadActivity.this,
                                X1PreviewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x1_download);

        tv_size = findViewById(R.id.tv_size);
        progress_size = findViewById(R.id.progress_size);
        lst_download = findViewById(R.id.lst_download);

        adapter = new X1DownloadListAdapter(this, null);
        lst_download.setAdapter(adapter);

        String strList = getIntent().getStringExtra("list");
        String strListExt = getIntent().getStringExtra("listExt");
        gPathAlbum = getIntent().getStringExtra("pathAlbum");
        GLog.d(TAG,
                "strList:\n" + strList + " \n strListExt: \n " + strListExt + " \n gPathAlbum:" + gPathAlbum);
        // A missing or malformed extra makes the parse throw and skips the rest of the block, so
        // lstParams can end up set while the name map is not.
        try {
            JSONArray lstParams = new JSONArray(strList);
            adapter.setLstParams(lstParams);

            JSONArray lstFileExt = new JSONArray(strListExt);
            Map<String, JSONObject> gListFileExt = new HashMap<String, JSONObject>();
            for (int i = 0; i < lstFileExt.length(); i++) {
                JSONObject obj = lstFileExt.getJSONObject(i);
                // Keyed by name so the adapter can find a row's size and thumbnail; a repeated
                // name keeps the last object.
                gListFileExt.put(obj.getString("name"), obj);
            }
            adapter.setgListFileExt(gListFileExt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving is allowed only while the index sits on the last entry; with 3 entries
                // that is index 2.
                if (gCnt_dl_index + 1 == gCnt_dl_total) {

                    Intent intent = new Intent(X1DownloadActivity.this,
                            X1FileActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToast(X1DownloadActivity.this,
                            getResources().getString(R.string.doenloading_plz_wait));
                }
            }
        });

        refreshPhoneSize();
        downloadInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered in onStart and removed in onStop, so card and connection
        // events are only handled while the screen is visible.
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
        W18DVToolApi.setDownloadCallbackListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is handled here. While files are still downloading it is consumed after the
        // wait toast.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // On the last entry the file screen opens and the key still goes to super; otherwise
        // returning true consumes it.
        if (gCnt_dl_index + 1 == gCnt_dl_total) {
            startActivity(new Intent(this, X1FileActivity.class));
            finish();
        } else {
            ToastUtil.showToast(X1DownloadActivity.this,
                    getResources().getString(R.string.doenloading_plz_wait));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshPhoneSize() {
        // Block counts times block size give bytes for the text; the bar shows the used share of
        // blocks.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        String strTotal = Formatter.formatFileSize(this, blockSize * totalBlocks);
        String strAvilable = Formatter.formatFileSize(this, blockSize * availableBlocks);

        tv_size.setText(getResources().getString(R.string.storage_available)
                + ":" + strAvilable + " "
                + getResources().getString(R.string.storage_total) + ":"
                + strTotal);

        // Used percent, e.g. 1000 total and 250 available blocks give 75; a zero total makes the
        // double division NaN, which casts to 0.
        progress_size.setProgress((int) ((100.0 * (totalBlocks - availableBlocks) / totalBlocks)));
    }

    private void downloadInit() {
        gCnt_dl_index = 0;
        // The count is read once here, so rows added to the adapter later are not downloaded.
        gCnt_dl_total = adapter.getCount();
        W18DVToolApi.setDownloadCallbackListener(this);
        if (gSharedFileList != null) {
            gSharedFileList = null;
        }
        gSharedFileList = new ArrayList<File>();
        startDownload();
    }

    private void startDownload() {
        // getItem returns the JSON object at the current index; its "name" and "url" drive this
        // entry.
        JSONObject obj = (JSONObject) adapter.getItem(gCnt_dl_index);
        try {
            gDLName = obj.getString("name");
            GLog.d("----- gDLName:" + gDLName);

            // A cancelled name advances through the handler message, so the next entry starts on a
            // later turn of the looper, not inside this call.
            if (adapter.getLstCancel().contains(gDLName)) {
                downloadRtn();
            } else {
                String filePath = obj.getString("url");
                // An empty url advances by calling handleDownloadRtn directly, which calls
                // startDownload again, so a run of empty urls is walked through by nested calls.
                if ("".equals(filePath)) {
                    handleDownloadRtn();
                    return;
                }
                // Marks this row as active so the adapter shows live progress and speed on it.
                adapter.setDownloadedName(gDLName);
                W18DVToolApi.downloadFile(gDLName, filePath, gPathAlbum);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadRtn() {
        // The queue advance is posted to the handler, so it runs on the UI thread after any
        // messages already queued.
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_RTN);
    }

    // 下载进度的回调
    @Override
    public void downloadProgressRtn(String name, float result) {
        if (!name.equals(gDLName))
            return;
        // The adapter treats this as a fraction: 0.5 becomes 50 on the row bar.
        gTmpProgress = result;
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    // 下载失败的回调
    @Override
    public void downloadFailRtn(String name) {
        if (!name.equals(gDLName))
            return;
        GLog.d(TAG, "downloadFailRtn：" + name);
        // The fail message is queued before MSG_DOWNLOAD_RTN, so the row is marked failed before
        // the queue moves on.
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_DOWNLOAD_ADD_FAIL;
        msg.obj = name;
        gHandler.sendMessage(msg);
        downloadRtn();
    }

    @Override
    public void downloadSpeedRtn(String name, final long speed) {
        if (!name.equals(gDLName))
            return;
        gTmpSpeed = speed;
        gHandler.sendEmptyMessage(MSG_DOWNLOAD_STATUS_RTN);
    }

    // 下载会开始下载文件的回调
    @Override
    public void downloadStartRtn(String name) {
    }

    @Override
    public void downloadCancelRtn(String name) {
    }

    private void handleDownloadRtn() {
        // Clearing the active name lets the finished row fall back to its success, fail or cancel
        // status, or to waiting.
        adapter.setDownloadedName("");
        adapter.setDownloadedSpeed(0f);
        adapter.setDownloadedProgress(0f);
        adapter.notifyDataSetChanged();

        // Free space is read again after each entry since a saved file changes it.
        refreshPhoneSize();

        // After the last entry the index stays at the last position, which is the state both back
        // checks look for.
        if (gCnt_dl_index + 1 == gCnt_dl_total) {
            GLog.d(TAG, "download end!");
            ToastUtil.showToast(X1DownloadActivity.this,
                    getResources().getString(R.string.doenload_finish));
        } else {
            ++gCnt_dl_index;
            startDownload();
        }
    }

    private void unregisterBroadcastReceiver() {
        if (gBroadcastReceiver != null) {
            unregisterReceiver(gBroadcastReceiver);
            // Nulling the field makes the next onStart build a new receiver.
            gBroadcastReceiver = null;
        }
    }

    /**
     * A receiver object is made and registered on each start; onStop unregisters and drops it.
     */
    private void registerBroadcastReceiver() {
        if (gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // rtnMsg holds a JSON object whose "type" picks the action; other types and
                    // unparsable text are only logged.
                    String strRtn = intent.getStringExtra("rtnMsg");
                    JSONObject object;
                    try {
                        object = new JSONObject(strRtn);
                        int type = object.getInt("type");
                        switch (type) {
                            case 0xc00a:
                                GLog.d(TAG, "W18_TYPE_UPDATE_TFCARD_STATUS");
                                gHandler.sendEmptyMessage(MSG_UPDATE_CARD_INFO);
                                break;
                            case 0x2004:
                                GLog.d(TAG, "W18_TYPE_CONNECT_DEV_LOST");
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST_CONNECT);
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG, strRtn);
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // The device events come from this app, which alone holds the signature permission the
        // receiver needs. From Android O on, it is also registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(gBroadcastReceiver, intentFilter,
                    W18Global.W18_RTNMSG_PERMISSION, null, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gBroadcastReceiver, intentFilter, W18Global.W18_RTNMSG_PERMISSION, null);
        }
    }

    @Override
    public void downloadSuccessRtn(String name, String filePath) {
        GLog.d(TAG, "name：" + name);
        if (!name.equals(gDLName))
            return;

        // The name must resolve inside the album, Movies and Download directories alike; a name
        // escaping any of them, such as one with "..", is reported as failed and the queue
        // advances without copying.
        if (!isInsideDir(gPathAlbum, name)
                || !isInsideDir(File.separator + "sdcard" + File.separator + "Movies", name)
                || !isInsideDir(File.separator + "sdcard" + File.separator + "Download", name)) {
            GLog.d(TAG, "downloadSuccessRtn: invalid name " + name);
            Message failMsg = gHandler.obtainMessage();
            failMsg.what = MSG_DOWNLOAD_ADD_FAIL;
            failMsg.obj = name;
            gHandler.sendMessage(failMsg);
            downloadRtn();
            return;
        }

        // The finished file is expected directly under gPathAlbum, the directory given to
        // downloadFile.
        String originPath = gPathAlbum + File.separator + name;

        // The type is chosen by substring anywhere in the lower-cased name: names containing mp4
        // are copied to Movies and scanned there, names containing jpg go to the image store from
        // the album path, and all others are copied to Download.
        if (name.toLowerCase().contains("mp4")) {
            GlobalParams.copyFile(originPath, File.separator + "sdcard" + File.separator + "Movies" + File.separator + name, false);
            saveVideoToAlbum(new File(File.separator + "sdcard" + File.separator + "Movies" + File.separator + name));
        } else if (name.toLowerCase().contains("jpg")) {
            //保存到本地相册
            saveImageToAlbum(new File(originPath));
        } else {
            GlobalParams.copyFile(originPath, File.separator + "sdcard" + File.separator + "Download" + File.separator + name, false);
        }

        // Success is queued before the advance so the row shows success before the next entry
        // starts.
        Message msg = gHandler.obtainMessage();
        msg.what = MSG_DOWNLOAD_ADD_SUCC;
        msg.obj = name;
        gHandler.sendMessage(msg);
        downloadRtn();
    }


    /**
     * Compares canonical paths, which resolve "." and ".." and links: dir /sdcard/Download with
     * name ../x gives /sdcard/x and fails. Adding the separator to the base keeps
     * /sdcard/Download2/x from matching. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(String.valueOf(dir)).getCanonicalPath();
            String target = new File(dir + File.separator + name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 保存图片到本地相册
     *
     * @param srcFile 原拍摄文件
     */
    private void saveImageToAlbum(File srcFile) {
        GLog.d(TAG, "saveImageToAlbum() " + srcFile.getName());
        ContentResolver contentResolver = getContentResolver();

        String insertUrl = null;
        try {
            // insertImage adds a copy of the file to the image store; the returned URI is kept
            // only in this local.
            insertUrl = MediaStore.Images.Media.insertImage(contentResolver,
                    srcFile.getAbsolutePath(), srcFile.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan request names the original album file so the gallery indexes that path as well.
        Uri uri = Uri.fromFile(srcFile);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * 保存视频到本地相册
     *
     * @param srcFile 原拍摄文件
     */
    private void saveVideoToAlbum(File srcFile) {
        GLog.d(TAG, "saveVideoToAlbum() " + srcFile.getName());
        // Only a scan request is sent here; the caller has already copied the file into Movies.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(srcFile);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * Builds a video row under Movies/ marked pending; DATE_ADDED is in seconds and DATE_TAKEN in
     * milliseconds, so 5000 ms stores 5 and 5000.
     */
    public static ContentValues getVideoContentValues(File file, long timeMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, (timeMillis / 1000));
        values.put(MediaStore.Video.Media.DATE_TAKEN, timeMillis);
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }


    /**
     * Builds an image row with JPEG type, orientation 0 and the file's path, name and size.
     */
    private ContentValues getImageContentValues(File file, Long timeMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        return values;
    }


}
