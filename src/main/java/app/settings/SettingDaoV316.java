/*
 * Builds, on a background thread, a table of device settings from XML string-resource lines. A
 * settings-keys file lists the keys of nine groups (record and photo modes, then system), and a
 * language file gives each key a display name and an option list. load takes the file paths from
 * the device manager's checker and starts a thread that runs loadKeyArrays and then
 * buildLangArrays. buildLangArrays turns the key groups into groups of setting objects and
 * publishes them in langArrays. getSetting, getValue and getItems only read langArrays.
 */
package app.settings;

import app.control.AppLog;
import app.control.DeviceManager;

import dvr.settings.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDaoV316 implements SetDao {

    /**
     * Language file read first for names and option lists; set by load.
     */
    private String langFilePath;
    private String configFilePath;
    /**
     * Fallback language file, read only when the language file yields no lines.
     */
    private String defaultLangFilePath;
    /**
     * File holding one string-array of setting keys per group.
     */
    private String settingsFilePath;

    /**
     * One JSONArray of setting objects per key group, in keyArrays order; replaced as a whole by
     * buildLangArrays.
     */
    private volatile JSONArray langArrays;
    /**
     * Key lists per group, rebuilt by loadKeyArrays and read by buildLangArrays on the same loader
     * thread.
     */
    JSONArray keyArrays;

    private final String logTag = "WeltaNexDao_V316";

    private DeviceManager deviceManager;

    /**
     * Scans the lines for the key's name and then its option list, and returns {tag, name, type,
     * values}. Example: lines `<string name="ml_x">Size</string>`, `<string-array name="ml_x">`,
     * `<item>1080P</item>`, `<item>720P</item>`, `</string-array>` give name "Size", type 0 and
     * values ["1080P","720P"].
     */
    private JSONObject buildSettingObject(List list, String key) {
        JSONObject jsonObject = new JSONObject();
        String name = "";
        int listLength = list.size();
        int i = 0;
        JSONArray jsonArray = new JSONArray();
        int readStatus = 0;
        String text;

        search:
        while (true) {
            String s;
            if (i >= listLength) {
                break;
            }

            s = (String) list.get(i);

            // 0 seeks the name line, 1 seeks the array's opening line, 2 collects items until the
            // closing tag.
            switch (readStatus) {
                case 0:
                    // The line must hold the exact opening tag; the rest of that line with both
                    // tags removed and trimmed becomes the name.
                    if (s.contains("<string name=\"" + key + "\">")) {
                        text = s.replace("<string name=\"" + key + "\">", "");
                        text = text.replace("</string>", "");
                        text = text.trim();
                        name = text;

                        // These keys take only a name, so scanning stops before any option list
                        // and they end up with type 2 and empty values.
                        if (key.equals("ml_device_format")) {
                            break search;
                        }
                        if (key.equals("ml_device_resetfactory")) {
                            break search;
                        }
                        if (key.equals("ml_device_wireless_reset")) {
                            break search;
                        }

                        if (key.equals("ml_device_deviceinfo_sd")) {
                            break search;
                        }

                        readStatus = 1;
                    }
                    break;
                case 1:
                    if (s.contains("<string-array name=\"" + key + "\">")) {
                        readStatus = 2;
                    }
                    break;

                case 2:
                    if (s.contains("</string-array>")) {
                        break search;
                    }
                    // Lines inside the array without an item tag are skipped.
                    if (s.contains("<item>")) {
                        s = s.replace("<item>", "");
                        s = s.replace("</item>", "");
                        s = s.trim();
                        jsonArray.put(s);
                    }
                    break;
            }
            i += 1;
        }
        try {
            jsonObject.put("tag", key);
            jsonObject.put("name", name);
            // No items, including a key that was never found (name stays ""), gives type 2; any
            // item gives type 0.
            if (jsonArray.length() <= 0) {
                jsonObject.put("type", 2);
            } else {
                jsonObject.put("type", 0);
            }
            jsonObject.put("values", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Returns the file's lines in order, an empty list when the file does not exist, and the lines
     * read so far when reading fails; it never returns null.
     */
    private List readLines(String configPath) {
        String line;
        List list = new ArrayList();
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        File file = new File(configPath);
        if (!file.exists()) {
            return list;
        }

        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            while (true) {
                line = bufferedReader.readLine();
                if (line == null)
                    break;
                list.add(line);
            }
            bufferedReader.close();
            fileReader.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }

            } catch (IOException e2) {
                e2.printStackTrace();
            }

        } catch (IOException e3) {
            e3.printStackTrace();
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }

            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The order of the puts fixes each group's index, and buildLangArrays relies on the system
     * group being index 8. A list missing from the file still takes its slot as an empty group.
     */
    private void loadKeyArrays() {
        List<String> keyList = readLines(settingsFilePath);
        keyArrays = new JSONArray();

        JSONArray recordNormalArray = readKeyArray(keyList, "record_normal_setting_keys");
        keyArrays.put(recordNormalArray);

        JSONArray recordSlowArray = readKeyArray(keyList, "record_slow_setting_keys");
        keyArrays.put(recordSlowArray);

        JSONArray recordLoopArray = readKeyArray(keyList, "record_loop_setting_keys");
        keyArrays.put(recordLoopArray);

        JSONArray recordTimelapseArray = readKeyArray(keyList, "record_timelapse_setting_keys");
        keyArrays.put(recordTimelapseArray);

        JSONArray photoNormalArray = readKeyArray(keyList, "photo_normal_setting_keys");
        keyArrays.put(photoNormalArray);

        JSONArray photoAutoArray = readKeyArray(keyList, "photo_auto_setting_keys");
        keyArrays.put(photoAutoArray);

        JSONArray photoBurstArray = readKeyArray(keyList, "photo_burst_setting_keys");
        keyArrays.put(photoBurstArray);

        JSONArray photoTimeArray = readKeyArray(keyList, "photo_time_setting_keys");
        keyArrays.put(photoTimeArray);

        JSONArray systemArray = readKeyArray(keyList, "system_setting_keys");
        keyArrays.put(systemArray);

        DebugLog.logCall(logTag, "gArrayKeys: \n" + keyArrays);
    }

    @Override
    public JSONObject getSetting(String key) {
        if (langArrays == null) {
            return null;
        }
        int length = langArrays.length();
        int i = 0;
        // Scans the groups in order and returns the first object whose tag matches, so a key
        // present in two groups resolves to the earlier group.
        while (i < length) {
            try {
                JSONArray subArray = (JSONArray) langArrays.get(i);
                int subLength = subArray.length();
                for (int j = 0; j < subLength; j++) {
                    JSONObject cur = subArray.getJSONObject(j);
                    if (cur.getString("tag").equals(key)) {
                        DebugLog.logCall(logTag, "tag:" + key + " item:" + cur);
                        return cur;
                    }
                }

                i++;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Starts collecting after the first line that contains arrayName anywhere, trims each item's
     * text, and stops at the closing tag. A name that never appears gives an empty array, and a
     * missing closing tag collects items to the end of the file.
     */
    private JSONArray readKeyArray(List lines, String arrayName) {
        JSONArray array = new JSONArray();
        boolean readStatus = false;

        int linesLength = lines.size();
        for(int i = 0; i < linesLength; i++) {
            String s;
            s = (String)lines.get(i);

            if (!readStatus) {
                if (s.contains(arrayName)) {
                    readStatus = true;
                }
            } else {
                if (s.contains("<item>")) {
                    s = s.replace("<item>", "");
                    s = s.replace("</item>", "");
                    s = s.trim();
                    array.put(s);
                } else if (s.contains("</string-array>")) {
                    return array;
                }
            }
        }

        return array;
    }

    @Override
    public String getValue(String key, int position) {
        JSONObject object = getSetting(key);
        if (object == null)
            return null;
        try {
            JSONArray valuesArray = object.getJSONArray("values");
            int valuesLength = valuesArray.length();
            int newPosition = position;

            // Clamps the position into range: with 3 values, position 5 reads index 2 and position
            // -1 reads index 0.
            if (position >= valuesLength) {
                newPosition = valuesLength - 1;
            } else if (position < 0) {
                newPosition = 0;
            }
            // With no values the index becomes -1, get throws JSONException, and the method
            // returns null.
            return (String) valuesArray.get(newPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void load() {
        // The paths are set before the thread starts because the thread reads them.
        this.langFilePath = deviceManager.deviceChecker.getLangV316Path();
        this.configFilePath = deviceManager.deviceChecker.getNetConfigPath();
        this.defaultLangFilePath = deviceManager.deviceChecker.getZhEnXmlPath();
        this.settingsFilePath = deviceManager.deviceChecker.getSettingKeysPath();

        // Loading runs asynchronously. getSetting, getValue and getItems see the previous arrays,
        // or none (null), until this thread has built the new ones.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The key groups must exist before buildLangArrays walks them.
                loadKeyArrays();
                buildLangArrays();

                int length = langArrays.length();
                for (int i = 0; i < length; i++) {
                    try {
                        AppLog.log(logTag, "gArrayLangFile[" + i + "]:\n" + langArrays.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Only stores the manager; nothing is read until load runs.
     */
    public SettingDaoV316(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    private void buildLangArrays() {

        JSONArray built = new JSONArray();

        List langList = readLines(langFilePath);
        // An empty list means the language file is missing, empty or unreadable.
        if(langList == null || langList.size() <= 0 ){
            DebugLog.logCall(logTag, "langfile is null, use default language english!");
            langList = readLines(defaultLangFilePath);
        }

        try {
            // Produces one output group per key group in the same order, so group indices match
            // across both arrays.
            int languageArrayLength = keyArrays.length();
            for (int i = 0; i < languageArrayLength; i++) {
                JSONArray keySet = (JSONArray) keyArrays.get(i);

                JSONArray dataSet = new JSONArray();

                int keySetLength = keySet.length();
                for (int j = 0; j < keySetLength; j++) {
                    String key = keySet.getString(j);

                    // the wireless reset key is looked up under the wireless entry
                    if (key.equals("ml_device_wireless_reset")) {
                        key = "ml_device_wireless";
                    }

                    JSONObject objData = buildSettingObject(langList, key);
                    dataSet.put(objData);
                }
                // the system settings group (index 8) also gets the SD card info entry
                if(i==8){
                    JSONObject objData = buildSettingObject(langList, "ml_device_deviceinfo_sd");
                    dataSet.put(objData);
                }
                built.put(dataSet);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Readers see the groups only once they are complete.
        langArrays = built;
    }


    @Override
    public JSONArray getItems() {
        // Returns the published array itself; it is null until the first build completes.
        return langArrays;
    }
}
