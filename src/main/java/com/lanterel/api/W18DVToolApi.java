/*
 * Provides a static facade over the DeviceManager singleton: every method calls
 * DeviceManager.getInstance() and forwards to it or to one of its fields (netHelper, fileDataPool,
 * deviceChecker, deviceSettings, device, listenerHub), returning that result unchanged. The facade
 * keeps no state of its own, so all state lives in the singleton and is shared by every caller.
 * The initTool overloads give the manager an Application or an Activity. File listings, settings
 * and device info come back as JSON, and actions come back as int codes. Download progress is
 * reported through the registered W18DLToolCallbackListener.
 */
package com.lanterel.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.RelativeLayout;

import app.control.DeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class W18DVToolApi {

    /**
     * 工具初始化
     */
    public static void initTool(Application application) {
        DeviceManager.getInstance().initWithApplication(application);
    }

    /**
     * 工具初始化
     */
    public static void initTool(Activity activity) {
        DeviceManager.getInstance().initWithActivity(activity);
    }

    /**
     * 获取文件的展示信息
     */
    public static void getFileExtInfos(int offset, int pagesize, String check_type, String file_type, String is_thumb, String order) {
        // The paging window and the filter strings go to netHelper.download unchanged; the
        // overload below sends the same filters without offset and pagesize.
        DeviceManager.getInstance().netHelper.download(offset, pagesize, check_type, file_type, is_thumb, order);
    }

    /**
     * 获取文件的展示信息
     */
    public static void getFileExtInfos(String check_type, String file_type, String is_thumb, String order) {
        DeviceManager.getInstance().netHelper.download(check_type, file_type, is_thumb, order);
    }

    /**
     * 获取文件的大小
     *
     * @param file_path      文件路径
     * @param file_name      文件名字
     */
    public static void getFileExtInfosFileSize(String file_path, String file_name) {
        // The order of the arguments flips here: file_name is passed before file_path to the
        // two-string download overload.
        DeviceManager.getInstance().netHelper.download(file_name, file_path);
    }

    /**
     * 删除设备端文件
     *
     * @param path 文件路径
     */
    public static int deleteDevFile(String path) {
        // The code returned is whatever sendFileCmd returns for the given device path.
        return DeviceManager.getInstance().sendFileCmd(path);
    }


    /**
     * 更新设备端的状态
     *
     * @return code
     */
    public static int updateDevStatus() {
        return DeviceManager.getInstance().refreshCtrlParams();
    }


    /**
     * 更新设备端的文件数据
     *
     * @return code
     */
    public static int refreshFileData() {
        // Refreshing file data goes through initDevSearch, not through the file pool.
        return DeviceManager.getInstance().initDevSearch();
    }



    /**
     * 获取汇总后的文件总数
     *
     * @return 文件总数
     */
    public static int getAllFileCount() {
        // The total is the return value of fileDataPool.refresh, so reading the count goes through
        // the pool's refresh call and not through a plain getter.
        return DeviceManager.getInstance().fileDataPool.refresh();
    }

    /**
     * 获取汇总后的文件信息按时间降序排列
     *
     * @return (降序排列的数据)
     */
    public static JSONArray getAllFilesOrderByTimeDESC() {
        return DeviceManager.getInstance().fileDataPool.getAll();
    }

    /**
     * 获取指定个数按时间降序排列的文件信息
     *
     * @param length 文件的长度
     * @return (指定个数文件信息)
     */
    public static JSONArray getFilesOrderByTimeWithLength(int length) {
        // This single-argument getPage gives the first length entries; the two-argument form below
        // takes a start offset as well.
        return DeviceManager.getInstance().fileDataPool.getPage(length);
    }

    /**
     * 获取从指定位置开始、指定个数的按时间排列的文件信息
     *
     * @param offset 起始位置
     * @param pagesize 请求个数
     * @return JSONArray格式的文件信息
     */
    public static JSONArray getFilesOrderByTimeIndexAndLength(int offset,int pagesize){
        return DeviceManager.getInstance().fileDataPool.getPage(offset,pagesize);
    }

    /**
     * 获取设备信息
     *
     * @return JSONObject格式的设备信息
     */
    public static JSONObject getDevInfos() {
        return DeviceManager.getInstance().deviceChecker.toJson();
    }

    /**
     * 获取所有的配置项
     *
     * @return JSONArray格式的数据
     */
    public static JSONArray getAllSetData() {
        return DeviceManager.getInstance().deviceSettings.getAllSettings();
    }



    /**
     * 获取可控环境的接口
     *
     * @return DVCtrlApi
     */
    public static DVCtrlApi getDVCtrl() {
        // When the manager has no device, getDVCtrl returns null and does not call getCtrl, so
        // callers must null-check the result.
        if (DeviceManager.getInstance().device == null) { return null;}
        return DeviceManager.getInstance().device.getCtrl();
    }

    /**
     * 搜索设备
     */
    public static void  searchDevice() {
        // Returns nothing; the outcome of checkDevice is not passed back to the caller.
        DeviceManager.getInstance().checkDevice();
    }


    /**
     * 判断设备是否连接
     *
     * @return true是，false否
     */
    public static boolean isDeviceConnected() {
        return DeviceManager.getInstance().isDeviceConnected();
    }

    /**
     * 断开设备的网络连接
     */
    public static void disConnectDevice() {
        // Disconnecting calls deInitNet on the manager.
        DeviceManager.getInstance().deInitNet();
    }


    /**
     * 获取指定配置项的数据
     *
     * @return JSONObject格式的数据
     */
    public static JSONObject getSetData(String keyName) {
        return DeviceManager.getInstance().deviceSettings.getSetting(keyName);
    }


    /**
     * 初始化渲染页面
     *
     * @param context           上下文对象
     * @param videoViewRelative 用于存放视频View的相对布局
     * @param nRenderViewWidth  渲染页面的宽度
     * @param nRenderViewHeight 渲染页面的高度
     * @return code
     */
    public static int initVideoView(Context context, RelativeLayout videoViewRelative, int nRenderViewWidth, int nRenderViewHeight) {
        // This overload passes only the render view size; the one below forwards to
        // initVideoViewEx with the picture width and height as well.
        return DeviceManager.getInstance().initVideoView(context, videoViewRelative, nRenderViewWidth, nRenderViewHeight);
    }

    /**
     * 初始化渲染页面
     *
     * @param context           上下文对象
     * @param videoViewRelative 用于存放视频View的相对布局
     * @param nRenderViewWidth  渲染页面的宽度
     * @param nRenderViewHeight 渲染页面的高度
     * @param nPictureWidth     显示图片的宽度
     * @param nPictureHeight    显示图片的高度
     * @return code
     */
    public static int initVideoView(Context context, RelativeLayout videoViewRelative, int nRenderViewWidth, int nRenderViewHeight, int nPictureWidth, int nPictureHeight) {
        return DeviceManager.getInstance().initVideoViewEx(context, videoViewRelative, nRenderViewWidth, nRenderViewHeight, nPictureWidth, nPictureHeight);
    }

    /**
     * 修改渲染视图的显示宽高
     *
     * @param nPictureWidth  显示图片的宽度
     * @param nPictureHeight 显示图片的高度
     * @return code
     */
    public static int changeVideoViewRatio(int nPictureWidth, int nPictureHeight) {
        // Later changes to the picture size go through setVideoSize.
        return DeviceManager.getInstance().setVideoSize(nPictureWidth, nPictureHeight);
    }


    /**
     * 获取渲染视图高度
     */
    public static int getRenderViewRatioHeight() {
        // The width and height getters read getVideoHeight and getVideoWidth on the manager.
        return DeviceManager.getInstance().getVideoHeight();
    }

    /**
     * 获取渲染视图宽度
     */
    public static int getRenderViewRatioWidth() {
        return DeviceManager.getInstance().getVideoWidth();
    }

    /**
     * 获取快拍
     */
    public static int getShotCut() {
        // Forwards to togglePreview and returns that call's code.
        return DeviceManager.getInstance().togglePreview();
    }

    /**
     * 停止获取缩略图
     */
    public static int stopGetThumbs() {
        // Stopping thumbnails cancels everything pending in netHelper through cancelAll.
        return DeviceManager.getInstance().netHelper.cancelAll();
    }

    /**
     * 设置快拍的尺寸
     */
    public static int setShotCutSize(int nWidth, int nHeight) {
        // The size is passed to setVideoParam.
        return DeviceManager.getInstance().setVideoParam(nWidth, nHeight);
    }

    /**
     * 开始视频流
     */
    public static int startVideoStream() {
        // Streaming start and stop map to startRecording and stopRecording on the manager.
        return DeviceManager.getInstance().startRecording();
    }

    /**
     * 停止视频流
     */
    public static int stopVideoStream() {
        return DeviceManager.getInstance().stopRecording();
    }

    /**
     * 设置清屏颜色
     */
    public static int setClearColor(float r, float g, float b, float a) {
        // The four RGBA floats are passed to setVideoRegion in the same order.
        return DeviceManager.getInstance().setVideoRegion(r, g, b, a);
    }

    /**
     * 设置下载回调
     */
    public static void setDownloadCallbackListener(W18DLToolCallbackListener callbackListener) {
        // The listener is stored on the manager; later downloadFile calls report through it.
        DeviceManager.getInstance().setCallbackListener(callbackListener);
    }

    /**
     * 下载文件
     */
    public static void downloadFile(String savePath, String path, String fileName) {
        // savePath, path and fileName reach listenerHub.addDownload in the same order.
        DeviceManager.getInstance().listenerHub.addDownload(savePath, path, fileName);
    }

    /**
     * 取消下载文件
     */
    public static void downloadCancel() {
        // Takes no argument, so it cannot target a single file; it calls listenerHub.release.
        DeviceManager.getInstance().listenerHub.release();
    }

    /**
     * 清理缓存
     */
    public static int cleanCache() {
        // Returns the code from netHelper.clearCache.
        return DeviceManager.getInstance().netHelper.clearCache();
    }

}
