/*
 * Holds the shared constants of the API: int return codes, event type codes, device-info keys and
 * type strings, setting kinds and special setting tags, mode numbers, JSON keys and file type
 * names. Every field is public static final with a constant initializer, so the values are
 * compiled into the code that uses them, and changing one means rebuilding those callers too.
 */
package com.lanterel.api;

public class W18Global {
    /**
     * Success is zero and the failure codes run from -1 to -15 with no gaps, so any negative
     * result means a failure.
     */
    public static final int W18_RTN_CODE_SUCCESS=0;
    public static final int W18_RTN_CODE_FAIL=-1;
    public static final int W18_RTN_CODE_NO_DEV=-2;
    public static final int W18_RTN_CODE_DEV_NOTCONNECT=-3;
    public static final int W18_RTN_CODE_HAS_DEV=-4;
    public static final int W18_RTN_CODE_ISSEARCHING=-5;
    public static final int W18_RTN_CODE_ILLEGALAPP=-6;
    public static final int W18_RTN_CODE_PARAMSNULL=-7;
    public static final int W18_RTN_CODE_VIDEOVIEW_NOTINIT=-8;
    public static final int W18_RTN_CODE_VIDEO_IS_STREAMING=-9;
    public static final int W18_RTN_CODE_VIDEO_NOT_STREAMING=-10;
    public static final int W18_RTN_CODE_DEV_IS_BUSY=-11;
    public static final int W18_RTN_CODE_DEV_IS_IDLE=-12;
    public static final int W18_RTN_CODE_NO_TFCARD = -13;//no tf card
    public static final int W18_RTN_CODE_STORAGE_NOT_ENOUGTH = -14;//no enough  storage
    public static final int W18_RTN_CODE_NOT_SUPPORT = -15;

    /**
     * Signature permission that the W18RTNMSG broadcast is sent with and that its receivers
     * require, so only this app sends or receives it on every Android version.
     */
    public static final String W18_RTNMSG_PERMISSION = "com.dv2.permission.RTNMSG";

    /**
     * Every hex event type in this class is a distinct value, so one int names one event, but
     * connection events share no single range: success and fail are 0x3001 and 0x3002, lost is
     * 0x2004 and error is 0xCF02.
     */
    public static final int W18_TYPE_CONNECT_DEV_SUCCESS = 0x00003001;
    public static final int W18_TYPE_CONNECT_DEV_LOST = 0x00002004;
    public static final int W18_TYPE_CONNECT_DEV_FAIL = 0x00003002;
    public static final int W18_TYPE_CONNECT_DEV_ERROR = 0x0000CF02;

    /**
     * Device-type strings differ from product-type strings: the device type is V316_V3H3 while the
     * product type is V3H-3, so each must be compared against its own field.
     */
    public static final String W18_DEVINFO_DEVTYPE_V316 = "V316";
    public static final String W18_DEVINFO_DEVTYPE_V316_V3H3 = "V316_V3H3";
    public static final String W18_DEVINFO_DEVTYPE_V3 = "V3";

    public static final String W18_PRODUCTTYPE_V316_V3H3 = "V3H-3";
    public static final String W18_DEVINFO_PRODUCTTYPE_V316_HJX = "HJX";



    /**
     * The search timeout joins the 0xCF block, which runs from 0xCF01 to 0xCF08 across this class.
     */
    public static final int W18_TYPE_SEARCH_OVERTIME = 0x0000CF01;
    /**
     * The casing of the key names varies (devType, but producttype), so lookups must use these
     * constants exactly.
     */
    public static final String W18_DEVINFO_TAG_BUILDTIME = "buildTime";
    public static final String W18_DEVINFO_TAG_BUILDBYWHO = "buildByWho";
    public static final String W18_DEVINFO_TAG_MANUFACTURER = "manufacturer";
    public static final String W18_DEVINFO_TAG_PRODUCTTYPE = "producttype";
    public static final String W18_DEVINFO_TAG_DEVTYPE = "devType";
    public static final String W18_DEVINFO_TAG_HARDWAREVERSION = "hardwareversion";
    public static final String W18_DEVINFO_TAG_SOFTWAREVERSION = "softwareversion";
    public static final String W18_DEVINFO_TAG_UPDATED = "updated";
    public static final int W18_TYPE_GET_BATTERY = 0x0000C00C;
    public static final int W18_TYPE_RESET_SUCCESS = 0x0000C00B;
    public static final int W18_TYPE_SHOTCUT = 0x0000C009;
    public static final int W18_TYPE_UPDATE_TFCARD_STATUS = 0x0000C00A;//更新TF卡状态
    public static final int W18_TYPE_REFRESH_FILE_SYS_SUCCESS = 0x0000CF03;//文件刷新完成
    public static final int W18_TYPE_REFRESH_FILE_SYS_FAIL = 0x0000CF04;//文件刷新失败
    public static final int W18_TYPE_REFRESH_SET_SYS_SUCCESS = 0x0000CF05;//配置项刷新成功
    public static final int W18_TYPE_REFRESH_SET_SYS_FAIL = 0x0000CF06;//配置项刷新失败

    public static final int W18_TYPE_REFRESH_FILE_THUMB = 0x0000CF07;//缩略图刷新


    /**
     * Video frame events use their own 0xD0 block, apart from the 0xC0 and 0xCF events.
     */
    public static final int W18_TYPE_VIDEOFRAME_END =0x0000D011;
    public static final int W18_TYPE_VIDEOFRAME_SHOW =0x0000D012;


    /**
     * W18_BROADCAST_TAG_RTNMSG is the key that goes with this action string.
     */
    public static final String W18_BROADCAST_TAG_ACTION = "W18RTNMSG";
    public static final String W18_BROADCAST_TAG_RTNMSG = "rtnMsg";


    public static final int W18_TYPE_UPDATE_DEVICE_STATUS = 0x0000CF08;//刷新设备状态





    /**
     * Setting kinds are the small ints 0 to 2. They form a separate family from the hex event
     * codes even though both names start with W18_TYPE.
     */
    public static final int W18_TYPE_SET_LIST = 0;
    public static final int W18_TYPE_SET_ONOFF = 1;
    public static final int W18_TYPE_SET_ITEM = 2;



    /**
     * Each special tag except the Wi-Fi one has a second spelling with suffix 2, for example
     * format and ml_device_format, so matching one special setting means comparing against both
     * strings.
     */
    public static final String W18_SET_SPEC_TAG_SYNCTIME = "date_time";
    public static final String W18_SET_SPEC_TAG_SYNCTIME2 = "ml_device_time_config";
    public static final String W18_SET_SPEC_TAG_TFCARD = "tfcard_info";
    public static final String W18_SET_SPEC_TAG_TFCARD2 = "ml_device_deviceinfo_sd";
    public static final String W18_SET_SPEC_TAG_FORMAT = "format";
    public static final String W18_SET_SPEC_TAG_FORMAT2 = "ml_device_format";
    public static final String W18_SET_SPEC_TAG_RESET = "reset";
    public static final String W18_SET_SPEC_TAG_RESET2 = "ml_device_resetfactory";
    public static final String W18_SET_SPEC_TAG_WIFIONOFF = "ml_device_wireless";

    /**
     * Record modes are 0 to 3 and capture modes 4 to 7, so a mode is a capture mode exactly when
     * it is at least 4; for example W18_MODE_CAPTURE_AUTO is 5.
     */
    public static final int W18_MODE_RECORD_NORMAL = 0;
    public static final int W18_MODE_RECORD_SLOW = 1;
    public static final int W18_MODE_RECORD_LOOP = 2;
    public static final int W18_MODE_RECORD_LAPSE = 3;
    public static final int W18_MODE_CAPTURE_NORMAL = 4;
    public static final int W18_MODE_CAPTURE_AUTO = 5;
    public static final int W18_MODE_CAPTURE_MOTION = 6;
    public static final int W18_MODE_CAPTURE_TIMER = 7;

    /**
     * The digit in each name only orders the constants. The string type is shared by three
     * constants and name by two, so a setting entry and a file entry use the same key text.
     */
    public static final String W18_JSON_TAG_SET_0_TAG = "tag";
    public static final String W18_JSON_TAG_SET_1_NAME = "name";
    public static final String W18_JSON_TAG_SET_2_TYPE = "type";
    public static final String W18_JSON_TAG_SET_3_VALUES = "values";
    public static final String W18_JSON_TAG_SHOTCUT_0_PATH = "shotcut_path";

    public static final String W18_JSON_TYPE = "type";

    public static final String W18_JSON_TAG_FILE_0_NAME = "name";
    public static final String W18_JSON_TAG_FILE_1_TYPE = "type";
    public static final String W18_JSON_TAG_FILE_2_URL = "url";
    public static final String W18_JSON_TAG_FILE_3_SIZE = "size";
    public static final String W18_JSON_TAG_FILE_4_THUMBURL = "thumburl";
    public static final String W18_JSON_TAG_FILE_5_URLSEC = "url_sec_video";
    public static final String W18_JSON_TAG_FILE_6_URLTHUMBPIC = "url_thumb_pic";


    /**
     * These are the two file type strings, photo and video.
     */
    public static final String W18_FILE_TYPE_PHOTO="photo";
    public static final String W18_FILE_TYPE_VIDEO="video";
}
