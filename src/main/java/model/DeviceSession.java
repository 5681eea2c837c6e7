package model;

/**
 * V316 camera state: the current mode's settings and the system settings (list 8).
 */
public class DeviceSession extends DeviceStateBase {
    /**
     * Both start empty, not null, before any list is received.
     */
    public int[] settingValues = new int[0];
    public int[] extraSettingValues = new int[0];
}
