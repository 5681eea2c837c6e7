package app.download;

/**
 * download result callback
 */
public interface ResultCallback {
    /**
     * The meaning of result codes is defined by the caller that invokes this.
     */
    void onResult(int result, DownloadTask downloadTask);
}
