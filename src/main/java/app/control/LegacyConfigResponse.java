/*
 * Parses the V3 camera's settings text into option-index fields. Missing keys and unreadable text
 * both leave fields at 0.
 */
package app.control;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The V3 camera's settings, sent as JSON text of option indexes.
 */
public class LegacyConfigResponse {
    public int videoResolution;
    public int recordSound;
    public int recordLapseTime;
    public int recordLoopTime;
    public int slowResolution;
    public int photoResolution;
    public int captureTimerTime;
    public int captureAutoTime;
    public int captureMotionTime;
    public int exposure;
    public int whiteBalance;
    public int imageRotation;
    public int lightFreq;
    public int indicatedLight;
    public int screenSaver;
    public int timeWaterMark;

    /**
     * Kept so that ConfigResponse can read further keys and toString can return the parsed text.
     */
    protected JSONObject json;

    public LegacyConfigResponse(byte[] data) {
        try {
            // Trimming drops surrounding whitespace before parsing; text that is not a JSON object
            // gives an empty object, so every field reads 0.
            json = new JSONObject(new String(data, StandardCharsets.UTF_8).trim());
        } catch (JSONException e) {
            json = new JSONObject();
        }
        // optInt gives 0 for a missing key: {"led":1} sets only indicatedLight to 1.
        videoResolution = json.optInt("video_resolution");
        recordSound = json.optInt("record_sound");
        recordLapseTime = json.optInt("video_delayp");
        recordLoopTime = json.optInt("video_time_length");
        slowResolution = json.optInt("video_slowp");
        photoResolution = json.optInt("photo_resolution");
        captureTimerTime = json.optInt("capture_timer");
        captureAutoTime = json.optInt("capture_auto");
        captureMotionTime = json.optInt("capture_motion");
        // The keys must match the camera's text exactly, including the capitals in "Exposure" and
        // "Time_water_mark" and the space in "image rotation".
        exposure = json.optInt("Exposure");
        whiteBalance = json.optInt("white_balance");
        imageRotation = json.optInt("image rotation");
        lightFreq = json.optInt("light_freq");
        indicatedLight = json.optInt("led");
        screenSaver = json.optInt("screen_switch");
        timeWaterMark = json.optInt("Time_water_mark");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
