/*
 * Shows a paged grid of media files, taken either from the connected camera device or from a media
 * folder in the app's external cache, and lets the user view, download, share or delete selected
 * files. onCreate builds the grid and adapter and reads the chosen source from the intent. For the
 * device it then asks the API to rebuild its file data, and the broadcast receiver turns the
 * replies mostly into gHandler messages: load a page, add a thumbnail record, or leave when the
 * device or its card is lost. gCnt_now and gCnt_total track shown versus available files. Deletion
 * runs one file per delayed handler step and reloads through deleteEnd, while the static
 * G_NEED_CLEAN_CACHE decides whether the next creation of this screen clears the image caches.
 */
package com.raldadex.view.file;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dv2.R;
import com.dv2.util.GLog;
import com.dv2.util.GlobalParams;
import com.dv2.util.ToastUtil;
import com.dv2.widget.ConfirmDialog;
import com.dv2.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanterel.api.W18DVToolApi;
import com.lanterel.api.W18Global;
import com.raldadex.view.connect.X1ConnectActivity;
import com.raldadex.view.download.X1DownloadActivity;
import com.raldadex.view.preview.X1PreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 *  图片与文件操作界面
 */
public class X1FileActivity extends Activity implements View.OnClickListener {
    private final String TAG = "X1FileActivity";

    GridView gGridViewBg;
    /**
     * Holds the shown list, the selection and the thumbnail records; list changes made in this
     * class are followed by MSG_REFRESH_LIST so the grid redraws on the handler's thread.
     */
    X1FileGridViewAdapter gAdapter;
    private Button btn_back;
    private Button btn_delete;
    private Button btn_edit;
    private Button btn_download;
    private Button btn_share;
    private Button btn_select_all;
    private Button btn_retry;         // 重新获取图片

    private Button btn_file_device;   // 切换到设备文件
    private Button btn_file_phone;    // 切换到手机文件

    // 进入当前界面到类型
    public static String TAG_FILE_PATH = "path";  // 进入当前 activity 的 type
    public static int FILE_PATH_DEVICE = 1;       // 设备
    public static int FILE_PATH_PHONE = 0;        // 手机

    /**
     * Static, so the value passes from one instance of this screen to the next. It is set to 0
     * before opening the photo viewer or the download screen, so the next creation keeps the
     * caches. It is set to 1 on every path back to the connect or preview screen, so the next
     * entry clears them.
     */
    private static int G_NEED_CLEAN_CACHE = 1;   // 进入界面时是否清理缓存

    /**
     * The initial value is overwritten in onCreate from the intent and later by the two source
     * buttons; every load, page and delete branch tests it.
     */
    private int gFilePath = FILE_PATH_PHONE;      // 当前界面是获取的 手机 还是 设备 的文件， 0： 手机文件　　1：设备文件
    private String gPathAlbumLocal;               // 下载的本地文件夹绝对地址
    private File gFileDirAlbumLocal;              // 本地文件的File类
    /**
     * Phone source only: the entries built by initData, which getFilesByLength pages through.
     */
    private JSONArray gArrayAllFiles;
    /**
     * Set only when entering with the phone source; decides whether back leads to the connect
     * screen (true) or the preview screen.
     */
    private boolean isOfflineEnter = false;       // 是否为脱机模式进入

    private int gCnt_total = 0;                   // 总的文件数
    /**
     * This is the length of the list last given to the adapter, not a page number. With a page
     * size of 20 and 45 files it goes 20, 40, 45, after which further scroll-ends only show the
     * end toast.
     */
    private int gCnt_now = 0;                     // 当前显示的文件数目

    /**
     * Set by refreshFileList and cleared about one second later by MSG_LOADING_LIST_END; while
     * true, the back key, the back button and retry are ignored.
     */
    private boolean gIsLoadingList = false;       // 是否正在加载列表中

    private boolean isEdit = false;               // 编辑模式
    private TextView tv_selected;                 // 被选中的文件 (编辑后显示)
    private TextView tv_title;                   // 脱机图片文件标题

    ConfirmDialog gConfirmDialog;                 // 确认删除的dialog;
    int gCnt_del_index = 0;                       // 当前删除的索引
    /**
     * Deletion cursor: gCnt_del_index counts steps taken, and gCnt_del_total is fixed from the
     * selection size in deleteFileInit; the chain stops once the index reaches the total.
     */
    int gCnt_del_total = 1;                       // 通过遍历模式后删除的总文件数
    /**
     * While true, a file-system refresh success from the device ends the deletion through
     * deleteEnd instead of starting a fresh list load.
     */
    boolean gIsDeleting = false;                  // 正在删除文件

    private final int MSG_REFRESH_LIST = 0x0000B001 ;     // 刷新列表
    private final int MSG_LOADING_LIST_END = 0x0000B002 ; // 加载列表结束
    private final int MSG_SHOW_TOAST = 0x0000B003;        // 显示 Toast
    private final int MSG_DELETE_NXT_FILE = 0x0000B009;   // 删除下一个文件
    private final int MSG_DELET_FILE_END = 0x0000B00A;    // 删除文件结束
    private final int MSG_REFRESH_FILE_SYS_SUCC = 0x0000B00C; // W18_TYPE_REFRESH_FILE_SYS_SUCCESS
    private final int MSG_LOADING_SHOW = 0x0000A004;
    private final int MSG_LOADING_DISMISS = 0x0000A005;
    private final int MSG_HANDLE_DEL_OPTION = 0x0000B00D;
    private final int MSG_DEVICE_LOST = 0x0000B00E;
    private final int MSG_UPDATE_TFCARD_INFO = 0x0000B00F;
    private final int MSG_REFRESH_FILE_SYS_FAIL = 0x0000B010;
    private final int MSG_REFRESH_FILE_DATA = 0x0000B011;

    /**
     * Created with no explicit looper while the activity is being built, so messages are handled
     * on the main thread, where views and dialogs may be changed.
     */
    private Handler gHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_REFRESH_LIST: // 刷新列表
                    if (gAdapter != null) {
                        gAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_LOADING_LIST_END: //加载结束
                    // The loading flag is cleared only when the grid exists, which it does once
                    // initListView has run in onCreate.
                    if (gGridViewBg != null) {
                        gIsLoadingList = false;
                        dismissLoadingDialog();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    String str = (String)msg.obj;
                    ToastUtil.showToast(X1FileActivity.this, str);
                    break;
                case MSG_DELETE_NXT_FILE:
                    startDeleteFiles();
                    break;
                case MSG_DELET_FILE_END:
                    deleteEnd();
                    break;
                // Reply to a refresh outside deletion: the count is read again and gCnt_now set to
                // 0, so refreshFileList starts from the first page instead of growing the old
                // list.
                case MSG_REFRESH_FILE_SYS_SUCC:
                    gCnt_total = W18DVToolApi.getAllFileCount();
                    gCnt_now = 0;
                    GLog.d(TAG, "W18_TYPE_REFRESH_FILE_SYS_SUCCESS --- gCnt_now:" + gCnt_now + " gCnt_Total:" + gCnt_total);
                    refreshFileList();
                    break;
                case MSG_LOADING_SHOW:
                    showLoadingDialog();
                    break;
                case MSG_LOADING_DISMISS:
                    dismissLoadingDialog();
                    break;
                case MSG_HANDLE_DEL_OPTION:
                    deleteFileInit();
                    break;
                // Device gone: the receiver is removed first so no further replies reach this
                // finishing screen, both dialogs are closed, and the next entry will clear caches.
                case MSG_DEVICE_LOST: {
                    G_NEED_CLEAN_CACHE = 1;
                    // 退出程序，提示重新连接
                    unregisterBroadcastReceiver();
                    dismissConfirmDialog();
                    dismissLoadingDialog();
                    ToastUtil.showToast(X1FileActivity.this, getResources().getString(R.string.device_lost));
                    Intent intent = new Intent(X1FileActivity.this, X1ConnectActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case MSG_UPDATE_TFCARD_INFO: {
                    // A total card size of zero or less is taken as the card being removed; a
                    // positive size leaves the screen as it is.
                    long size = W18DVToolApi.getDVCtrl().getTFCardSizeTotal();
                    if(size <= 0) {
                        G_NEED_CLEAN_CACHE = 1;
                        unregisterBroadcastReceiver();
                        dismissConfirmDialog();
                        dismissLoadingDialog();
                        ToastUtil.showToast(X1FileActivity.this, getResources().getString(R.string.tfcard_pluginout));
                        Intent intent = new Intent(X1FileActivity.this, X1PreviewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                }
                // Shows the empty-folder toast and gives the adapter a null list, as
                // refreshFileList does when there are no files.
                case MSG_REFRESH_FILE_SYS_FAIL:
                    dismissLoadingDialog();
                    showToast(getResources().getString(R.string.empty_floder));
                    gAdapter.setgListFile(null);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    break;
                case MSG_REFRESH_FILE_DATA:
                    // Asks the API to rebuild its file data; the code then relies on the
                    // receiver's refresh success or failure message for the result.
                    W18DVToolApi.refreshFileData();
                    break;
            }
        }
    };

    // Loading 窗口
    LoadingDialog dialog;

    // 广播接收者 实例，监听设备返回的消息
    private BroadcastReceiver gBroadcastReceiver;


    /****************************************    初始化方法 **************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x1_file);

        // 控件
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        btn_edit = findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
        tv_selected = findViewById(R.id.tv_selected);
        tv_title = findViewById(R.id.tv_title);
        btn_download = findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);
        // Without a device only local files exist, so download is hidden and share shown; with a
        // device it is the reverse.
        if(!W18DVToolApi.isDeviceConnected()) { //脱机模式
            btn_download.setVisibility(View.GONE);
        }
        btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        if(W18DVToolApi.isDeviceConnected()) {  //连接设备模式
            btn_share.setVisibility(View.GONE);
        }else {
            btn_share.setVisibility(View.VISIBLE);
        }
        btn_select_all = findViewById(R.id.btn_select_all);
        btn_select_all.setOnClickListener(this);
        btn_select_all.setVisibility(View.GONE);
        btn_retry = findViewById(R.id.btn_retry);
        btn_retry.setOnClickListener(this);
        btn_retry.setVisibility(View.GONE);

        btn_file_device = findViewById(R.id.btn_file_device);
        btn_file_device.setOnClickListener(this);
        btn_file_phone = findViewById(R.id.btn_file_phone);
        btn_file_phone.setOnClickListener(this);

        // 数据
        Intent intent = getIntent();
        // A missing extra gives the device source, not the field's initial phone value.
        gFilePath = intent.getIntExtra(TAG_FILE_PATH, FILE_PATH_DEVICE);     // 进入当前页面的 type

        // Phone entry hides the source switch, so this instance stays on local files and back
        // leads to the connect screen.
        if(gFilePath == FILE_PATH_PHONE){   // 从主页进入　（手机脱机文件模式）
            isOfflineEnter = true;
            btn_file_device.setVisibility(View.GONE);
            btn_file_phone.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
        }
        // Caches are cleared on a first entry and after any exit back to connect or preview, but
        // kept when the previous instance left for the photo viewer or the download screen.
        if(G_NEED_CLEAN_CACHE == 1) {
            // 清理图片缓存
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            // 清理设备本地 image 缓存
            W18DVToolApi.cleanCache();
        }
        // initListView creates gAdapter and initData sets gPathAlbumLocal, so both must run before
        // setFileDirPath below.
        initListView();     // adpter
        initData();         // data
        gAdapter.setFileDirPath(gPathAlbumLocal);  // 本次进入时的绝对路径
        // The dialog stays up until MSG_LOADING_LIST_END or a failure message closes it. For the
        // device, the list is filled only after the delayed refresh request is answered through
        // the receiver, which onStart registers after onCreate returns.
        showLoadingDialog();
        // 请求数据
        if(gFilePath == FILE_PATH_DEVICE) {
            // -------------------------------
            // 注意位置！！
            // 开始请求缩略图文件
            // 首次加载数据 500ms
            gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 500);
        }
        else if(gFilePath == FILE_PATH_PHONE) {
            // Local files were already scanned by initData, so the first page can be shown at
            // once.
            refreshFileList();
        }

    }

    // 注销广播接收者
    private void unregisterBroadcastReceiver() {
        // The null check lets onStop run after the device-lost or card path has already
        // unregistered, without a second unregisterReceiver call.
        if(gBroadcastReceiver != null) {
            this.unregisterReceiver(gBroadcastReceiver);
            gBroadcastReceiver = null;
        }
    }

    // 注册广播接收者
    private void registerBroadcastReceiver() {

        // A receiver is built only when none exists; unregistering sets the field to null, so each
        // start after a stop builds a new one.
        if(gBroadcastReceiver == null) {
            gBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast carries a JSON string whose integer type chooses the action;
                    // a malformed string or a missing type ends in the JSONException catch, and
                    // the message is only logged.
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    try {
                        JSONObject jsonObj = new JSONObject(rtnMsg);
                        int type = jsonObj.getInt("type");
                        switch (type) {
                            case W18Global.W18_TYPE_CONNECT_DEV_LOST:
                            case W18Global.W18_TYPE_RESET_SUCCESS:   // 设备断开
                                gHandler.sendEmptyMessage(MSG_DEVICE_LOST);
                                break;
                            case W18Global.W18_TYPE_UPDATE_TFCARD_STATUS:   // TF信息更新
                                gHandler.sendEmptyMessage(MSG_UPDATE_TFCARD_INFO);
                                break;
                            case W18Global.W18_TYPE_REFRESH_FILE_SYS_SUCCESS:   // 刷新文件系统成功
                                // During deletion the success closes the delete flow at once;
                                // otherwise the reload is posted through the handler 100 ms later.
                                if(gIsDeleting){
                                    deleteEnd();
                                }
                                else {
                                    gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_SYS_SUCC, 100);
                                }
                                break;
                            case W18Global.W18_TYPE_REFRESH_FILE_SYS_FAIL:   // 刷新文件系统失败
                                gHandler.sendEmptyMessage(MSG_REFRESH_FILE_SYS_FAIL);
                                break;
                            case W18Global.W18_TYPE_REFRESH_FILE_THUMB:   // 缩略图地址更新
                                String name_1 = jsonObj.getString("name");
                                String url_1 = jsonObj.getString("thumburl");
                                // Thumbnail records whose URL contains 320x180 are dropped without
                                // touching the adapter or redrawing.
                                if(url_1.contains("320x180")){
                                    break;
                                }
                                // Hands the full reply to the adapter with the file name;
                                // downloadInit later looks selected files up by name in the
                                // adapter's ext map.
                                gAdapter.addFileExt(name_1, jsonObj);
                                // 显示新的图片
                                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                                break;
                            case W18Global.W18_TYPE_UPDATE_DEVICE_STATUS:   // setMode 返回 CurMode
                                // Only logged; the mode does not change this screen.
                                int curMode = W18DVToolApi.getDVCtrl().getCurMode();
                                GLog.d(TAG, "now mode:" + curMode);
                                break;
                            default:
                        }

                    }catch(JSONException e) {
                        e.printStackTrace();
                    }
                    GLog.d(TAG, rtnMsg);
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("W18RTNMSG");
        // The receiver is registered in onStart and removed in onStop. Device messages are
        // therefore handled only while this screen is visible, and onStart can register it again
        // after a stop.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The permission argument limits delivery to senders holding
            // W18Global.W18_RTNMSG_PERMISSION; from Android O the flags overload also marks the
            // receiver as not exported.
            registerReceiver(gBroadcastReceiver, intentFilter,
                    W18Global.W18_RTNMSG_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(gBroadcastReceiver, intentFilter, W18Global.W18_RTNMSG_PERMISSION, null);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.registerBroadcastReceiver(); // 注册广播接收
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.unregisterBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the grid is loading, back is swallowed and the screen stays. Otherwise the next
        // screen is started explicitly and this one finished, and super is never called for the
        // back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 是否正在刷新 GridView
            if(gIsLoadingList) {
                // 正在加载 GridView 无法退出
                return  false;
            }

            // The next entry will clear caches, and thumbnail fetching is stopped before the
            // screen finishes.
            G_NEED_CLEAN_CACHE = 1;
            // 停止获取缩略图
            W18DVToolApi.stopGetThumbs();

            if(isOfflineEnter){   // 脱机模式
                Intent intent = new Intent(X1FileActivity.this, X1ConnectActivity.class);
                startActivity(intent);
            }
            else{
                Intent intent = new Intent(X1FileActivity.this, X1PreviewActivity.class);
                startActivity(intent);
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     *  布局、数据初始化
     */
    private void initListView() {
        // 初始化 gridview
        gGridViewBg = findViewById(R.id.gv_file);
        gGridViewBg.setSelector(new ColorDrawable(0));  // 透明
        // The column count comes from GlobalParams.ALBUM_CNT_PER_LINE.
        gGridViewBg.setNumColumns(GlobalParams.ALBUM_CNT_PER_LINE);

        gAdapter = new X1FileGridViewAdapter(this);

        gGridViewBg.setAdapter(gAdapter);
        // 滚轮监听
        gGridViewBg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging starts only when scrolling stops with the last item visible;
                // refreshFileList then asks for one page more than gCnt_now, or shows the end
                // toast when everything is shown.
                if(scrollState == SCROLL_STATE_IDLE &&
                        absListView.getLastVisiblePosition() == absListView.getCount() - 1){
                    // 到达最下方
                    // 加载下一批预览文件
                    refreshFileList();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        gGridViewBg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 点击 GridView
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                GLog.d(TAG, "position:" + i);
                onItemClickOption(i);
            }
        });
    }

    /**
     *  设置数据
     */
    private void initData() {
        if(gFilePath == FILE_PATH_DEVICE) {
            // The total is read from the API, and gCnt_now is reset so the next refreshFileList
            // loads the first page.
            gCnt_total = W18DVToolApi.getAllFileCount();
            GLog.d(TAG, "initData() cnt total:" + gCnt_total);
            gCnt_now = 0;
            // 绝对地址
            gPathAlbumLocal = getApplication().getExternalCacheDir().getPath()
                    + File.separator + "media";
            // Both sources use the same folder under the app's external cache directory, created
            // if absent.
            gFileDirAlbumLocal = new File(gPathAlbumLocal);
            if (!gFileDirAlbumLocal.exists()) {
                gFileDirAlbumLocal.mkdirs();
            }
        }

        else if(gFilePath == FILE_PATH_PHONE) {
            gCnt_now = 0;

            // 绝对地址
            gPathAlbumLocal = getApplication().getExternalCacheDir().getPath()
                    + File.separator + "media";
            gFileDirAlbumLocal = new File(gPathAlbumLocal);

            if (!gFileDirAlbumLocal.exists()) { // 如果不存在本地文件夹
                gFileDirAlbumLocal.mkdirs();
            }
            // listFiles returns every entry of the folder; the loop below keeps only names
            // matching MP4 or JPG.
            File[] files = gFileDirAlbumLocal.listFiles();

            int files_length = files.length;
            GLog.d(TAG, "local files length:" + files_length);
            gArrayAllFiles = new JSONArray();
            // Walks from the last element to the first, so the list is in the reverse of the order
            // listFiles returned.
            for (int i = files_length - 1; i >= 0; i--) {
                try {
                    File file = files[i];
                    JSONObject object = new JSONObject();

                    object.put("name", file.getName());
                    // Matching is on the upper-cased name anywhere, not only the extension. A name
                    // containing mp4 in any case becomes a video, checked first, and one
                    // containing jpg becomes a photo.
                    if (file.getName().toUpperCase().contains("MP4")) {
                        object.put("type", "video");
                        // The replacement is case-sensitive: "A.mp4" looks for "A.sec", but
                        // "A.MP4" looks for "A.MP4" itself, which is then its own sec path.
                        String secPath = gPathAlbumLocal + File.separator + file.getName().replace("mp4", "sec");
                        File secFile = new File(secPath);
                        // The sec path is recorded only when that file exists; otherwise the entry
                        // has no url_sec_video key.
                        if (secFile.exists()) {
                            object.put("url_sec_video", secPath);
                        }
                    } else if (file.getName().toUpperCase().contains("JPG")) {
                        object.put("type", "photo");
                    } else {
                        // Other files are skipped and never counted in gCnt_total.
                        continue;
                    }
                    object.put("url", gPathAlbumLocal + File.separator + file.getName());
                    GLog.d("[" + i + "]file:" + object.getString("url"));
                    gArrayAllFiles.put(object);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure stops the scan, keeping the entries gathered so far.
                    break;
                }
            }
            // Counts kept entries, not files in the folder: with a.jpg, b.mp4 and notes.txt the
            // total is 2.
            gCnt_total = gArrayAllFiles.length();
        }

    }



    /****************************************    View 相关 **************************************/


    /**
     * 获取相应数量的文件
     * 参数：想获取的长度
     */
    private JSONArray getFilesByLength(int length){
        // Returns the gArrayAllFiles instance itself when the request covers it, otherwise a new
        // array of the first length entries. For 45 entries, length 40 gives a new array of 40,
        // and length 60 gives the full array.
        if(length >= gArrayAllFiles.length()){
            return gArrayAllFiles;
        }
        else{
            JSONArray returnArr = new JSONArray();
            try {
                for(int i = 0;i < length;++i){
                    returnArr.put(gArrayAllFiles.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnArr;
        }
    }

    /**
     * 刷新 gridview
     * 滑动到下方时，加载下一批文件
     */
    private void refreshFileList() {
        // Set before either branch; every branch below posts MSG_LOADING_LIST_END after 1000 ms,
        // which clears it.
        gIsLoadingList = true;

        if(gFilePath == FILE_PATH_DEVICE) {
            if(gCnt_now < gCnt_total){
                // 获取数据
                JSONArray needFiles = W18DVToolApi.getFilesOrderByTimeWithLength(
                        gCnt_now + GlobalParams.ALBUM_CNT_PRE_PAGE);
                // The adapter always receives the whole prefix from the first file, not just the
                // new page. gCnt_now becomes its actual length, which can be below the requested
                // size on the last page.
                gCnt_now = needFiles.length();

                // 重新设置 Adapter
                gAdapter.setgListFile(needFiles);
                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);

                GLog.d(TAG, "files - data \n " + needFiles.toString());
            }
            else{
                // With no files at all, the adapter gets null and the empty-folder toast shows;
                // with all files already shown, the list is kept and only the end toast appears.
                if(gCnt_total == 0) {
                    GLog.d(TAG, "no files");
                    showToast(getString(R.string.empty_floder));
                    gAdapter.setgListFile(null);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                }else {
                    GLog.d(TAG, "all files shown");
                    showToast(getString(R.string.scroll_to_end));
                    gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                }
            }
        }

        else if(gFilePath == FILE_PATH_PHONE) {
            if(gCnt_now < gCnt_total){
                // Same paging as the device branch, but over the local array through
                // getFilesByLength.
                JSONArray needFiles = getFilesByLength(gCnt_now + GlobalParams.ALBUM_CNT_PRE_PAGE);
                gCnt_now = needFiles.length();

                gAdapter.setgListFile(needFiles);
                gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
            }
            else{
                if(gCnt_total == 0) {
                    GLog.d(TAG, "no files");
                    showToast(getResources().getString(R.string.empty_floder));
                    gAdapter.setgListFile(null);
                    gHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                    gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                }else {
                    GLog.d(TAG, "all files shown");
                    showToast(getResources().getString(R.string.scroll_to_end));
                    gHandler.sendEmptyMessageDelayed(MSG_LOADING_LIST_END, 1000);
                }
            }
        }
    }

    /**
     * 设备文件列表中，点击每一项的处理
     * i 列表中的第 i 项
     */
    private void onItemClickOption(int i) {
        GLog.d(TAG, "onItemClickOption() position:" + i);
        // 编辑状态
        if(isEdit) {
            // A tap in edit mode goes to the adapter's selection, which returns the new selected
            // count shown as count/gCnt_now; the select-all label flips to select-none once that
            // count reaches gCnt_now.
            int cntNow = gAdapter.addFileSelected(i);
            // 已选的显示
            tv_selected.setText(cntNow + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));

            // 设定全选按钮文字
            if(cntNow >= gCnt_now){
                btn_select_all.setText(getResources().getString(R.string.select_none));
            }
            else{
                btn_select_all.setText(getResources().getString(R.string.select_all));
            }
        }
        // 非编辑状态，进入图片查看模式
        else {
            // Opening the viewer keeps caches for the next entry. The lists and the folder path go
            // through static fields of X1ShowPhotoActivity, set before it starts, and this screen
            // then finishes.
            G_NEED_CLEAN_CACHE = 0;
            // 进入查看图片的 activity
            X1ShowPhotoActivity.gListFile = gAdapter.getgListFile();
            X1ShowPhotoActivity.gListFileSelected = gAdapter.getgListFileSelected();
            X1ShowPhotoActivity.gPathDirLocal = gPathAlbumLocal;
            Intent intent = new Intent();
            intent.putExtra(X1ShowPhotoActivity.TAG_INDEX, i);
            intent.putExtra("photo_showselect", false);
            intent.setClass(X1FileActivity.this, X1ShowPhotoActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * 编辑按钮按下后刷新视图效果
     */
    private void refreshEdit() {
        // Leaving edit mode clears the adapter's selection, so each new edit session starts at 0
        // selected, matching the counter text set below.
        if(isEdit) {
            isEdit = false;
            // 全选按钮不显示
            btn_select_all.setVisibility(View.GONE);
            // 选中数量置 空
            tv_selected.setText("");
            tv_selected.setBackground(getResources().getDrawable(R.color.transparent));
            // 编辑按钮背景
            btn_edit.setBackground(getResources().getDrawable(R.drawable.x1_file_edit));

            // 编辑模式，gridview 每张图片 显示
            gAdapter.setEdit(false);
            // 清除 adapter 中的选中信息
            gAdapter.cleargSelectedInfo();
        }
        else {
            isEdit = true;
            // 全选按钮
            btn_select_all.setText(getResources().getString(R.string.select_all));
            btn_select_all.setVisibility(View.VISIBLE);
            // 选中数量置 0
            tv_selected.setText("0/" + gCnt_now + " " + getResources().getString(R.string.select_count));
            tv_selected.setBackground(getResources().getDrawable(R.color.color_main));
            // 选中背景
            btn_edit.setBackground(getResources().getDrawable(R.drawable.x1_file_edit_cancel));


            // 编辑模式，gridview 每张图片 显示
            gAdapter.setEdit(true);
        }
    }

    /****************************************    界面 切换 **************************************/

    // 点击 手机相册 按钮
    private void onClickFilePhone(){
        // Reselecting the current source does nothing. Edit mode is left first so the selection is
        // cleared before the list is replaced. initData then rescans the folder and resets
        // gCnt_now, so refreshFileList shows the first page.
        if(gFilePath == FILE_PATH_PHONE) {   // 防止重复点击
            return;
        }

        if(isEdit) {                        // 如果处于编辑状态,则 退出编辑
            refreshEdit();
        }
        showLoadingDialog();
        gFilePath = FILE_PATH_PHONE;        // 转换类型
        // touch 效果背景
        btn_file_device.setBackground(getResources().getDrawable(R.drawable.x1_file_top_btn_right_normal));
        btn_file_phone.setBackground(getResources().getDrawable(R.drawable.x1_file_top_btn_left_press));
        // 隐藏 下载按钮
        btn_download.setVisibility(View.GONE);
        // Share stays hidden while a device is connected, even on the phone source.
        if(W18DVToolApi.isDeviceConnected()) {
            btn_share.setVisibility(View.GONE);
        }else{
            btn_share.setVisibility(View.VISIBLE);
        }

        // 初始化数据
        initData();
        // 初始化列表
        refreshFileList();
    }

    // 点击 设备 按钮
    private void onClickFileDevice(){
        // Same switch steps as onClickFilePhone; the count comes from the API's existing data, as
        // no refresh request is sent here.
        if(gFilePath == FILE_PATH_DEVICE) {   // 防止重复点击
            return;
        }
        if(isEdit) {                        // 如果处于编辑状态,则 退出编辑
            refreshEdit();
        }
        showLoadingDialog();
        gFilePath = FILE_PATH_DEVICE;
        // touch 效果背景
        btn_file_device.setBackground(getResources().getDrawable(R.drawable.x1_file_top_btn_right_press));
        btn_file_phone.setBackground(getResources().getDrawable(R.drawable.x1_file_top_btn_left_normal));
        // 显示下载按钮
        btn_share.setVisibility(View.GONE);
        btn_download.setVisibility(View.VISIBLE);

        // 初始化数据
        initData();
        // 初始化列表
        refreshFileList();
    }


    /**
     * 删除时确认弹框
     */
    private void showConfirmDeleteDialog() {
        // Any earlier dialog is closed and dropped so only one confirm dialog is referenced at a
        // time.
        if(gConfirmDialog != null) {
            if(gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }

        gConfirmDialog = new ConfirmDialog(this, R.style.normal_dialog);
        gConfirmDialog.setTitleTxt(getResources().getString(R.string.tips));
        gConfirmDialog.setContentTxt(getResources().getString(R.string.makesure_delete));
        gConfirmDialog.setConfirmText(getResources().getString(R.string.yes));
        gConfirmDialog.setCancelText(getResources().getString(R.string.no));
        gConfirmDialog.cancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        });
        gConfirmDialog.confirmOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
                // Deletion starts through the handler after the dialog has closed, not inside the
                // click callback.
                gHandler.sendEmptyMessage(MSG_HANDLE_DEL_OPTION);
            }
        });
        gConfirmDialog.show();
    }
    /**
     * 去除弹框
     */
    private void dismissConfirmDialog() {
        if(gConfirmDialog != null) {
            if(gConfirmDialog.isShowing()) {
                gConfirmDialog.dismiss();
            }
            gConfirmDialog = null;
        }
    }

    /**
     * 删除按钮按下 初始化
     */
    private void deleteFileInit() {
        showLoadingDialog();
        gCnt_del_index = 0;
        // Takes the selection size as the step total and sets gIsDeleting, which sends the
        // device's refresh-success reply to deleteEnd.
        gCnt_del_total = gAdapter.getSelectedCnt();
        gIsDeleting = true;
        startDeleteFiles();
    }


    /**
     * 开始删除文件
     */
    private void startDeleteFiles() {


        // 全部删除完毕后
        if(gCnt_del_index >= gCnt_del_total) {
            // End of the chain: the device first rebuilds its file data and its success reply ends
            // the flow through the receiver; local deletions end at once through
            // MSG_DELET_FILE_END.
            if(gFilePath == FILE_PATH_DEVICE) {
                // 接口 刷新文件信息
                gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA, 100);
            }else if(gFilePath == FILE_PATH_PHONE) {
                gHandler.sendEmptyMessage(MSG_DELET_FILE_END);
            }
            return;
        }

        // A JSONException in a step skips deleteNxtFile, so no further step is posted.
        try {
            if(gFilePath == FILE_PATH_DEVICE) {
                List<JSONObject> jsonArr = gAdapter.getgListFileSelected();
                // Deletes the selected entry at the current index, by name, on the device.
                JSONObject jsonObj = (JSONObject)jsonArr.get(gCnt_del_index);
                String fileName = jsonObj.getString("name");
                W18DVToolApi.deleteDevFile(fileName);
                deleteNxtFile();
                // The toast runs after deleteNxtFile has advanced the index, so with three files
                // selected it shows 1/3, 2/3 and 3/3.
                showToast(getResources().getString(R.string.deleting) + "(" + gCnt_del_index + "/" + gCnt_del_total + ")");
            }
            else if(gFilePath == FILE_PATH_PHONE) {
                List<JSONObject> jsonArr = gAdapter.getgListFileSelected();
                JSONObject jsonObj = (JSONObject)jsonArr.get(gCnt_del_index);
                String path = jsonObj.getString("url");
                File f = new File(path);
                // The result of delete is not checked; the chain advances either way.
                f.delete();
                deleteNxtFile();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // 处理删除后的结果
    private void deleteNxtFile(){
        // 这里等待，防止因调用过快删除失败
        gCnt_del_index += 1;
        GLog.d(TAG, "deleteNxtFile: " + gCnt_del_index);
        // Each step is posted 800 ms after the previous one: with three files the steps run at
        // about 0, 800 and 1600 ms, and the end check at 2400 ms.
        gHandler.sendEmptyMessageDelayed(MSG_DELETE_NXT_FILE, 800);
    }

    /**
     * initData must run before refreshFileList because it resets gCnt_now to 0, so the list
     * restarts from the first page with the new total.
     */
    private void deleteEnd(){
        // 刷新 file ext;
        gAdapter.refreshMapLocalFileSize2Name();
        // 编辑状态退出
        refreshEdit();
        // 加载数据
        initData();
        // 刷新列表
        refreshFileList();
        // 取消 loading
        dismissLoadingDialog();

        // Cleared only here, so until the flow ends a device refresh success keeps going to
        // deleteEnd.
        gIsDeleting = false;
    }


    //  分享本地图片
    private void shareFiles() {
        // onClick calls this only with at least one selected file, so uris.get(0) below has an
        // element.
        int cnt = gAdapter.getSelectedCnt();
        ArrayList<Uri> uris = new ArrayList<>();
        try {
            for (int i = 0; i < cnt; i++) {
                List<JSONObject> jsonArr = gAdapter.getgListFileSelected();
                JSONObject jsonObj = (JSONObject) jsonArr.get(i);
                String path = jsonObj.getString("url");
                File f = new File(path);
                Uri uri;
                // android 7.0以上使用 content Uri
                if(Build.VERSION.SDK_INT >= 24) {
                    // From API 24 a content Uri from GlobalParams is used, chosen by mp4 anywhere
                    // in the lower-cased name; older versions pass a plain file Uri.
                    if(f.getName().toLowerCase().contains("mp4")){ //视频
                        uri = GlobalParams.getVideoContentUri(this, f);
                    }else { //图片
                        uri =GlobalParams.getImageContentUri(this, f);
                    }
                }else {
                    uri = Uri.fromFile(f);
                }
                uris.add(uri);
            }
            GLog.d(TAG, "uris:" + uris);
            // One file goes as ACTION_SEND with a single stream extra, several as
            // ACTION_SEND_MULTIPLE with the list; both use the wildcard type.
            boolean multiple = uris.size() > 1;
            Intent shareIntent  = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (multiple) {
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            startActivity(Intent.createChooser(shareIntent, "share"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getMIMEType(File f){

        String type = "";
        String fName = f.getName();
        /* 取得扩展名*/
        String end = fName.substring(fName.lastIndexOf(".") + 1,fName.length()).toLowerCase();

        /* 按扩展名的类型决定MimeType*/
        if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
                end.equals("xmf")||end.equals("ogg")||end.equals("wav")){
            type = "audio";
        }else if(end.equals("3gp")||end.equals("mp4")){
            type = "video";
        }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
                end.equals("jpeg")||end.equals("bmp")){
            type = "image";
        }else if(end.equals("apk")){
            /* android.permission.INSTALL_PACKAGES */
            type = "application/vnd.android.package-archive";
        }
        else{
            type = "*";
        }
        if(end.equals("apk")){

        }else{
            type += "/*";
        }
        return type;
    }

    /**
     * 初始化下载界面
     */
    private void downloadInit() {
        GLog.d(TAG);
        List<JSONObject> list = gAdapter.getgListFileSelected();
        Map<String, JSONObject> mapExt = gAdapter.getgListFileExt();
        int cnt = list.size();

        // On a JSONException both extras stay empty strings.
        String listStr = "";
        String extStr = "";
        try {
            JSONArray listSelect = new JSONArray();
            JSONArray extSelect = new JSONArray();

            for (int i = 0; i < cnt; i++) {   // i 不可大于列表数
                JSONObject j = list.get(i);
                String name = j.getString("name");
                // A selected file with no record in the ext map is left out of both arrays, so
                // index i in the list matches index i in the ext array.
                if (mapExt != null && mapExt.containsKey(name)) {
                    listSelect.put(j);
                    extSelect.put(mapExt.get(name));
                }
            }
            // json 转化为 string
            listStr = listSelect.toString();
            extStr = extSelect.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 在本次使用中，不再删除缓存数据
        G_NEED_CLEAN_CACHE = 0;

        // 进入下载界面
        Intent toDownload = new Intent(this, X1DownloadActivity.class);
        // The download screen gets the local folder plus both arrays as strings, and this screen
        // finishes after starting it.
        toDownload.putExtra("pathAlbum", gPathAlbumLocal);
        toDownload.putExtra("list", listStr);
        toDownload.putExtra("listExt", extStr);
        startActivity(toDownload);

        finish();
    }

    /**
     * Toast 信息
     * @param msg 内容信息
     */
    private void showToast(String msg) {
        // Posting the toast lets it be called from any thread; the handler shows it on the main
        // thread.
        Message m = gHandler.obtainMessage();
        m.what = MSG_SHOW_TOAST;
        m.obj = msg;
        m.arg1 = -1;
        gHandler.sendMessage(m);
    }

    private void showLoadingDialog() {
        // Always replaces the current dialog with a new non-cancelable one, so repeated calls
        // leave a single dialog showing.
        if (dialog != null) {
            if(dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
        dialog = new LoadingDialog(this, R.style.normal_dialog);
        dialog.setCancelable(false);
        if (!dialog.isShowing()){
            dialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Also drops any pending MSG_LOADING_DISMISS so it cannot act on a dialog shown later.
        if (gHandler.hasMessages(MSG_LOADING_DISMISS)) {
            gHandler.removeMessages(MSG_LOADING_DISMISS);
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_retry) {
            // Ignored while editing, loading or deleting; otherwise it requests a new device
            // refresh after 500 ms.
            if(isEdit || gIsLoadingList || gIsDeleting){  // 锁定执行
                return;
            }
            btn_retry.setVisibility(View.GONE);
            showLoadingDialog();
            gHandler.sendEmptyMessageDelayed(MSG_REFRESH_FILE_DATA,500);
        } else if (id == R.id.btn_select_all) {   // 全选
            // Chooses by the current count: below gCnt_now selects all, otherwise selects none, so
            // 3 of 10 selected becomes 10/10; the label flips only when selectAll reaches exactly
            // gCnt_now.
            if(isEdit) {
                // + + +  当前已选的文件数 + + +
                int cnt = gAdapter.getSelectedCnt();
                // 全选后还有未被选择的， 全选
                if(cnt < gCnt_now){
                    // 全选后的文件数量
                    int cnt_2 = gAdapter.selectAll();
                    // 已选的显示
                    tv_selected.setText(cnt_2 + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));

                    if(cnt_2 == gCnt_now){
                        btn_select_all.setText(getResources().getString(R.string.select_none));
                    }
                }
                // 已经全选，取消全选
                else{
                    // 取消全选后的文件数量
                    int cnt_2 = gAdapter.selectNone();
                    // 已选的显示
                    tv_selected.setText(cnt_2 + "/" + gCnt_now + " " + getResources().getString(R.string.select_count));

                    btn_select_all.setText(getResources().getString(R.string.select_all));
                }
            }
        } else if (id == R.id.btn_back) {  // 返回上一个界面
            // Same rules as the back key: ignored while loading; otherwise the next entry clears
            // caches and thumbnail fetching stops before leaving.
            if(gIsLoadingList) {
                return;
            }
            G_NEED_CLEAN_CACHE = 1;
            // 通知停止获取固件图片缩略图
            W18DVToolApi.stopGetThumbs();

            if(isOfflineEnter){   // 脱机模式
                Intent intent = new Intent(X1FileActivity.this, X1ConnectActivity.class);
                startActivity(intent);
                finish();
            }
            else{
                Intent intent = new Intent(X1FileActivity.this, X1PreviewActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.btn_edit) {
            refreshEdit();
        } else if (id == R.id.btn_download) {
            // The first press of download, share or delete only enters edit mode; the action runs
            // on a later press with at least one file selected.
            if (!isEdit){   // 点击下载直接更改为编辑状态
                refreshEdit();
            }
            else {
                if (gAdapter != null && gAdapter.getSelectedCnt() > 0)
                    downloadInit();
            }
        } else if (id == R.id.btn_share) {
            if (!isEdit){   // 点击分享直接更改为编辑状态
                refreshEdit();
            }else {
                if (gAdapter != null && gAdapter.getSelectedCnt() > 0){
                    if(W18DVToolApi.isDeviceConnected()){
                        showToast("");
                    }else {
                        shareFiles();
                    }
                }
            }
        } else if (id == R.id.btn_delete) {
            if (!isEdit){   // 点击删除直接更改为编辑状态
                refreshEdit();
            }
            else {
                // Delete asks for confirmation; the steps start only from the dialog's confirm
                // button.
                if (gAdapter != null && gAdapter.getSelectedCnt() > 0) {
                    GLog.d(TAG, " onclick btn delete ~~~");
                    showConfirmDeleteDialog();
                }
            }
        } else if (id == R.id.btn_file_phone) {
            onClickFilePhone();
        } else if (id == R.id.btn_file_device) {
            onClickFileDevice();
        }
    }
}
