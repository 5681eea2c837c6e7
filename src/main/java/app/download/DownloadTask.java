/*
 * Runs one download on the thread that calls run, writing into a .part file that is renamed to the
 * final name only on success. Progress and speed are reported from inside the read loop. Cancel,
 * or an interrupt of the running thread, is checked after each read and once more before the
 * rename. Every failure path deletes the .part file, and the final callback comes after the
 * connection is closed.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one record over HTTP into record.getPath()/record.getName(), reporting to the
 * callback: 103 start, 104 progress, 105 speed (bytes per second), 100 success, 101 cancel,
 * 102 failure. A cancelled or failed download leaves no file behind.
 */
public class DownloadTask implements Runnable {
    private final DownloadRecord record;
    private final ResultCallback callback;
    /**
     * Volatile because cancel is called from another thread while run reads it.
     */
    private volatile boolean cancelled = false;

    public DownloadTask(DownloadRecord record, ResultCallback callback) {
        this.record = record;
        this.callback = callback;
    }

    public DownloadRecord getRecord() {
        return record;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * An interrupt of the download thread counts as a cancel.
     */
    private boolean isCancelled() {
        return cancelled || Thread.currentThread().isInterrupted();
    }

    @Override
    public void run() {
        callback.onResult(103, this);
        File dir = new File(record.getPath());
        File file = new File(dir, record.getName());
        // The partial file; the final name appears only after a complete transfer.
        File part = new File(dir, record.getName() + ".part");
        HttpURLConnection conn = null;
        int result;
        try {
            conn = (HttpURLConnection) new URL(record.getUrl()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int code = conn.getResponseCode();
            // A code such as 404 gives 4 and fails; 2xx codes pass.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            // Is -1 when the server sends no length, and then no progress is reported.
            long total = conn.getContentLengthLong();
            dir.mkdirs();
            long done = 0;
            long windowStart = System.currentTimeMillis();
            long windowBytes = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked after each read returns, so a cancel takes effect at the next chunk,
                    // or once the 5000 ms read timeout ends a stalled read.
                    if (isCancelled()) {
                        throw new InterruptedIOException();
                    }
                    out.write(buf, 0, n);
                    done += n;
                    windowBytes += n;
                    if (total > 0) {
                        record.setProgress((float) done / total);
                        callback.onResult(104, this);
                    }
                    long now = System.currentTimeMillis();
                    if (now - windowStart >= 1000) {
                        // The rate over the window: 300000 bytes in 1500 ms gives 200000 bytes per
                        // second.
                        record.setDownloadedBytes(windowBytes * 1000 / (now - windowStart));
                        callback.onResult(105, this);
                        windowStart = now;
                        windowBytes = 0;
                    }
                }
            }
            if (isCancelled()) {
                throw new InterruptedIOException();
            }
            // A short body against the announced length, or a failed rename, counts as a failure.
            if ((total > 0 && done != total) || !part.renameTo(file)) {
                throw new IOException("incomplete " + done + "/" + total);
            }
            record.setProgress(1f);
            record.setTag(file.getPath());
            result = 100;
        } catch (IOException | RuntimeException e) {
            // The result depends on the cancel state: a cancel gives 101 even when the exception
            // was an I/O error.
            part.delete();
            result = isCancelled() ? 101 : 102;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Sent once, after the finally block, so the callback sees the connection already closed.
        callback.onResult(result, this);
    }
}
