/*
 * Queues downloads of ten fixed files from two device hosts into the owner's root directory. It
 * parses the ones that arrive and, once every download has reported back, works out the device
 * type from which files it received. startDownload clears all results and queues the work. The
 * listener's success and fail callbacks parse each file as it lands and count finished downloads.
 * When the count reaches the URL list size, they call resolveDevType and then the owner's
 * onRefreshDeviceInfosEnd. The parsers share the public result fields, so where two files carry
 * the same value, the one that finishes later wins. toJson and the path getters expose the
 * results.
 */
package app.language;

import app.control.AppLog;
import app.control.DeviceManager;

import com.lanterel.api.W18DLToolCallbackListener;

import app.download.DownloadRecord;
import app.download.DownloadManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> 读取下载到的配置文件来分析当前设备相关信息
 */
public class DevInfoTool {
    private final String logTag = "XFDevInfoTool";

    /**
     * Supplies the locale and root path at construction and receives onRefreshDeviceInfosEnd when
     * a run completes.
     */
    private DeviceManager owner;
    /**
     * Created in the constructor; startDownload only makes a new one if this is null, so the
     * listener stays attached across runs.
     */
    private DownloadManager downloader;

    /**
     * Every file is saved here under its fileNameList name, and the readers and path getters build
     * their paths from it.
     */
    private String workDir;

    /**
     * Index-aligned with fileNameList: the URL at index i is saved under the name at index i, and
     * its size is the completion target.
     */
    private ArrayList urlList;
    private ArrayList fileNameList;
    /**
     * Names of files whose download succeeded in the current run; resolveDevType decides the
     * device type from this list alone.
     */
    private ArrayList downloadedList;

    /**
     * Captured once in the constructor, so a locale change after construction does not change
     * which language file is requested.
     */
    private String country;
    private String language;

    /**
     * Reads Lua-style lines by deleting the key, every '=', '"' and ',' and trimming, so a line
     * such as build_by_who = "ci", yields ci; values lose any commas or quotes of their own.
     */
    private void readBuildInfo() {
        Logger.log(logTag);
        File netFile = new File(workDir + File.separator + "build_info.lua");

        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(netFile);
            br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                if (s.contains("build_time")) {
                    // s is reassigned to the stripped value, so the build_by_who check below runs
                    // on the stripped text, not the raw line.
                    s = s.replace("build_time", "").replace("=", "").replace("\"", "").replace(",", "").trim();
                    buildTime = s;
                }
                if (s.contains("build_by_who")) {
                    buildByWho = s.replace("build_by_who", "").replace("=", "").replace("\"", "").replace(",", "").trim();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads key=value lines; each check is a substring match, and a later matching line overwrites
     * an earlier one, so the last match wins.
     */
    private void read320x240Cfg() {
        Logger.log(logTag);

        File netFile = new File(workDir + File.separator + "320x240.cfg");

        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(netFile);
            br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                if (s.contains("software_version")) {
                    // Only the exact prefix "software_version=" is removed, so a line with spaces
                    // around '=' keeps them inside the key part of the value.
                    s = s.replace("software_version=", "").trim();
                    softwareVersion = s;
                }
                if (s.contains("product_type")) {
                    s = s.replace("product_type=", "").trim();
                    productType = s;
                }
                // Matches "updated" anywhere in the line, including the stripped value left from
                // the checks above.
                if (s.contains("updated")) {
                    s = s.replace("updated=", "").trim();
                    lastUpdated = s;
                }
                if (s.contains("Manufacturer")) {
                    manufacturer = s.replace("Manufacturer=", "").trim();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the first producttype line as productType and the second as productType2. It keeps
     * only the first manufacturer line, while softwareversion and updated keep the last match.
     */
    private void readNetConfig() {
        Logger.log(logTag);
        File netFile = new File(workDir + File.separator + "net_config.lua");

        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(netFile);
            br = new BufferedReader(fr);
            String s;
            boolean flag = false;   // first producttype line read
            boolean flag2 = false;  // second producttype line read
            boolean flag3 = false;  // manufacturer line read

            while ((s = br.readLine()) != null) {
                if (!flag && !flag2 && s.contains("producttype")) {
                    // Stripping the key here is what stops the check below from also taking this
                    // same first line as the second producttype.
                    s = s.replace("producttype", "").replace("=", "").replace("\"", "").replace(",", "").trim();
                    // Overwrites any productType set by read320x240Cfg, so the value depends on
                    // which file finished downloading last.
                    productType = s;
                    flag = true;
                }
                if (flag && !flag2 && s.contains("producttype")) {
                    s = s.replace("producttype", "").replace("=", "").replace("\"", "").replace(",", "").trim();
                    productType2 = s;
                    flag2 = true;
                }

                if (s.contains("softwareversion")) {
                    s = s.replace("softwareversion", "").replace("=", "").replace("\"", "").replace(",", "").trim();
                    softwareVersion = s;
                }

                if (s.contains("updated")) {
                    s = s.replace("updated", "").replace("=", "").replace("\"", "").replace(",", "").trim();
                    lastUpdated = s;
                }

                if (!flag3 && s.contains("manufacturer")) {
                    manufacturer = s.replace("manufacturer", "").replace("=", "").replace("\"", "").replace(",", "").trim();
                    flag3 = true;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads ro.build.user into buildByWho and converts ro.build.date.utc, a count of seconds, into
     * a local date string.
     */
    private void readBuildProp() {
        Logger.log(logTag);
        File netFile = new File(workDir + File.separator + "build.prop");

        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(netFile);
            br = new BufferedReader(fr);
            String s;
            while ((s = br.readLine()) != null) {
                if (s.contains("ro.build.user")) {
                    s = s.replace("ro.build.user=", "").trim();
                    buildByWho = s;
                }

                if (s.contains("ro.build.date.utc")) {
                    String buildTimeStr = s.replace("ro.build.date.utc=", "").trim();
                    try {
                        long buildTimeLong = Long.parseLong(buildTimeStr);
                        // Date expects milliseconds, so seconds are scaled: 1 becomes 1000 ms,
                        // formatted as 1970-01-01 00:00:01 UTC shifted into the JVM default time
                        // zone.
                        buildTimeLong = buildTimeLong * 1000;
                        buildTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(buildTimeLong));
                    } catch (Exception e) {
                        AppLog.log(logTag, "V3_BUILDPRO utc secs to str error!!!!");
                        // A value that is not a whole number leaves buildTime empty instead of
                        // holding a stale or partial value.
                        buildTime = "";
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets every result and the finish counter, rebuilds the aligned URL and name lists, deletes
     * old copies, and queues all ten downloads; results arrive later through callbackListener.
     */
    public void startDownload() {
        Logger.log(logTag);

        if (downloader == null) {
            downloader = new DownloadManager();
            downloader.setListener(callbackListener);
        }

        // The counter restarts at zero so completion is judged against this run's downloads only.
        finishedCount = 0;
        devType = "";
        softwareVersion = "";
        hardwareVersion = "";
        productType = "";
        productType2 = "";
        lastUpdated = "";
        manufacturer = "";
        buildByWho = "";
        buildTime = "";

        if (urlList != null) {
            urlList.clear();
            urlList = null;
        }

        if (fileNameList != null) {
            fileNameList.clear();
            fileNameList = null;
        }

        if (downloadedList != null) {
            downloadedList.clear();
            downloadedList = null;
        }

        urlList = new ArrayList();
        fileNameList = new ArrayList();
        downloadedList = new ArrayList();

        // The first five entries come from the first host; resolveDevType reads a complete set of
        // these five as a V3 device.
        urlList.add("http://192.168.100.1/system/res/cfg/320x240.cfg");
        urlList.add("http://192.168.100.1:80/system/res/lang/zh-CN.bin");
        urlList.add("http://192.168.100.1:80/data/menu.cfg");

        // language file chosen from the current locale
        String fileFromCountry = LanguageFileResolver.resolveLanguageFile(country, language);

        String languageUrl = "http://192.168.100.1:80/system/res/lang/" + fileFromCountry;
        // The chosen language URL is published on LanguageFileResolver so other code can read
        // which file was requested.
        LanguageFileResolver.languageUrl = languageUrl;
        urlList.add(languageUrl);
        urlList.add("http://192.168.100.1:80/system/build.prop");

        fileNameList.add("320x240.cfg");
        fileNameList.add("zh-CN.bin");
        fileNameList.add("menu.cfg");
        // The locale file is saved under a fixed name whatever language was chosen, so
        // getLangV3Path needs no locale.
        fileNameList.add("lang_v3");
        fileNameList.add("build.prop");

        // V316 and V316_V3H3 files, on the V316 host; the language file follows the same locale
        urlList.add("http://192.168.10.1:8082/config/build_info.lua");
        urlList.add("http://192.168.10.1:8082/config/net_config.lua");
        urlList.add("http://192.168.10.1:8082/config/setting_keys.xml");
        urlList.add("http://192.168.10.1:8082/config/lang/zh-EN.xml");
        // Reuses the same resolved name with its .bin suffix swapped for .xml, so both hosts serve
        // the same language.
        urlList.add("http://192.168.10.1:8082/config/lang/" + fileFromCountry.replace(".bin", ".xml"));

        fileNameList.add("build_info.lua");
        fileNameList.add("net_config.lua");
        fileNameList.add("setting_keys.xml");
        fileNameList.add("zh-EN.xml");
        // Both lists now hold ten entries in matching order; a mismatch would save a URL under the
        // wrong name.
        fileNameList.add("lang_v316");

        // Deleting before queueing means a file that fails this run is not left in place from the
        // previous run for the getters or readers to find.
        int l = urlList.size();
        for (int i = 0; i < l; i++) {
            String deletePath = workDir + File.separator + (String) fileNameList.get(i);
            File f = new File(deletePath);
            if (f.exists()) {
                f.delete();
            }
            DownloadRecord _dl = new DownloadRecord((String) fileNameList.get(i), (String) urlList.get(i), workDir);
            downloader.downloadFile(_dl);
        }
    }

    /**
     * 文件下载回调接口
     */
    W18DLToolCallbackListener callbackListener = new W18DLToolCallbackListener() {
        @Override
        public void downloadStartRtn(String fileName) {
        }

        @Override
        public void downloadProgressRtn(String fileName, float progress) {
        }

        @Override
        public void downloadSpeedRtn(String fileName, long speed) {
        }

        // Both counting callbacks synchronize on the listener object, so concurrent finishes
        // update the list and counter one at a time. Each file is parsed before it is counted, so
        // all parsing is done by the time the final callback resolves the type.
        @Override
        public synchronized void downloadSuccessRtn(String fileName, String filePath) {
            Logger.log(logTag, "fileName:" + fileName);
            processFile(fileName);
            downloadedList.add(fileName);
            finishedCount++;
            if (isAllDownloaded()) {
                resolveDevType();
                owner.onRefreshDeviceInfosEnd();
            }
        }

        // A failure still counts toward completion but is not added to downloadedList, so
        // resolveDevType treats that file as absent.
        @Override
        public synchronized void downloadFailRtn(String fileName) {
            Logger.log(logTag, "fileName:" + fileName);
            finishedCount++;
            if (isAllDownloaded()) {
                resolveDevType();
                owner.onRefreshDeviceInfosEnd();
            }
        }

        // Cancellation does not touch finishedCount, so a run with a cancelled file never reaches
        // the completion branch above.
        @Override
        public void downloadCancelRtn(String fileName) {
        }
    };

    /**
     * Only four of the downloaded files are parsed; the language, menu and XML files are just
     * stored for the path getters.
     */
    private void processFile(String name) {
        Logger.log(logTag, "name:" + name);
        if (name.equals("320x240.cfg")) {
            read320x240Cfg();
        } else if (name.equals("build.prop")) {
            readBuildProp();
        } else if (name.equals("build_info.lua")) {
            readBuildInfo();
        } else if (name.equals("net_config.lua")) {
            readNetConfig();
        }
    }

    public String softwareVersion = "";
    public String hardwareVersion = "";
    public String productType = "";
    public String productType2 = "";
    public String lastUpdated = "";
    public String manufacturer = "";
    public String buildByWho = "";
    public String buildTime = "";
    /**
     * Set only by resolveDevType, to "V3", "V316", "V316_V3H3" or empty when neither full file set
     * arrived.
     */
    public String devType = "";

    /**
     * Counts success and fail callbacks for the current run and is compared with urlList.size() to
     * detect the end.
     */
    private int finishedCount = 0;

    public DevInfoTool(DeviceManager _owner) {
        this.owner = _owner;
        // The locale is read once here and used by every later startDownload.
        Locale locale = owner.application.getResources().getConfiguration().locale;
        country = locale.getCountry();
        language = locale.getLanguage();

        workDir = this.owner.rootPath;
        downloader = new DownloadManager();
        downloader.setListener(callbackListener);

        // Creates the work directory if needed so downloads and reads have a place to go.
        File file = new File(workDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private boolean isAllDownloaded() {
        Logger.log(logTag, "");
        // With ten URLs this is true only on the tenth finished callback, whether that one
        // succeeded or failed.
        if (finishedCount == urlList.size()) {
            Logger.log(logTag, "download end~~~~~");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据已下载的文件判断设备类型
     */
    private void resolveDevType() {
        // V3 is checked first, so if all ten files arrive the result is V3. A partial set from
        // either host leaves devType empty.
        devType = "";
        if (downloadedList.contains("320x240.cfg")
                && downloadedList.contains("zh-CN.bin")
                && downloadedList.contains("menu.cfg")
                && downloadedList.contains("lang_v3")
                && downloadedList.contains("build.prop")) {
            devType = "V3";
        } else if (downloadedList.contains("build_info.lua")
                && downloadedList.contains("net_config.lua")
                && downloadedList.contains("setting_keys.xml")
                && downloadedList.contains("zh-EN.xml")
                && downloadedList.contains("lang_v316")) {
            devType = "V316";
            // productType2 comes from the second producttype line of net_config.lua; for example,
            // a V316 file set whose second line is V3H-3 gives V316_V3H3.
            if (productType2.equals("V3H-3")) {
                devType = "V316_V3H3";
            }
        }

        Logger.log(logTag, "\ndevType:" + devType + ",\n"
                + "softwareversion:" + softwareVersion + ",\n"
                + "hardwareversion:" + hardwareVersion + ",\n"
                + "producttype:" + productType + ",\n"
                + "producttype2:" + productType2 + ",\n"
                + "updated:" + lastUpdated + ",\n"
                + "manufacturer:" + manufacturer + ",\n"
                + "buildByWho:" + buildByWho + ",\n"
                + "buildTime:" + buildTime);
    }

    /**
     * 作为字典返回jsonObject
     *
     * @return JSONObject
     */
    public JSONObject toJson() {
        // Copies the current field values, so calling it before a run completes gives empty or
        // partial strings. The key names differ from the field names, for example lastUpdated goes
        // under updated.
        JSONObject obj = new JSONObject();
        try {
            obj.put("devType", devType);
            obj.put("softwareversion", softwareVersion);
            obj.put("hardwareversion", hardwareVersion);
            obj.put("producttype", productType);
            obj.put("producttype2", productType2);
            obj.put("updated", lastUpdated);
            obj.put("manufacturer", manufacturer);
            obj.put("buildByWho", buildByWho);
            obj.put("buildTime", buildTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * getter functions
     */
    public String getZhEnXmlPath() {
        // These getters only build paths under workDir; the file is absent if its download failed,
        // because startDownload deleted the old copy.
        return this.workDir + File.separator + "zh-EN.xml";
    }

    public String getLangV316Path() {
        return this.workDir + File.separator + "lang_v316";
    }

    public String getNetConfigPath() {
        return this.workDir + File.separator + "net_config.lua";
    }

    public String getSettingKeysPath() {
        return this.workDir + File.separator + "setting_keys.xml";
    }

    public String getLangV3Path() {
        return this.workDir + File.separator + "lang_v3";
    }

    public String getZhCnBinPath() {
        return this.workDir + File.separator + "zh-CN.bin";
    }

    public String getMenuCfgPath() {
        return this.workDir + File.separator + "menu.cfg";
    }
}
