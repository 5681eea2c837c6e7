package model;

import com.lanterel.api.DVCtrlApi;

/**
 * State shared by every camera type; sizes are in bytes, times in seconds.
 */
public class DeviceStateBase {
    public int deviceId;
    public int mode;
    public int recordMode;
    /**
     * Only captureMode starts non-zero; every other field starts at zero, false or null.
     */
    public int captureMode = 4;
    public boolean recording;
    public boolean capturing;
    public int recordingTime;
    public float captureTime;
    public int loopMaxTime;
    public int battery;
    public long tfTotal;
    public long tfLeft;

    /**
     * Null until setApi is called.
     */
    private DVCtrlApi ctrl;

    public DVCtrlApi getCtrl() {
        return ctrl;
    }

    public void setApi(DVCtrlApi ctrl) {
        this.ctrl = ctrl;
    }
}
