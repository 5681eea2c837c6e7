package com.lanterel.api;

/**
 * These callbacks are keyed by file name, so a listener can tell apart reports for different
 * files.
 */
public interface W18DLToolCallbackListener {
    /**
     *  下载器传过来下载开始的相关信息
     * @param fileName
     */
    public void downloadStartRtn(String fileName);

    /**
     * 下载器传过来可以取消的文件名
     * @param fileName
     */
    public void downloadCancelRtn(String fileName);

    /**
     * 下载器传过来下载成功时的相关信息
     * @param fileName 文件名字
     * @param filePath 文件路径
     */
    public void downloadSuccessRtn(String fileName, String filePath);

    /**
     * 下载器传过来下载失败时的相关信息
     * @param fileName
     */
    public void downloadFailRtn(String fileName);

    /**
     * 下载速度回调
     * @param fileName
     * @param speed
     */
    public void downloadSpeedRtn(String fileName, long speed);

    /**
     * 下载进度回调
     * @param progress
     */
    public void downloadProgressRtn(String fileName,float progress);
}
