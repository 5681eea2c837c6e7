/*
 * Serves file listings read from a database file that is downloaded from the device into the cache
 * directory. reset() empties the thumbnail map and calls rebuildDb, which deletes the local file
 * and queues its download through DownloadManager. The listener then sets ready on success or
 * clears it on failure, and in both cases notifies the DeviceManager. Until ready is set, the
 * listing methods return null and refresh returns -1. Each listing from VersionedFileList first
 * passes through adaptProductType and then fillThumbs. ready can only become true after reset()
 * has created thumbMap, so reset() must come before any listing.
 */
package app.data;

import app.control.AppLog;
import app.control.DeviceManager;
import app.download.DownloadManager;
import app.download.DownloadRecord;

import com.lanterel.api.W18DLToolCallbackListener;

import db.DbUrlV3;
import db.DbUrlV316;
import dispatch.VersionedFileList;
import model.MediaFileV316;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileDataPool {
    private final String TAG = "XFFileDataPool";
    private DeviceManager context;
    private VersionedFileList dataSource;
    private DownloadManager downloadManager;
    private Map thumbMap;// 文件名到缩略图地址的映射
    /**
     * Written only by rebuildDb and the download listener.
     */
    private boolean ready = false;
    /**
     * Also the DownloadRecord name, so DownloadManager drops a second rebuild while the first
     * download is still in its list.
     */
    private final String dbName = "xfdb";
    private String cacheDir;
    /**
     * Taken from deviceChecker.devType. "V3", "V316" and "V316_V3H3" choose the database URL and
     * the thumbnail behaviour; any other value downloads nothing.
     */
    private String productType;


    public JSONArray getAll() {
        if (!ready) return null;
        JSONArray ret = dataSource.listAll();
        adaptProductType(ret);
        fillThumbs(ret);
        return ret;
    }

    /**
     * page and count are passed unchanged to listPage.
     */
    public JSONArray getPage(int page, int count) {
        if (!ready) return null;
        JSONArray ret = dataSource.listPage(page, count);
        adaptProductType(ret);
        fillThumbs(ret);
        return ret;
    }

    /**
     * Despite the overload, this reads the latest count entries through listLatest, not a numbered
     * page.
     */
    public JSONArray getPage(int count) {
        if (!ready) return null;
        JSONArray ret = dataSource.listLatest(count);
        adaptProductType(ret);
        fillThumbs(ret);
        return ret;
    }

    /**
     * -1 means not ready; otherwise the data source's entry count, which may be 0.
     */
    public int refresh() {
        if (!ready) {
            return -1;
        }
        return dataSource.count();
    }


    /**
     * Requests are sent but not awaited, and nothing here writes thumbMap, so a name is requested
     * on each listing until putThumb stores it. An entry without "name" is logged and skipped, and
     * V3 entries never trigger a request.
     */
    private void fillThumbs(JSONArray fileList) {
        AppLog.log("XFFileDataPool","handleSndCmdGetThumbAndSize()");
        // 遍历传入进来的文件集合
        for (int j = 0; j < fileList.length(); j++) {
            try {
                JSONObject json = fileList.getJSONObject(j);
                String name = json.getString("name");
                if (!thumbMap.containsKey(name)) {
                    if (productType.equals("V3")) {
                        // V3 不在此请求缩略图
                    } else if (productType.equals("V316") || productType.equals("V316_V3H3")) {
                        String localThumbPath = MediaFileV316.buildLocalPath(name);
                        context.requestThumb(localThumbPath);//发请求
                    }
                }
            } catch (Exception e) {
                AppLog.log("XFFileDataPool","handleSndCmdGetThumbAndSize() find error!!!");
            }
        }
    }

    /**
     * thumbpath is appended as-is to a fixed media base URL with no separator added; a later call
     * for the same name overwrites the earlier URL.
     */
    public void putThumb(String name, String thumbpath) {
        String url = "http://192.168.10.1:8082/file/media" + thumbpath;
        thumbMap.put(name, url);
        AppLog.log("XFFileDataPool","gMapThumbs:" + thumbMap);
    }


    /**
     * Only success and failure change state, and start, progress, speed and cancel are ignored.
     * Because rebuildDb has already cleared ready, a cancelled download leaves the pool unready.
     */
    W18DLToolCallbackListener listener = new W18DLToolCallbackListener() {
        @Override
        public void downloadStartRtn(String fileName) {

        }

        @Override
        public void downloadProgressRtn(String fileName, float progress) {

        }

        @Override
        public void downloadSpeedRtn(String fileName, long speed) {

        }

        @Override
        public void downloadSuccessRtn(String fileName, String filePath) {
            AppLog.log("XFFileDataPool","fileName:" + fileName);
            ready = true;
            context.sendCmdStop();
        }

        @Override
        public void downloadCancelRtn(String fileName) {

        }

        @Override
        public void downloadFailRtn(String fileName) {
            AppLog.log("XFFileDataPool","fileName:" + fileName);
            ready = false;
            context.stopPolling();
        }
    };


    /**
     * The old database file is deleted first so the new download starts from a fresh file, and the
     * pool is unready until that download succeeds. Other
     * product types download nothing, so the pool never becomes ready.
     */
    private void rebuildDb() {
        // Same path the constructor handed to dataSource.
        String path = cacheDir + File.separator + dbName;
        File file = new File(path);
        // Cleared before the delete so that listings return null while the file is missing.
        ready = false;
        if (file.exists()) {
            file.delete();//删除
        }
        //新建
        DownloadRecord dlFile;
        if (productType.equals("V3")) {
            dlFile = new DownloadRecord(dbName, DbUrlV3.url, cacheDir);
            downloadManager.downloadFile(dlFile);
        } else if(productType.equals("V316") || productType.equals("V316_V3H3")) {
            dlFile = new DownloadRecord(dbName, DbUrlV316.url, cacheDir);
            downloadManager.downloadFile(dlFile);
        }
    }

    /**
     * Acts only when productType is "V316" (not "V316_V3H3") and the model is "HJX". modelName
     * comes from deviceChecker.productType, a different field from this class's productType. For
     * example, /mnt/extsd/DCIM/100MEDIA/a.mp4 in url_sec_video becomes
     * /mnt/extsd/DCIM/.thumb/a.mp4. Entries are edited in place, and empty or missing fields stay
     * unchanged.
     */
    private void adaptProductType(JSONArray fileList) {
        AppLog.log("XFFileDataPool","handleAdaptProductType()");
        String modelName = context.deviceChecker.productType;
        for (int j = 0; j < fileList.length(); j++) {
            try {
                JSONObject json =  fileList.getJSONObject(j);
                if (productType.equals("V316")) {
                    if(modelName.equals("HJX")) {
                        String url = null, sec_url;
                        if(json.has("url_sec_video")) {
                            url = json.getString("url_sec_video");
                            if(!"".equals(url)) {
                                sec_url = url.replace("/mnt/extsd/DCIM/100MEDIA/", "/mnt/extsd/DCIM/.thumb/");
                                json.put("url_sec_video", sec_url);
                                AppLog.log("XFFileDataPool","handleAdaptProductType() --- " + sec_url);
                            }
                        }else {
                            AppLog.log("XFFileDataPool","handleAdaptProductType() --- no url_sec_video");
                        }
                        if(json.has("url_thumb_pic")) {
                            url = json.getString("url_thumb_pic");
                            if(!"".equals(url)) {
                                sec_url = url.replace("/mnt/extsd/DCIM/100MEDIA/", "/mnt/extsd/DCIM/.thumb/");
                                json.put("url_thumb_pic", sec_url);
                                AppLog.log("XFFileDataPool","handleAdaptProductType() --- " + sec_url);

                            }
                        }else {
                            AppLog.log("XFFileDataPool","handleAdaptProductType() --- no url_thumb_pic");
                        }
                    }
                }
            }catch (Exception e) {
                AppLog.log("XFFileDataPool","handleAdaptProductType() find error!!!" + e.toString());
            }
        }
    }

    /**
     * A database left from an earlier run is deleted, so nothing can be listed until reset()
     * downloads a fresh copy. The cache directory is created first for that download.
     */
    public FileDataPool(DeviceManager ctx) {
        context = ctx;
        productType = context.deviceChecker.devType;
        cacheDir = context.rootPath;
        downloadManager = new DownloadManager();
        downloadManager.setListener(listener);
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        dataSource = new VersionedFileList(productType);
        String path = cacheDir + File.separator + dbName;
        File dbFile = new File(path);
        if(dbFile.exists()) {
            dbFile.delete();
        }
        dataSource.setDbPath(path);
    }

    /**
     * Builds a download manager only if none exists. The empty map means every name is requested
     * again. Always returns 0, and the download outcome arrives later through the listener.
     */
    public int reset() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
            downloadManager.setListener(listener);
        }
        if(thumbMap != null)  {
            thumbMap.clear();
            thumbMap = null;
        }
        thumbMap = new HashMap();


        rebuildDb();

        return 0;
    }
}
