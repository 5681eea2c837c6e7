/*
 * Declares the control surface for one connected camera: status queries, paired getters and
 * setters for each device setting, storage and battery queries, and device actions such as mode
 * change, reset and card format. Callers get an implementation from W18DVToolApi.getDVCtrl, which
 * returns null when the manager has no device, so the result must be checked before use.
 */
package com.lanterel.api;

import org.json.JSONObject;

public interface DVCtrlApi {
	int launch();
	
	int abort();

	boolean isRecording();

	boolean isCapturing();

	int getRecordingTime();

    int getCurMode();

	/**
	 * These two sit beside getCurMode and give the current record-side and capture-side mode
	 * separately.
	 */
	int getCurModeRecord();
	
	int getCurModeCapture();

	int getSensorMode();

	int setSensorMode(int nMode);

	int getExposureValue();

	int setExposureValue(int nExposure);

	int getImageRotationOnOff();

	int setImageRotationOnOff(int nOnOff);

	int getIndicatedLightOnOff();

	int setIndicatedLightOnOff(int nOnOff);
	

	int getScreenSaverValue();

	int setScreenSaverValue(int nValue);
	
	

    /**
     * The capture timer, capture motion, capture auto, record lapse and record loop times each use
     * the same four-method shape: the int value, a JSONObject description, a display string, and a
     * setter that takes the int value.
     */
    int getCaptureTimerTimeValue();

	JSONObject getCaptureTimerTimeInfo();

	String getCaptureTimerTimeStr();

	int setCaptureTimerTimeValue(int nValue);

	int getCaptureMotionTimeValue();

	JSONObject getCaptureMotionTimeInfo();

	String getCaptureMotionTimeStr();

	int setCaptureMotionTimeValue(int nValue);

	int getCaptureAutoTimeValue();

	JSONObject getCaptureAutoTimeInfo();

	String getCaptureAutoTimeStr();

	int setCaptureAutoTimeValue(int nValue);

	int getRecordLapseTimeValue();

	JSONObject getRecordLapseTimeInfo();

	String getRecordLapseTimeStr();

	int setRecordLapseTimeValue(int nValue);

	int getWifiOnOff();

    int setWifiOff();

	int getLightFreqValue();

	int setLightFreqValue(int nValue);

	int getWhiteBalanceValue();

	int setWhiteBalanceValue(int nValue);

	int getRecordLoopTimeValue();

	JSONObject getRecordLoopTimeInfo();

	String getRecordLoopTimeStr();

	int setRecordLoopTimeValue(int nValue);

	int getRecordSoundOnOff();

	int setRecordSoundOnOff(int nOnOff);

	int getTimeWaterMarkOnOff();

	int setTimeWaterMarkOnOff(int nOnOff);

	/**
	 * Resolution is addressed per mode, so nMode picks which mode's setting is read or written;
	 * otherwise it follows the value, info, string and setter shape of the timed settings.
	 */
	int getModeResolutionValue(int nMode);

	JSONObject getModeResolutionInfo(int nMode);

    String getModeResolutionStr(int nMode);

	int setModeResolutionValue(int nMode, int nValue);


	/**
	 * TF card sizes come back as long.
	 */
	long getTFCardSizeTotal();

    long getTFCardSizeLeft();

	float getCaptureTime();

	int changeCam();

	int resetDevice();

    int changeMode(int nMode);


	int getBatteryInfo();

    int reqBatteryInfo();

	int syncDeviceTime();

    int formatDeviceCard();
	
	/**
	 * Tag-keyed access sits beside the typed accessors, for a setting named by a string tag
	 * instead of a dedicated method.
	 */
	int getSetValue(String tag);
	int setSetValue(String tag, int value);
}
