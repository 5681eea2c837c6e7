/*
 * Keeps a camera device's mode, recording or capture flags, card space, battery and setting values
 * in a shared DeviceState2, and turns device replies into broadcast JSON notifications through the
 * DeviceManager link. Replies enter through submit, which dispatches on the reply code; some are
 * handled at once and others queue delayed follow-ups on the Handler. reset starts a refresh that
 * ends only when the capacity, status, mode and config replies have each set their ready flag.
 * checkRefreshComplete then either broadcasts a status ping or requests a mode change so the mode
 * agrees with the loop, lapse and auto-capture settings. The inner ControlApiImpl, installed on
 * the state object, gives callers getters over that state and commands that check the same busy
 * flags before sending anything.
 */
package device.control;

import android.os.Handler;
import android.os.Message;

import app.control.CapacityInfo;
import app.control.ByteReader;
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

import dvr.settings.SetTool;

import protocol.Command;
import protocol.DeviceCommand;

import device.state.DeviceState2;

import com.lanterel.api.DVCtrlApi;
import com.lanterel.api.W18Global;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Modes: 0 record normal, 1 record slow, 2 record loop, 3 record lapse,
// 5 capture auto, 7 capture timer, 4 and 6 other capture modes.
public class DeviceController2 implements Controller{
    /**
     * Log tag for this class. ControlApiImpl methods declare local variables also named tag, so
     * getSetValue reaches this field through DeviceController2.this.tag.
     */
    private final String tag = "XFCtrlDao_V3H3";
    /**
     * Created in the constructor and handed to the state object. checkRefreshComplete also reads
     * setting values through it.
     */
    private ControlApiImpl api;
    private DeviceState2 state;
    private SetTool settings;
    /**
     * One object that sends device commands (ioCtrl, sendIoCtrlValue), broadcasts JSON strings,
     * toggles the preview and reports connection state.
     */
    private DeviceManager link;
    /**
     * Set by abort only in mode 5. While it is set, abort returns -11 and scheduleStatusPoll
     * queues an extra refresh. resetCaptureFlag clears it in mode 5, and card-space reset events
     * clear it in any mode.
     */
    private boolean abortingCapture = false;
    /**
     * Set by abort for record modes 0 to 3 and cleared by clearRecording or a card-space reset.
     * While set, abort refuses a second stop.
     */
    private boolean stopping = false;
    /**
     * Mode-change lock. requestModeChange sets it, and the only path that clears it is
     * msgClearHold, which onSysConfigResponse queues when a config reply arrives outside a
     * refresh. While it is set, launch, changeMode and the specific setters return -11, and
     * setSetValue requests no further mode change.
     */
    private boolean modeChanging = false;
    /**
     * Collapses repeated battery requests into one until the next mode reply, which clears it and
     * broadcasts the battery type.
     */
    private boolean batteryRequested = false;
    private final int retryDelay = 200;
    /**
     * refreshing plus the four ready flags form the refresh handshake. reset sets refreshing, and
     * each reply handler sets its own ready flag while refreshing is true. checkRefreshComplete
     * acts only when all five are true.
     */
    private boolean refreshing = false;
    private boolean capacityReady = false;
    private boolean statusReady = false;
    private boolean modeReady = false;
    private boolean configReady = false;
    /**
     * Cleared only in onCapacityResponse outside a refresh, so it affects just one capacity reply.
     */
    private boolean queryPending = false;
    /**
     * These message codes are used only as Handler what values. They only need to differ from one
     * another within this controller.
     */
    private final int msgRefreshState = 0x3001;
    private final int msgPollStatus = 0x3005;
    private final int msgSyncState = 0x3006;
    private final int msgCapacityCheck = 0x3007;
    private final int msgCheckRecording = 0x3008;
    private final int msgRetryStatus = 0x3009;
    private final int msgClearHold = 0x300A;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the controller, so every delayed follow-up runs there. The messages carry no payload, and
     * any action shown is picked by what alone.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                // Queued 500 ms after a 0x661 reply, 2 s after card events, and 2 to 3 s after an
                // empty state report.
                case msgPollStatus:
                    queryStatus();
                    break;
                // Queued 200 ms after a record-mode state report of 5. It re-queries status, then
                // clearRecording drops the recording and stopping flags and pings.
                case msgCapacityCheck:
                    queryStatus();
                    clearRecording();
                    break;
                // Queued 100 ms after a card-space reset that interrupted recording or capture, so
                // listeners see the cleared flags.
                case msgCheckRecording:
                    sendPing();
                    break;
                // Queued after capture-done reports (state 4 in modes 4, 6 and 7) and by
                // scheduleStatusPoll during an auto-capture abort. It re-queries status and clears
                // the capture flags.
                case msgRefreshState:
                    queryStatus();
                    resetCaptureFlag();
                    break;
                // Queued 2 s after a 0x711 reply.
                case msgSyncState:
                    finishRefresh();
                    break;
                // Queued 100 ms after a 0x64e reply, so the battery request is sent again.
                case msgRetryStatus:
                    sendBatteryRequest();
                    break;
                // Ends the mode-change lock 200 ms after a config reply.
                case msgClearHold:
                    modeChanging=false;
                    break;
            }
        }
    };

    /**
     * Sends 0x664 with a null payload and flags 0. reset, requestBatteryInfo and the retry message
     * all use it, and the first two differ only in the batteryRequested bookkeeping.
     */
    private void sendBatteryRequest() {
        DebugLog.log(tag,"");
        DeviceCommand dc = new DeviceCommand(state.deviceId,0x664,null, 0x0);
        link.ioCtrl(dc);
    }
    /**
     * 1607 is written in decimal, which is 0x647 in the hex style used for the other codes.
     */
    private void queryStatus() {
        DebugLog.log(tag,"");
        link.sendIoCtrlValue(1607, 0);
    }

    /**
     * onModeResponse calls this at its end, so each mode reply is followed by another of these
     * requests. submit also calls it for a 0x650 reply.
     */
    private void requestCurrentMode(){
        DebugLog.log(tag);
        DeviceCommand dc = new DeviceCommand(state.deviceId,0x653, ModePayload.create(8), DefaultFlags.get());
        link.ioCtrl(dc);
    }

    /**
     * Encodes the phone's local time. Calendar.MONTH is zero-based, hence the +1; 5 March gives
     * curTime_mo = 3, and HOUR_OF_DAY gives 0 to 23.
     */
    private void sendDeviceTime() {
        DebugLog.log(tag);
        Calendar cal = Calendar.getInstance();
        int curTime_h = cal.get(Calendar.HOUR_OF_DAY);
        int curTime_m = cal.get(Calendar.MINUTE);
        int curTime_s = cal.get(Calendar.SECOND);
        int curTime_y = cal.get(Calendar.YEAR);
        int curTime_mo = cal.get(Calendar.MONTH) + 1;
        int curTime_d = cal.get(Calendar.DATE);
        // Built only for the log line below. TimePayload.encode receives the six numbers directly.
        String msg1 = "" + curTime_y +
                " ,"+ curTime_mo +
                " ,"+ curTime_d +
                " ,"+ curTime_h +
                " ,"+ curTime_m +
                " ,"+ curTime_s;
        DebugLog.log(tag,"reqTimetoDev() msg = " + msg1);

        byte[] payload = TimePayload.encode(curTime_y, curTime_mo, curTime_d, curTime_h, curTime_m, curTime_s);
        DeviceCommand dc = new DeviceCommand(state.deviceId,0x63f, payload, DefaultFlags.get());
        link.ioCtrl(dc);
    }
    private void checkRecordingFlag() {
        boolean recStarted = state.recording;
    }

    /**
     * Runs after a record stop report, so that launch, abort and the setters are allowed again
     * once it has cleared both flags.
     */
    private void clearRecording(){
        state.recording = false;
        stopping=false;
        sendPing();
    }

    /**
     * Broadcasts the reset-success type first, then asks the link to deinitialise its network.
     */
    private void finishRefresh(){
        sendCommand(W18Global.W18_TYPE_RESET_SUCCESS);
        link.deInitNet();
    }

    /**
     * Runs for a 0x661 reply. The 500 ms poll always happens. The 1000 ms refresh is added only
     * while an auto-capture abort is pending, and it is that refresh which clears abortingCapture.
     */
    private void scheduleStatusPoll() {
        DebugLog.log(tag);
        handler.sendEmptyMessageDelayed(msgPollStatus, 500);
        if (state.mode == 5 && abortingCapture)
            handler.sendEmptyMessageDelayed(msgRefreshState, 1000);
    }

    /**
     * abort sets abortingCapture only in mode 5, so only that mode clears it here. The ping always
     * follows.
     */
    private void resetCaptureFlag(){
        if(state.capturing) {
            state.capturing = false;
        }
        if (state.mode == 5) {
            abortingCapture = false;
        }
        sendPing();
    }

    /**
     * Runs for a 0x640 reply. During a refresh it counts as the status step; otherwise it only
     * pings.
     */
    private void tryFinishRefresh() {
        DebugLog.log(tag);
        if(refreshing) {
            statusReady = true;
            checkRefreshComplete();
        }else{
            sendPing();
        }
    }

    /**
     * Once every ready flag is set, it compares the reported mode with the stored settings. On a
     * mismatch it ends the refresh, clears modeReady and configReady, requests the matching mode
     * and returns without a ping. capacityReady and statusReady stay true, but refreshing is
     * false, so later replies take their normal paths.
     */
    private void checkRefreshComplete() {
        if(refreshing && capacityReady && modeReady && statusReady && configReady) {
            int mode = state.mode;
            // getSetValue returns -7 when a value is unavailable. -7 is neither 0 nor positive, so
            // in that case neither capture branch changes the mode.
            if(mode == 5 || mode == 7) {
                int value_mode_auto_pic = api.getSetValue("mode_auto_pic");
                // Example: mode 5 with mode_auto_pic 0 requests mode 7; mode 7 with mode_auto_pic
                // 2 requests mode 5.
                if(mode == 5 && value_mode_auto_pic == 0) {
                    DebugLog.log("checkRefreshEnd but --- mode == W18_MODE_CAPTURE_AUTO && value_mode_auto_pic == 0 --- change W18_MODE_CAPTURE_TIMER");
                    refreshing = false;
                    modeReady = false;
                    configReady = false;
                    requestModeChange(7);
                    return;
                }else if(mode == 7 && value_mode_auto_pic > 0) {
                    DebugLog.log("checkRefreshEnd but --- mode == W18_MODE_CAPTURE_TIMER && value_mode_auto_pic > 0 --- change W18_MODE_CAPTURE_AUTO");
                    refreshing = false;
                    modeReady = false;
                    configReady = false;
                    requestModeChange(5);
                    return;
                }

            }else {
                // Only modes 0, 2 and 3 can be corrected here. Mode 1 and any -7 readings fall
                // through to the end of the refresh.
                int value_mode_loop_rec = api.getSetValue("mode_loop_rec");
                int value_ml_record_interval = api.getSetValue("ml_record_interval");
                // Loop wins when both are set: mode 0 with loop 1 and interval 3 requests mode 2
                // and returns before the interval check.
                if(mode == 0 && (value_mode_loop_rec > 0 || value_ml_record_interval > 0)) {
                    if(value_mode_loop_rec > 0) {
                        DebugLog.log("checkRefreshEnd but --- mode == W18_MODE_RECORD_NORMAL && value_mode_loop_rec > 0 --- change W18_MODE_RECORD_LOOP");
                        refreshing = false;
                        modeReady = false;
                        configReady = false;
                        requestModeChange(2);
                        return;
                    }
                    if(value_ml_record_interval > 0) {
                        DebugLog.log("checkRefreshEnd but --- mode == W18_MODE_RECORD_NORMAL && value_ml_record_interval > 0 --- change W18_MODE_RECORD_LAPSE");
                        refreshing = false;
                        modeReady = false;
                        configReady = false;
                        requestModeChange(3);
                        return;
                    }
                }else if(mode == 2 && value_mode_loop_rec == 0 && value_ml_record_interval > 0) {
                    DebugLog.log("checkRefreshEnd but --- mode == W18_MODE_RECORD_LOOP && value_mode_loop_rec == 0 && value_ml_record_interval > 0 --- change W18_MODE_RECORD_LAPSE");
                    refreshing = false;
                    modeReady = false;
                    configReady = false;
                    requestModeChange(3);
                    return;
                }else if(mode == 3 && value_mode_loop_rec > 0 && value_ml_record_interval == 0) {
                    DebugLog.log("checkRefreshEnd but --- mode == W18_MODE_RECORD_LAPSE && value_mode_loop_rec > 0 && value_ml_record_interval == 0 --- change W18_MODE_RECORD_LOOP");
                    refreshing = false;
                    modeReady = false;
                    configReady = false;
                    requestModeChange(2);
                    return;
                }
            }
            // The mode already agrees with the settings, so the refresh ends here with a status
            // ping.
            DebugLog.log("checkRefreshEnd end~~~");
            refreshing = false;
            sendPing();
        }
    }

    /**
     * A second call before the mode reply arrives sends nothing. onModeResponse resets the flag
     * and broadcasts the battery level.
     */
    private void requestBatteryInfo(){
        DebugLog.log(tag,"");
        if(!batteryRequested) {
            sendBatteryRequest();
            batteryRequested = true;
        }
    }
    /**
     * The reply gives sizes in megabytes, and they are stored as bytes.
     */
    private void onCapacityResponse(Command msg){
        DebugLog.log(tag);
        CapacityInfo info = new CapacityInfo(msg.getData());
        DebugLog.log(tag, "capacity:"+info.toString());
        // The 1024l literal makes the product long. For 30000 MB it is 31,457,280,000 bytes, which
        // would overflow int arithmetic.
        state.totalSpace = info.totalMb * 1024l * 1024l;
        state.leftSpace = info.freeMb * 1024l * 1024l;
        DebugLog.log(tag, "total:"+state.totalSpace+" left:"+state.leftSpace);

        // During a refresh this reply only counts as the capacity step, with no broadcast.
        if(refreshing) {
            capacityReady = true;
            checkRefreshComplete();
        }else{
            // queryPending is set after a format, a card event or an empty state report. The
            // capacity reply that follows broadcasts W18_TYPE_UPDATE_TFCARD_STATUS once instead of
            // the usual ping.
            if(queryPending) {
                queryPending = false;
                sendCommand(W18Global.W18_TYPE_UPDATE_TFCARD_STATUS);
            }else {
                sendPing();
            }
        }
    }
    /**
     * An empty report (state and value both 0, or state 1 with value 0) queues a later status poll
     * and marks the next capacity reply for the card-status broadcast. Other reports are handled
     * by the current mode.
     */
    private void onStateResponse(Command msg){
        DebugLog.log(tag);
        StateReport rs = new StateReport(msg.getData());
        DebugLog.log(tag,"state = "+rs.state+"value = "+rs.value);
        // With state 1 and value 0 the card space is zeroed and any running record or capture is
        // treated as ended without telling the device. The next poll is 3 s later, against 2 s for
        // the all-zero report.
        if(rs.state == 1 && rs.value == 0){
            state.leftSpace = 0;
            state.totalSpace = 0;
            if(state.recording || state.capturing){
                stopping = false;
                abortingCapture = false;
                state.recording = false;
                state.capturing = false;
                handler.sendEmptyMessageDelayed(msgCheckRecording, 100);
            }
            queryPending = true;
            handler.sendEmptyMessageDelayed(msgPollStatus, 3000);
            return;
        }else if(rs.state == 0 && rs.value == 0){
            queryPending = true;
            handler.sendEmptyMessageDelayed(msgPollStatus, 2000);
            return;
        }
        // In modes 4 and 6, report state 4 queues a refresh 200 ms later, which clears the capture
        // flag.
        if(state.mode == 4){
            if(rs.state == 4){
                handler.sendEmptyMessageDelayed(msgRefreshState, 200);
                return;
            }
        }else if(state.mode == 5){
            if(rs.state == 8){
                state.captureTime = rs.value;
                if(state.captureTime<=1){
                    link.togglePreview();
                }
                sendPing();
            }
            // The preview toggles on state 4 only if the last countdown was 1 or less. Otherwise
            // this report changes nothing.
            if(rs.state == 4){
                if(state.captureTime<=1){
                    link.togglePreview();
                    sendPing();
                }
            }
        }else if(state.mode == 6){
            if(rs.state == 4){
                handler.sendEmptyMessageDelayed(msgRefreshState, 200);
                return;
            }
        }else if(state.mode == 7){
            if(rs.state == 4){
                link.togglePreview();
                handler.sendEmptyMessageDelayed(msgRefreshState, 200);
                return;
            }
            if(rs.state == 8){
                state.captureTime = rs.value;
                sendPing();
            }
        }else if(state.mode == 0){
            if(rs.state == 6) {
                state.recordingTime = rs.value;
                sendPing();
            }
            if(rs.state == 5){
                link.togglePreview();
                handler.sendEmptyMessageDelayed(msgCapacityCheck, 200);
                return;
            }
        }else if(state.mode == 1){
            if(rs.state == 6) {
                state.recordingTime = rs.value;
                sendPing();
            }
            if(rs.state == 5){
                link.togglePreview();
                handler.sendEmptyMessageDelayed(msgCapacityCheck, 200);
                return;
            }
        }else if(state.mode == 2){
            if(rs.state == 6) {
                state.recordingTime = rs.value;
                // recordMaxTime is the loop length in seconds, set by launch. A 3-minute loop
                // gives 180, so the preview toggles when recordingTime reaches 179.
                if (state.recordingTime == state.recordMaxTime - 1)//自动结束录前隐藏图像
                    link.togglePreview();
                sendPing();
            }
            if(rs.state == 5){
                link.togglePreview();
                handler.sendEmptyMessageDelayed(msgCapacityCheck, 200);
                return;
            }
        }else if(state.mode == 3){
            if(rs.state == 6) {
                state.recordingTime = rs.value;
                sendPing();
            }
            if(rs.state == 5){
                link.togglePreview();
                handler.sendEmptyMessageDelayed(msgCapacityCheck, 200);
                return;
            }
        }
    }
    /**
     * The payload is a list of 8-byte entries: a short value at offset i*8 and a short setting
     * index at i*8+4. The claimed count is clamped to the entries the data can hold.
     */
    private void onSysConfigResponse(Command msg){
        DebugLog.log(tag);
        ConfigReply dataResp = new ConfigReply(msg.getData());
        int c = dataResp.count;
        // The +2 admits a last entry with only 6 bytes. A 38-byte array gives 40/8 = 5 entries,
        // and the last index short is read from bytes 36 and 37.
        int available = dataResp.data == null ? 0 : (dataResp.data.length + 2) / 8;
        if (c < 0) {
            c = 0;
        }
        if (c > available) {
            c = available;
        }
        int value;
        int index;
        // A new array replaces the old one on every reply, and its length equals the entry count.
        // Indexes at or above the count are skipped, and slots no entry names stay 0.
        state.settingValues = new int[c];
        DebugLog.log(tag, "respSysConfig mode: " + dataResp.mode + "dataResp.count:"+dataResp.count);
        for (int i = 0; i < c; i++) {
            value = ByteReader.readShort(dataResp.data, i * 8);
            index = ByteReader.readShort(dataResp.data, i * 8 + 4);
            if (index < 0 || index >= state.settingValues.length) {
                DebugLog.log(tag, "i = "+i+" value = "+value+" index = "+index+" out of range");
                continue;
            }
            state.settingValues[index] = value;
            DebugLog.log(tag, "i = "+i+" value = "+value+" index = "+index);
        }

        // the wireless setting is always reported as on
        int indexWifi = getTagIndex("ml_device_wireless");
        DebugLog.log(tag, "indexWifi = "+indexWifi);
        if(indexWifi > 100) indexWifi-=100;
        if(indexWifi > 0 && indexWifi<state.settingValues.length)
            state.settingValues[indexWifi] = 1;

        // During a refresh this reply counts as the config step. Otherwise a pending mode change
        // is unlocked 200 ms later, and the new state is pinged.
        if(refreshing) {
            configReady = true;
            checkRefreshComplete();
        }else {
            if (modeChanging) {
                handler.sendEmptyMessageDelayed(msgClearHold, 200);
            }
            sendPing();
        }
    }

    /**
     * Broadcasts {"type": device-status-update} with no other fields. Listeners are expected to
     * read the new values through the API object.
     */
    private void sendPing(){
        DebugLog.log(tag);
        JSONObject sensorJson = new JSONObject();
        try{
            sensorJson.put("type", W18Global.W18_TYPE_UPDATE_DEVICE_STATUS);
        }catch(JSONException e){
            e.printStackTrace();
        }
        link.broadcastJsonStr(sensorJson.toString());
    }

    private void handleNoopReply(Command msg){
        DebugLog.log(tag);
    }

    /**
     * Each mode reply stores the mode, the battery level and, during a refresh, modeReady. Setting
     * modeReady does not itself run checkRefreshComplete; the check runs when a capacity, status
     * or config reply arrives.
     */
    private void onModeResponse(Command msg){
        DebugLog.log(tag,"");
        ModeReply mode = new ModeReply(msg.getData());
        DebugLog.log(tag,"respGetMode: \n["+ mode.toString() + "]");
        state.mode = mode.mode;
        // Integer division files modes 4 to 7 as capture (5/4 = 1) and modes 0 to 3 as record (3/4
        // = 0). Any other value, such as 8 (8/4 = 2), is also filed as record.
        if (state.mode / 4 == 1) {
            state.captureMode = state.mode;
        }else{
            state.recordMode = state.mode;
        }

        if(refreshing) {
            modeReady = true;
        }

        state.batteryLevel = mode.battery;

        // Only a request made through requestBatteryInfo produces the battery broadcast. Battery
        // requests sent by reset or the retry message update the level silently.
        if(batteryRequested){
            DebugLog.log(tag,"respGetMode:"+state.batteryLevel);
            batteryRequested = false;
            sendCommand(W18Global.W18_TYPE_GET_BATTERY);
        }

        requestCurrentMode();
    }

    /**
     * Broadcasts a JSON object whose only field is type, set to the given code.
     */
    private void sendCommand(int code){
        DebugLog.log(tag);
        JSONObject batteryInfoJson = new JSONObject();
        try{
            batteryInfoJson.put("type", code);
        }catch(JSONException e){
            e.printStackTrace();
        }
        link.broadcastJsonStr(batteryInfoJson.toString());
    }
    /**
     * Searches each group of the settings array for an item whose "tag" equals the argument and
     * returns its position inside that group, not a global position. Example: a tag third in the
     * second group gives 2. The result is -1 when nothing matches, the array is empty or state is
     * null.
     */
    private int getTagIndex(String tag1){
        JSONArray counts = settings.getAllSettings();
        int tagIndex = -1;
        if(counts.length() <=0){
            DebugLog.log("getTagIndexInValues arraySetData.count <= 0 ERROR!!!");
            return -1;
        } else{
            if (state != null) {
                try {
                    for (int gIndex = 0; gIndex < counts.length(); gIndex++) {
                        JSONArray settings = (JSONArray) counts.get(gIndex);
                        for (int i = 0; i < settings.length(); i++) {
                            JSONObject curItem = (JSONObject) settings.get(i);
                            String tag_temp = curItem.getString("tag");
                            if (tag_temp.equals(tag1)) {
                                tagIndex = i;
                                break;
                            }
                        }
                        if (tagIndex != -1) {
                            break;
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }
        DebugLog.log("getTagIndexInValues tag:"+tag1+
                ", index:"+tagIndex);
        return tagIndex;
    }
    /**
     * Keeps only digits and dots, so " 1.5 s" gives "1.5" and "10 min" gives "10". Null or empty
     * input gives null, and a string without digits gives "".
     */
    private String extractNumber(String s){
        String result = null;
        if (null != s && s.length()>0) {
            s = s.trim();
            result="";
            for (int i = 0; i < s.length(); i++) {
                if((s.charAt(i)>='0' && s.charAt(i)<='9') || (s.charAt(i)=='.')) result += s.charAt(i);
            }
        }
        return result;
    }

    /**
     * The lock is set before the command goes out, so callers see modeChanging at once. It clears
     * only after a later config reply.
     */
    private void requestModeChange(int newMode) {
        DebugLog.log(tag);
        modeChanging = true;
        DeviceCommand dc = new DeviceCommand(state.deviceId, 0x64d, ModeChangePayload.create(newMode), ModeChangePayload.flags());
        link.ioCtrl(dc);
    }

    /**
     * Runs for a 0x64e reply and resends the battery request 100 ms later.
     */
    private void onRetryReply(Command msg){
        DebugLog.log(tag);
        handler.sendEmptyMessageDelayed(msgRetryStatus, 100);
    }
    /**
     * Entry point for every device reply. The code picks the handler, and codes not listed are
     * ignored.
     */
    @Override
    public void submit(Command msg){
        DebugLog.log(tag,"msg:"+msg);
        switch(msg.getCode()) {
            // This reply and the 0xa05b event both mark the next capacity reply for the
            // card-status broadcast and poll 2 s later.
            case 0x646:
                queryPending = true;
                handler.sendEmptyMessageDelayed(msgPollStatus, 2000);
                break;
            case 0x640:
                tryFinishRefresh();
                break;
            case 0x648:
                onCapacityResponse(msg);
                break;
            case 0x666:
                onStateResponse(msg);
                break;
            case 0x661:
                scheduleStatusPoll();
                break;
            case 0x654:
                onSysConfigResponse(msg);
                break;
            // Both codes go to the same handler.
            case 0x663:
            case 0xa047:
                checkRecordingFlag();
                break;
            case 0x650:
                requestCurrentMode();
                break;
            case 0x665:
                onModeResponse(msg);
                break;
            case 0x736:
                handleNoopReply(msg);
                break;
            case 0x64e:
                onRetryReply(msg);
                break;
            // The reset-success broadcast and network deinit happen 2 s after this reply, through
            // msgSyncState.
            case 0x711:
                handler.sendEmptyMessageDelayed(msgSyncState, 2000);
                break;
            // The same reset as the state 1, value 0 report, except that the next poll comes after
            // 2 s. Both branches set queryPending and queue the poll; the first also pings after
            // 100 ms.
            case 0xa05b:
                state.leftSpace = 0;
                state.totalSpace = 0;
                if(state.recording || state.capturing){
                    stopping = false;
                    abortingCapture = false;
                    state.recording = false;
                    state.capturing = false;
                    handler.sendEmptyMessageDelayed(msgCheckRecording, 100);
                    queryPending = true;
                    handler.sendEmptyMessageDelayed(msgPollStatus, 2000);
                    return;
                }
                queryPending = true;
                handler.sendEmptyMessageDelayed(msgPollStatus, 2000);
                break;
        }
    }
    /**
     * Starts a refresh. Then the battery request, the status query and the time sync are sent in
     * that order, and their replies set the ready flags.
     */
    @Override
    public void reset(){
        DebugLog.log(tag);
        refreshing = true;
        capacityReady = false;
        statusReady = false;
        modeReady = false;
        sendBatteryRequest();
        queryStatus();
        sendDeviceTime();
    }
    /**
     * dev.device must be a DeviceState2, or the cast throws. setApi gives the state object the API
     * instance that callers use.
     */
    public DeviceController2(DeviceManager dev){
        DebugLog.log(tag);
        state = (DeviceState2) dev.device;
        link = dev;
        settings = dev.deviceSettings;
        api = new ControlApiImpl();
        state.setApi(api);
    }
    /**
     * Getters read the shared state or map stored values to display text. Setters encode a tag and
     * value into a 0x64f command. Several getters and setters return a fixed -15 without touching
     * the device.
     */
    private class ControlApiImpl implements DVCtrlApi{
        @Override
        public String getCaptureAutoTimeStr() {
            String tag = "mode_auto_pic";
            int value = getCaptureAutoTimeValue();
            return settings.getSettingValue(tag, value);
        }

        @Override
        public int getCaptureAutoTimeValue() {
            String tag = "mode_auto_pic";
            int tIndex = getTagIndex(tag);
            int value_t = 0;

            // A missing array, or an index from getTagIndex outside it, falls back to 0.
            if(state.settingValues!=null && tIndex >= 0 && tIndex < state.settingValues.length){
                value_t = state.settingValues[tIndex];
            }else{
                DebugLog.log("getCaptureAutoTimeValue -- tag:"+tag+" tIndex:"+tIndex+" error!!!");
            }
            return value_t;
        }

        /**
         * Same lookup pattern as the auto-capture getter: a missing array or out-of-range index
         * gives 0.
         */
        @Override
        public int getCaptureMotionTimeValue() {
            String tag = "three_continue_mode";
            int tIndex = getTagIndex(tag);
            int value_t = 0;

            if(state.settingValues!=null && tIndex >= 0 && tIndex < state.settingValues.length){
                value_t = state.settingValues[tIndex];
            }else{
                DebugLog.log("getCaptureMotionTimeValue -- tag:"+tag+" tIndex:"+tIndex+" error!!!");
            }
            return value_t;
        }

        @Override
        public String getCaptureMotionTimeStr() {
            String tag = "three_continue_mode";
            int value_t = getCaptureMotionTimeValue();
            return settings.getSettingValue(tag, value_t);
        }

        @Override
        public int getCaptureTimerTimeValue() {
            String tag = "mode_timing_pic";
            int tIndex = getTagIndex(tag);
            int value_t = 0;

            if(state.settingValues!=null && tIndex >= 0 && tIndex < state.settingValues.length){
                value_t = state.settingValues[tIndex];
            }else{
                DebugLog.log("getCaptureTimerTimeValue -- tag:"+tag+" tIndex:"+tIndex+" error!!!");
            }
            return value_t;
        }

        @Override
        public String getCaptureTimerTimeStr() {
            String tag = "mode_timing_pic";
            int value_t = getCaptureTimerTimeValue();
            return settings.getSettingValue(tag, value_t);
        }

        /**
         * The fixed -15 getters here and below read nothing from the state.
         */
        @Override
        public int getImageRotationOnOff() {
            return -15;
        }

        @Override
        public int getExposureValue() {
            return -15;
        }

        @Override
        public int getLightFreqValue() {
            return -15;
        }

        @Override
        public int getIndicatedLightOnOff() {
            return -15;
        }

        /**
         * Modes 0 to 3 read the record resolution and modes 4 to 7 the photo resolution. Any other
         * mode searches for an empty tag, and the result is 0 if no index is found.
         */
        @Override
        public int getModeResolutionValue(int mode) {
            String tag = "";
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    tag = "ml_record_resolution";
                    break;
                case 4:
                case 7:
                case 6:
                case 5:
                    tag = "ml_photo_resolution";
                    break;
            }
            int tIndex = getTagIndex(tag);
            int value_t = 0;

            if(state.settingValues!=null && tIndex >= 0 && tIndex < state.settingValues.length){
                value_t = state.settingValues[tIndex];
            }else{
                DebugLog.log("getModeResolutionValue -- mode:"+mode+"  tag:"+tag+" tIndex:"+tIndex+" error!!!");
            }
            DebugLog.log("getModeResolutionValue -- mode:"+mode+"  tag:"+tag+" tIndex:"+tIndex+" value:"+value_t);
            return value_t;
        }

        /**
         * Modes outside 0 to 7 return null.
         */
        @Override
        public String getModeResolutionStr(int mode) {
            int value_t = getModeResolutionValue(mode);
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return settings.getSettingValue("ml_record_resolution", value_t);
                case 4:
                case 7:
                case 6:
                case 5:
                    return settings.getSettingValue("ml_photo_resolution", value_t);
            }
            return null;
        }

        @Override
        public int getRecordLoopTimeValue() {
            String tag = "mode_loop_rec";
            int tIndex = getTagIndex(tag);
            int value_t = 0;

            if(state.settingValues!=null && tIndex >= 0 && tIndex < state.settingValues.length){
                value_t = state.settingValues[tIndex];
            }else{
                DebugLog.log("getRecordLoopTimeValue -- tag:"+tag+" tIndex:"+tIndex+" error!!!");
            }
            return value_t;
        }

        @Override
        public String getRecordLoopTimeStr() {
            String tag = "mode_loop_rec";
            int value_t = getRecordLoopTimeValue();
            return settings.getSettingValue(tag, value_t);
        }

        @Override
        public int getRecordLapseTimeValue() {
            String tag = "ml_record_interval";
            int tIndex = getTagIndex(tag);
            int value_t = 0;

            if(state.settingValues!=null && tIndex >= 0 && tIndex < state.settingValues.length){
                value_t = state.settingValues[tIndex];
            }else{
                DebugLog.log("getRecordLapseTimeValue -- tag:"+tag+" tIndex:"+tIndex+" error!!!");
            }
            return value_t;
        }

        @Override
        public String getRecordLapseTimeStr() {
            String tag = "ml_record_interval";
            int value_t = getRecordLapseTimeValue();
            return settings.getSettingValue(tag, value_t);
        }

        @Override
        public int getWhiteBalanceValue() {
            return -15;
        }

        /**
         * These getters return fields of the shared state unchanged. The reply handlers and launch
         * are what update them.
         */
        @Override
        public int getRecordingTime() {

            return state.recordingTime;
        }

        @Override
        public int getTimeWaterMarkOnOff() {
            return -15;
        }

        @Override
        public int getRecordSoundOnOff() {
            return -15;
        }

        /**
         * Reports 1 or 0 from the link's connection state rather than from a setting value.
         */
        @Override
        public int getWifiOnOff() {
            return link.isDeviceConnected()?1:0;
        }

        @Override
        public int getCurMode(){

            return state.mode;
        }

        @Override
        public int getCurModeRecord(){
            return state.recordMode;
        }

        @Override
        public int getCurModeCapture(){
            return state.captureMode;
        }

        @Override
        public float getCaptureTime() {
            return state.captureTime;
        }

        @Override
        public int getBatteryInfo() {
            return state.batteryLevel;
        }

        @Override
        public long getTFCardSizeTotal() {

            return state.totalSpace;
        }

        @Override
        public long getTFCardSizeLeft() {

            return state.leftSpace;
        }

        @Override
        public int getSensorMode() {
            return -15;
        }

        @Override
        public int getScreenSaverValue() {
            return -15;
        }

        /**
         * Returns the settings entry for the mode's resolution tag, chosen the same way as in
         * getModeResolutionValue.
         */
        @Override
        public JSONObject getModeResolutionInfo(int mode) {
            String tag = "";
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    tag = "ml_record_resolution";
                    break;
                case 4:
                case 7:
                case 6:
                case 5:
                    tag = "ml_photo_resolution";
                    break;
            }
            return settings.getSetting(tag);
        }

        @Override
        public int setImageRotationOnOff(int onOff) {
            return -15;
        }

        @Override
        public int setExposureValue(int value) {
            return -15;
        }

        @Override
        public int setLightFreqValue(int lightFreqValue) {
            return -15;
        }

        @Override
        public int setIndicatedLightOnOff(int onOff) {
            return -15;
        }

        /**
         * Refuses with -11 while recording, capturing or changing mode. The local settingValues
         * array is not updated here; the device is only sent the new value.
         */
        @Override
        public int setModeResolutionValue(int mode, int value) {
            if (isCapturing() || isRecording() || modeChanging) {
                return -11;
            }
            String tag = "";
            switch (mode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    tag = "ml_record_resolution";
                    break;
                case 4:
                case 7:
                case 6:
                case 5:
                    tag = "ml_photo_resolution";
                    break;
            }
            // UTF-8 is a charset every Java platform must support, so tagBytes is filled in
            // practice.
            byte[] tagBytes = null;
            try {
                tagBytes = tag.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand dc = new DeviceCommand(state.deviceId, 0x64f, SetValuePayload.encode(8, value, tagBytes), SetValuePayload.flags());
            link.ioCtrl(dc);
            return 0;
        }

        /**
         * Same busy check and command shape as the resolution setter. This one does not request a
         * mode change, unlike setSetValue with the same tag.
         */
        @Override
        public int setRecordLoopTimeValue(int value) {
            if (isCapturing() || isRecording() || modeChanging) {
                return -11;
            }
            String tag = "mode_loop_rec";
            byte[] tagBytes = null;
            try {
                tagBytes = tag.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand dc = new DeviceCommand(state.deviceId, 0x64f, SetValuePayload.encode(8, value, tagBytes), SetValuePayload.flags());
            link.ioCtrl(dc);
            return 0;
        }

        @Override
        public int setRecordLapseTimeValue(int value) {
            if (isCapturing() || isRecording() || modeChanging) {
                return -11;
            }
            String tag = "ml_record_interval";
            byte[] tagBytes = null;
            try {
                tagBytes = tag.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand dc = new DeviceCommand(state.deviceId, 0x64f, SetValuePayload.encode(8, value, tagBytes), SetValuePayload.flags());
            link.ioCtrl(dc);
            return 0;
        }

        @Override
        public int setWhiteBalanceValue(int value) {
            return -15;
        }

        @Override
        public int setTimeWaterMarkOnOff(int onOff) {
            return -15;
        }

        @Override
        public int setRecordSoundOnOff(int onOff) {
            return -15;
        }

        @Override
        public int setWifiOff() {
            return -15;
        }

        @Override
        public int setScreenSaverValue(int second) {
            return -15;
        }

        @Override
        public int setSensorMode(int mode) {
            return -15;
        }

        /**
         * The capture setters below follow the same pattern: busy check, UTF-8 tag, 0x64f command
         * with SetValuePayload, and return 0.
         */
        @Override
        public int setCaptureAutoTimeValue(int value) {
            if (isCapturing() || isRecording() || modeChanging) {
                return -11;
            }
            String tag = "mode_auto_pic";
            byte[] tagBytes = null;
            try {
                tagBytes = tag.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand dc = new DeviceCommand(state.deviceId, 0x64f, SetValuePayload.encode(8, value, tagBytes), SetValuePayload.flags());
            link.ioCtrl(dc);
            return 0;
        }

        @Override
        public int setCaptureMotionTimeValue(int value) {
            if (isCapturing() || isRecording() || modeChanging) {
                return -11;
            }
            String tag = "three_continue_mode";
            byte[] tagBytes = null;
            try {
                tagBytes = tag.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand dc = new DeviceCommand(state.deviceId, 0x64f, SetValuePayload.encode(8, value, tagBytes), SetValuePayload.flags());
            link.ioCtrl(dc);
            return 0;
        }

        @Override
        public int setCaptureTimerTimeValue(int value) {
            if (isCapturing() || isRecording() || modeChanging) {
                return -11;
            }
            String tag = "mode_timing_pic";
            byte[] tagBytes = null;
            try {
                tagBytes = tag.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand dc = new DeviceCommand(state.deviceId, 0x64f, SetValuePayload.encode(8, value, tagBytes), SetValuePayload.flags());
            link.ioCtrl(dc);
            return 0;
        }

        /**
         * Returns -7 for a null or empty tag, no settings array, or an index outside it.
         * checkRefreshComplete and changeMode treat -7 as neither 0 nor positive.
         */
        @Override
        public int getSetValue(String tag) {
            if(tag != null && !"".equals(tag) && state!= null && state.settingValues != null) {
                int index = getTagIndex(tag);
                DebugLog.log(DeviceController2.this.tag, "getSetValue-["+"tag:"+tag+"]" + "index:" + index);
                if(index >=0 && state.settingValues.length > index) {
                    DebugLog.log(DeviceController2.this.tag, "getSetValue-["+"tag:"+tag+"]" + "" + state.settingValues[index]);
                    return state.settingValues[index];
                }
            }
            return -7;
        }

        /**
         * Rejects a null or empty tag and negative values with -7, but has no busy check. After
         * sending, it may request a mode change that matches the new value.
         */
        @Override
        public int setSetValue(String tag, int value) {
            if(tag == null || "".equals(tag) || value < 0) {
                return -7;
            }

            byte[] tagBytes = null;
            try {
                tagBytes = tag.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DeviceCommand dc = new DeviceCommand(state.deviceId, 0x64f, SetValuePayload.encode(8, value, tagBytes), SetValuePayload.flags());
            link.ioCtrl(dc);

            // Example: in mode 7, setting mode_auto_pic to 2 requests mode 5; in mode 0, setting
            // ml_record_interval to 5 requests mode 3.
            if (!modeChanging) {
                int mode = state.mode;
                if (mode == 7 && tag.equals("mode_auto_pic")&& value > 0) {
                    requestModeChange(5);
                }else if (mode == 5 && tag.equals("mode_auto_pic")&& value == 0) {
                    requestModeChange(7);
                } else if ((mode == 2 && tag.equals("mode_loop_rec")&& value == 0) || (mode == 3 && tag.equals("ml_record_interval")&& value == 0) ) {
                    requestModeChange(0);
                }else if ((mode == 2 || mode == 0) && tag.equals("ml_record_interval")&& value > 0) {
                    requestModeChange(3);
                }else if ((mode == 3 || mode == 0) && tag.equals("mode_loop_rec")&& value > 0) {
                    requestModeChange(2);
                }
            }

            return 0;
        }

        @Override
        public int reqBatteryInfo() {
            requestBatteryInfo();
            return 0;
        }

        /**
         * Refused with -11 while recording or capturing. Otherwise it sends 0x710 with value 1.
         */
        @Override
        public int resetDevice() {
            if(isCapturing() || isRecording()){
                return -11;
            }
            link.sendIoCtrlValue(0x710, 1);
            return 0;
        }

        /**
         * Refused with -11 while recording or capturing, because the format would drop the card
         * under a running job.
         */
        @Override
        public int formatDeviceCard() {
            if(isCapturing() || isRecording()){
                return -11;
            }
            // The capacity reply that follows the format broadcasts W18_TYPE_UPDATE_TFCARD_STATUS.
            queryPending = true;
            link.sendIoCtrlValue(0x645, 1);
            return 0;
        }

        /**
         * Checks run in order: busy gives -11, a total of 0 or less gives -13, and free space of
         * 100 MB or less gives -14. Example: exactly 104,857,600 bytes left is 100 MB and is
         * refused; 101 MB passes.
         */
        @Override
        public int launch() {
            if(isRecording() || isCapturing() || modeChanging){
                return -11;
            }
            long total = getTFCardSizeTotal();
            long left = getTFCardSizeLeft();
            if(total <= 0){
                return -13;
            }
            if((left/1024/1024) <= 100){
                return -14;
            }
            int mode = getCurMode();
            // Modes 4 and 6 return straight after toggling the preview, so no ping is sent for
            // them.
            if(mode == 4 || mode == 6){
                state.capturing = true;
                link.sendIoCtrlValue(0x660,1);
                link.togglePreview();
                return 0;
            }else if(mode == 5){
                state.capturing = true;
                link.sendIoCtrlValue(0x660,1);
                // The countdown comes from the display text. Text containing "0.", such as "0.5s",
                // is parsed as a float 0.5. Other text, such as "3s", must reduce to a whole
                // number, or Integer.parseInt throws.
                String time_str_temp = extractNumber(getCaptureAutoTimeStr());
                DebugLog.log(tag,"launch -- capture auto - timestr:"+time_str_temp);
                if(getCaptureAutoTimeStr().contains("0.")) {
                    state.captureTime = Float.parseFloat(time_str_temp);
                }else{
                    state.captureTime = Integer.parseInt(time_str_temp);
                }
                DebugLog.log(tag,"launch -- capture auto - time:"+state.captureTime);
            }else if(mode == 7){
                state.capturing = true;
                link.sendIoCtrlValue(0x660,1);
                String time_str_temp = extractNumber(getCaptureTimerTimeStr());
                state.captureTime = Integer.parseInt(time_str_temp);
                DebugLog.log(tag,"launch -- capture timer - time:"+state.captureTime);
            }else if(mode == 0 || mode == 3){
                state.recording = true;
                state.recordingTime = 0;
                link.sendIoCtrlValue(0x662,1);
                DebugLog.log(tag,"launch -- record normal/lapse - start");
            }else if(mode == 1){
                state.recording = true;
                state.recordingTime = 0;
                link.sendIoCtrlValue(0x662,1);
                DebugLog.log(tag,"launch -- record SLOW - start");
            }else if(mode == 2){
                state.recording = true;
                state.recordingTime = 0;
                // The loop text is taken as minutes. "5min" gives 5, so recordMaxTime is 300
                // seconds, and onStateResponse uses that for the early preview toggle.
                String str_temp = extractNumber(getRecordLoopTimeStr());
                int max_min = Integer.parseInt(str_temp);
                state.recordMaxTime = max_min * 60;
                link.sendIoCtrlValue(0x662,1);
                DebugLog.log(tag,"launch -- record loop - start maxtime:"+state.recordMaxTime);
            }else{
                return 0;
            }
            sendPing();

            return 0;
        }

        /**
         * Returns -12 when nothing runs, and -11 when a stop is already pending or in modes 4, 6
         * and 7. The flags set here are cleared later by state-report and poll handling, not by
         * this method.
         */
        @Override
        public int abort() {
            if(!isRecording() && !isCapturing()){
                return -12;
            }
            if (stopping || abortingCapture){
                return -11;
            }
            int mode = state.mode;
            if(mode == 4 || mode == 7 ||
                    mode == 6){
                return -11;
            }
            if (mode == 5) {
                abortingCapture = true;
                link.sendIoCtrlValue(0x660, 0);
            } else if(mode == 0 || mode == 3 ||
                    mode == 2 || mode == 1){
                stopping = true;
                link.sendIoCtrlValue(0x662, 0);
            }
            return 0;
        }

        @Override
        public boolean isCapturing() {

            return state.capturing;
        }

        @Override
        public boolean isRecording() {

            return state.recording;
        }

        /**
         * Always returns -1 without sending anything.
         */
        @Override
        public int changeCam() {
            int ret = -1;
            return ret;
        }

        /**
         * Refuses while busy, pings without a command when the mode is already current, and
         * rejects mode 1 with -1. Otherwise it requests the mode, then adjusts the settings so
         * they agree with it. The setSetValue calls run with modeChanging already true, so they
         * cannot request another mode change.
         */
        @Override
        public int changeMode(int newMode) {
            DebugLog.log(tag,"mode:"+newMode);
            if(isRecording() || isCapturing() || modeChanging){
                return -11;
            }
                if (newMode == state.mode) {
                    sendPing();
                    return 0;
                }
                if (newMode == 1) {
                    DebugLog.log("V3H3 no W18_MODE_RECORD_SLOW error!!!");
                    return -1;
                }
                requestModeChange(newMode);

                if(newMode == 5 || newMode == 7) {

                    int value_mode_auto_pic = getSetValue("mode_auto_pic");
                    // Example: switching to mode 5 while mode_auto_pic is 0 sets it to 1;
                    // switching to mode 7 while it is positive sets it to 0.
                    if(newMode == 5 && value_mode_auto_pic == 0) {
                        DebugLog.log("change mode but --- mode == W18_MODE_CAPTURE_AUTO && value_mode_auto_pic == 0 -- set mode_auto_pic 1");
                        setSetValue("mode_auto_pic", 1);
                        return 0;
                    }else if(newMode == 7 && value_mode_auto_pic > 0) {
                        DebugLog.log("change mode but --- mode == W18_MODE_CAPTURE_TIMER && value_mode_auto_pic > 0 -- set mode_auto_pic 0");
                        setSetValue("mode_auto_pic", 0);
                        return 0;
                    }

                }else {

                    int value_mode_loop_rec = getSetValue("mode_loop_rec");//录影记录周期-循环
                    int value_ml_record_interval = getSetValue("ml_record_interval");//录影记录周期-缩时

                    // Mode 0 needs both loop and interval at 0, so each positive one is cleared.
                    if(newMode == 0 && (value_mode_loop_rec > 0 || value_ml_record_interval > 0)) {
                        if(value_mode_loop_rec > 0) {
                            DebugLog.log("change mode but --- mode == W18_MODE_RECORD_NORMAL && value_mode_loop_rec > 0 -- set mode_loop_rec 0");
                            setSetValue("mode_loop_rec", 0);
                        }
                        if(value_ml_record_interval > 0) {
                            DebugLog.log("change mode but --- mode == W18_MODE_RECORD_NORMAL && value_ml_record_interval > 0 -- set ml_record_interval 0");
                            setSetValue("ml_record_interval", 0);
                        }
                        return 0;
                    }else if(newMode == 2 && (value_mode_loop_rec == 0 || value_ml_record_interval > 0)) {
                        if(value_ml_record_interval > 0) {
                            DebugLog.log("change mode but --- mode == W18_MODE_RECORD_LOOP && value_ml_record_interval > 0 -- set ml_record_interval 0");
                            setSetValue("ml_record_interval", 0);
                        }
                        if(value_mode_loop_rec == 0) {
                            DebugLog.log("change mode but --- mode == W18_MODE_RECORD_LOOP && value_mode_loop_rec = 0 -- set mode_loop_rec 1");
                            setSetValue("mode_loop_rec", 1);
                        }
                        return 0;
                    }else if(newMode == 3 && (value_mode_loop_rec > 0 || value_ml_record_interval == 0)) {
                        if(value_mode_loop_rec > 0) {
                            DebugLog.log("change mode but --- mode == W18_MODE_RECORD_LAPSE && value_mode_loop_rec > 0 -- set value_mode_loop_rec 0");
                            setSetValue("mode_loop_rec", 0);
                        }
                        if(value_ml_record_interval == 0) {
                            DebugLog.log("change mode but --- mode == W18_MODE_RECORD_LAPSE && value_ml_record_interval = 0 -- set ml_record_interval 1");
                            setSetValue("ml_record_interval", 1);
                        }
                        return 0;
                    }

                }


            return 0;
        }

        /**
         * Refused with -11 while recording or capturing. Otherwise the phone's current local time
         * is sent.
         */
        @Override
        public int syncDeviceTime(){
            if(isCapturing() || isRecording()){
                return -11;
            }
            sendDeviceTime();
            return 0;
        }

        /**
         * These info getters return the settings entry for one fixed tag each, without reading the
         * device values.
         */
        @Override
        public JSONObject getCaptureAutoTimeInfo(){
            String tag = "mode_auto_pic";
            return settings.getSetting(tag);
        }

        @Override
        public JSONObject getCaptureMotionTimeInfo(){
            String tag = "three_continue_mode";
            return settings.getSetting(tag);
        }

        @Override
        public JSONObject getCaptureTimerTimeInfo(){
            String tag = "mode_timing_pic";
            return settings.getSetting(tag);
        }

        @Override
        public JSONObject getRecordLapseTimeInfo(){
            String tag = "ml_record_interval";
            return settings.getSetting(tag);
        }

        @Override
        public JSONObject getRecordLoopTimeInfo(){
            String tag = "mode_loop_rec";
            return settings.getSetting(tag);
        }

    }

}
