/*
 * Keeps the one connection to the camera and passes control traffic between it and the app.
 * checkDevice starts the device-info download. Its end runs onRefreshDeviceInfosEnd, which picks
 * the host by camera type, opens the socket and then, on the main looper, builds the state object
 * and SetTool and starts the reader thread. The reader posts each frame to onFrame on the main
 * looper. onFrame handles stream frames and thumbnail replies itself and hands every other frame
 * to ControlTool. Writes and the final close run on one single-thread executor. The socket field
 * marks the current connection, so frames and end events from an older one are dropped.
 */
package app.control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import app.control2.ControlTool;
import app.data.FileDataPool;
import app.download.DownloadManager;
import app.language.DevInfoTool;
import app.task.ExtToolManager;
import app.video.VideoViewHelper;

import com.lanterel.api.W18DLToolCallbackListener;
import com.lanterel.api.W18Global;

import device.state.DeviceState2;
import dvr.settings.SetTool;
import model.DeviceSession;
import model.DeviceState;
import model.DeviceStateBase;
import protocol.Command;
import protocol.DeviceCommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single entry point to the camera: device detection, the control connection, settings, the
 * camera's files, thumbnails, downloads and the live view.
 * <p>
 * Control frames go both ways as {int32 type, int32 length, payload}, little-endian; each frame the
 * camera sends is handed to the controller as a {@link Command} on the main looper.
 */
public class DeviceManager {
    /**
     * Tag for every AppLog line written here.
     */
    private static final String TAG = "XFDeviceManager";
    /** "host:port" of the camera's control connection; the default is the type's own address. */
    public static final String CONTROL_ADDRESS = "dv2.control.address";
    /**
     * Paired with the per-type host unless the CONTROL_ADDRESS system property is set.
     */
    public static final int CONTROL_PORT = 6666;
    /** Deletes the named file on the camera's card: payload is the file name. */
    public static final int IOTYPE_FILE_DELETE = 0xA100;
    /** Asks for a file's thumbnail: payload is its path on the card; the reply is "name\npath". */
    public static final int IOTYPE_THUMB_REQ = 0xA102;
    /**
     * Reply to IOTYPE_THUMB_REQ, handled in onFrame and not passed to the controller.
     */
    public static final int IOTYPE_THUMB_RESP = 0xA103;
    /** Starts and stops the live view; while it runs the camera sends each frame as a JPEG. */
    public static final int IOTYPE_STREAM_START = 0xA104;
    /**
     * Takes an empty payload, as does IOTYPE_STREAM_START.
     */
    public static final int IOTYPE_STREAM_STOP = 0xA105;
    /**
     * Only the first of these after a start is acted on; the JPEG bytes themselves are not read
     * here.
     */
    public static final int IOTYPE_STREAM_FRAME = 0xA106;

    /**
     * Created on first use under the class lock.
     */
    private static DeviceManager instance;

    public Application application;
    public String rootPath;
    public DevInfoTool deviceChecker;
    public SetTool deviceSettings;
    public FileDataPool fileDataPool;
    public ExtToolManager netHelper;
    public DownloadManager listenerHub;
    public DeviceStateBase device;

    /**
     * Created by sendCmdSnap; onFrame forwards to it every frame it does not handle itself.
     */
    private ControlTool controlTool;
    private VideoViewHelper videoView;
    /**
     * Set by startRecording and cleared by the first stream frame, so the show broadcast goes out
     * once per start.
     */
    private boolean waitingFirstFrame;
    /**
     * Frame handling and state changes are posted here so that they all run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread keeps the three writes of each frame together and in order, and runs a close
     * only after the writes queued before it.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * Volatile because send reads it from any thread. Its identity is compared against a reader's
     * own socket to drop stale frames.
     */
    private volatile Socket socket;
    /**
     * Assigned before socket is published, so a send that sees the new socket also finds its
     * stream.
     */
    private DataOutputStream out;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Must run before checkDevice, because deviceChecker is created here.
     */
    public void initWithApplication(Application app) {
        application = app;
        rootPath = app.getFilesDir().getPath();
        netHelper = new ExtToolManager(this);
        listenerHub = new DownloadManager();
        deviceChecker = new DevInfoTool(this);
    }

    public void initWithActivity(Activity activity) {
        initWithApplication(activity.getApplication());
    }

    // ---- connect ----

    public void checkDevice() {
        // Clearing the old socket first means its reader's late frames and end event no longer
        // match socket and are ignored.
        deInitNet();
        deviceChecker.startDownload();
    }

    /** Runs on a download thread once every device-info download has ended. */
    public void onRefreshDeviceInfosEnd() {
        // Only the V3, V316 and V316_V3H3 types connect; any other type broadcasts a connect
        // failure.
        String type = deviceChecker.devType;
        String host;
        if (type.equals("V3")) {
            host = "192.168.100.1";
        } else if (type.equals("V316") || type.equals("V316_V3H3")) {
            host = "192.168.10.1";
        } else {
            broadcastType(W18Global.W18_TYPE_CONNECT_DEV_FAIL);
            return;
        }
        String[] address = System.getProperty(CONTROL_ADDRESS, host + ":" + CONTROL_PORT).split(":");
        Socket s = new Socket();
        try {
            // Blocks the download thread for up to 5000 ms.
            s.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 5000);
            out = new DataOutputStream(s.getOutputStream());
        } catch (IOException e) {
            AppLog.log(TAG, "control connect failed: " + e);
            broadcastType(W18Global.W18_TYPE_CONNECT_DEV_FAIL);
            return;
        }
        // From here isDeviceConnected is true and send accepts frames.
        socket = s;
        // The state object and settings are built on the main looper. Every type other than V3 and
        // V316 that got this far, that is V316_V3H3, gets DeviceState2.
        mainHandler.post(() -> {
            if (type.equals("V3")) {
                device = new DeviceState();
            } else if (type.equals("V316")) {
                device = new DeviceSession();
            } else {
                device = new DeviceState2();
            }
            deviceSettings = new SetTool(this);
            deviceSettings.init();
            // The reader starts only after SetTool.init, so no frame is posted before the settings
            // exist.
            startReader(s);
        });
    }

    /** Called by SetTool once the settings are loading: the file list and the controller follow. */
    public void sendCmdSnap() {
        // The file pool and the controller exist only from here, after SetTool has called this.
        fileDataPool = new FileDataPool(this);
        controlTool = new ControlTool(this);
        controlTool.start();
    }

    private void startReader(Socket s) {
        new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    // DataInputStream reads big-endian, so the value is reversed: bytes 04 A1 00
                    // 00 read as 0x04A10000 and become 0xA104.
                    int type = Integer.reverseBytes(in.readInt());
                    byte[] data = new byte[Integer.reverseBytes(in.readInt())];
                    in.readFully(data);
                    // Frames are posted in arrival order, each with the socket it came from.
                    mainHandler.post(() -> onFrame(s, type, data));
                }
            } catch (IOException e) {
                AppLog.log(TAG, "control connection ended: " + e);
            }
            // Runs after end of stream or an error. Only the current connection is closed and
            // reported lost, so a close made by deInitNet sends no lost broadcast.
            mainHandler.post(() -> {
                if (socket == s) {
                    closeSocket();
                    broadcastType(W18Global.W18_TYPE_CONNECT_DEV_LOST);
                }
            });
        }, "dv-control").start();
    }

    private void onFrame(Socket s, int type, byte[] data) {
        // Drops frames of an earlier connection that were still queued on the looper.
        if (socket != s) {
            return;
        }
        if (type == IOTYPE_STREAM_FRAME) {
            if (waitingFirstFrame) {
                waitingFirstFrame = false;
                broadcastType(W18Global.W18_TYPE_VIDEOFRAME_SHOW);
            }
            return;
        }
        if (type == IOTYPE_THUMB_RESP) {
            // A reply of "a.mp4\n/files/a.jpg" stores the path /files/a.jpg under the name a.mp4.
            String[] reply = new String(data, StandardCharsets.UTF_8).split("\n");
            fileDataPool.putThumb(reply[0], reply[1]);
            return;
        }
        controlTool.send(new Command(type, data));
    }

    public boolean isDeviceConnected() {
        return socket != null;
    }

    public void deInitNet() {
        closeSocket();
    }

    /** No write is queued after this; the socket closes once the writes already queued are sent. */
    private void closeSocket() {
        // Clearing the field first makes every later send return -1 right away.
        Socket s = socket;
        socket = null;
        if (s != null) {
            // Queued behind any pending writes, so frames already accepted go out before the
            // close.
            writer.execute(() -> {
                try {
                    s.close();
                } catch (IOException e) {
                    AppLog.log(TAG, "close: " + e);
                }
            });
        }
    }

    // ---- io-ctrl ----

    public int sendIoCtrlValue(int type, int value) {
        // Sends the value as a 4-byte little-endian payload.
        return send(type, ByteReader.ints(value));
    }

    public int ioCtrl(DeviceCommand command) {
        // The buffer is zero-padded up to command.length.
        return send(command.type, command.buffer());
    }

    private int send(int type, byte[] payload) {
        // A snapshot, so a close racing this call cannot leave it half-checked.
        Socket s = socket;
        if (s == null) {
            return -1;
        }
        // The queued write keeps the stream of the connection seen here, even if a new one opens
        // before it runs.
        DataOutputStream o = out;
        // A return of 0 means only that the frame was queued; write failures are logged and not
        // reported.
        writer.execute(() -> {
            try {
                o.writeInt(Integer.reverseBytes(type));
                o.writeInt(Integer.reverseBytes(payload.length));
                o.write(payload);
                o.flush();
            } catch (IOException e) {
                AppLog.log(TAG, "send " + type + " failed: " + e);
            }
        });
        return 0;
    }

    public int sendFileCmd(String name) {
        return send(IOTYPE_FILE_DELETE, name.getBytes(StandardCharsets.UTF_8));
    }

    public void requestThumb(String path) {
        send(IOTYPE_THUMB_REQ, path.getBytes(StandardCharsets.UTF_8));
    }

    public int refreshCtrlParams() {
        // Restarts the existing controller; it needs sendCmdSnap to have run first.
        controlTool.start();
        return 0;
    }

    // ---- files and downloads ----

    public int initDevSearch() {
        return fileDataPool.reset();
    }

    public void sendCmdStop() {
        broadcastType(W18Global.W18_TYPE_REFRESH_FILE_SYS_SUCCESS);
    }

    public void stopPolling() {
        broadcastType(W18Global.W18_TYPE_REFRESH_FILE_SYS_FAIL);
    }

    public void setCallbackListener(W18DLToolCallbackListener listener) {
        listenerHub.setListener(listener);
    }

    // ---- broadcasts ----

    public void broadcastJsonStr(String json) {
        // The intent is limited to this app's package and to holders of the W18 permission; the
        // JSON text travels in the rtnMsg extra.
        Intent intent = new Intent("W18RTNMSG");
        intent.setPackage(application.getPackageName());
        intent.putExtra("rtnMsg", json);
        application.sendBroadcast(intent, W18Global.W18_RTNMSG_PERMISSION);
    }

    public void broadcastJsonObject(JSONObject json) {
        broadcastJsonStr(json.toString());
    }

    private void broadcastType(int type) {
        try {
            // Sends {"type": n}.
            broadcastJsonObject(new JSONObject().put("type", type));
        } catch (JSONException e) {
            AppLog.log(TAG, e.toString());
        }
    }

    // ---- live view ----

    public int initVideoView(Context context, RelativeLayout layout, int width, int height) {
        // The set and get video calls below use this helper and need one of the two init calls
        // first.
        videoView = new VideoViewHelper(context, this, rootPath, layout, width, height);
        return 0;
    }

    public int initVideoViewEx(Context context, RelativeLayout layout, int width, int height, int picWidth, int picHeight) {
        videoView = new VideoViewHelper(context, this, rootPath, layout, width, height, picWidth, picHeight);
        return 0;
    }

    public int setVideoSize(int width, int height) {
        videoView.setAspectRatio(width, height);
        return 0;
    }

    public int getVideoWidth() {
        return videoView.getRatioWidth();
    }

    public int getVideoHeight() {
        return videoView.getRatioHeight();
    }

    public int setVideoParam(int width, int height) {
        videoView.setThumbSize(width, height);
        return 0;
    }

    public int setVideoRegion(float r, float g, float b, float a) {
        return videoView.setClearColor(r, g, b, a);
    }

    public int togglePreview() {
        // Unlike the other live-view calls, this one does nothing when no view was set up.
        if (videoView != null) {
            videoView.requestShotcut();
        }
        return 0;
    }

    public int startRecording() {
        videoView.startCapture();
        // Set before the start frame is queued, so the first frame that comes back triggers the
        // show broadcast.
        waitingFirstFrame = true;
        return send(IOTYPE_STREAM_START, new byte[0]);
    }

    public int stopRecording() {
        videoView.stopCapture();
        // Cleared so that a frame arriving after stop sends no show broadcast.
        waitingFirstFrame = false;
        return send(IOTYPE_STREAM_STOP, new byte[0]);
    }
}
