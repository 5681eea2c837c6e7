/*
 * Drives a recording and photo-capture device over a command link. The inner API class turns app
 * requests into integer commands sent through the DeviceManager, and submit takes the device's
 * answers and updates a shared DeviceState. Most answers do one of three things: request the full
 * config again, refresh the card sizes, or start timers on an Android Handler. Those timers count
 * capture and recording time locally and broadcast status JSON. reset must run first: it clears
 * the startup flags and fires the config, storage and time-sync requests, and a single status
 * broadcast goes out only once all three answers are in. The current mode is never read from the
 * device; onConfigResponse recomputes it from config values and two local flags that changeMode
 * sets.
 */
package device.control;

import android.os.Handler;
import android.os.Message;

import app.control.ConfigResponse;
import app.control.DefaultFlags;
import app.control.DeviceManager;
import app.control.LegacyConfigResponse;
import app.control.StorageResponse;
import app.control2.DebugLog;

import model.DeviceState;
import model.DeviceStateBase;

import protocol.Command;
import protocol.DeviceCommand;

import dvr.settings.SetTool;

import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18Global;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Controller. reset and submit are the entry points from outside. Everything else is
 * driven by the handler's delayed messages or by the DVCtrlApi object that the constructor
 * registers on the state.
 */
public class DvrControlDao implements Controller {
    private final String logTag = "XFCtrlDao_V3";
    /**
     * The one API object, created in the constructor and handed to the state through setApi.
     * tickCountdown also calls it to re-read the auto-capture setting text.
     */
    private DvrControlApi apiImpl;

    /**
     * Built in the constructor with the no-argument Handler constructor, so its messages run on
     * the looper of the thread that created this object. The msg codes below are posted to it,
     * mostly delayed, and removed with removeMessages when a capture or recording ends early.
     */
    private Handler handler;
    /**
     * The outgoing side: commands go out through sendIoCtrlValue or ioCtrl, and status JSON
     * through broadcastJsonStr.
     */
    private DeviceManager link;
    /**
     * Shared state taken from the manager's device field. The API getters read it; the answer
     * handlers and timers write it.
     */
    private DeviceState state;
    /**
     * Maps a setting key and a numeric value to display text or to a JSON description. The numeric
     * values themselves come from state.
     */
    private SetTool settings;
    /**
     * Set by changeMode for modes 4 to 7 and cleared for modes 0 to 3. onConfigResponse uses it to
     * make a capture mode current instead of a record mode.
     */
    private boolean photoModeActive = false;
    /**
     * Set only by changeMode(1) and cleared by every other mode switch. onConfigResponse reads the
     * two flags as a pair.
     */
    private boolean loopModeActive = false;
    /**
     * Set when auto capture (mode 5) is aborted and cleared by clearCaptureState. While it is set,
     * a second abort returns -11, and the capture-started answer schedules the 2 s timeout.
     */
    private boolean abortPending = false;
    /**
     * Set once a stop command has gone out for a recording. It blocks repeated stops in abort and
     * stopRecording and keeps scheduleStatusPoll from restarting the record tick.
     * clearRecordingState or the storage-invalidated notice clears it.
     */
    private boolean stopRequested = false;
    /**
     * Startup gate: while true, the config, storage and time-sync answers only set their flags
     * below instead of each broadcasting a status update.
     */
    private boolean startPending = false;
    /**
     * Each of these three is set by its own answer during startup, and tryFinishStart needs all of
     * them.
     */
    private boolean storageReceived = false;
    private boolean ackReceived = false;
    private boolean configReceived = false;
    /**
     * When set, the next storage answer outside startup broadcasts a card-status update instead of
     * a device-status update, then clears this flag.
     */
    private boolean formatPending = false;

    // Message codes used with the handler
    private final int msgModeCheck = 12289;
    /**
     * These codes are constant variables (final fields initialised with literals), which is what
     * lets the handler's switch use them as case labels. They must stay distinct, since duplicate
     * case labels would not compile.
     */
    private final int msgCountdown = 12290;
    /**
     * Posted each second while recording; tickRecordTimer advances recordingTime and posts it
     * again.
     */
    private final int msgRecordTick = 12291;
    /**
     * Posted 2 s after an abort that arrived before the recording had 2 s on its counter; it runs
     * stopRecording.
     */
    private final int msgAbortRetry = 12292;
    /**
     * Runs sendQueryStatus, which asks only for the card storage figures.
     */
    private final int msgStatusQuery = 12293;
    /**
     * Runs finishStartup; it is posted 2 s after the device answers resetDevice.
     */
    private final int msgLightUpdate = 12294;
    /**
     * Runs clearRecordingState 2.5 s after a requested stop is confirmed.
     */
    private final int msgStopReset = 12295;
    /**
     * Only broadcasts a status update. It is posted 500 ms after a storage-invalidated notice has
     * cleared the run flags.
     */
    private final int msgReset = 12296;

    /**
     * Implements the app-facing API on top of the shared state. Getters read state or settings
     * directly. Setters send one command and return 0 without waiting; the new value reaches state
     * only after the device's answer leads to a fresh config read.
     */
    private class DvrControlApi implements DVCtrlApi {
        /**
         * Stops whatever is running. Auto capture (mode 5) is aborted at once, and a recording is
         * stopped once its counter reaches 2 s. Plain, motion and timed captures (modes 4, 6 and
         * 7) cannot be aborted. Returns -12 when nothing runs, and -11 while an earlier stop or
         * abort is still pending.
         */
        @Override
        public int abort() {
            if (isRecording() || isCapturing()) {
                // A stop or abort already sent is not sent again. The flags clear only when a
                // confirmation or a timer path runs.
                if (stopRequested || abortPending) return -11;
                int modeVal = state.mode;
                // These capture modes end on their own timers (scheduleCaptureTimeout, or
                // tickCountdown for mode 7), so abort refuses them.
                if (modeVal == 4 || modeVal == 6 || modeVal == 7) return -11;
                DeviceManager deviceManager;
                // The nested tests dispatch on mode in the order 5, 0, 3, 2, 1. A mode outside 0
                // to 7 falls through to return 0 and sends nothing.
                if (modeVal != 5) {
                    if (modeVal != 0) {
                        if (modeVal != 3) {
                            if (modeVal != 2) {
                                if (modeVal != 1) return 0;
                                // The record tick is removed first so recordingTime stops growing.
                                // If the counter is under 2, the stop is deferred to stopRecording
                                // instead of sent now. Example: recordingTime 1 posts
                                // msgAbortRetry for 2000 ms and returns 0.
                                if (handler.hasMessages(msgRecordTick))
                                    handler.removeMessages(msgRecordTick);
                                // recordingTime only advances through tickRecordTimer, and that
                                // starts only when the recording-started answer arrives. Until
                                // then a recording still counts as 0 and its stop is deferred.
                                if (state.recordingTime >= 2) {
                                    stopRequested = true;
                                    deviceManager = link;
                                    // Slow motion stops with 41030, the code launch sends with
                                    // value 1 to start it.
                                    modeVal = 41030;
                                } else {
                                    handler.sendEmptyMessageDelayed(msgAbortRetry, 2000);
                                    return 0;
                                }
                            } else {
                                if (handler.hasMessages(msgRecordTick))
                                    handler.removeMessages(msgRecordTick);
                                if (state.recordingTime >= 2) {
                                    stopRequested = true;
                                    deviceManager = link;
                                    // Modes 0, 2 and 3 all stop with 41018, the code launch sends
                                    // with value 1 to start them.
                                    modeVal = 41018;
                                } else {
                                    handler.sendEmptyMessageDelayed(msgAbortRetry, 2000);
                                    return 0;
                                }
                            }
                        } else {
                            if (handler.hasMessages(msgRecordTick))
                                handler.removeMessages(msgRecordTick);
                            if (state.recordingTime >= 2) {
                                stopRequested = true;
                                deviceManager = link;
                                modeVal = 41018;
                            } else {
                                handler.sendEmptyMessageDelayed(msgAbortRetry, 2000);
                                return 0;
                            }
                        }
                    } else {
                        if (handler.hasMessages(msgRecordTick))
                            handler.removeMessages(msgRecordTick);
                        if (state.recordingTime >= 2) {
                            stopRequested = true;
                            deviceManager = link;
                            modeVal = 41018;
                        } else {
                            handler.sendEmptyMessageDelayed(msgAbortRetry, 2000);
                            return 0;
                        }
                    }
                } else {
                    // Auto capture: the local countdown is removed, and 41016, the code launch
                    // sends with 1, is sent with 0.
                    if (handler.hasMessages(msgCountdown))
                        handler.removeMessages(msgCountdown);
                    // With abortPending set, the capture-started answer schedules
                    // clearCaptureState after 2 s.
                    abortPending = true;
                    deviceManager = link;
                    modeVal = 41016;
                }

                // modeVal now holds the command code chosen above. Every branch that reaches here
                // sends it with value 0, where launch sends 1.
                deviceManager.sendIoCtrlValue(modeVal, 0);
                return 0;
            }
            return -12;
        }

        /**
         * Switches modes by turning the matching timed features on or off and by setting the two
         * local flags. It never writes state.mode itself. The mode changes only when a config
         * answer reaches onConfigResponse: either a setting answer listed in submit triggers the
         * config request, or the sendCancel at the end does. Returns -11 while busy, otherwise 0,
         * even for unknown modes.
         */
        @Override
        public int changeMode(int newMode) {
            if (isRecording() || isCapturing()) return -11;
            // Choosing the current mode again still requests the config, and that in turn
            // broadcasts status.
            if (newMode == state.mode) { sendCancel(); return 0; }

            switch (newMode) {
                case 0: // Normal recording
                    if (photoModeActive) photoModeActive = false;
                    if (loopModeActive) loopModeActive = false;
                    // Plain recording needs both loop and lapse off. If both already are, only the
                    // config request at the end is needed. Otherwise each active one gets its code
                    // with 0, and the setting answers drive the refresh.
                    if (state.recordLoopTime <= 0 && state.recordLapseTime <= 0) {
                        break;
                    }
                    if (state.recordLoopTime > 0) {
                        link.sendIoCtrlValue(40963, 0);
                    }
                    if (state.recordLapseTime > 0) {
                        link.sendIoCtrlValue(41028, 0);
                    }
                    return 0;
                case 1: // Slow recording
                    if (photoModeActive) photoModeActive = false;
                    // loopModeActive marks slow motion, which the config answer cannot express.
                    // onConfigResponse uses this flag to set mode to 1.
                    loopModeActive = true;
                    // Slow motion sends the same two off commands as mode 0. The flag set above is
                    // what later makes onConfigResponse report mode 1.
                    if (state.recordLoopTime <= 0 && state.recordLapseTime <= 0) {
                        break;
                    }
                    if (state.recordLoopTime > 0) {
                        link.sendIoCtrlValue(40963, 0);
                    }
                    if (state.recordLapseTime > 0) {
                        link.sendIoCtrlValue(41028, 0);
                    }
                    return 0;
                case 2: // Video recording (loop)
                    if (photoModeActive) photoModeActive = false;
                    if (loopModeActive) loopModeActive = false;
                    if (state.recordLoopTime <= 0) { // enable loop recording if it is off
                        link.sendIoCtrlValue(40963, 1);
                        return 0;
                    }
                    // Loop is already on, so nothing goes to the device. onConfigResponse then
                    // picks mode 2, because a loop time above 0 outranks a lapse time.
                    break;
                case 3: // Video recording (lapse)
                    if (photoModeActive) photoModeActive = false;
                    if (loopModeActive) loopModeActive = false;
                    if (state.recordLapseTime <= 0) { // enable lapse recording if it is off
                        link.sendIoCtrlValue(41028, 1);
                        return 0;
                    }
                    // Lapse is already on. Mode 3 results only if the loop time is 0, since
                    // onConfigResponse ranks loop above lapse; this branch does not turn loop off.
                    break;
                case 4: // Photo
                    photoModeActive = true;
                    if (loopModeActive) loopModeActive = false;
                    // Plain photo needs auto, motion and timer all off. Each one above 0 is sent
                    // its code with 0.
                    if (state.captureAutoTime <= 0 && state.captureMotionTime <= 0 && state.captureTimerTime <= 0) {
                        break;
                    }
                    if (state.captureAutoTime > 0) link.sendIoCtrlValue(41038, 0);
                    if (state.captureMotionTime > 0) link.sendIoCtrlValue(41048, 0);
                    if (state.captureTimerTime > 0) link.sendIoCtrlValue(41036, 0);
                    return 0;
                case 5: // Photo auto
                    photoModeActive = true;
                    if (loopModeActive) loopModeActive = false;
                    if (state.captureAutoTime <= 0) {    // enable auto capture if it is off
                        link.sendIoCtrlValue(41038, 1);
                        return 0;
                    }
                    // Auto is already on. The config request yields mode 5 only if motion and
                    // timer are 0, since onConfigResponse ranks timer over motion over auto.
                    break;
                case 6: // Photo motion
                    photoModeActive = true;
                    if (loopModeActive) loopModeActive = false;
                    if (state.captureMotionTime <= 0) {    // enable motion capture if it is off
                        link.sendIoCtrlValue(41048, 1);
                        return 0;
                    }
                    // Motion is already on. Mode 6 results only if the timer is 0, because the
                    // timer outranks motion.
                    break;
                case 7: // Photo timed
                    photoModeActive = true;
                    if (loopModeActive) loopModeActive = false;
                    if (state.captureTimerTime <= 0) {    // enable the timer if it is off
                        link.sendIoCtrlValue(41036, 1);
                        return 0;
                    }
                    // Timer is already on, and the timer outranks the other capture features, so
                    // the config request yields mode 7.
                    break;
                default: // No change
                    return 0;
            }
            // Modes that need no device change still re-request the config so that
            // onConfigResponse recomputes mode from the flags set above.
            sendCancel();
            return 0;
        }

        /**
         * Sends 41014 with 1 only when sensorMode is exactly 0. A negative sensorMode returns -15
         * and a positive one returns -1. Unlike the setters, it does not check for a running
         * recording or capture.
         */
        @Override
        public int changeCam() {
            if (state.sensorMode < 0) return -15;
            else if (state.sensorMode == 0) {
                link.sendIoCtrlValue(41014, 1);
            }
            else {
                return -1;
            }
            return 0;
        }

        /**
         * Starts recording or capture for the current mode after two card checks. The total must
         * be above 0, or it returns -13. Free space must be over 100 MB, or it returns -14; 100 MB
         * is 104857600 bytes, which divides back to exactly 100 and is refused, while 101 passes.
         * Returns -11 while already busy.
         */
        @Override
        public int launch() {
            if (!isRecording() && !isCapturing()) {
                long totalVal = getTFCardSizeTotal();
                long freeVal = getTFCardSizeLeft();
                if (totalVal <= 0) {
                    return -13;
                } else if (freeVal / 1024 / 1024 <= 100) {
                    return -14;
                } else {
                    int modeVal = state.mode;
                    // Plain and motion capture start no countdown and send no broadcast here.
                    // Their capturing flag is cleared by the timeout that scheduleCaptureTimeout
                    // sets when the device answers.
                    if (modeVal == 4 || modeVal == 6) {
                        // Photo or motion capture
                        state.capturing = true;
                        link.sendIoCtrlValue(41016, 1);
                        // The preview is toggled as soon as plain or motion capture starts.
                        // tickCountdown and scheduleStatusPoll toggle it again when a countdown or
                        // recording ends.
                        link.togglePreview();
                    } else {
                        if (modeVal == 5) {
                            // Auto capture
                            state.capturing = true;
                            link.sendIoCtrlValue(41016, 1);
                            // get auto-capture time value
                            String timeVal = extractDigits(getCaptureAutoTimeStr());
                            state.captureTime = Integer.parseInt(timeVal);
                            DebugLog.log(logTag, "launch -- capture auto - time:" + state.captureTime);
                        } else if (modeVal == 7) {
                            // Timed photo
                            state.capturing = true;
                            link.sendIoCtrlValue(41016, 1);
                            // get timed photo time-left value
                            String timeVal = extractDigits(getCaptureTimerTimeStr());
                            state.captureTime = Integer.parseInt(timeVal);
                            DebugLog.log(logTag, "launch -- capture timer - time:" + state.captureTime);
                        } else {
                            // Recording modes only set the flags and send the start code. The
                            // per-second ticks begin when submit sees the recording answer and
                            // calls scheduleStatusPoll.
                            if (modeVal == 0 || modeVal == 3) {
                                // Normal or lapse recording
                                state.recording = true;
                                state.recordingTime = 0;
                                link.sendIoCtrlValue(41018, 1);
                                DebugLog.log(logTag, "launch -- record normal/lapse - start");
                            } else if (modeVal == 1) {
                                // Slow motion
                                state.recording = true;
                                state.recordingTime = 0;
                                link.sendIoCtrlValue(41030, 1);
                                DebugLog.log(logTag, "launch -- record SLOW - start");
                            } else if (modeVal == 2) {
                                // Video loop - with fixed duration (n min.)
                                state.recording = true;
                                state.recordingTime = 0;
                                // get loop duration value
                                String timeVal = extractDigits(getRecordLoopTimeStr());
                                state.maxRecordTime = Integer.parseInt(timeVal) * 60;
                                link.sendIoCtrlValue(41018, 1);
                                DebugLog.log(logTag, "launch -- record loop - start maxtime:" + state.maxRecordTime);
                            } else {
                                // Only modes outside 0 to 7 get here, since every other mode was
                                // handled above; nothing is sent.
                                return 0;
                            }
                            sendKeepAlive();
                            return 0;
                        }

                        // Only auto capture (5) and timed capture (7) reach this point.
                        sendKeepAlive();
                        // Count the capture time down locally
                        handler.sendEmptyMessageDelayed(msgCountdown, 1000);
                    }
                    return 0;
                }
            } else return -11;
        }

        /**
         * Sends 40991 with 1 when idle, otherwise returns -11. submit's 40992 and 41050 cases set
         * formatPending as well and post a storage query after 2 s.
         */
        @Override
        public int formatDeviceCard() {
            if (!isCapturing() && !isRecording()) {
                // formatPending makes the next storage answer broadcast
                // W18_TYPE_UPDATE_TFCARD_STATUS instead of a keep-alive.
                formatPending = true;
                link.sendIoCtrlValue(40991, 1);
                return 0;
            }
            return -11;
        }

        /**
         * Sends 41008 with 1 and returns at once. getWifiOnOff does not reflect this call; it
         * reports the link's connection state.
         */
        @Override
        public int setWifiOff() {
            if (!isCapturing() && !isRecording()) {
                link.sendIoCtrlValue(41008, 1);
                return 0;
            }
            return -11;
        }

        /**
         * Sends nothing and returns -2. getBatteryInfo only reports whatever state.batteryInfo
         * already holds.
         */
        @Override
        public int reqBatteryInfo() {
            return -2;
        }

        @Override
        public boolean isRecording() {
            return state.recording;
        }

        @Override
        public boolean isCapturing() {
            return state.capturing;
        }

        /**
         * A float because tickCountdown subtracts 1.0f per tick and stops at -1.0f.
         */
        @Override
        public float getCaptureTime() {
            return state.captureTime;
        }

        /**
         * Seconds counted locally by tickRecordTimer, not read from the device. launch resets it
         * to 0.
         */
        @Override
        public int getRecordingTime() {
            return state.recordingTime;
        }

        // Mode is indicated simply as an Int value - this returns the current value
        @Override
        public int getCurMode() {
            return state.mode;
        }

        /**
         * curModeRecord and curModeCapture are the record and capture modes onConfigResponse
         * derived on its last run. Both are kept even while the current mode belongs to the other
         * group.
         */
        @Override
        public int getCurModeRecord() {
            return state.curModeRecord;
        }

        @Override
        public int getCurModeCapture() {
            return state.curModeCapture;
        }

        // Mode resolution is parameterized
        @Override
        public String getModeResolutionStr(int deviceMode) {
            // Looks up the display text for the stored resolution value of the mode's group. Video
            // modes share one key, slow motion has its own and photo modes share another. Modes
            // outside 0 to 7 return null.
            int res = getModeResolutionValue(deviceMode);

            switch(deviceMode) {
                case 0: // video normal
                case 2: // video loop
                case 3: // video lapse
                    return settings.getSettingValue("video_resolution", res);
                case 1: // slow
                    return settings.getSettingValue("video_slowp", res);
                case 4: // photo
                case 5: // photo auto
                case 6: // photo motion
                case 7: // photo timed
                    return settings.getSettingValue("photo_resolution", res);
                default:
                    return null;
            }
        }

        /**
         * Video modes 0, 2 and 3 share one stored resolution, slow motion has its own, and the
         * photo modes 4 to 7 share the photo resolution. Any other mode gives 0.
         */
        @Override
        public int getModeResolutionValue(int mode) {
            switch(mode) {
                case 0: // video normal
                case 2: // video loop
                case 3: // video lapse
                    return state.videoResolution;

                case 1: // slow
                    return state.slowResolution;

                case 4: // photo
                case 5: // photo auto
                case 6: // photo motion
                case 7: // photo timed
                    return state.photoResolution;
            }
            return 0;
        }

        /**
         * The key is chosen by range, not by exact mode. Any mode from 4 upward, known or not,
         * gets the photo key, and every mode below 4 except 1, negatives included, gets the video
         * key.
         */
        @Override
        public JSONObject getModeResolutionInfo(int mode) {
            String setKey;

            // video modes are below 4, mode 1 is slow motion
            if (mode < 4) {
                if (mode == 1) {
                    setKey = "video_slowp";
                } else {
                    setKey = "video_resolution";
                }
            } else {
                setKey = "photo_resolution";
            }

            return settings.getSetting(setKey);
        }

        /**
         * Video modes 0, 2 and 3 all send 40961, slow motion sends 41034 and photo modes send
         * 40965. Unknown modes send nothing and still return 0.
         */
        @Override
        public int setModeResolutionValue(int mode, int setVal) {
            if (isCapturing() || isRecording()) return -11;
            switch (mode) {
                case 0: // video normal
                case 2: // video loop
                case 3: // video lapse
                    link.sendIoCtrlValue(40961, setVal);
                    return 0;

                case 1: // slow
                    link.sendIoCtrlValue(41034, setVal);
                    return 0;

                case 4: // photo
                case 5: // photo auto
                case 6: // photo motion
                case 7: // photo timed
                    link.sendIoCtrlValue(40965, setVal);
                    return 0;
            }
            return 0;
        }

        @Override
        public int getRecordSoundOnOff() {
            return state.recordSound;
        }

        /**
         * The value setters share one pattern: return -11 while busy, otherwise send one code with
         * the raw value and return 0. The value is not range-checked here, and state picks it up
         * only after the next config read.
         */
        @Override
        public int setRecordSoundOnOff(int setVal) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(40973, setVal);
            return 0;
        }

        /**
         * The Str getters turn the stored number into display text through SetTool under a fixed
         * key. setSetValue and getSetValue use the same keys, and launch and tickCountdown parse
         * the digits back out of this text.
         */
        @Override
        public String getCaptureAutoTimeStr() {
            return settings.getSettingValue("Automatically_take_pictures", state.captureAutoTime);
        }

        @Override
        public int getCaptureAutoTimeValue() {
            return state.captureAutoTime;
        }

        /**
         * The Info getters return the setting's JSON description from SetTool under the same key
         * as the matching Str getter.
         */
        @Override
        public JSONObject getCaptureAutoTimeInfo() {
            return settings.getSetting("Automatically_take_pictures");
        }

        @Override
        public int setCaptureAutoTimeValue(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(41038, val);
            return 0;
        }

        @Override
        public String getCaptureMotionTimeStr() {
            return settings.getSettingValue("Motion_pictures", state.captureMotionTime);
        }

        @Override
        public int getCaptureMotionTimeValue() {
            return state.captureMotionTime;
        }

        @Override
        public JSONObject getCaptureMotionTimeInfo() {
            return settings.getSetting("Motion_pictures");
        }

        @Override
        public int setCaptureMotionTimeValue(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(41048, val);
            return 0;
        }

        @Override
        public String getCaptureTimerTimeStr() {
            return settings.getSettingValue("Time_take_photos", state.captureTimerTime);
        }

        @Override
        public int getCaptureTimerTimeValue() {
            return state.captureTimerTime;
        }

        @Override
        public JSONObject getCaptureTimerTimeInfo() {
            return settings.getSetting("Time_take_photos");
        }

        @Override
        public int setCaptureTimerTimeValue(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(41036, val);
            return 0;
        }

        /**
         * A loop time above 0 is what changeMode and onConfigResponse treat as loop recording
         * being on.
         */
        @Override
        public int getRecordLoopTimeValue() {
            return state.recordLoopTime;
        }

        @Override
        public int setRecordLoopTimeValue(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(40963, val);
            return 0;
        }

        @Override
        public String getRecordLoopTimeStr() {
            return settings.getSettingValue("video_time_length", state.recordLoopTime);
        }

        @Override
        public JSONObject getRecordLoopTimeInfo() {
            return settings.getSetting("video_time_length");
        }

        /**
         * Likewise, a lapse time above 0 counts as lapse recording being on, but onConfigResponse
         * ranks loop above it.
         */
        @Override
        public int getRecordLapseTimeValue() {
            return state.recordLapseTime;
        }

        @Override
        public int setRecordLapseTimeValue(int val) {
            if (isRecording() || isCapturing()) return -11;

            link.sendIoCtrlValue(41028, val);
            return 0;
        }

        @Override
        public String getRecordLapseTimeStr() {
            return settings.getSettingValue("video_delayp", state.recordLapseTime);
        }

        @Override
        public JSONObject getRecordLapseTimeInfo() {
            return settings.getSetting("video_delayp");
        }

        /**
         * Bytes, written by onStorageResponse from megabyte figures and zeroed by the
         * storage-invalidated notice. launch returns -13 while it is 0.
         */
        @Override
        public long getTFCardSizeTotal() {
            return state.tfTotal;
        }

        @Override
        public long getTFCardSizeLeft() {
            return state.tfLeft;
        }

        @Override
        public int getWhiteBalanceValue() { return state.whiteBalance; }

        @Override
        public int setWhiteBalanceValue(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(40967, val);
            return 0;
        }

        @Override
        public int getExposureValue() { return state.exposure; }

        @Override
        public int setExposureValue(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(40969, val);
            return 0;
        }

        @Override
        public int getScreenSaverValue() { return state.screenSaver; }

        @Override
        public int setScreenSaverValue(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(40993, val);
            return 0;
        }

        @Override
        public int getLightFreqValue() { return state.lightFreq; }

        @Override
        public int setLightFreqValue(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(41040, val);
            return 0;
        }

        @Override
        public int getImageRotationOnOff() { return state.imageRotation; }

        @Override
        public int setImageRotationOnOff(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(41046, val);
            return 0;
        }

        @Override
        public int getTimeWaterMarkOnOff() { return state.timeWaterMark; }

        @Override
        public int setTimeWaterMarkOnOff(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(40989, val);
            return 0;
        }

        @Override
        public int getIndicatedLightOnOff() { return state.indicatedLight; }

        @Override
        public int setIndicatedLightOnOff(int val) {
            if (isCapturing() || isRecording()) return -11;

            link.sendIoCtrlValue(41042, val);
            return 0;
        }

        /**
         * -1 is reported as -15. Every other value, other negatives included, is returned
         * unchanged.
         */
        @Override
        public int getSensorMode() {
            if (state.sensorMode == -1) return -15;
            else return state.sensorMode;
        }

        /**
         * The -1 check comes before the busy check, so an unset sensor mode returns -15 even while
         * recording.
         */
        @Override
        public int setSensorMode(int val) {
            if (state.sensorMode == -1) return -15;

            if (!isCapturing() && !isRecording()) {
                link.sendIoCtrlValue(41060, val);
                return 0;
            } else {
                return -11;
            }
        }

        @Override
        public int getBatteryInfo() { return state.batteryInfo; }

        /**
         * Reports the link's connection state as 1 or 0, not a device setting.
         */
        @Override
        public int getWifiOnOff() {
            return link.isDeviceConnected() ? 1 : 0;
        }

        /**
         * Routes a setting key to its setter, using the keys the Str and Info getters pass to
         * SetTool. A null or empty key, a negative value, or an unknown key gives -7. "wifionoff"
         * ignores setVal and always switches Wi-Fi off. The resolution keys pass one mode from the
         * group: 0, 1 or 4.
         */
        @Override
        public int setSetValue(String setKey, int setVal) {
            // For each "setSomething" method there is a "getSomething" method
            if (setKey == null || "".equals(setKey) || setVal < 0) return -7;

            if ("video_resolution".equals(setKey)) {
                return setModeResolutionValue(0, setVal);
            } else if ("record_sound".equals(setKey)) {
                return setRecordSoundOnOff(setVal);
            } else if ("video_delayp".equals(setKey)) {
                return setRecordLapseTimeValue(setVal);
            } else if ("video_time_length".equals(setKey)) {
                return setRecordLoopTimeValue(setVal);
            } else if ("video_slowp".equals(setKey)) {
                return setModeResolutionValue(1, setVal);
            } else if ("photo_resolution".equals(setKey)) {
                return setModeResolutionValue(4, setVal);
            } else if ("Time_take_photos".equals(setKey)) {
                return setCaptureTimerTimeValue(setVal);
            } else if ("Automatically_take_pictures".equals(setKey)) {
                return setCaptureAutoTimeValue(setVal);
            } else if ("Motion_pictures".equals(setKey)) {
                return setCaptureMotionTimeValue(setVal);
            } else if ("exposure".equals(setKey)) {
                return setExposureValue(setVal);
            } else if ("white_balance".equals(setKey)) {
                return setWhiteBalanceValue(setVal);
            } else if ("wifionoff".equals(setKey)) {
                return setWifiOff();
            } else if ("Image_rotation".equals(setKey)) {
                return setImageRotationOnOff(setVal);
            } else if ("light_freq".equals(setKey)) {
                return setLightFreqValue(setVal);
            } else if ("LED_lights".equals(setKey)) {
                return setIndicatedLightOnOff(setVal);
            } else if ("screen_switch".equals(setKey)) {
                return setScreenSaverValue(setVal);
            } else if ("time_water_mark".equals(setKey)) {
                return setTimeWaterMarkOnOff(setVal);
            } else if ("video_open_ctl".equals(setKey)) {
                return setSensorMode(setVal);
            }

            return -7;
        }

        /**
         * Returns the stored value for the key, or -7 for a null, empty or unknown key.
         * "video_open_ctl" can also return -15 through getSensorMode.
         */
        @Override
        public int getSetValue(String setKey) {
            // For each "getSomething" method there is a "setSomething" method
            if (setKey == null || "".equals(setKey)) return -7;

            if ("video_resolution".equals(setKey)) {
                return getModeResolutionValue(0);
            } else if ("record_sound".equals(setKey)) {
                return getRecordSoundOnOff();
            } else if ("video_delayp".equals(setKey)) {
                return getRecordLapseTimeValue();
            } else if ("video_time_length".equals(setKey)) {
                return getRecordLoopTimeValue();
            } else if ("video_slowp".equals(setKey)) {
                return getModeResolutionValue(1);
            } else if ("photo_resolution".equals(setKey)) {
                return getModeResolutionValue(4);
            } else if ("Time_take_photos".equals(setKey)) {
                return getCaptureTimerTimeValue();
            } else if ("Automatically_take_pictures".equals(setKey)) {
                return getCaptureAutoTimeValue();
            } else if ("Motion_pictures".equals(setKey)) {
                return getCaptureMotionTimeValue();
            } else if ("exposure".equals(setKey)) {
                return getExposureValue();
            } else if ("white_balance".equals(setKey)) {
                return getWhiteBalanceValue();
            } else if ("wifionoff".equals(setKey)) {
                return getWifiOnOff();
            } else if ("Image_rotation".equals(setKey)) {
                return getImageRotationOnOff();
            } else if ("light_freq".equals(setKey)) {
                return getLightFreqValue();
            } else if ("LED_lights".equals(setKey)) {
                return getIndicatedLightOnOff();
            } else if ("screen_switch".equals(setKey)) {
                return getScreenSaverValue();
            } else if ("time_water_mark".equals(setKey)) {
                return getTimeWaterMarkOnOff();
            } else if ("video_open_ctl".equals(setKey)) {
                return getSensorMode();
            }

            return -7;
        }

        /**
         * When idle, sends the phone's local time. The device's answer goes through markConfigAck,
         * which outside startup just broadcasts status.
         */
        @Override
        public int syncDeviceTime() {
            if (!isCapturing() && !isRecording()) {
                syncTime();
                return 0;
            }
            return -11;
        }

        /**
         * Sends 41044 with 1. When submit later sees 41045, it waits 2 s, then finishStartup
         * broadcasts the reset-success type and shuts the network link down.
         */
        @Override
        public int resetDevice() {
            if (!isCapturing() && !isRecording()) {
                link.sendIoCtrlValue(41044, 1);
                return 0;
            }
            return -11;
        }
    }

    // Start the initial exchange: config, storage and time sync
    @Override
    public void reset() {
        DebugLog.log(logTag);
        link.sendIoCtrlValue(41022, 1);
        // The startup flags are set before the three requests go out, so their answers are counted
        // instead of broadcast. The three received flags are cleared so that a true value left
        // from an earlier run cannot complete this one.
        startPending = true;
        storageReceived = false;
        ackReceived = false;
        configReceived = false;
        sendCancel();
        sendQueryStatus();
        syncTime();
    }

    // Received messages are handled here
    @Override
    public void submit(Command cmd) {
        // Dispatches on the answer code. Most codes handled here are one above a request code sent
        // in this class, for example 40978 after 40977, 41003 after 41002 and 41013 after 41012.
        DebugLog.log(logTag, "msg:" + cmd);
        switch (cmd.getCode()) {
            // Each of these is one above a setting code sent by a setter or by changeMode. The
            // payload is not read; the whole config is requested again, so onConfigResponse
            // recomputes state and mode in one place.
            case 40962:
            case 40964:
            case 40966:
            case 40968:
            case 40970:
            case 40974:
            case 40990:
            case 40994:
            case 41029:
            case 41035:
            case 41037:
            case 41039:
            case 41041:
            case 41043:
            case 41047:
            case 41049:
            case 41061:
                // A setting was changed - request the configuration again
                sendCancel();
                break;
            case 40978:
                // Answer to the time sync
                markConfigAck();
                break;
            case 40992:
            case 41050:
                // Card formatting answers - query the storage again
                formatPending = true;
                handler.sendEmptyMessageDelayed(msgStatusQuery, 2000);
                break;
            case 41003:
                // Storage space of the SD card
                onStorageResponse(cmd);
                break;
            case 41013:
                // All current config settings
                onConfigResponse(cmd);
                break;
            case 41017:
                // Capture started - start timers
                scheduleCaptureTimeout();
                break;
            case 41019:
            case 41031:
                // Recording started or stopped - start timers
                scheduleStatusPoll();
                break;
            case 41045:
                // Device reset answered
                handler.sendEmptyMessageDelayed(msgLightUpdate, 2000);
                break;
            case 41051:
                // Storage invalidated - stop any running recording or capture
                DeviceState deviceState = state;
                deviceState.tfLeft = 0;
                deviceState.tfTotal = 0;
                // With nothing running, only the storage is queried again, after 2 s.
                if (!(deviceState.recording || deviceState.capturing)) {
                    // if neither recording nor capturing is active
                    formatPending = true;
                    handler.sendEmptyMessageDelayed(msgStatusQuery, 2000);
                    break;
                }
                // Otherwise the pending capture, record and abort timers are all removed and the
                // run flags cleared, so no tick or deferred stop fires later for this run. A
                // status broadcast follows in 500 ms and a storage query in 2 s.
                if (handler.hasMessages(msgCountdown)) handler.removeMessages(msgCountdown);
                if (handler.hasMessages(msgRecordTick)) handler.removeMessages(msgRecordTick);
                if (handler.hasMessages(msgAbortRetry)) handler.removeMessages(msgAbortRetry);
                stopRequested = false;
                abortPending = false;
                deviceState.recording = false;
                state.capturing = false;
                handler.sendEmptyMessageDelayed(msgReset, 500);
                formatPending = true;
                handler.sendEmptyMessageDelayed(msgStatusQuery, 2000);
            default:
                break;
        }
    }

    /**
     * The handler is built first; then state, link and settings are taken from the manager.
     * deviceManager.device must be a DeviceState, since it is cast directly. The API object is
     * registered on the state last, after every field it reads has been set.
     */
    public DvrControlDao(DeviceManager deviceManager) {
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Maps each delayed message code to its action; unknown codes are ignored.
                switch (message.what) {
                    case msgModeCheck:
                        clearCaptureState();
                        break;
                    case msgCountdown:
                        tickCountdown();
                        break;
                    case msgRecordTick:
                        tickRecordTimer();
                        break;
                    case msgAbortRetry:
                        stopRecording();
                        break;
                    case msgStatusQuery:
                        sendQueryStatus();
                        break;
                    case msgLightUpdate:
                        finishStartup();
                        break;
                    case msgStopReset:
                        clearRecordingState();
                        break;
                    case msgReset:
                        sendKeepAlive();
                        break;
                    default:
                        break;
                }
            }
        };
        DebugLog.log(logTag);
        this.state = (DeviceState) deviceManager.device;
        this.link = deviceManager;
        this.settings = deviceManager.deviceSettings;
        apiImpl = new DvrControlApi();
        state.setApi(apiImpl);
    }

    // Request the device configuration
    private void sendCancel() {
        // Called after a setting or mode change and during reset. submit passes the 41013 answer
        // to onConfigResponse, which recomputes the mode and broadcasts status.
        DebugLog.log(logTag, "");
        link.sendIoCtrlValue(41012, 0);
    }

    // Query the storage status
    private void sendQueryStatus() {
        // Sends 41002 with 0. submit passes the 41003 answer to onStorageResponse, which refreshes
        // the card sizes.
        DebugLog.log(logTag,"");
        link.sendIoCtrlValue(41002, 0);
    }

    // Stop the current recording once; slow motion uses its own stop command
    private void stopRecording() {
        // Runs from msgAbortRetry after a deferred abort. The record tick is removed even when a
        // stop was already sent, and stopRequested keeps the send to at most once. Mode 1 uses
        // 41030 and every other mode 41018, the same choice abort makes.
        DebugLog.log(logTag);
        if (handler.hasMessages(msgRecordTick)) handler.removeMessages(msgRecordTick);
        if (stopRequested) return;
        stopRequested = true;
        DeviceManager deviceManager;
        int modeVal;
        if (this.state.mode == 1) {
            deviceManager = this.link;
            modeVal = 41030;
        } else {
            deviceManager = this.link;
            modeVal = 41018;
        }
        deviceManager.sendIoCtrlValue(modeVal, 0);
    }

    // Send the local time to the device
    private void syncTime() {
        // Calendar fields 11, 12, 13, 1, 2 and 5 are HOUR_OF_DAY, MINUTE, SECOND, YEAR, MONTH and
        // DAY_OF_MONTH. MONTH counts from 0, hence the +1: March is 2 and is sent as 3.
        DebugLog.log(logTag);

        Calendar instance = Calendar.getInstance();
        int hourOfDay = instance.get(11);
        int minute = instance.get(12);
        int second = instance.get(13);
        int year = instance.get(1);
        int month = instance.get(2) + 1;
        int day = instance.get(5);
        // This string only goes to the log; the device gets the byte payload built below.
        String str = year + " ," + month + " ," + day + " ," + hourOfDay + " ," + minute + " ," + second;
        DebugLog.log(logTag,"reqTimetoDev() msg = " + str);

        // Unlike the single-int commands sent through sendIoCtrlValue, this one carries a byte
        // payload. It is built as a DeviceCommand with the state's device id and sent through
        // ioCtrl.
        byte[] bArr = DefaultFlags.timeData(year, month, day, hourOfDay, minute, second);
        DeviceCommand ioCtrlCmd = new DeviceCommand(state.deviceId, 40977, bArr, DefaultFlags.flags());
        link.ioCtrl(ioCtrlCmd);
    }

    /*
     * Poll for changes to recording status / time
     */
    private void scheduleStatusPoll() {
        // Called for the recording answers. A storage query always follows in 500 ms. While
        // recording with no stop requested, the per-second tick starts. After a requested stop,
        // the tick is removed, the preview toggled and clearRecordingState runs 2.5 s later. In
        // any other case nothing more happens.
        handler.sendEmptyMessageDelayed(msgStatusQuery, 500);
        if (state.recording && !stopRequested) {
            handler.sendEmptyMessageDelayed(msgRecordTick, 1000);
        } else {
            if (!stopRequested) {
                return;
            }
            if (handler.hasMessages(msgRecordTick)) {
                handler.removeMessages(msgRecordTick);
            }
            link.togglePreview();
            handler.sendEmptyMessageDelayed(msgStopReset, 2500);
        }
    }

    // Handle recording state reset requests
    private void clearRecordingState() {
        // state.recording returns to false only here and on the storage-invalidated notice.
        // stopRequested is cleared with it so the next abort is accepted.
        state.recording = false;
        stopRequested = false;
        sendKeepAlive();
    }

    // Send W18_TYPE_RESET_SUCCESS and shut the network link down
    private void finishStartup() {
        // Posted as msgLightUpdate 2 s after submit sees the device's answer to resetDevice.
        sendTypedCommand(W18Global.W18_TYPE_RESET_SUCCESS);
        link.deInitNet();
    }

    /* Schedule the end of a capture:
     * plain photo or aborted auto capture after 2s,
     * motion capture depending on its setting: 1: 6s, 2: 9s, otherwise 20s */
    private void scheduleCaptureTimeout() {
        DebugLog.log(logTag);
        // A storage query goes out 500 ms after each capture-started answer, whatever the mode.
        handler.sendEmptyMessageDelayed(msgStatusQuery, 500);
        DeviceState deviceState = this.state;
        int modeVal = deviceState.mode;
        // A timed capture, or an auto capture that was not aborted, gets no timeout here;
        // tickCountdown drives those.
        if (modeVal == 4 || (modeVal == 5 && abortPending)) {
            handler.sendEmptyMessageDelayed(msgModeCheck, 2000);
        } else if (modeVal == 6) {
            // modeVal is reused to hold the delay in milliseconds. A captureMotionTime of 0 also
            // falls to the 20000 ms case.
            modeVal = deviceState.captureMotionTime;
            if (modeVal == 1) {
                modeVal = 6000;
            } else if (modeVal == 2) {
                modeVal = 9000;
            } else {
                modeVal = 20000;
            }
            handler.sendEmptyMessageDelayed(msgModeCheck, modeVal);
        }
    }

    // End photo capture (timed out), send keep alive
    private void clearCaptureState() {
        // Reached through msgModeCheck, either from scheduleCaptureTimeout or from the end of a
        // timed countdown. For mode 5 it also clears abortPending, which lets abort run again.
        DeviceStateBase deviceStateBase = this.state;
        if (deviceStateBase.capturing) {
            deviceStateBase.capturing = false;
        }
        if (deviceStateBase.mode == 5) {
            abortPending = false;
        }
        sendKeepAlive();
    }

    // Time sync acknowledged
    private void markConfigAck() {
        // During startup the answer only counts toward tryFinishStart. Later answers, for example
        // after syncDeviceTime, broadcast status directly.
        DebugLog.log(logTag);
        if (startPending) {
            ackReceived = true;
            tryFinishStart();
        } else {
            sendKeepAlive();
        }
    }

    private void sendKeepAlive() {
        DebugLog.log(logTag);
        // The broadcast carries only the type field, no state values.
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("type", W18Global.W18_TYPE_UPDATE_DEVICE_STATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.link.broadcastJsonStr(jSONObject.toString());
    }

    private void tryFinishStart() {
        // The first call that finds all three answers present clears startPending and broadcasts
        // once; earlier calls do nothing. The three answers may therefore arrive in any order.
        if (startPending && storageReceived && ackReceived && configReceived) {
            startPending = false;
            sendKeepAlive();
        }
    }

    // Handle capture countdown
    private void tickCountdown() {
        // If capturing has already been cleared, the tick returns without posting another one,
        // which ends the countdown.
        if (!state.capturing) {
            return;
        }
        // The next tick is posted before the value is checked; when the count reaches -1 it is
        // removed again.
        handler.sendEmptyMessageDelayed(msgCountdown, 1100); // Countdown tick timing in ms
        state.captureTime = state.captureTime - 1.0f;
        // The countdown runs one step past zero. A captureTime of 3 goes 2, 1, 0 and stops at -1,
        // about 4.3 s after launch: 1000 ms, then 1100 ms per tick. The exact float comparison
        // holds because the value starts whole and only whole steps are subtracted.
        if (state.captureTime == -1.0f) {
            handler.removeMessages(msgCountdown);
            link.togglePreview();
            // A timed capture ends 1.5 s later in clearCaptureState, with no broadcast here. An
            // auto capture reloads its interval from the setting text and keeps counting until
            // aborted.
            if (state.mode == 7) {
                handler.sendEmptyMessageDelayed(msgModeCheck, 1500);
                return;
            } else if (state.mode == 5) {
                String captureValue = apiImpl.getCaptureAutoTimeStr();
                state.captureTime = Integer.parseInt(extractDigits(captureValue));
                handler.sendEmptyMessageDelayed(msgCountdown, 950);  // next auto timer tick
            }
        }
        sendKeepAlive();
    }

    // Handle record time passed
    private void tickRecordTimer() {
        // Adds one second per tick and broadcasts; modes outside 0 to 3 end the tick chain. In
        // loop mode the counter wraps at maxRecordTime: with 180, the tick after 179 shows 0.
        int modeVal = state.mode;
        if (modeVal == 0 || modeVal == 1 || modeVal == 3) {
            handler.sendEmptyMessageDelayed(msgRecordTick, 1000); // tick every second
            state.recordingTime++;
        } else if (modeVal == 2) {
            handler.sendEmptyMessageDelayed(msgRecordTick, 1000); // tick every second
            state.recordingTime++;
            // Loop control
            if (state.recordingTime == state.maxRecordTime) {
                state.recordingTime = 0;
            }
        } else {
            return;
        }
        sendKeepAlive();
    }

    // Send a typed command without sub-command
    private void sendTypedCommand(int type) {
        // Same shape as sendKeepAlive, but with the caller's type. It is used for the card-status
        // and reset-success broadcasts.
        DebugLog.log(logTag);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        link.broadcastJsonStr(jSONObject.toString());
    }

    // Handle config json response
    private void onConfigResponse(Command cmd) {
        // Copies every setting from the config answer into state, then derives the modes. The
        // payload layout depends on an exact match of the link's software version string. A match
        // is parsed with ConfigResponse and also supplies sensorMode; any other version uses
        // LegacyConfigResponse and leaves sensorMode unchanged.
        DebugLog.log(logTag, "");
        if (link.deviceChecker.softwareVersion.equals("T24007.V1.0")) {
            ConfigResponse configResponse = new ConfigResponse(cmd.getData());
            DebugLog.log(logTag,"respGetAllConfig: \n[" + configResponse.toString() + "]");
            state.videoResolution = configResponse.videoResolution; // video_resolution
            state.recordSound = configResponse.recordSound; // record_sound
            state.recordLapseTime = configResponse.recordLapseTime; // video_delayp
            state.recordLoopTime = configResponse.recordLoopTime; // video_time_length
            state.slowResolution = configResponse.slowResolution; // video_slowp
            state.photoResolution = configResponse.photoResolution; // photo_resolution
            state.captureTimerTime = configResponse.captureTimerTime; // capture_timer
            state.captureAutoTime = configResponse.captureAutoTime; // capture_auto
            state.captureMotionTime = configResponse.captureMotionTime; // capture_motion
            state.exposure = configResponse.exposure; // Exposure
            state.whiteBalance = configResponse.whiteBalance; // white_balance
            state.imageRotation = configResponse.imageRotation; // image rotation
            state.lightFreq = configResponse.lightFreq; // light_freq
            state.indicatedLight = configResponse.indicatedLight; // led
            state.screenSaver = configResponse.screenSaver; // screen_switch
            state.timeWaterMark = configResponse.timeWaterMark; // Time_water_mark
            // timeWaterMark is capped at 1, so values above 1 read as on.
            if (state.timeWaterMark > 1) {
                state.timeWaterMark = 1;
            }
            state.sensorMode = configResponse.sensorMode; // video_open_ctl
        } else {
            LegacyConfigResponse legacyConfigResponse = new LegacyConfigResponse(cmd.getData());
            DebugLog.log(logTag,"respGetAllConfig: \n[" + legacyConfigResponse.toString() + "]");
            state.videoResolution = legacyConfigResponse.videoResolution; // video_resolution
            state.recordSound = legacyConfigResponse.recordSound; // record_sound
            state.recordLapseTime = legacyConfigResponse.recordLapseTime; // video_delayp
            state.recordLoopTime = legacyConfigResponse.recordLoopTime; // video_time_length
            state.slowResolution = legacyConfigResponse.slowResolution; // video_slowp
            state.photoResolution = legacyConfigResponse.photoResolution; // photo_resolution
            state.captureTimerTime = legacyConfigResponse.captureTimerTime; // capture_timer
            state.captureAutoTime = legacyConfigResponse.captureAutoTime; // capture_auto
            state.captureMotionTime = legacyConfigResponse.captureMotionTime; // capture_motion
            state.exposure = legacyConfigResponse.exposure; // Exposure
            state.whiteBalance = legacyConfigResponse.whiteBalance; // white_balance
            state.imageRotation = legacyConfigResponse.imageRotation; // image rotation
            state.lightFreq = legacyConfigResponse.lightFreq; // light_freq
            state.indicatedLight = legacyConfigResponse.indicatedLight; // led
            state.screenSaver = legacyConfigResponse.screenSaver; // screen_switch
            state.timeWaterMark = legacyConfigResponse.timeWaterMark; // Time_water_mark
            if (state.timeWaterMark > 1) {
                state.timeWaterMark = 1;
            }
        }

        // Modes
        if (loopModeActive && !photoModeActive) {
            // The two flags from changeMode pick the branch. Loop alone means slow motion, mode 1.
            // Without loop, photoModeActive chooses between the derived record mode and the
            // derived capture mode. Within a group a later test overrides an earlier one: timer
            // beats motion beats auto beats photo, and loop beats lapse beats normal. Example:
            // captureAutoTime 2 with captureTimerTime 1 gives 7.
            state.curModeRecord = 1;
            state.mode = 1;
            state.curModeCapture = 4;
            if (state.captureAutoTime > 0) {
                state.curModeCapture = 5;
            }
            if (state.captureMotionTime > 0) {
                state.curModeCapture = 6;
            }
            if (state.captureTimerTime > 0) {
                state.curModeCapture = 7;
            }
        } else if (loopModeActive && photoModeActive) {
            // Both flags set: slow motion stays the record mode while the derived capture mode
            // becomes current.
            state.curModeRecord = 1;
            state.curModeCapture = 4;
            if (state.captureAutoTime > 0) {
                state.curModeCapture = 5;
            }
            if (state.captureMotionTime > 0) {
                state.curModeCapture = 6;
            }
            if (state.captureTimerTime > 0) {
                state.curModeCapture = 7;
            }
            state.mode = state.curModeCapture;
        } else if (loopModeActive || !photoModeActive) {
            // Reached only when both flags are false, because the branches above caught every case
            // with loopModeActive true. This is also the state right after construction.
            state.curModeRecord = 0;
            if (state.recordLapseTime > 0) {
                state.curModeRecord = 3;
            }
            if (state.recordLoopTime > 0) {
                state.curModeRecord = 2;
            }
            state.curModeCapture = 4;
            if (state.captureAutoTime > 0) {
                state.curModeCapture = 5;
            }
            if (state.captureMotionTime > 0) {
                state.curModeCapture = 6;
            }
            if (state.captureTimerTime > 0) {
                state.curModeCapture = 7;
            }
            state.mode = state.curModeRecord;
        } else {
            // photoModeActive alone: the derived capture mode becomes current.
            state.curModeRecord = 0;
            if (state.recordLapseTime > 0) {
                state.curModeRecord = 3;
            }
            if (state.recordLoopTime > 0) {
                state.curModeRecord = 2;
            }
            state.curModeCapture = 4;
            if (state.captureAutoTime > 0) {
                state.curModeCapture = 5;
            }
            if (state.captureMotionTime > 0) {
                state.curModeCapture = 6;
            }
            if (state.captureTimerTime > 0) {
                state.curModeCapture = 7;
            }
            state.mode = state.curModeCapture;
        }
        // During startup the config only counts toward tryFinishStart; afterwards every config
        // read ends with a status broadcast.
        if (startPending) {
            configReceived = true;
            tryFinishStart();
        } else {
            sendKeepAlive();
        }
    }

    // Update device storage info
    private void onStorageResponse(Command cmd) {
        DebugLog.log(logTag);
        StorageResponse answer = new StorageResponse(cmd.getData());
        DeviceStateBase deviceStateBase = this.state;
        // The casts to long come before the multiplication so the byte counts cannot overflow int.
        // For example, 4096 MB times 1024 times 1024 is 4294967296, which is above the int
        // maximum.
        deviceStateBase.tfTotal = ((long) answer.totalMb) * 1024 * 1024;
        deviceStateBase.tfLeft = ((long) answer.leftMb) * 1024 * 1024;
        DebugLog.log(logTag,"total:" + state.tfTotal + " left:" + state.tfLeft);
        // startPending is checked before formatPending. A storage answer during startup only
        // counts toward tryFinishStart and leaves formatPending set for the next storage answer.
        if (startPending) {
            storageReceived = true;
            tryFinishStart();
        } else if (formatPending) {
            formatPending = false;
            sendTypedCommand(W18Global.W18_TYPE_UPDATE_TFCARD_STATUS);
        } else {
            sendKeepAlive();
        }
    }

    private String extractDigits(String str) {
        int charAt;
        // Null or empty input gives null. Otherwise the result is the digits of the trimmed text
        // in order, with every other character dropped, and it may be empty. Example: " 12 min"
        // gives "12", and "1.5" gives "15".
        if (str == null || str.length() <= 0) {
            return null;
        }
        String trim = str.trim();
        String str2 = "";
        int i = 0;
        while (true) {
            int length = trim.length();
            String str3 = str2;
            if (i >= length) {
                return str3;
            }
            charAt = trim.charAt(i);
            // Characters below '0' or above '9' are skipped. The parameter str is reused to carry
            // the next partial result.
            if (charAt < '0') {
                str = str3;
            } else if (charAt > '9') {
                str = str3;
            } else {
                str = str3 + trim.charAt(i);
            }
            i++;
            str2 = str;
        }
    }
}
