/*
 * Part of the stand-in camera: the V3 camera's files (device info, menu and language files, the
 * CdrFile database, media) and its io-ctrl requests.
 */
package camera;

import java.util.ArrayList;
import java.util.List;

class ProtocolV3 extends StandInCamera.Protocol {

    /** menu tag, config key, write io-type, Chinese label, label listed twice, English name, options, default. */
    private static final Object[][] MENU = {
            {"video_resolution", "video_resolution", 40961, "录像分辨率", true, "Video Resolution", new String[]{"1080P", "720P", "WVGA"}, 0},
            {"record_sound", "record_sound", 40973, "录像声音", false, "Record Audio", null, 1},
            {"video_delayp", "video_delayp", 41028, "缩时录影", true, "Time Lapse", new String[]{"Off", "1s", "2s", "5s"}, 0},
            {"video_time_length", "video_time_length", 40963, "循环录影", true, "Loop Recording", new String[]{"Off", "1min", "3min", "5min"}, 0},
            {"video_slowp", "video_slowp", 41034, "慢摄影", true, "Slow Motion", new String[]{"720P 120fps", "WVGA 240fps"}, 0},
            {"photo_resolution", "photo_resolution", 40965, "像素设置", true, "Photo Resolution", new String[]{"12M", "8M", "5M"}, 0},
            {"Time_take_photos", "capture_timer", 41036, "定时拍照", false, "Self Timer", new String[]{"Off", "3s", "5s", "10s"}, 0},
            {"Automatically_take_pictures", "capture_auto", 41038, "自动拍照", false, "Auto Photo", new String[]{"Off", "3s", "10s", "30s"}, 0},
            {"Motion_pictures", "capture_motion", 41048, "运动轨迹拍照", false, "Motion Photo", new String[]{"Off", "3 shots", "5 shots"}, 0},
            {"exposure", "Exposure", 40969, "曝光设置", true, "Exposure", new String[]{"-1", "0", "+1"}, 1},
            {"white_balance", "white_balance", 40967, "白平衡", true, "White Balance", new String[]{"Auto", "Daylight", "Cloudy"}, 0},
            {"wifionoff", null, 0, "WiFi开关", false, "Wi-Fi", null, 1},
            {"Image_rotation", "image rotation", 41046, "影像旋转", false, "Image Rotation", null, 0},
            {"light_freq", "light_freq", 41040, "光源频率", true, "Light Frequency", new String[]{"50Hz", "60Hz"}, 0},
            {"LED_lights", "led", 41042, "LED指示灯", false, "LED Light", null, 1},
            {"screen_switch", "screen_switch", 40993, "自动屏保", true, "Screen Saver", new String[]{"Off", "1min", "3min"}, 0},
            {"time_water_mark", "Time_water_mark", 40989, "时间水印", false, "Time Watermark", null, 1},
            {"date_time", null, 0, "日期-时间", false, "Date and Time", null, 0},
            {"tfcard_info", null, 0, "卡信息", false, "Card Info", null, 0},
            {"format", null, 0, "格式化", false, "Format", null, 0},
            {"reset", null, 0, "恢复出厂设置", false, "Factory Reset", null, 0},
    };

    /** Settings that are modes: turning one on turns the others of its group off. */
    private static final List<List<String>> MODES = List.of(List.of("video_time_length", "video_delayp"),
            List.of("capture_auto", "capture_motion", "capture_timer"));

    ProtocolV3(StandInCamera cam) {
        super(cam);
    }

    @Override
    void resetSettings() {
        for (Object[] row : MENU) {
            if (row[1] != null) {
                cam.settings.put((String) row[1], (Integer) row[7]);
            }
        }
    }

    @Override
    String[] valuesOf(String key) {
        for (Object[] row : MENU) {
            if (key.equals(row[1])) {
                return (String[]) row[6];
            }
        }
        return null;
    }

    @Override
    String pathOf(String stamp, boolean video) {
        return video ? "mnt/extsd/video/" + stamp + ".MP4" : "mnt/extsd/photo/" + stamp + ".JPG";
    }

    @Override
    byte[] file(String path) {
        switch (path) {
            case "/system/res/cfg/320x240.cfg":
                return StandInCamera.utf8("software_version=V3.2.1\nproduct_type=DV3\nupdated=2024-01-01\nManufacturer=Stand-in\n");
            case "/system/build.prop":
                return StandInCamera.utf8("ro.build.user=builder\nro.build.date.utc=1704067200\n");
            case "/data/menu.cfg":
                return StandInCamera.utf8(menuCfg());
            case "/system/res/lang/zh-CN.bin":
                return StandInCamera.utf8(langFile(true));
            case "/data/sunxi.db":
                return database();
            default:
                if (path.startsWith("/system/res/lang/") && path.endsWith(".bin")) {
                    return StandInCamera.utf8(langFile(false));
                }
                StandInCamera.MediaFile f = media(path);
                return f == null ? null : f.data;
        }
    }

    private String menuCfg() {
        StringBuilder sb = new StringBuilder();
        for (Object[] row : MENU) {
            if (row[6] != null) {
                sb.append('[').append(row[0]).append("]\nvalue=").append(row[7]).append("\ncount=")
                        .append(((String[]) row[6]).length).append('\n');
            }
        }
        return sb.toString();
    }

    /** Line-aligned label (Chinese) and display (English) files: a setting's name, then its options. */
    private String langFile(boolean labels) {
        StringBuilder sb = new StringBuilder();
        for (Object[] row : MENU) {
            String line = (labels ? row[3] : row[5]) + "\n";
            if ((Boolean) row[4]) {
                sb.append(line);
            }
            sb.append(line);
            if (row[6] != null) {
                for (String v : (String[]) row[6]) {
                    sb.append(v).append('\n');
                }
            }
        }
        return sb.toString();
    }

    private byte[] database() {
        List<Object[]> rows = new ArrayList<>();
        for (StandInCamera.MediaFile f : cam.files) {
            rows.add(new Object[]{f.path, f.time, f.video ? "video" : "photo"});
        }
        return Media.database("CREATE TABLE CdrFile(file TEXT, time INTEGER, type TEXT)",
                "INSERT INTO CdrFile VALUES (?, ?, ?)", rows);
    }

    private String config() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            for (String key : cam.settings.keySet()) {
                json.put(key, cam.settings.get(key));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    void handle(int type, byte[] data) {
        int value = StandInCamera.intAt(data, 0);
        for (Object[] row : MENU) {
            if (row[1] != null && (Integer) row[2] == type) {
                for (List<String> modes : MODES) {
                    if (value != 0 && modes.contains(row[1])) {
                        modes.forEach(key -> cam.settings.put(key, 0));
                    }
                }
                cam.settings.put((String) row[1], value);
                cam.send(type + 1, new byte[0]);
                return;
            }
        }
        switch (type) {
            case 41022: // start of a session
            case 41014: // sensor switch
                cam.send(type + 1, new byte[0]);
                break;
            case 41012:
                cam.send(41013, StandInCamera.utf8(config()));
                break;
            case 41002:
                cam.send(41003, StandInCamera.ints(cam.totalMb(), cam.freeMb()));
                break;
            case 40977:
                cam.setClock(value, StandInCamera.intAt(data, 1), StandInCamera.intAt(data, 2),
                        StandInCamera.intAt(data, 3), StandInCamera.intAt(data, 4), StandInCamera.intAt(data, 5));
                cam.send(40978, new byte[0]);
                break;
            case 41016:
                capture(value == 1);
                cam.send(41017, new byte[0]);
                break;
            case 41018:
            case 41030:
                cam.record(value == 1);
                cam.send(type + 1, new byte[0]);
                break;
            case 40991:
                cam.files.clear();
                cam.send(40992, new byte[0]);
                break;
            case 41044:
                resetSettings();
                cam.send(41045, new byte[0]);
                break;
            default:
                break;
        }
    }

    private void capture(boolean start) {
        cam.capturing = start && cam.cardPresent;
        if (!cam.capturing) {
            return;
        }
        int delay = cam.optionNumber("capture_timer");
        int every = cam.optionNumber("capture_auto");
        shoot(delay * 1000L, every * 1000L);
    }

    private void shoot(long delayMs, long everyMs) {
        cam.later(delayMs, () -> {
            if (!cam.capturing || !cam.cardPresent) {
                return;
            }
            cam.addFile(false, 0);
            if (everyMs > 0) {
                shoot(everyMs, everyMs);
            } else {
                cam.capturing = false;
            }
        });
    }

    @Override
    void cardChanged(boolean present) {
        cam.send(present ? 41050 : 41051, new byte[0]);
    }
}
