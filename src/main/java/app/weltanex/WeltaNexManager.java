/*
 * Forwards settings reads to one implementation picked from the device type string in the
 * constructor, with init loading that implementation's data.
 */
package app.weltanex;

import app.control.DeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import app.settings.SetDao;
import app.settings.SetDaoV3;
import app.settings.SettingDaoV316;
import app.settings.SettingDaoV3H3;

public class WeltaNexManager {
    private final String tag = "WeltaNexMgr";

    /**
     * Assigned only in the constructor; every getter and init forward to it.
     */
    private SetDao delegate;

    public JSONArray getArray() {
        return this.delegate.getItems();
    }

    public JSONObject getObject(String key) {
        return this.delegate.getSetting(key);
    }

    /**
     * The method argument is passed through unchanged; its meaning is defined by the delegate.
     */
    public String getString(String key, int method) {
        return this.delegate.getValue(key, method);
    }

    public WeltaNexManager(DeviceManager dm) {

        // Picks the settings implementation by version; unsupported versions leave the delegate unset.
        if(dm.deviceChecker.devType.equals("V3")) this.delegate = new SetDaoV3(dm);
        else if(dm.deviceChecker.devType.equals("V316")) this.delegate = new SettingDaoV316(dm);
        else if(dm.deviceChecker.devType.equals("V316_V3H3")) this.delegate = new SettingDaoV3H3(dm);
    }

    /**
     * Triggers the delegate's load step.
     */
    public void init() {
        this.delegate.load();
    }
}
