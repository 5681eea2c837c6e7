/*
 * Builds, on a background thread, a table of system settings from XML string-resource lines. The
 * settings-keys file supplies a single key list, system_setting_keys, and the language file gives
 * each key a display name and an option list. load takes the file paths from the device manager's
 * checker and starts a thread that runs loadKeyArrays and then buildLangArrays; the second
 * publishes the finished group in langArrays. getSetting, getValue and getItems only read
 * langArrays, so they return null until a build has finished.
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

public class SettingDaoV3H3 implements SetDao {

    /**
     * Language file read first for names and option lists; set by load.
     */
    private String langFilePath;
    private String configFilePath;
    /**
     * Fallback language file, used when the language file gives no lines.
     */
    private String defaultLangFilePath;
    /**
     * File containing the system settings key list.
     */
    private String settingsFilePath;

    /**
     * Published groups of setting objects, built off-thread and swapped in whole; null before the
     * first build.
     */
    private volatile JSONArray langArrays;
    /**
     * Holds a single group, the system keys; written and read only on the loader thread.
     */
    JSONArray keyArrays;

    private final String logTag = "WeltaNexDao_V3H3";

    private DeviceManager deviceManager;

    /**
     * Finds the name line for the key, then its string-array, and collects the trimmed item texts.
     * A key with items gets type 0; a key with no items, or one never found (name ""), gets type 2
     * with empty values.
     */
    private JSONObject buildSettingObject(List list, String key) {
        JSONObject jsonObject = new JSONObject();
        String name = "";
        int listLength = list.size();
        int i = 0;
        JSONArray jsonArray = new JSONArray();
        int readStatus = 0;
        String text;

        search: while (true) {
            String s;
            if (i >= listLength) {
                break;
            }

            s = (String) list.get(i);

            // 0 seeks the name, 1 seeks the array opening, 2 reads items until the closing tag.
            switch (readStatus) {
                case 0:
                    if (s.contains("<string name=\"" + key + "\">")) {
                        text = s.replace(" <string name=\"" + key + "\">", "");
                        text = text.replace("</string>", "");
                        text = text.trim();
                        name = text;

                        // Keys that only need a label stop here, keeping empty values and type 2.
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
                    // Other lines between the array tags are ignored.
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
     * Never returns null: a missing file gives an empty list, and a read error returns whatever
     * lines were read before it.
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

        }  catch (FileNotFoundException e) {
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
     * Only the system list is read, so buildLangArrays produces exactly one group.
     */
    private void loadKeyArrays(){
        List<String> keyList = readLines(settingsFilePath);
        keyArrays = new JSONArray();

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
        // The first object with a matching tag wins; a malformed entry makes the lookup return
        // null.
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
     * Matches arrayName as a substring of any line, then collects item texts until the closing tag
     * or the end of the lines; an absent name gives an empty array.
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

            // Out-of-range positions are clamped: with 4 values, position 9 reads index 3 and
            // position -2 reads index 0.
            if (position >= valuesLength) {
                newPosition = valuesLength - 1;
            } else if (position < 0) {
                newPosition = 0;
            }
            // An empty values array clamps to -1, get throws, and the catch leads to a null
            // result.
            return (String) valuesArray.get(newPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void load() {
        // The paths must be assigned before the thread starts, since the thread reads them.
        this.langFilePath = deviceManager.deviceChecker.getLangV316Path();
        this.configFilePath = deviceManager.deviceChecker.getNetConfigPath();
        this.defaultLangFilePath = deviceManager.deviceChecker.getZhEnXmlPath();
        this.settingsFilePath = deviceManager.deviceChecker.getSettingKeysPath();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // buildLangArrays walks keyArrays, so the keys are loaded first.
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
     * Stores the manager only; call load to read the files.
     */
    public SettingDaoV3H3(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    private void buildLangArrays() {

        JSONArray built = new JSONArray();

        List langList = readLines(langFilePath);
        // The fallback is used when the language file is absent, empty or unreadable.
        if(langList == null || langList.size() <= 0 ){
            DebugLog.logCall(logTag, "langfile is null, use default language english!");
            langList = readLines(defaultLangFilePath);
        }

        try {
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

                // every group gets the SD card info entry appended
                JSONObject objData = buildSettingObject(langList, "ml_device_deviceinfo_sd");
                dataSet.put(objData);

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
        // Returns the published array itself, or null before the first build completes.
        return langArrays;
    }
}
