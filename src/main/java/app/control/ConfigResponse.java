package app.control;

/**
 * The settings of a camera that also reports its sensor choice (video_open_ctl).
 */
public class ConfigResponse extends LegacyConfigResponse {
    public int sensorMode;

    public ConfigResponse(byte[] data) {
        super(data);
        // -1 when the camera's JSON has no video_open_ctl key.
        sensorMode = json.optInt("video_open_ctl", -1);
    }
}
