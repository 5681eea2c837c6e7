/*
 * Static helpers for media files and display formatting: they look up MediaStore content URIs by
 * file name, copy files through streams, publish images and videos into the shared albums, and
 * turn byte counts and second counts into text. Each album save builds a ContentValues row with
 * the matching getXContentValues method, inserts it, copies the file bytes into the returned URI,
 * then broadcasts a media scan. No method here reads the public layout fields, and only
 * fileSizeLongToString uses the private size constants.
 */
package com.dv2.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dv2.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class GlobalParams {

    /**
     * Screen and album layout values shared across the app as mutable statics; nothing in this
     * class assigns them, so they keep these defaults until a caller does.
     */
    public static int WIDTH_PORTRAIT = 0;
    public static int HEIGHT_PORTRAIT = 0;
    public static float DEV_DENSITY = 0;
    public static int ALBUM_CNT_PRE_PAGE = 2;
    public static int ALBUM_CNT_PER_LINE = 3;
    public static int ALBUM_ITEM_CONTENT_WIDTH = 0;
    public static int ALBUM_ITEM_WIDTH = 0;
    public static int ALBUM_ITEM_SPACING = 2;

    /**
     * The unit divisors are floats so that fileSizeLongToString divides without integer
     * truncation; 1024 cubed still fits in an int before the conversion.
     */
    private static float F_KB = 1024;
    private static float F_MB = 1024 * 1024;
    private static float F_GB = 1024 * 1024 * 1024;
    private static String F_SIZE_KB = "K";
    private static String F_SIZE_MB = "M";
    private static String F_SIZE_GB = "G";
    private static String F_SIZE_B = "B";

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getName();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=? ",
                new String[]{filePath}, null);
        Uri ret = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                ret = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Same lookup as getImageContentUri, but against the video table, appending the row id to the
     * video base URI; returns null when no row has this file name.
     */
    public static Uri getVideoContentUri(Context context, File videoFile) {
        String fileName = videoFile.getName();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DISPLAY_NAME + "=? ",
                new String[]{fileName},
                null);
        Uri ret = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                ret = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * 复制文件
     * 拷贝一份文件
     * 使用流的方式来操作**/
    public static boolean copyFile(File from, File to) {
        // FileOutputStream truncates an existing target, so the copy overwrites rather than
        // appends; a missing source or an unwritable target goes to the FileNotFoundException
        // branch and returns false.
        BufferedInputStream bufi = null;
        BufferedOutputStream bufo = null;
        try {
            bufi = new BufferedInputStream(new FileInputStream(from));
            bufo = new BufferedOutputStream(new FileOutputStream(to));
            // Bytes move in 2048-byte chunks; read returns -1 only at the end of the stream, and
            // the last chunk can be shorter than the buffer, hence write(buf, 0, len).
            byte[] buf = new byte[2048];
            int len;
            while ((len = bufi.read(buf)) != -1) {
                bufo.write(buf, 0, len);
            }
            // A failed final flush fails the copy. The finally block still runs after this return,
            // closing both streams.
            bufo.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bufi != null) {
                    bufi.close();
                }
                if (bufo != null) {
                    bufo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a new image row in external storage, streams the file's bytes into it, then asks the
     * media scanner to pick it up; failures are only printed, and the caller gets no result.
     */
    public static void saveImageToAlbum(Context context, File img) {
        ContentResolver contentResolver = context.getContentResolver();
        // Dates are in milliseconds here, except DATE_ADDED in seconds.
        ContentValues contentValues = GlobalParams.getImageContentValues(context, img, System.currentTimeMillis());
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        // If the insert returned null, nothing is copied and the scan broadcast below still runs.
        if (uri != null) {
            try (OutputStream out = contentResolver.openOutputStream(uri, "w")) {
                Files.copy(img.toPath(), out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * Same sequence as saveImageToAlbum, but for a video row built by getVideoContentValues.
     */
    public static void saveVideoToAlbum(Context context, File videoFile) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues contentValues = GlobalParams.getVideoContentValues(context, videoFile, System.currentTimeMillis());
        Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        // If the insert returned null, nothing is copied and the scan broadcast below still runs.
        if (uri != null) {
            try (OutputStream output = contentResolver.openOutputStream(uri, "w")) {
                // java.nio.file.Files exists only from API 26, so on older releases the stream is
                // opened and closed with nothing written into the entry.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Files.copy(videoFile.toPath(), output);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Builds the MediaStore row for an MP4 video filed under Movies/<app name>. DATE_MODIFIED and
     * DATE_TAKEN keep the millisecond value, while DATE_ADDED is divided to seconds, so 90500 ms
     * gives 90. IS_PENDING 0 makes the row visible at once, and the size and absolute path are
     * read from the file when this is called.
     */
    public static ContentValues getVideoContentValues(Context context, File video, long takeTimestamp) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + context.getResources().getString(R.string.app_name));
        values.put(MediaStore.Video.Media.TITLE, video.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_MODIFIED, takeTimestamp);
        values.put(MediaStore.Video.Media.DATE_ADDED, takeTimestamp / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, takeTimestamp);
        values.put(MediaStore.Video.Media.IS_PENDING, 0);
        values.put("_data", video.getAbsolutePath());
        values.put("_size", video.length());
        return values;
    }

    /**
     * Image counterpart of getVideoContentValues: the row is marked JPEG with orientation 0 under
     * Pictures/<app name>. takeTimestamp is a boxed Long that is unboxed for the seconds division,
     * so it must not be null.
     */
    public static ContentValues getImageContentValues(Context context, File image, Long takeTimestamp) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, image.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, takeTimestamp);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, takeTimestamp);
        values.put(MediaStore.Images.Media.DATE_ADDED, takeTimestamp / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put("_data", image.getAbsolutePath());
        values.put("_size", image.length());
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getResources().getString(R.string.app_name));
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        return values;
    }

    /**
     * Picks the largest unit the size reaches and rounds to two decimals. The value and the
     * divisor are both scaled by 100, which cancels out, and Math.round(x * 100) / 100f keeps two
     * places. So 1500000 gives 1.43M, 2048 gives 2.0K because float text keeps one decimal, 512
     * gives 512B, and zero or a negative size gives 0B.
     */
    public static String fileSizeLongToString(long fileSize) {
        String fileSizeString = "0";
        String measureUnit = F_SIZE_B;//计量单位
        if (fileSize > 0) {
            if ((fileSize / F_GB) >= 1) {
                measureUnit = F_SIZE_GB;
                fileSize = fileSize * 100;
                float fGb = F_GB * 100;
                fileSizeString = (Math.round(fileSize / fGb * 100f) / 100f) + "";
            } else if ((fileSize / F_MB) >= 1) {
                measureUnit = F_SIZE_MB;
                fileSize = fileSize * 100;
                float fMb = F_MB * 100;
                fileSizeString = (Math.round(fileSize / fMb * 100f) / 100f) + "";
            } else if ((fileSize / F_KB) >= 1) {
                measureUnit = F_SIZE_KB;
                fileSize = fileSize * 100;
                float fKb = F_KB * 100;
                fileSizeString = (Math.round(fileSize / fKb * 100f) / 100f) + "";
            } else {
                fileSizeString = fileSize + "";
                measureUnit = F_SIZE_B;
            }
        }
        return fileSizeString + measureUnit;
    }

    /**
     * Under an hour the result is mm:ss, under a day hh:mm:ss, and otherwise days, hours and
     * minutes with Chinese unit labels. For example 125 gives 02:05, 3725 gives 01:02:05, 90061
     * gives 01天01小时01分钟, and zero or negative input gives 00:00.
     */
    public static String secToTime(int inputSec) {
        if (inputSec <= 0) {
            return "00:00";
        }
        int sec;
        int min;
        int hour;//单位：小时
        int day;//单位天
        int nMinuteOfDayRemain; //单位：分钟
        int nSecondOfHourRemain; //单位：秒

        int nMinute = inputSec / 60;
        if (nMinute < 60) {
            min = nMinute;
            sec = inputSec % 60;
            return unitFormat(min) + ":" + unitFormat(sec);
        }else {
            int nHour = nMinute / 60;
            if (nHour < 24) {
                hour = nHour;
                day = 0;
                nMinuteOfDayRemain = nMinute % 60; //单位：分钟
                min = nMinuteOfDayRemain;
                // Seconds left after removing whole hours and minutes; for 3725 that is 3725 -
                // 3600 - 120 = 5.
                nSecondOfHourRemain = inputSec - hour * 60 * 60 - min * 60; //单位：秒
                sec = nSecondOfHourRemain;
                return unitFormat(hour) + ":" + unitFormat(min) + ":" + unitFormat(sec);
            } else {
                day = nHour / 24;
                hour = nHour % 24;
                min = nMinute - day * 24 * 60 - hour * 60;
                sec = inputSec - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
                return unitFormat(day) + "天" + unitFormat(hour) + "小时" + unitFormat(min) + "分钟";
            }
        }
    }

    /**
     * Pads 0 to 9 with one leading zero so each time field shows two digits, so 7 gives 07; values
     * of 10 and above and negatives come back unchanged, so -3 gives -3.
     */
    public static String unitFormat(int i) {
        String retStr;
        if (i >= 0 && i < 10){
            retStr = "0" + Integer.toString(i);
        }else{
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath, boolean isRemoveOrgFile) {
        File src = new File(oldPath);
        File dst = new File(newPath);
        if (!src.exists()) {
            return false;
        } else {
            // A missing target gets its parent folders and an empty file created first; an
            // existing target is overwritten by the copy.
            if (!dst.exists()) {
                try {
                    dst.getParentFile().mkdirs();
                    dst.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            boolean ret = copyFile(src, dst);
            // The source is deleted only when the copy succeeded.
            if (isRemoveOrgFile && ret) {
                src.delete();
            }
            return ret;
        }
    }

    /**
     * Prefixes the installed versionName with "V ", so 2.3 becomes V 2.3; any exception is
     * swallowed, leaving V 1.0.0.
     */
    public static String getAPPVersion(Context context){
        String versionName = "V 1.0.0"; //程序版本
        try {
            versionName = "V " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return versionName;
    }
}
