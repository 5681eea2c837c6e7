/*
 * Drives one connected recording device through numbered io-control commands. Requests go out
 * through DeviceManager, and each reply comes back through submit, which dispatches by code to a
 * handler that updates the shared DeviceSession and broadcasts a small JSON {"type": ...} message.
 * Callers use the inner ControlApi, which the constructor installs on the session; its setters,
 * launch and abort send a command and return at once, and results arrive later through submit.
 * reset must run first: it sends four requests, and no state broadcast happens until checkInitDone
 * sees every loaded flag. Delayed follow-ups run through a Handler.
 */
package device.control;

import android.os.Handler;
import android.os.Message;

import app.control.ByteReader;
import app.control.CapacityInfo;
import app.control.ConfigReply;
import app.control.DefaultFlags;
import app.control.DeviceManager;
import app.control.ModeChangePayload;
import app.control.ModePayload;
import app.control.ModeReply;
import app.control.SetValuePayload;
import app.control.StateReport;
import app.control.TimePayload;

import app.control2.DebugLog;

import protocol.Command;
import protocol.DeviceCommand;

import model.DeviceSession;
import model.DeviceStateBase;

import dvr.settings.SetTool;

import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18Global;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceController implements Controller {
    private final String tag;
    private DeviceSession session;
    private DeviceManager manager;
    private SetTool settingTool;
    private ControlApi api;
    /**
     * Set by abort when a stop command goes out. They are cleared when that stop completes
     * (onCaptureStopped, onRecordStopped) or when a card report drops the running job. While
     * either flag is set, abort returns -11.
     */
    private boolean stoppingCapture = false;
    private boolean stoppingRecord = false;
    /**
     * Set by requestModeChange and cleared only by msgModeChanged, which onModeConfig posts 200 ms
     * after the new mode's settings arrive. While it is set, launch, changeMode and the
     * mode-specific setters return -11.
     */
    private boolean changingMode = false;
    /**
     * Set by setSetValue for a system-list tag, so the next 1616 reply re-reads the system config
     * (1619) instead of the current mode's settings. It is cleared when used, or at once if the
     * send returns non-zero.
     */
    private boolean pendingSysConfig = false;
    private boolean batteryRequested = false;
    private final int delayShort = 200;
    /**
     * Raised by reset. While it is set, the init reply handlers record their loaded flag instead
     * of broadcasting, and checkInitDone lowers it once capacity, time, mode, system config and
     * mode config are all marked loaded.
     */
    private boolean initializing = false;
    private boolean capacityLoaded = false;
    private boolean timeSynced = false;
    private boolean modeLoaded = false;
    private boolean sysConfigLoaded = false;
    private boolean modeConfigLoaded = false;
    /**
     * Makes the next onCapacity broadcast W18_TYPE_UPDATE_TFCARD_STATUS instead of a plain state
     * change, and onCapacity clears it. Card-related replies, the card-state reports and
     * formatDeviceCard set it.
     */
    private boolean cardChanged = false;
    /**
     * Private what-codes for the handler below. They only need to be distinct from each other, and
     * each one maps to a single deferred action.
     */
    private final int msgStopCapture = 12289;
    private final int msgRefreshCapacity = 12293;
    private final int msgDisconnect = 12294;
    private final int msgRecordStopped = 12295;
    private final int msgNotifyState = 12296;
    private final int msgGetMode = 12297;
    private final int msgModeChanged = 12298;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this controller. Every delayed action below therefore runs on that thread, one at a
     * time and in posting-time order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // Finishes a capture. It re-reads card capacity, then clears the capture flags and
                // broadcasts. It is posted from onCaptureResponse in mode 5 and from state 4
                // reports in modes 4, 6 and 7.
                case msgStopCapture:
                    DeviceController.this.requestCapacity();
                    DeviceController.this.onCaptureStopped();
                    return;
                case msgRefreshCapacity:
                    DeviceController.this.requestCapacity();
                    return;
                case msgDisconnect:
                    DeviceController.this.disconnect();
                    return;
                // Finishes a recording. It re-reads capacity, then clears the recording flags. It
                // is posted when a state 5 report arrives in a record mode.
                case msgRecordStopped:
                    DeviceController.this.requestCapacity();
                    DeviceController.this.onRecordStopped();
                    return;
                case msgNotifyState:
                    DeviceController.this.notifyStateChanged();
                    return;
                case msgGetMode:
                    DeviceController.this.requestCurrentMode();
                    return;
                // Last step of a mode change. This is the only place changingMode returns to
                // false.
                case msgModeChanged:
                    DeviceController.this.changingMode = false;
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Takes the session, manager and settings tool from the given manager and installs ControlApi
     * on the session, which is how callers reach this controller. The cast requires manager.device
     * to be a DeviceSession.
     */
    public DeviceController(DeviceManager deviceManager) {
        this.tag = "XFCtrlDao_V316";
        DebugLog.log("XFCtrlDao_V316");
        this.session = (DeviceSession) deviceManager.device;
        this.manager = deviceManager;
        this.settingTool = deviceManager.deviceSettings;
        this.api = new ControlApi();
        this.session.setApi(this.api);
    }

    /**
     * The reply arrives as code 1608 and is handled by onCapacity.
     */
    private void requestCapacity() {
        DebugLog.log("XFCtrlDao_V316", "");
        this.manager.sendIoCtrlValue(1607, 0);
    }

    /**
     * Asks for list 8, the list findSettingIndex treats as the system settings. The reply arrives
     * as 1620 and goes to onSysConfig.
     */
    private void requestSysConfig() {
        DebugLog.log("XFCtrlDao_V316");
        this.manager.ioCtrl(new DeviceCommand(this.session.deviceId, 1619, ModePayload.create(8), DefaultFlags.get()));
    }

    private void syncTime() {
        DebugLog.log("XFCtrlDao_V316");
        // Reads the local time through Calendar field numbers: 11 is hour of day (0-23), 12
        // minute, 13 second, 1 year, 2 month and 5 day of month.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(11);
        int minute = calendar.get(12);
        int second = calendar.get(13);
        int year = calendar.get(1);
        // Calendar months start at 0, so January (0) is sent as 1.
        int month = calendar.get(2) + 1;
        int day = calendar.get(5);
        String msg = year + " ," + month + " ," + day + " ," + hour + " ," + minute + " ," + second;
        DebugLog.log("XFCtrlDao_V316", "reqTimetoDev() msg = " + msg);
        // The reply arrives as 1600 and goes to onTimeSynced.
        this.manager.ioCtrl(new DeviceCommand(this.session.deviceId, 1599, TimePayload.encode(year, month, day, hour, minute, second), DefaultFlags.get()));
    }

    private void readRecordingState() {
        boolean recording = this.session.recording;
    }

    /**
     * Final step of a record stop, reached through msgRecordStopped once the device reports state
     * 5.
     */
    private void onRecordStopped() {
        this.session.recording = false;
        this.stoppingRecord = false;
        notifyStateChanged();
    }

    /**
     * Broadcasts W18_TYPE_RESET_SUCCESS before the network is torn down, so listeners hear of it
     * while the link is still up.
     */
    private void disconnect() {
        sendTypeCommand(W18Global.W18_TYPE_RESET_SUCCESS);
        this.manager.deInitNet();
    }

    /**
     * Runs on reply 1633 to a capture start or stop. Capacity is refreshed 500 ms later in every
     * case. Only in mode 5 with a stop pending is the capture also finished, 1000 ms later,
     * through msgStopCapture.
     */
    private void onCaptureResponse() {
        DebugLog.log("XFCtrlDao_V316");
        this.handler.sendEmptyMessageDelayed(msgRefreshCapacity, 500L);
        if (this.session.mode == 5 && this.stoppingCapture) {
            this.handler.sendEmptyMessageDelayed(msgStopCapture, 1000L);
        }
    }

    /**
     * Clears stoppingCapture only in mode 5, the one mode where abort sets it. Modes 4, 6 and 7
     * reach here from state 4 reports and just drop the capturing flag.
     */
    private void onCaptureStopped() {
        DeviceStateBase state = this.session;
        if (state.capturing) {
            state.capturing = false;
        }
        if (state.mode == 5) {
            this.stoppingCapture = false;
        }
        notifyStateChanged();
    }

    /**
     * Outside init, a time reply only triggers a state broadcast.
     */
    private void onTimeSynced() {
        DebugLog.log("XFCtrlDao_V316");
        if (this.initializing) {
            this.timeSynced = true;
            checkInitDone();
            return;
        }
        notifyStateChanged();
    }

    /**
     * The mode, mode-config, capacity, time and system-config handlers call this. onModeReply sets
     * modeLoaded without calling it, but its follow-up request leads to onModeConfig, which does.
     */
    private void checkInitDone() {
        if (this.initializing && this.capacityLoaded && this.timeSynced && this.modeLoaded && this.sysConfigLoaded && this.modeConfigLoaded) {
            this.initializing = false;
            notifyStateChanged();
        }
    }

    /**
     * Only one battery request is in flight at a time. The battery level comes in the mode reply,
     * and onModeReply clears the flag and broadcasts W18_TYPE_GET_BATTERY.
     */
    private void requestBattery() {
        DebugLog.log("XFCtrlDao_V316", "");
        if (this.batteryRequested) {
            return;
        }
        requestCurrentMode();
        this.batteryRequested = true;
    }

    private void requestCurrentMode() {
        DebugLog.log("XFCtrlDao_V316", "");
        // Sends no payload. The 1637 reply goes to onModeReply, which also carries the battery
        // level.
        this.manager.ioCtrl(new DeviceCommand(this.session.deviceId, 1636, null, 0));
    }

    private void onModeConfig(Command command) {
        DebugLog.log("XFCtrlDao_V316");
        ConfigReply configReply = new ConfigReply(command.getData());
        // Allocates one slot per reported entry. A negative count gives an empty array, and any
        // slot the reply never names stays 0.
        this.session.settingValues = new int[Math.max(configReply.count, 0)];
        for (int i = 0; i < configReply.count; i++) {
            // Each entry is 8 bytes: value at bytes 0-1 and setting index at bytes 4-5. With count
            // 3 and 20 data bytes, entries 0 and 1 fit (ending at 6 and 14), but entry 2 would end
            // at 22, so the loop stops there.
            int offset = i * 8;
            if (configReply.data == null || offset + 6 > configReply.data.length) {
                break;
            }
            short value = ByteReader.readShort(configReply.data, offset);
            short index = ByteReader.readShort(configReply.data, offset + 4);
            // An index outside the array is skipped; the array is never grown.
            if (index < 0 || index >= this.session.settingValues.length) {
                continue;
            }
            this.session.settingValues[index] = value;
            DebugLog.log("XFCtrlDao_V316", "mode = " + configReply.mode + " i = " + i + " value = " + ((int) value) + " index = " + ((int) index));
        }
        // During init only the flag is recorded. Otherwise this reply ends a mode change or a
        // settings write: changingMode is released 200 ms later and the new values are broadcast.
        if (this.initializing) {
            this.modeConfigLoaded = true;
            checkInitDone();
            return;
        }
        this.handler.sendEmptyMessageDelayed(msgModeChanged, 200L);
        notifyStateChanged();
    }

    /**
     * Interprets a status push from the device. Two card states are handled first. Everything else
     * is read by the current mode: state 4 ends a capture, 5 ends a recording, 6 carries elapsed
     * recording time and 8 carries capture time.
     */
    private void onStateReport(Command command) {
        DebugLog.log("XFCtrlDao_V316");
        StateReport stateReport = new StateReport(command.getData());
        DebugLog.log("XFCtrlDao_V316", "state = " + stateReport.state + "value = " + stateReport.value);
        int state = stateReport.state;
        // State 1 with value 0 zeroes both card sizes and drops any running record or capture at
        // once, without its stop path. It then re-reads capacity after 3 s, so that onCapacity
        // broadcasts the card status.
        if (state == 1 && stateReport.value == 0) {
            DeviceStateBase deviceState = this.session;
            deviceState.tfLeft = 0L;
            deviceState.tfTotal = 0L;
            if (deviceState.recording || deviceState.capturing) {
                this.stoppingRecord = false;
                this.stoppingCapture = false;
                deviceState.recording = false;
                deviceState.capturing = false;
                this.handler.sendEmptyMessageDelayed(msgNotifyState, 100L);
            }
            this.cardChanged = true;
            this.handler.sendEmptyMessageDelayed(msgRefreshCapacity, 3000L);
        } else if (state == 0 && stateReport.value == 0) {
            this.cardChanged = true;
            this.handler.sendEmptyMessageDelayed(msgRefreshCapacity, 2000L);
        } else {
            DeviceStateBase deviceState = this.session;
            int mode = deviceState.mode;
            if (mode == 4) {
                if (state == 4) {
                    this.handler.sendEmptyMessageDelayed(msgStopCapture, 200L);
                }
            } else if (mode == 5) {
                if (state == 8) {
                    deviceState.captureTime = stateReport.value;
                    // When the reported capture time is 1 or less, the preview is toggled before
                    // the state broadcast.
                    if (deviceState.captureTime <= 1.0f) {
                        this.manager.togglePreview();
                    }
                    notifyStateChanged();
                }
                // In mode 5 a state 4 report does not finish the capture; that comes through the
                // 1633 reply path. This step only toggles the preview when captureTime is already
                // 1 or below.
                if (stateReport.state == 4 && this.session.captureTime <= 1.0f) {
                    this.manager.togglePreview();
                    notifyStateChanged();
                }
            } else if (mode == 6) {
                if (state == 4) {
                    this.handler.sendEmptyMessageDelayed(msgStopCapture, 200L);
                }
            } else if (mode == 7) {
                // In mode 7, state 4 toggles the preview and finishes the capture 200 ms later,
                // and state 8 updates the countdown shown to callers.
                if (state == 4) {
                    this.manager.togglePreview();
                    this.handler.sendEmptyMessageDelayed(msgStopCapture, 200L);
                } else if (state == 8) {
                    deviceState.captureTime = stateReport.value;
                    notifyStateChanged();
                }
            } else if (mode == 0) {
                if (state == 6) {
                    deviceState.recordingTime = stateReport.value;
                    notifyStateChanged();
                }
                // The preview is toggled right away, and the recording flags are cleared 200 ms
                // later by msgRecordStopped.
                if (stateReport.state == 5) {
                    this.manager.togglePreview();
                    this.handler.sendEmptyMessageDelayed(msgRecordStopped, 200L);
                }
            } else if (mode == 1) {
                if (state == 6) {
                    deviceState.recordingTime = stateReport.value;
                    notifyStateChanged();
                }
                if (stateReport.state == 5) {
                    this.manager.togglePreview();
                    this.handler.sendEmptyMessageDelayed(msgRecordStopped, 200L);
                }
            } else if (mode == 2) {
                if (state == 6) {
                    deviceState.recordingTime = stateReport.value;
                    // Loop recording also toggles the preview one tick before the limit. With
                    // loopMaxTime 180 (loop text "3" in launch), this fires when recordingTime
                    // reads 179.
                    if (deviceState.recordingTime == deviceState.loopMaxTime - 1) {
                        this.manager.togglePreview();
                    }
                    notifyStateChanged();
                }
                if (stateReport.state == 5) {
                    this.manager.togglePreview();
                    this.handler.sendEmptyMessageDelayed(msgRecordStopped, 200L);
                }
            } else if (mode == 3) {
                if (state == 6) {
                    deviceState.recordingTime = stateReport.value;
                    notifyStateChanged();
                }
                if (stateReport.state == 5) {
                    this.manager.togglePreview();
                    this.handler.sendEmptyMessageDelayed(msgRecordStopped, 200L);
                }
            }
        }
    }

    /**
     * Same 8-byte entry parsing as onModeConfig, but into extraSettingValues, the cache that
     * getSetValue reads for system-list tags.
     */
    private void onSysConfig(Command command) {
        DebugLog.log("XFCtrlDao_V316");
        ConfigReply configReply = new ConfigReply(command.getData());
        this.session.extraSettingValues = new int[Math.max(configReply.count, 0)];
        DebugLog.log("XFCtrlDao_V316", "respSysConfig mode: " + configReply.mode + "dataResp.count:" + configReply.count);
        for (int i = 0; i < configReply.count; i++) {
            int offset = i * 8;
            if (configReply.data == null || offset + 6 > configReply.data.length) {
                break;
            }
            short value = ByteReader.readShort(configReply.data, offset);
            short index = ByteReader.readShort(configReply.data, offset + 4);
            if (index < 0 || index >= this.session.extraSettingValues.length) {
                continue;
            }
            this.session.extraSettingValues[index] = value;
            DebugLog.log("XFCtrlDao_V316", "i = " + i + " value = " + ((int) value) + " index = " + ((int) index));
        }
        // Forces the cached wireless setting to 1. findSettingIndex returns 100 + index for a
        // system-list tag, so 103 becomes slot 3. An index found in the mode list is used as is,
        // and -1 or 0 leaves the array untouched.
        int findSettingIndex = findSettingIndex("ml_device_wireless");
        DebugLog.log("XFCtrlDao_V316", "indexWifi = " + findSettingIndex);
        if (findSettingIndex > 100) {
            findSettingIndex -= 100;
        }
        if (findSettingIndex > 0 && this.session.extraSettingValues.length > findSettingIndex) {
            this.session.extraSettingValues[findSettingIndex] = 1;
        }
        if (this.initializing) {
            this.sysConfigLoaded = true;
            checkInitDone();
            return;
        }
        notifyStateChanged();
    }

    /**
     * W18_TYPE_UPDATE_DEVICE_STATUS is the generic "state changed" broadcast that listeners re-read
     * the api on.
     */
    private void notifyStateChanged() {
        DebugLog.log("XFCtrlDao_V316");
        JSONObject json = new JSONObject();
        try {
            json.put("type", W18Global.W18_TYPE_UPDATE_DEVICE_STATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.manager.broadcastJsonStr(json.toString());
    }

    private void requestMode(int modeId) {
        DebugLog.log("XFCtrlDao_V316");
        this.manager.ioCtrl(new DeviceCommand(this.session.deviceId, 1617, ModePayload.create(modeId), DefaultFlags.get()));
    }

    /**
     * Handles reply 1637. It updates the mode, the last capture or record mode, and the battery.
     * Then it asks for that mode's settings, so every mode reply leads on to onModeConfig.
     */
    private void onModeReply(Command command) {
        DebugLog.log("XFCtrlDao_V316", "");
        ModeReply modeReply = new ModeReply(command.getData());
        DebugLog.log("XFCtrlDao_V316", "respGetMode: \n[" + modeReply.toString() + "]");
        DeviceStateBase deviceState = this.session;
        int mode = modeReply.mode;
        deviceState.mode = mode;
        // Modes 4-7 give mode / 4 == 1 and are kept as the last capture mode. Every other value,
        // e.g. 2 (2/4 = 0) or 8 (8/4 = 2), is kept as the last record mode.
        if (mode / 4 == 1) {
            deviceState.captureMode = mode;
        } else {
            deviceState.recordMode = mode;
        }
        if (this.initializing) {
            this.modeLoaded = true;
        }
        deviceState.battery = modeReply.battery;
        // Only a reply to requestBattery sends the battery broadcast. Mode re-reads from init or a
        // mode change just update the stored value.
        if (this.batteryRequested) {
            DebugLog.log("XFCtrlDao_V316", "respGetMode:" + this.session.battery);
            this.batteryRequested = false;
            sendTypeCommand(W18Global.W18_TYPE_GET_BATTERY);
        }
        // During init, the reply to this request is where checkInitDone runs with modeLoaded
        // already set.
        requestMode(this.session.mode);
    }

    private void onCapacity(Command command) {
        DebugLog.log("XFCtrlDao_V316");
        CapacityInfo capacityInfo = new CapacityInfo(command.getData());
        DebugLog.log("XFCtrlDao_V316", "capacity:" + capacityInfo.toString());
        DeviceStateBase deviceState = this.session;
        // Sizes arrive in MiB and are stored in bytes. The 1048576L literal makes the product a
        // long, so 30000 MiB becomes 31457280000 without passing through int.
        deviceState.tfTotal = capacityInfo.totalMb * 1048576L;
        deviceState.tfLeft = capacityInfo.freeMb * 1048576L;
        DebugLog.log("XFCtrlDao_V316", "total:" + this.session.tfTotal + " left:" + this.session.tfLeft);
        // Only one broadcast is sent per reply. Init defers it to checkInitDone, a pending card
        // change sends the card-status type, and otherwise a plain state change is sent.
        if (this.initializing) {
            this.capacityLoaded = true;
            checkInitDone();
        } else if (this.cardChanged) {
            this.cardChanged = false;
            sendTypeCommand(W18Global.W18_TYPE_UPDATE_TFCARD_STATUS);
        } else {
            notifyStateChanged();
        }
    }

    /**
     * Same shape as notifyStateChanged but with a caller-chosen type, used for battery, card
     * status and reset notices.
     */
    private void sendTypeCommand(int type) {
        DebugLog.log("XFCtrlDao_V316");
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.manager.broadcastJsonStr(json.toString());
    }

    // Index of the tag in the current mode's settings, or 100 + index in the system settings (list 8), or -1.
    private int findSettingIndex(String str) {
        JSONArray allSettings = this.settingTool.getAllSettings();
        DeviceSession deviceSession = this.session;
        int index = -1;
        if (deviceSession != null && allSettings != null) {
            int length = allSettings.length();
            int mode = this.session.mode;
            // allSettings is indexed by mode, so the current mode's own list is searched first.
            // List 8 is searched only when the tag is not found there.
            if (length > mode) {
                try {
                    JSONArray modeSettings = (JSONArray) allSettings.get(mode);
                    int modeLength = modeSettings.length();
                    int j = 0;
                    for (int i = 0; i < modeLength; i++) {
                        if (((JSONObject) modeSettings.get(i)).getString("tag").equals(str)) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0 && allSettings.length() > 8) {
                        JSONArray systemSettings = (JSONArray) allSettings.get(8);
                        int systemLength = systemSettings.length();
                        for (; j < systemLength; j++) {
                            if (((JSONObject) systemSettings.get(j)).getString("tag").equals(str)) {
                                // The +100 offset marks a system-list hit. Callers subtract 100 to
                                // index extraSettingValues.
                                return j + 100;
                            }
                        }
                        return index;
                    }
                    return index;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return index;
    }

    private void onNotifyReply(Command command) {
        DebugLog.log("XFCtrlDao_V316");
    }

    /**
     * Keeps only the digits and dots of the trimmed text, e.g. "0.5s" gives "0.5" and "10 min"
     * gives "10". It returns null for null or empty input, and "" when the text has no digit or
     * dot.
     */
    private String extractNumber(String str) {
        if (str == null || str.length() <= 0) {
            return null;
        }
        String trim = str.trim();
        String result = "";
        for (int i = 0; i < trim.length(); i++) {
            if ((trim.charAt(i) >= '0' && trim.charAt(i) <= '9') || trim.charAt(i) == '.') {
                result = result + trim.charAt(i);
            }
        }
        return result;
    }

    /**
     * Reply 1614 goes to onModeChanged, which starts the re-read chain that ends by clearing
     * changingMode.
     */
    private void requestModeChange(int modeId) {
        DebugLog.log("XFCtrlDao_V316");
        this.changingMode = true;
        this.manager.ioCtrl(new DeviceCommand(this.session.deviceId, 1613, ModeChangePayload.create(modeId), ModeChangePayload.flags()));
    }

    /**
     * After 100 ms, msgGetMode re-reads the current mode. onModeReply then requests that mode's
     * settings, and onModeConfig releases changingMode.
     */
    private void onModeChanged(Command command) {
        DebugLog.log("XFCtrlDao_V316");
        this.handler.sendEmptyMessageDelayed(msgGetMode, 100L);
    }

    @Override
    public void submit(Command command) {
        DebugLog.log("XFCtrlDao_V316", "msg:" + command);
        switch (command.getCode()) {
            case 1600:
                onTimeSynced();
                return;
            // 1606 marks a card change and re-reads capacity after 2 s, so the following
            // onCapacity broadcasts the card status.
            case 1606:
                this.cardChanged = true;
                this.handler.sendEmptyMessageDelayed(msgRefreshCapacity, 2000L);
                return;
            case 1608:
                onCapacity(command);
                return;
            case 1614:
                onModeChanged(command);
                return;
            // Code 1616 is handled as the sequel of a 1615 write. A system-list write re-reads the
            // system config; any other write re-reads the current mode's settings, so the caches
            // match the device.
            case 1616:
                if (this.pendingSysConfig) {
                    requestSysConfig();
                    this.pendingSysConfig = false;
                    return;
                } else {
                    requestMode(this.session.mode);
                    return;
                }
            case 1618:
                onModeConfig(command);
                return;
            case 1620:
                onSysConfig(command);
                return;
            case 1633:
                onCaptureResponse();
                return;
            case 1635:
            case 41031:
                readRecordingState();
                return;
            case 1637:
                onModeReply(command);
                return;
            case 1638:
                onStateReport(command);
                return;
            // 1809 tears down the link after 2 s through msgDisconnect, which broadcasts
            // W18_TYPE_RESET_SUCCESS before deInitNet.
            case 1809:
                this.handler.sendEmptyMessageDelayed(msgDisconnect, 2000L);
                return;
            case 1846:
                onNotifyReply(command);
                return;
            // Same handling as a state 1 report with value 0, except that capacity is re-read
            // after 2 s instead of 3 s.
            case 41051:
                DeviceStateBase deviceState = this.session;
                deviceState.tfLeft = 0L;
                deviceState.tfTotal = 0L;
                if (deviceState.recording || deviceState.capturing) {
                    this.stoppingRecord = false;
                    this.stoppingCapture = false;
                    deviceState.recording = false;
                    deviceState.capturing = false;
                    this.handler.sendEmptyMessageDelayed(msgNotifyState, 100L);
                }
                this.cardChanged = true;
                this.handler.sendEmptyMessageDelayed(msgRefreshCapacity, 2000L);
                return;
            default:
                return;
        }
    }

    @Override
    public void reset() {
        DebugLog.log("XFCtrlDao_V316");
        this.initializing = true;
        this.capacityLoaded = false;
        this.timeSynced = false;
        this.modeLoaded = false;
        requestCurrentMode();
        requestCapacity();
        syncTime();
        requestSysConfig();
    }

    /**
     * Caller-facing API. Getters read session fields directly, and setters send a command. Most
     * setters return -11 while recording or capturing. A return of 0 means the command was handed
     * to the manager, not that the device confirmed it.
     */
    private class ControlApi implements DVCtrlApi {
        @Override
        public int formatDeviceCard() {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            // When the format completes, onCapacity broadcasts W18_TYPE_UPDATE_TFCARD_STATUS
            // instead of a plain state change.
            DeviceController.this.cardChanged = true;
            DeviceController.this.manager.sendIoCtrlValue(1605, 1);
            return 0;
        }

        @Override
        public boolean isRecording() {
            return DeviceController.this.session.recording;
        }

        @Override
        public boolean isCapturing() {
            return DeviceController.this.session.capturing;
        }

        @Override
        public int getCurMode() {
            return DeviceController.this.session.mode;
        }

        @Override
        public int getCurModeRecord() {
            return DeviceController.this.session.recordMode;
        }

        @Override
        public int getCurModeCapture() {
            return DeviceController.this.session.captureMode;
        }

        /**
         * Returns 0 even when a request is already pending. The value arrives later through the
         * W18_TYPE_GET_BATTERY broadcast and getBatteryInfo.
         */
        @Override
        public int reqBatteryInfo() {
            DeviceController.this.requestBattery();
            return 0;
        }

        @Override
        public int getBatteryInfo() {
            return DeviceController.this.session.battery;
        }

        @Override
        public int syncDeviceTime() {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.syncTime();
            return 0;
        }

        @Override
        public int resetDevice() {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(1808, 1);
            return 0;
        }

        @Override
        public long getTFCardSizeTotal() {
            return DeviceController.this.session.tfTotal;
        }

        @Override
        public long getTFCardSizeLeft() {
            return DeviceController.this.session.tfLeft;
        }

        /**
         * Starts recording or capture for the current mode. It returns -11 while busy or changing
         * mode, -13 when no card size is known, and -14 when free space is too low. The session
         * flags are set before the device answers.
         */
        @Override
        public int launch() {
            if (isRecording() || isCapturing() || DeviceController.this.changingMode) {
                return -11;
            }
            long tFCardSizeTotal = getTFCardSizeTotal();
            long tFCardSizeLeft = getTFCardSizeLeft();
            if (tFCardSizeTotal <= 0L) {
                return -13;
            }
            // Free space is compared in whole MiB. 104857600 bytes is 100 MiB and is refused with
            // -14, while 101 MiB passes.
            if (tFCardSizeLeft / 1024L / 1024L <= 100L) {
                return -14;
            }
            int mode = DeviceController.this.session.mode;
            // Modes 4 and 6 skip this block and start capture at the end, toggling the preview and
            // sending no broadcast.
            if (mode != 4 && mode != 6) {
                if (mode == 5) {
                    DeviceController.this.session.capturing = true;
                    DeviceController.this.manager.sendIoCtrlValue(1632, 1);
                    String extractNumber = DeviceController.this.extractNumber(getCaptureAutoTimeStr());
                    // Interval text containing "0." is parsed as a fraction ("0.5s" gives 0.5);
                    // anything else is parsed as a whole number ("3s" gives 3).
                    if (getCaptureAutoTimeStr().contains("0.")) {
                        DeviceController.this.session.captureTime = Float.parseFloat(extractNumber);
                    } else {
                        DeviceController.this.session.captureTime = Integer.parseInt(extractNumber);
                    }
                    DebugLog.log("XFCtrlDao_V316", "launch -- capture auto - time:" + DeviceController.this.session.captureTime);
                } else if (mode == 7) {
                    DeviceController.this.session.capturing = true;
                    DeviceController.this.manager.sendIoCtrlValue(1632, 1);
                    int parseInt = Integer.parseInt(DeviceController.this.extractNumber(getCaptureTimerTimeStr()));
                    DeviceController.this.session.captureTime = parseInt;
                    DebugLog.log("XFCtrlDao_V316", "launch -- capture timer - time:" + DeviceController.this.session.captureTime);
                } else if (mode != 0 && mode != 3) {
                    if (mode == 1) {
                        DeviceController.this.session.recording = true;
                        DeviceController.this.session.recordingTime = 0;
                        DeviceController.this.manager.sendIoCtrlValue(1634, 1);
                        DebugLog.log("XFCtrlDao_V316", "launch -- record SLOW - start");
                    } else {
                        // A mode outside 0-7 sends nothing and returns 0 without a broadcast.
                        if (mode != 2) {
                            return 0;
                        }
                        DeviceController.this.session.recording = true;
                        DeviceController.this.session.recordingTime = 0;
                        // The loop-length text is multiplied by 60, so "3" gives loopMaxTime 180,
                        // the value onStateReport compares recordingTime against.
                        DeviceController.this.session.loopMaxTime = Integer.parseInt(DeviceController.this.extractNumber(getRecordLoopTimeStr())) * 60;
                        DeviceController.this.manager.sendIoCtrlValue(1634, 1);
                        DebugLog.log("XFCtrlDao_V316", "launch -- record loop - start maxtime:" + DeviceController.this.session.loopMaxTime);
                    }
                } else {
                    DeviceController.this.session.recording = true;
                    DeviceController.this.session.recordingTime = 0;
                    DeviceController.this.manager.sendIoCtrlValue(1634, 1);
                    DebugLog.log("XFCtrlDao_V316", "launch -- record normal/lapse - start");
                }
                DeviceController.this.notifyStateChanged();
                return 0;
            }
            DeviceController.this.session.capturing = true;
            DeviceController.this.manager.sendIoCtrlValue(1632, 1);
            DeviceController.this.manager.togglePreview();
            return 0;
        }

        /**
         * Returns -12 when nothing is running. It returns -11 when a stop is already pending or
         * the mode is 4, 6 or 7, whose captures end through their own state 4 reports.
         */
        @Override
        public int abort() {
            if (isRecording() || isCapturing()) {
                if (DeviceController.this.stoppingRecord || DeviceController.this.stoppingCapture) {
                    return -11;
                }
                int mode = DeviceController.this.session.mode;
                if (mode != 4 && mode != 6 && mode != 7) {
                    if (mode == 5) {
                        // A mode 5 stop finishes through the 1633 reply: onCaptureResponse sees
                        // stoppingCapture and posts msgStopCapture.
                        DeviceController.this.stoppingCapture = true;
                        DeviceController.this.manager.sendIoCtrlValue(1632, 0);
                        return 0;
                    } else if (mode == 0 || mode == 3 || mode == 2 || mode == 1) {
                        // A record stop finishes when the device reports state 5, which posts
                        // msgRecordStopped.
                        DeviceController.this.stoppingRecord = true;
                        DeviceController.this.manager.sendIoCtrlValue(1634, 0);
                        return 0;
                    } else {
                        return 0;
                    }
                }
                return -11;
            }
            return -12;
        }

        /**
         * Reads slot 0 of the current mode's cached settings, whatever i is. It returns 0 before
         * any settings have arrived.
         */
        @Override
        public int getModeResolutionValue(int i) {
            if (DeviceController.this.session.settingValues == null || DeviceController.this.session.settingValues.length <= 0) {
                return 0;
            }
            return DeviceController.this.session.settingValues[0];
        }

        /**
         * Maps the mode to a settings tag: 0 and 2 to record resolution, 1 to slow motion, 3 to
         * time-lapse, and 4-7 to photo resolution. The settings tool then turns the cached value
         * into its text; other modes give null.
         */
        @Override
        public String getModeResolutionStr(int i) {
            SetTool fxDeviceSettingTool;
            String str;
            int modeResolutionValue = getModeResolutionValue(i);
            if (i != 0 && i != 2) {
                if (i != 1) {
                    if (i != 3) {
                        if (i != 4 && i != 5 && i != 6 && i != 7) {
                            return null;
                        }
                        fxDeviceSettingTool = DeviceController.this.settingTool;
                        str = "ml_photo_resolution";
                        return fxDeviceSettingTool.getSettingValue(str, modeResolutionValue);
                    }
                    fxDeviceSettingTool = DeviceController.this.settingTool;
                    str = "ml_timelapse_resolution";
                    return fxDeviceSettingTool.getSettingValue(str, modeResolutionValue);
                }
                fxDeviceSettingTool = DeviceController.this.settingTool;
                str = "ml_record_slowmotion";
                return fxDeviceSettingTool.getSettingValue(str, modeResolutionValue);
            }
            fxDeviceSettingTool = DeviceController.this.settingTool;
            str = "ml_record_resolution";
            return fxDeviceSettingTool.getSettingValue(str, modeResolutionValue);
        }

        /**
         * Uses the same mode-to-tag mapping as getModeResolutionStr but returns the whole setting
         * description.
         */
        @Override
        public JSONObject getModeResolutionInfo(int i) {
            SetTool fxDeviceSettingTool;
            String str;
            if (i != 0 && i != 2) {
                if (i != 1) {
                    if (i != 3) {
                        if (i != 4 && i != 5 && i != 6 && i != 7) {
                            return null;
                        }
                        fxDeviceSettingTool = DeviceController.this.settingTool;
                        str = "ml_photo_resolution";
                        return fxDeviceSettingTool.getSetting(str);
                    }
                    fxDeviceSettingTool = DeviceController.this.settingTool;
                    str = "ml_timelapse_resolution";
                    return fxDeviceSettingTool.getSetting(str);
                }
                fxDeviceSettingTool = DeviceController.this.settingTool;
                str = "ml_record_slowmotion";
                return fxDeviceSettingTool.getSetting(str);
            }
            fxDeviceSettingTool = DeviceController.this.settingTool;
            str = "ml_record_resolution";
            return fxDeviceSettingTool.getSetting(str);
        }

        /**
         * Sends 1615 with the mode, the value and the tag's UTF-8 bytes; a mode outside 0-7 sends
         * an empty tag. The 1616 reply then re-reads the mode's settings.
         */
        @Override
        public int setModeResolutionValue(int i, int value) {
            String str;
            if (isCapturing() || isRecording() || DeviceController.this.changingMode) {
                return -11;
            }
            if (i != 0 && i != 2) {
                if (i != 1) {
                    if (i != 3) {
                        if (i != 4 && i != 5 && i != 6 && i != 7) {
                            str = "";
                        } else {
                            str = "ml_photo_resolution";
                        }
                    } else {
                        str = "ml_timelapse_resolution";
                    }
                } else {
                    str = "ml_record_slowmotion";
                }
            } else {
                str = "ml_record_resolution";
            }
            byte[] bytes = null;
            try {
                bytes = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand deviceCommand = new DeviceCommand(DeviceController.this.session.deviceId, 1615, SetValuePayload.encode(i, value, bytes), SetValuePayload.flags());
            DeviceController.this.manager.ioCtrl(deviceCommand);
            return 0;
        }

        @Override
        public int getIndicatedLightOnOff() {
            return 0;
        }

        @Override
        public int setIndicatedLightOnOff(int i) {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(41042, i);
            return 0;
        }

        /**
         * Both sensor-mode calls return -15 and send nothing.
         */
        @Override
        public int getSensorMode() {
            return -15;
        }

        @Override
        public int setSensorMode(int i) {
            return -15;
        }

        @Override
        public int getScreenSaverValue() {
            return 0;
        }

        @Override
        public int setScreenSaverValue(int i) {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(40993, i);
            return 0;
        }

        @Override
        public int getExposureValue() {
            return 0;
        }

        @Override
        public int setExposureValue(int i) {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(40969, i);
            return 0;
        }

        @Override
        public int getWhiteBalanceValue() {
            return 0;
        }

        @Override
        public int setWhiteBalanceValue(int i) {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(40967, i);
            return 0;
        }

        @Override
        public int getLightFreqValue() {
            return 0;
        }

        @Override
        public int setLightFreqValue(int i) {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(41040, i);
            return 0;
        }

        @Override
        public int getImageRotationOnOff() {
            return 0;
        }

        @Override
        public int setImageRotationOnOff(int i) {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(41046, i);
            return 0;
        }

        @Override
        public int getRecordSoundOnOff() {
            return 0;
        }

        @Override
        public int setRecordSoundOnOff(int i) {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(40973, i);
            return 0;
        }

        @Override
        public int getTimeWaterMarkOnOff() {
            return 0;
        }

        @Override
        public int setTimeWaterMarkOnOff(int i) {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            DeviceController.this.manager.sendIoCtrlValue(40989, i);
            return 0;
        }

        /**
         * Like the other time getters below, reads slot 1 of the current mode's cached settings.
         * The tag passed to the settings tool decides how that value is labelled.
         */
        @Override
        public int getCaptureAutoTimeValue() {
            if (DeviceController.this.session.settingValues == null || DeviceController.this.session.settingValues.length <= 0) {
                return 0;
            }
            return DeviceController.this.session.settingValues[1];
        }

        @Override
        public String getCaptureAutoTimeStr() {
            return DeviceController.this.settingTool.getSettingValue("ml_photo_interval", getCaptureAutoTimeValue());
        }

        @Override
        public JSONObject getCaptureAutoTimeInfo() {
            return DeviceController.this.settingTool.getSetting("ml_photo_interval");
        }

        @Override
        public int setCaptureAutoTimeValue(int i) {
            if (isCapturing() || isRecording() || DeviceController.this.changingMode) {
                return -11;
            }
            byte[] bytes = null;
            try {
                bytes = "ml_photo_interval".getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The first argument is the list the value belongs to. It matches the mode that uses
            // it: launch reads the interval in mode 5, the countdown in mode 7 and the loop length
            // in mode 2.
            DeviceCommand deviceCommand = new DeviceCommand(DeviceController.this.session.deviceId, 1615, SetValuePayload.encode(5, i, bytes), SetValuePayload.flags());
            DeviceController.this.manager.ioCtrl(deviceCommand);
            return 0;
        }

        @Override
        public int getCaptureMotionTimeValue() {
            if (DeviceController.this.session.settingValues == null || DeviceController.this.session.settingValues.length <= 0) {
                return 0;
            }
            return DeviceController.this.session.settingValues[1];
        }

        @Override
        public String getCaptureMotionTimeStr() {
            return DeviceController.this.settingTool.getSettingValue("ml_photo_freq", getCaptureMotionTimeValue());
        }

        @Override
        public JSONObject getCaptureMotionTimeInfo() {
            return DeviceController.this.settingTool.getSetting("ml_photo_freq");
        }

        @Override
        public int setCaptureMotionTimeValue(int i) {
            if (isCapturing() || isRecording() || DeviceController.this.changingMode) {
                return -11;
            }
            byte[] bytes = null;
            try {
                bytes = "ml_photo_freq".getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand deviceCommand = new DeviceCommand(DeviceController.this.session.deviceId, 1615, SetValuePayload.encode(6, i, bytes), SetValuePayload.flags());
            DeviceController.this.manager.ioCtrl(deviceCommand);
            return 0;
        }

        @Override
        public int getCaptureTimerTimeValue() {
            if (DeviceController.this.session.settingValues == null || DeviceController.this.session.settingValues.length <= 0) {
                return 0;
            }
            return DeviceController.this.session.settingValues[1];
        }

        @Override
        public String getCaptureTimerTimeStr() {
            return DeviceController.this.settingTool.getSettingValue("ml_photo_countdown", getCaptureTimerTimeValue());
        }

        @Override
        public JSONObject getCaptureTimerTimeInfo() {
            return DeviceController.this.settingTool.getSetting("ml_photo_countdown");
        }

        @Override
        public int setCaptureTimerTimeValue(int i) {
            if (isCapturing() || isRecording() || DeviceController.this.changingMode) {
                return -11;
            }
            byte[] bytes = null;
            try {
                bytes = "ml_photo_countdown".getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand deviceCommand = new DeviceCommand(DeviceController.this.session.deviceId, 1615, SetValuePayload.encode(7, i, bytes), SetValuePayload.flags());
            DeviceController.this.manager.ioCtrl(deviceCommand);
            return 0;
        }

        /**
         * Set by launch for modes 5 and 7 and updated by state 8 reports.
         */
        @Override
        public float getCaptureTime() {
            return DeviceController.this.session.captureTime;
        }

        /**
         * Reset to 0 by launch and updated by state 6 reports.
         */
        @Override
        public int getRecordingTime() {
            return DeviceController.this.session.recordingTime;
        }

        @Override
        public int getRecordLapseTimeValue() {
            if (DeviceController.this.session.settingValues == null || DeviceController.this.session.settingValues.length <= 0) {
                return 0;
            }
            return DeviceController.this.session.settingValues[1];
        }

        @Override
        public String getRecordLapseTimeStr() {
            return DeviceController.this.settingTool.getSettingValue("ml_record_interval", getRecordLapseTimeValue());
        }

        @Override
        public JSONObject getRecordLapseTimeInfo() {
            return DeviceController.this.settingTool.getSetting("ml_record_interval");
        }

        @Override
        public int setRecordLapseTimeValue(int i) {
            if (isCapturing() || isRecording() || DeviceController.this.changingMode) {
                return -11;
            }
            byte[] bytes = null;
            try {
                bytes = "ml_record_interval".getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand deviceCommand = new DeviceCommand(DeviceController.this.session.deviceId, 1615, SetValuePayload.encode(3, i, bytes), SetValuePayload.flags());
            DeviceController.this.manager.ioCtrl(deviceCommand);
            return 0;
        }

        @Override
        public int getRecordLoopTimeValue() {
            if (DeviceController.this.session.settingValues == null || DeviceController.this.session.settingValues.length <= 0) {
                return 0;
            }
            return DeviceController.this.session.settingValues[1];
        }

        @Override
        public String getRecordLoopTimeStr() {
            return DeviceController.this.settingTool.getSettingValue("ml_record_length", getRecordLoopTimeValue());
        }

        @Override
        public JSONObject getRecordLoopTimeInfo() {
            return DeviceController.this.settingTool.getSetting("ml_record_length");
        }

        @Override
        public int setRecordLoopTimeValue(int i) {
            if (isCapturing() || isRecording() || DeviceController.this.changingMode) {
                return -11;
            }
            byte[] bytes = null;
            try {
                bytes = "ml_record_length".getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand deviceCommand = new DeviceCommand(DeviceController.this.session.deviceId, 1615, SetValuePayload.encode(2, i, bytes), SetValuePayload.flags());
            DeviceController.this.manager.ioCtrl(deviceCommand);
            return 0;
        }

        /**
         * Returns -7 for an empty tag, for caches not yet loaded, or for a tag that is not found.
         * Indexes below 100 read the mode cache, and 100 + n reads slot n of the system cache.
         */
        @Override
        public int getSetValue(String str) {
            if (str == null || "".equals(str) || DeviceController.this.session == null || DeviceController.this.session.settingValues == null || DeviceController.this.session.extraSettingValues == null) {
                return -7;
            }
            int findSettingIndex = DeviceController.this.findSettingIndex(str);
            DebugLog.log("XFCtrlDao_V316", "getSetValue-[tag:" + str + "]index:" + findSettingIndex);
            if (findSettingIndex < 100) {
                if (findSettingIndex >= 0 && DeviceController.this.session.settingValues.length > findSettingIndex) {
                    DebugLog.log("XFCtrlDao_V316", "getSetValue-[tag:" + str + "]" + DeviceController.this.session.settingValues[findSettingIndex]);
                    return DeviceController.this.session.settingValues[findSettingIndex];
                }
            } else {
                int index = findSettingIndex - 100;
                if (DeviceController.this.session.extraSettingValues.length > index) {
                    DebugLog.log("XFCtrlDao_V316", "getSetValue-[tag:" + str + "]" + DeviceController.this.session.extraSettingValues[index]);
                    return DeviceController.this.session.extraSettingValues[index];
                }
            }
            return -7;
        }

        /**
         * Rejects negative values with -7. A system-list tag is written as list 8 and sets
         * pendingSysConfig so the 1616 reply re-reads the system config. Any other tag is written
         * under the current mode. It returns 0 whether or not the send succeeds.
         */
        @Override
        public int setSetValue(String str, int i) {
            if (str == null || "".equals(str) || i < 0) {
                return -7;
            }
            byte[] bytes = null;
            try {
                bytes = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (DeviceController.this.findSettingIndex(str) >= 100) {
                DeviceController.this.pendingSysConfig = true;
                DeviceCommand deviceCommand = new DeviceCommand(DeviceController.this.session.deviceId, 1615, SetValuePayload.encode(8, i, bytes), SetValuePayload.flags());
                if (DeviceManager.getInstance().ioCtrl(deviceCommand) != 0) {
                    DeviceController.this.pendingSysConfig = false;
                }
            } else {
                DeviceCommand deviceCommand2 = new DeviceCommand(DeviceController.this.session.deviceId, 1615, SetValuePayload.encode(DeviceController.this.session.mode, i, bytes), SetValuePayload.flags());
                DeviceManager.getInstance().ioCtrl(deviceCommand2);
            }
            return 0;
        }

        /**
         * Reports the manager's link state rather than a device setting.
         */
        @Override
        public int getWifiOnOff() {
            return DeviceController.this.manager.isDeviceConnected() ? 1 : 0;
        }

        @Override
        public int setWifiOff() {
            if (isCapturing() || isRecording()) {
                return -11;
            }
            // The off command is sent before deInitNet so it goes out while the link is still up.
            DeviceController.this.manager.sendIoCtrlValue(41008, 1);
            DeviceController.this.manager.deInitNet();
            return 0;
        }

        /**
         * Asking for the current mode sends nothing and only re-broadcasts the state. Otherwise
         * changingMode stays set until the re-read chain ends in msgModeChanged.
         */
        @Override
        public int changeMode(int i) {
            DebugLog.log("XFCtrlDao_V316", "mode:" + i);
            if (isRecording() || isCapturing() || DeviceController.this.changingMode) {
                return -11;
            }
            if (i == DeviceController.this.session.mode) {
                DeviceController.this.notifyStateChanged();
            } else {
                DeviceController.this.requestModeChange(i);
            }
            return 0;
        }

        @Override
        public int changeCam() {
            return -1;
        }
    }
}
