/*
 * Holds the V3 camera's mode, battery, sensor choice and settings as option indexes, on top of the
 * shared state.
 */
package model;

/**
 * V3 camera state; the setting values are option indexes.
 */
public class DeviceState extends DeviceStateBase {
    public int curModeRecord;
    public int curModeCapture;
    public int maxRecordTime;
    /**
     * Starts at -2 rather than 0.
     */
    public int batteryInfo = -2;
    /**
     * Starts at -1, the same value ConfigResponse gives when the camera sends no video_open_ctl.
     */
    public int sensorMode = -1;

    public int recordLoopTime;
    public int recordLapseTime;
    public int captureAutoTime;
    public int captureMotionTime;
    public int captureTimerTime;
    public int videoResolution;
    public int slowResolution;
    public int photoResolution;
    public int recordSound;
    public int exposure;
    public int whiteBalance;
    public int imageRotation;
    public int lightFreq;
    public int indicatedLight;
    public int screenSaver;
    public int timeWaterMark;
}
