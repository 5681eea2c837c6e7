/*
 * Represents one recorded file row and turns it into JSON with its name, its type and a URL formed
 * by prefixing the stored path with a fixed base. The time is kept only for toString.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaFileV3 {

    private String path;
    private long time;
    private String type;
    private String name;

    public MediaFileV3(String path, long time, String type) {
        this.path = path;
        this.time = time;
        this.type = type;
        this.name = extractName();
    }

    /**
     * Takes the last '/'-separated segment: "video/a.mp4" gives "a.mp4". split drops trailing
     * empty strings, so "a/b/" gives "b".
     */
    private String extractName() {
        String name = "";

        String[] split = path.split("/");
        if (split != null && split.length > 0) {
            name = split[split.length - 1];
        }

        return name;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();

        try {
            object.put("name", name);
            object.put("type", type);
            object.put("url", "http://192.168.100.1:80/" + path);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Picks the photo or video directory by a case-insensitive JPG or MP4 substring, checking JPG
     * first, so "x.mp4" maps into the video directory; any other name gives an empty string.
     */
    public static String buildLocalPath(String name) {
        String dirRelative;

        if (name.toUpperCase().contains("JPG")) {
            dirRelative = "/mnt/extsd/photo/";
            return dirRelative + name;
        } else if (name.toUpperCase().contains("MP4")) {
            dirRelative = "/mnt/extsd/video/";
            return dirRelative + name;
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return "XFFile_V3{" +
                "file='" + path + '\'' +
                ", time=" + time +
                ", type=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}
