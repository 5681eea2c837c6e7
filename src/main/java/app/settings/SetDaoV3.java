/*
 * Builds a JSON list of device menu settings from three text files whose paths come from the
 * host's device checker. load reads the files on a background thread and records one descriptor
 * per tag (type, label line, option count). It then turns each descriptor into an item with a
 * display name and, for type 0, its option strings, and publishes the result in one volatile
 * write. getItems, getSetting and getValue read only that published array and return null until it
 * exists. The code treats the files as index-aligned: a position found in the label file is read
 * at the same index in the cfg file.
 */
package app.settings;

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

public class SetDaoV3 implements SetDao {

    private final String logTag = "WeltaNexDao_V3";
    /**
     * Line lists of the three files, each with a blank entry at index 0; they are filled and
     * released inside load's worker thread.
     */
    private List langLines;
    private List cfgLines;
    private List labelLines;
    private String cfgPath;
    private String langPath;
    private String labelPath;
    private JSONArray rawSettings;
    /**
     * Written once per load, only after every item is built, so readers on other threads never see
     * a partial array.
     */
    private volatile JSONArray settings;
    /**
     * Compared against one model string inside load's worker; set it before calling load so the
     * extra camera entry is recorded.
     */
    public String model = "";
    private DeviceManager host;

    public SetDaoV3(DeviceManager host) {
        this.host = host;
    }

    /**
     * Returns the index in labelLines of the times-th line whose trimmed text equals the tag's
     * label, or -1 if the label occurs fewer times. Example: with the label at indices 12 and 57
     * and times 2 it returns 57; with only index 12 present it returns -1.
     */
    private int findLabelIndex(String tag) {

        int count = labelLines.size();
        String object = "";
        int matched = 0;
        // Most labels are taken at their second occurrence, some at their first
        int times = 2;
        if (tag.equals("video_resolution")) {
            object = "录像分辨率";
        } else if (tag.equals("record_sound")) {
            object = "录像声音";
            times = 1;
        } else if (tag.equals("video_delayp")) {
            object = "缩时录影";
        } else if (tag.equals("video_time_length")) {
            object = "循环录影";
        } else if (tag.equals("video_slowp")) {
            object = "慢摄影";
        } else if (tag.equals("photo_resolution")) {
            object = "像素设置";
        } else if (tag.equals("Time_take_photos")) {
            object = "定时拍照";
            times = 1;
        } else if (tag.equals("Automatically_take_pictures")) {
            object = "自动拍照";
            times = 1;
        } else if (tag.equals("Motion_pictures")) {
            object = "运动轨迹拍照";
            times = 1;
        } else if (tag.equals("exposure")) {
            object = "曝光设置";
        } else if (tag.equals("white_balance")) {
            object = "白平衡";
        } else if (tag.equals("wifionoff")) {
            object = "WiFi开关";
            times = 1;
        } else if (tag.equals("WiFi")) {
            // WiFi gets no label line; -1 makes load use the tag itself as the name.
            return -1;
        } else if (tag.equals("Image_rotation")) {
            object = "影像旋转";
            times = 1;
        } else if (tag.equals("light_freq")) {
            object = "光源频率";
        } else if (tag.equals("LED_lights")) {
            object = "LED指示灯";
            times = 1;
        } else if (tag.equals("screen_switch")) {
            object = "自动屏保";
        } else if (tag.equals("time_water_mark")) {
            object = "时间水印";
            times = 1;
        } else if (tag.equals("date_time")) {
            object = "日期-时间";
            times = 1;
        } else if (tag.equals("tfcard_info")) {
            object = "卡信息";
            times = 1;
        } else if (tag.equals("format")) {
            object = "格式化";
            times = 1;
        } else if (tag.equals("reset")) {
            object = "恢复出厂设置";
            times = 1;
        } else if (tag.equals("video_open_ctl")) {
            object = "前后摄像头";
        } else {
            // Unknown tags match the first blank line
            times = 1;
        }

        // readLines puts a blank at index 0, so the empty label of an unknown tag matches there
        // and the result is 0.
        int i = 0;
        while (i < count) {
            String label = ((String) labelLines.get(i)).trim();
            if (object.equals(label)) {
                matched++;
                if (matched == times) {
                    break;
                }
            }
            i++;
        }

        // i equals count when the loop runs out, so the match count, not i, decides between a hit
        // and -1.
        return matched == times ? i : -1;
    }

    /**
     * Gives the number of option lines for a tag: fixed values for the tags listed first,
     * otherwise parsed from the langLines entry two lines below the first line containing the tag.
     * Matching is by substring, so the first line that merely contains the tag wins. Example: a
     * match at index 9 whose index 11 reads " count=4" gives 4; no match or no count= text gives
     * 0.
     */
    private int countOf(String tag) {
        int count = 0;

        int size = langLines.size();

        if (tag.equals("record_sound")) {
            return 2;
        } else if (tag.equals("wifionoff")) {
            return 2;
        } else if (tag.equals("WiFi")) {
            return 0;
        } else if (tag.equals("Image_rotation")) {
            return 2;
        } else if (tag.equals("LED_lights")) {
            return 2;
        } else if (tag.equals("time_water_mark")) {
            return 2;
        } else if (tag.equals("date_time")) {
            return 0;
        } else if (tag.equals("tfcard_info")) {
            return 0;
        } else if (tag.equals("format")) {
            return 0;
        } else if (tag.equals("reset")) {
            return 0;
        }

        String infoOfCount = "";
        for (int i = 0; i < size; ++i) {
            String line = (String) langLines.get(i);
            if (line.contains(tag)) {
                infoOfCount = (String) langLines.get(i + 2);
                break;
            }
        }

        if (!"".equals(infoOfCount) && infoOfCount.contains("count=")) {
            count = Integer.parseInt(infoOfCount.trim().replace("count=", ""));
        }

        return count;
    }

    /**
     * Returns the file's lines behind a leading blank entry, so file line n sits at index n. A
     * missing or unreadable file is reported to stderr and yields only what was read so far, at
     * least the blank entry.
     */
    private List readLines(String path) {
        List list = new ArrayList();
        list.add("");
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            File file = new File(path);
            String line;
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (fileReader != null)
                    fileReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Appends one descriptor with tag, type, label index and option count to rawSettings; the
     * three line lists and rawSettings must be set up first, as load does.
     */
    private JSONObject recordSetting(String tag, int type) {

        JSONObject dataJo = new JSONObject();
        try {
            dataJo.put("tag", tag);
            dataJo.put("type", type);
            dataJo.put("line", findLabelIndex(tag));
            dataJo.put("count", countOf(tag));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rawSettings.put(dataJo);

        return dataJo;
    }

    @Override
    public JSONObject getSetting(String tag) {
        int length;
        JSONObject object;

        if (settings != null) {
            length = settings.length();
        } else {
            return null;
        }

        for (int i = 0; i < length; ++i) {
            try {
                object = settings.getJSONObject(i);
                if (object.getString("tag").equals(tag)) {
                    return object;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        }

        return null;
    }

    @Override
    public String getValue(String tag, int index) {
        JSONObject item = getSetting(tag);
        JSONArray values = null;
        if (item == null) {
            return null;
        }
        try {
            values = item.getJSONArray("values");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (values == null) {
            return null;
        }

        if (index > values.length()) {
            return null;
        }

        String value = null;
        try {
            value = values.getString(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public void load() {

        // Paths are read on the caller's thread before the worker starts; cfgLines supplies names
        // and option strings, langLines the counts, labelLines the label positions.
        cfgPath = host.deviceChecker.getLangV3Path();
        langPath = host.deviceChecker.getMenuCfgPath();
        labelPath = host.deviceChecker.getZhCnBinPath();

        Thread readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                cfgLines = readLines(cfgPath);
                // rawSettings must exist before the recordSetting calls below, which append to it.
                rawSettings = new JSONArray();

                langLines = readLines(langPath);
                labelLines = readLines(labelPath);

                // The call order here fixes the order of items in the published array. Only type 0
                // later reads option strings; types 1 and 2 get an empty values array.
                recordSetting("video_resolution", 0);
                recordSetting("record_sound", 1);
                recordSetting("video_delayp", 0);
                recordSetting("video_time_length", 0);
                recordSetting("video_slowp", 0);

                recordSetting("photo_resolution", 0);
                recordSetting("Time_take_photos", 0);
                recordSetting("Automatically_take_pictures", 0);
                recordSetting("Motion_pictures", 0);

                recordSetting("exposure", 0);
                recordSetting("white_balance", 0);

                recordSetting("wifionoff", 1);
                recordSetting("WiFi", 2);

                recordSetting("Image_rotation", 1);
                recordSetting("light_freq", 0);
                recordSetting("LED_lights", 1);
                recordSetting("screen_switch", 0);
                recordSetting("time_water_mark", 1);

                // Only for this model string is video_open_ctl recorded.
                if (model.equals("T24007.V1.0")) {
                    recordSetting("video_open_ctl", 0);
                }

                recordSetting("date_time", 2);
                recordSetting("tfcard_info", 2);
                recordSetting("format", 2);
                recordSetting("reset", 2);

                DebugLog.logCall(logTag, "gArrayLangFileCfgs:\n" + rawSettings.toString());

                JSONArray built = new JSONArray();
                int count = rawSettings.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject dataJo;
                    String tag;
                    int tId;
                    int lineNo;
                    int loopCount;
                    JSONObject item;
                    JSONArray values;
                    try {
                        dataJo = rawSettings.getJSONObject(i);
                        tag = dataJo.getString("tag");
                        tId = dataJo.getInt("type");
                        lineNo = dataJo.getInt("line");
                        loopCount = dataJo.getInt("count");

                        item = new JSONObject();
                        item.put("tag", tag);
                        // -1 means no label line was found, so the tag itself becomes the name.
                        if (lineNo == -1) {
                            item.put("name", tag);
                        } else {
                            item.put("name", cfgLines.get(lineNo));
                        }
                        item.put("type", tId);

                        values = new JSONArray();
                        if (tId == 0) {
                            for (int k = 1; k <= loopCount; ++k) {
                                String value = (String) cfgLines.get(lineNo + k);
                                values.put(value);
                            }
                        }
                        item.put("values", values);

                        if (!tag.equals("WiFi")) {
                            // The WiFi entry is not offered as a setting
                            built.put(item);
                            DebugLog.logCall(logTag, "index[" + i + "]:\n" + item);
                        }
                    } catch (JSONException e) {
                        // A malformed descriptor stops the loop, so it and every later item are
                        // left out of the published array.
                        e.printStackTrace();
                        break;
                    }
                }

                // Readers see settings only once it is complete.
                settings = built;

                // The line lists and descriptors are needed only while building, so they are
                // dropped once settings is published.
                if (cfgLines != null) {
                    cfgLines.clear();
                    cfgLines = null;
                }

                if (labelLines != null) {
                    labelLines.clear();
                    labelLines = null;
                }

                if (langLines != null) {
                    langLines.clear();
                    langLines = null;
                }

                rawSettings = null;
            }
        });

        readerThread.start();
    }

    @Override
    public JSONArray getItems() {
        return settings;
    }
}
