/*
 * Holds the state of one HTTP file download. The name, source URL and local save path are fixed at
 * construction, while bytes downloaded, progress and a tag change through setters called by
 * whatever drives the download.
 */
package app.download;

/**http文件下载记录类
 *
 * **/
public class DownloadRecord {
    // 文件名称
    private String name;

    // 文件链接地址
    private String url;

    // 文件本地保存路径
    private String path;

    // 文件大小
    private long fileSize;

    // 已下载文件大小
    private long downloadedBytes = 0;

    // 文件下载进度
    private float progress = 0;

    // 标记
    private String tag;

    /**
     * Total size starts at 0 and is only assigned here. Downloaded bytes and progress also start
     * at 0.
     */
    public DownloadRecord(String name, String url, String path){
        this.name = name;
        this.url = url;
        this.path = path;
        this.fileSize = 0;
    }

    /**获取文件已下载的数据大小**/
    public long getDownloadedBytes(){
        return downloadedBytes;
    }

    /**
     * The value is stored as given, with no range check and no check against the byte counts.
     */
    public void setProgress(float progress){
        this.progress = progress;
    }

    public void setDownloadedBytes(long downloadedBytes){
        this.downloadedBytes = downloadedBytes;
    }

    public void setTag(String tag){
        this.tag = tag;
    }

    /**获取文件总大小**/
    public long getFileSize(){
        return fileSize;
    }

    /**获取文件名称**/
    public String getName(){
        return name;
    }

    /**获取文件本地保存路径**/
    public String getPath(){
        return path;
    }

    public String getTag(){
        return tag;
    }

    /**获取文件下载进度**/
    public float getProgress() {
        return progress;
    }

    /**获取文件链接地址**/
    public String getUrl() {
        return url;
    }

    @Override
    public String toString(){
        // Only the constructor fields and the size are printed, so downloaded bytes, progress and
        // tag do not appear. For example, a record named a.apk prints as
        // [DB_NAME:a.apk][url:...][path:...][filesize:0].
        return new StringBuilder()
                .append("[DB_NAME:")
                .append(name)
                .append("][url:")
                .append(url)
                .append("][path:")
                .append(path)
                .append("][filesize:")
                .append(fileSize)
                .append("]")
                .toString();
    }
}
