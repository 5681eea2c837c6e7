/*
 * Runs thumbnail tasks on a pool of ten core threads and keeps a line-per-task record of finished
 * ones in a cache file. Each download variant checks runningTasks for the same name and size, puts
 * a new ThumbnailTask at the front of that list and submits it. The shared listener removes tasks
 * as they succeed, are replaced or are cancelled. A success is added to cachedTasks, appended to
 * the file and broadcast as JSON through DeviceManager. The constructor and clearCache read the
 * file back into cachedTasks, which findCached searches.
 */
package app.task;

import app.control.DeviceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 外部工具类管理器
 * <p>
 * 管理缩略图下载任务及其本地缓存
 *
 */
public class ExtToolManager {


    /**
     * Records are loaded only when the cache file already exists; otherwise an empty list and an
     * empty file are created, so cachedTasks is non-null either way.
     */
    public ExtToolManager(DeviceManager ctx) {
        Logger.log("XFExtTool");
        context = ctx;
        runningTasks = Collections.synchronizedList(new LinkedList<>());
        executor = Executors.newScheduledThreadPool(poolSize);
        cacheDir = ctx.rootPath + File.separator + cacheDirName;
        File f = new File(cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        cacheFile = new File(cacheDir + File.separator + cacheFileName);
        if (!cacheFile.exists()) {
            cachedTasks = Collections.synchronizedList(new LinkedList<>());
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //加载到本地缓存
            loadCache();
        }
    }

    /**
     * Returns -1 and changes nothing while runningTasks is non-empty. Otherwise every entry in the
     * cache folder, the record file included, is deleted, after which an absent file gives a new
     * empty list and a new empty file.
     */
    public int clearCache() {
        if (runningTasks.size() > 0) {
            Logger.log("XFExtTool", "extool is running can not clean cache now!");
            return -1;
        }
        File folder = new File(cacheDir);
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        cacheFile = new File(cacheDir + File.separator + cacheFileName);
        if (!cacheFile.exists()) {
            cachedTasks = Collections.synchronizedList(new LinkedList<>());
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            loadCache();
        }
        return 0;
    }

    /**
     * A hit needs the same name and the same width and height, so one name can be cached at
     * several sizes. The first match in list order wins, and null means no match.
     */
    public ThumbnailTask findCached(ThumbnailTask it) {
        int size = cachedTasks.size();
        ThumbnailTask tt = null;
        String name = it.getName();
        for (int i = 0; i < size; ++i) {
            tt = (ThumbnailTask) cachedTasks.get(i);
            if (tt.getName().equals(name)) {
                if (it.getWidth() == tt.getWidth() && it.getHeight() == tt.getHeight()) {
                    return tt;
                }
            }
        }
        return null;
    }


    /**
     * Size-only request: the task gets no cache folder or thumbnail paths, and the duplicate check
     * matches only a running task of this name whose width and height are both -1.
     */
    public void download(String name, String url) {
        Logger.log("XFExtTool");
        synchronized (runningTasks) {
            if (!isRunning(name, -1, -1)) {
                ThumbnailTask task = new ThumbnailTask(this, name, url, "", "", "");
                task.setSizeOnly(true);
                task.setListener(listener);
                runningTasks.add(0, task);
                if (executor == null) {
                    executor = Executors.newScheduledThreadPool(poolSize);
                }
                executor.submit(task);
            } else {
                Logger.log("XFExtTool", name + " exist in runnables");
            }
        }
    }

    /**
     * No size is set on this task, yet the check uses 200 by 200, so it matches only a running
     * task of this name that reports that size.
     */
    public void download(String name, String url, String thumb_pic, String thumb_video) {
        Logger.log("XFExtTool");
        synchronized (runningTasks) {
            if (!isRunning(name, 200, 200)) {
                ThumbnailTask task = new ThumbnailTask(this, name, url, cacheDir, thumb_pic, thumb_video);
                task.setListener(listener);
                runningTasks.add(0, task);
                if (executor == null) {
                    executor = Executors.newScheduledThreadPool(poolSize);
                }
                executor.submit(task);
            } else {
                Logger.log("XFExtTool", name + " exist in runnables");
            }
        }
    }

    /**
     * The task is sized w by h and the check uses that exact size, so the same name at 200 by 200
     * and at 400 by 300 can run side by side.
     */
    public void download(int w, int h, String name, String url, String thumb_pic, String thumb_video) {
        Logger.log("XFExtTool");
        synchronized (runningTasks) {
            if (!isRunning(name, w, h)) {
                ThumbnailTask task = new ThumbnailTask(this, name, url, cacheDir, thumb_pic, thumb_video);
                task.setSize(w, h);
                task.setListener(listener);
                runningTasks.add(0, task);
                if (executor == null) {
                    executor = Executors.newScheduledThreadPool(poolSize);
                }
                executor.submit(task);
            } else {
                Logger.log("XFExtTool", name + " exist in runnables");
            }
        }
    }


    /**
     * shutdownNow interrupts running tasks and discards queued ones. The list is cleared directly
     * rather than through onCancel, and the next download builds a fresh pool.
     */
    public int cancelAll() {
        synchronized (runningTasks) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
            runningTasks.clear();
        }
        return 0;
    }

    /**
     * Compares the name first, then the exact width and height. The lock is re-entrant, so calling
     * this from the download methods, which already hold it, does not block.
     */
    public boolean isRunning(String name, int width, int height) {
        synchronized (runningTasks) {
            int size = runningTasks.size();
            boolean ret = false;
            for (int i = 0; i < size; i++) {
                ThumbnailTask task = (ThumbnailTask) runningTasks.get(i);
                if (!task.getName().equals(name))
                    continue;

                if (task.getHeight() == height && task.getWidth() == width) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }
    }

    //加载
    private void loadCache() {
        // Lines shorter than 10 characters, blank or with fewer than five ";;" fields are skipped.
        if (cachedTasks == null) {
            cachedTasks = Collections.synchronizedList(new LinkedList<>());
        }
        String filePath = cacheFile.getPath();
        String line = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("")) {
                    continue;
                }
                if (line.length() < 10) {
                    continue;
                }
                // For example, "a;;b;;c;;d;;e" gives five fields, and any fields after the fifth
                // are ignored.
                String[] metas = line.split(";;");
                if (metas.length < 5) {
                    continue;
                }
                // appendCacheRecord ends each record with a tab and newline; trim removes that tab
                // from the last field.
                ThumbnailTask task = new ThumbnailTask(metas[0].trim(), metas[1].trim(),
                        metas[2].trim(), metas[3].trim(), metas[4].trim());
                cachedTasks.add(task);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //回调
    private TaskListener listener = new TaskListener() {
        // Only the new task's result is broadcast, only the old task is removed from runningTasks,
        // and nothing is written to the cache.
        @Override
        public void onReplace(ThumbnailTask oldTask, ThumbnailTask newTask) {
            reportResult(newTask);
            synchronized (runningTasks) {
                runningTasks.remove(oldTask);
            }
        }

        // cachedTasks and the record file are updated before the broadcast, so findCached already
        // sees this task for anything the broadcast triggers.
        @Override
        public void onSuccess(ThumbnailTask task) {
            cachedTasks.add(task);//更新has cache
            appendCacheRecord(task);
            reportResult(task);
            // clear placeholder in running ones
            synchronized (runningTasks) {
                runningTasks.remove(task);
            }
        }

        // Cancelled tasks are neither cached nor reported.
        @Override
        public void onCancel(ThumbnailTask task) {
            synchronized (runningTasks) {
                runningTasks.remove(task);
            }
        }

    };

    /**
     * Appends one UTF-8 line per task for loadCache to read back. Write errors are only printed,
     * so cachedTasks can hold a task the file lacks.
     */
    private void appendCacheRecord(ThumbnailTask task) {
        String recordString = task.toRecordString();
        recordString += "\t\n";
        try (FileOutputStream outStream = new FileOutputStream(cacheFile, true)) {
            outStream.write(recordString.getBytes("utf-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void reportResult(ThumbnailTask task) {
        context.broadcastJsonStr(task.toJson());
    }

    private final String TAG = "XFExtTool";
    private final String cacheDirName = "cache";
    private final String cacheFileName = "xf.cache";
    private DeviceManager context;
    private File cacheFile;
    private String cacheDir;
    /**
     * Core size of every pool made here, including those rebuilt after cancelAll.
     */
    private final int poolSize = 10;
    private ExecutorService executor;
    /**
     * Synchronized list, yet check-then-add sequences lock it explicitly so the isRunning check
     * and the add happen together.
     */
    private List runningTasks;
    /**
     * Records loaded from the file plus tasks finished during this run.
     */
    private List cachedTasks;
}
