/*
 * Represents one media path and derives its thumbnail path and, for videos, a companion .sec path;
 * toJson exposes all of them as URLs under one fixed base. The name is the last path segment.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileV316 {

    private String path;
    private long time;
    private String type;
    private String name;
    private String thumbPath;
    private String secVideoPath;

    /**
     * Sidecar paths come from plain, case-sensitive replacement of every occurrence: video "a.mp4"
     * gives "a.thm" and "a.sec", photo "b.jpg" gives "b.thm". For "C.MP4" nothing is replaced, so
     * thumbPath equals the path itself.
     */
    public MediaFileV316(String path, long time, String type) {
        this.path = path;
        this.time = time;
        this.type = type;
        this.name = extractName();
        thumbPath = "";
        secVideoPath = "";

        if (type.equals("video")) {
            thumbPath = path.replace(".mp4", ".thm");
            secVideoPath = path.replace(".mp4", ".sec");
        } else {
            thumbPath = path.replace(".jpg", ".thm");
        }
    }

    private String extractName() {
        String name = "";

        String[] split = path.split("/");
        if (split != null && split.length > 0) {
            name = split[split.length - 1];
        }

        return name;
    }

    /**
     * Optional URL keys are omitted when their path is empty; a photo never has url_sec_video,
     * while thumbPath is empty only if the path is.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("name", name);
            object.put("type", type);
            object.put("url", "http://192.168.10.1:8082/file/media/" + path);
            if (!"".equals(secVideoPath)) {
                object.put("url_sec_video", "http://192.168.10.1:8082/file/media/" + secVideoPath);
            }
            if (!"".equals(thumbPath)) {
                object.put("url_thumb_pic", "http://192.168.10.1:8082/file/media/" + thumbPath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * JPG and MP4 names, matched case-insensitively, share one directory; any other name gives an
     * empty string.
     */
    public static String buildLocalPath(String name) {
        String dirRelative = "/mnt/extsd/DCIM/100MEDIA/";

        if (name.toUpperCase().contains("JPG")) {
            return dirRelative + name;
        } else if (name.toUpperCase().contains("MP4")) {
            return dirRelative + name;
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return "XFFile_V316{" +
                "file='" + path + '\'' +
                ", time=" + time +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", url_thumb_pic='" + thumbPath + '\'' +
                ", url_sec_video='" + secVideoPath + '\'' +
                '}';
    }
}
