/*
 * Gates access to settings held by a WeltaNexManager: each getter returns null until init has run.
 * init initializes the store, marks it ready and then asks the host to send a snapshot command.
 */
package dvr.settings;

import app.control.DeviceManager;
import app.weltanex.WeltaNexManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetTool {

    private final String tag = "WeltaNexTool";
    private boolean ready = false;
    private WeltaNexManager store;
    private DeviceManager host;

    public SetTool(DeviceManager host) {
        this.host = host;
        store = new WeltaNexManager(host);
    }

    public int init() {
        store.init();
        ready = true;

        host.sendCmdSnap();

        // Always returns 0; ready is set as soon as store.init returns, before the host command
        // goes out.
        return 0;
    }

    public JSONArray getAllSettings() {
        if (!ready) {
            return null;
        }

        return store.getArray();
    }

    public JSONObject getSetting(String key) {
        if (!ready) {
            return null;
        }

        return store.getObject(key);
    }

    public String getSettingValue(String key, int value) {
        if (!ready) {
            return null;
        }

        return store.getString(key, value);
    }
}
