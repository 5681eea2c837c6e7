package device.state;

import model.DeviceStateBase;

/**
 * V316_V3H3 camera state; sizes are in bytes.
 */
public class DeviceState2 extends DeviceStateBase {
    public int recordMaxTime;
    public int batteryLevel;
    public long totalSpace;
    public long leftSpace;
    /**
     * Starts empty, not null, until the camera's settings arrive.
     */
    public int[] settingValues = new int[0];
}
