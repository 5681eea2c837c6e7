/*
 * Part of the stand-in camera: the V316 camera, and the V316_V3H3 camera that keeps every setting
 * in its system list (8). Their files (device info, setting keys, language XML, the MediaFile100
 * database, media with .thm thumbnails and .sec low-resolution copies) and their io-ctrl requests,
 * with the state reports (1638) they push by themselves.
 */
package camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ProtocolV316 extends StandInCamera.Protocol {
    private static final String[] GROUPS = {"record_normal", "record_slow", "record_loop", "record_timelapse",
            "photo_normal", "photo_auto", "photo_burst", "photo_time", "system"};
    private static final String[] SYSTEM = {"ml_device_time_config", "ml_device_wireless_reset", "ml_device_format",
            "ml_device_resetfactory", "ml_device_language"};
    /** Listed in the menu, but this firmware keeps no value for it: it is left out of its list's reply. */
    private static final String UNSUPPORTED = "ml_device_language";
    private static final String[][] V316_KEYS = {
            {"ml_record_resolution"}, {"ml_record_slowmotion"}, {"ml_record_resolution", "ml_record_length"},
            {"ml_timelapse_resolution", "ml_record_interval"}, {"ml_photo_resolution"},
            {"ml_photo_resolution", "ml_photo_interval"}, {"ml_photo_resolution", "ml_photo_freq"},
            {"ml_photo_resolution", "ml_photo_countdown"}, SYSTEM};
    private static final String[][] V3H3_KEYS = {{}, {}, {}, {}, {}, {}, {}, {}, {"ml_record_resolution",
            "ml_photo_resolution", "mode_loop_rec", "ml_record_interval", "mode_auto_pic", "mode_timing_pic",
            "three_continue_mode", "ml_device_wireless_reset", "ml_device_time_config", "ml_device_format",
            "ml_device_resetfactory", "ml_device_language"}};
    /** key, display name, options (none for an action). */
    private static final Object[][] LANG = {
            {"ml_record_resolution", "Video Resolution", new String[]{"1080P 30fps", "720P 60fps"}},
            {"ml_record_slowmotion", "Slow Motion", new String[]{"720P 120fps", "WVGA 240fps"}},
            {"ml_record_length", "Loop Length", new String[]{"1min", "3min", "5min"}},
            {"ml_timelapse_resolution", "Time Lapse Resolution", new String[]{"1080P", "720P"}},
            {"ml_record_interval", "Time Lapse Interval", new String[]{"Off", "1s", "2s", "5s"}},
            {"ml_photo_resolution", "Photo Resolution", new String[]{"12M", "8M"}},
            {"ml_photo_interval", "Auto Photo Interval", new String[]{"3s", "10s"}},
            {"ml_photo_freq", "Burst", new String[]{"3 shots", "5 shots"}},
            {"ml_photo_countdown", "Self Timer", new String[]{"3s", "5s", "10s"}},
            {"mode_loop_rec", "Loop Recording", new String[]{"Off", "1min", "3min"}},
            {"mode_auto_pic", "Auto Photo", new String[]{"Off", "3s", "10s"}},
            {"mode_timing_pic", "Timed Photo", new String[]{"3s", "5s", "10s"}},
            {"three_continue_mode", "Burst", new String[]{"3 shots", "5 shots"}},
            {"ml_device_wireless", "Wi-Fi", new String[]{"Off", "On"}},
            {"ml_device_language", "Language", new String[]{"English", "Deutsch"}},
            {"ml_device_time_config", "Date and Time", null},
            {"ml_device_format", "Format", null},
            {"ml_device_resetfactory", "Factory Reset", null},
            {"ml_device_deviceinfo_sd", "SD Card Info", null},
    };

    private final boolean v3h3;
    private final String[][] keys;
    private int[][] values;
    private int mode = 0;
    private int recordTimer = 0;

    ProtocolV316(StandInCamera cam) {
        super(cam);
        v3h3 = cam.type == StandInCamera.Type.V316_V3H3;
        keys = v3h3 ? V3H3_KEYS : V316_KEYS;
    }

    @Override
    void resetSettings() {
        values = new int[keys.length][];
        for (int i = 0; i < keys.length; i++) {
            values[i] = new int[keys[i].length];
            int wifi = Arrays.asList(keys[i]).indexOf("ml_device_wireless_reset");
            if (wifi >= 0) {
                values[i][wifi] = 1;
            }
        }
        mode = 0;
        cam.settings.clear();
        publish();
    }

    /** Mirrors the values into the camera's setting map, keyed "list/key". */
    private void publish() {
        for (int i = 0; i < keys.length; i++) {
            for (int j = 0; j < keys[i].length; j++) {
                cam.settings.put(i + "/" + keys[i][j], values[i][j]);
            }
        }
        cam.settings.put("mode", mode);
    }

    @Override
    String[] valuesOf(String key) {
        String name = key.substring(key.indexOf('/') + 1);
        for (Object[] row : LANG) {
            if (row[0].equals(name)) {
                return (String[]) row[2];
            }
        }
        return null;
    }

    /** The option number of the current mode's setting (its own list, or the system list). */
    private int option(String key) {
        int list = v3h3 ? 8 : mode;
        return cam.optionNumber(list + "/" + key);
    }

    @Override
    String pathOf(String stamp, boolean video) {
        return "mnt/extsd/DCIM/100MEDIA/" + stamp + (video ? ".mp4" : ".jpg");
    }

    @Override
    byte[] file(String path) {
        switch (path) {
            case "/config/build_info.lua":
                return StandInCamera.utf8("build_info = {\n    build_time = \"2024-01-01 12:00:00\",\n    build_by_who = \"builder\",\n}\n");
            case "/config/net_config.lua":
                return StandInCamera.utf8("config = {\n    producttype = \"DV316\",\n    producttype = \""
                        + (v3h3 ? "V3H-3" : "V316") + "\",\n    softwareversion = \"V1.0.0\",\n"
                        + "    updated = \"2024-01-01\",\n    manufacturer = \"Stand-in\",\n}\n");
            case "/config/setting_keys.xml":
                return StandInCamera.utf8(settingKeys());
            case "/tmp/data/.data/sqlite/sunxi.db":
                return database();
            default:
                if (path.startsWith("/config/lang/") && path.endsWith(".xml")) {
                    return StandInCamera.utf8(langFile());
                }
                if (path.startsWith("/file/media/")) {
                    return mediaFile(path.substring("/file/media".length()));
                }
                return null;
        }
    }

    private byte[] mediaFile(String path) {
        String base = path.replaceAll("\\.(thm|sec)$", "");
        for (StandInCamera.MediaFile f : cam.files) {
            String own = "/" + f.path;
            if (path.equals(own)) {
                return f.data;
            }
            if (own.substring(0, own.lastIndexOf('.')).equals(base)) {
                if (path.endsWith(".thm")) {
                    return Media.jpeg(32, 24, f.video ? 0xC03030 : 0x30A030);
                }
                if (path.endsWith(".sec") && f.video) {
                    return Media.mp4(f.seconds, 1024);
                }
            }
        }
        return null;
    }

    private String settingKeys() {
        StringBuilder sb = new StringBuilder("<resources>\n");
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].length == 0) {
                continue;
            }
            sb.append("    <string-array name=\"").append(GROUPS[i]).append("_setting_keys\">\n");
            for (String k : keys[i]) {
                sb.append("        <item>").append(k).append("</item>\n");
            }
            sb.append("    </string-array>\n");
        }
        return sb.append("</resources>\n").toString();
    }

    private String langFile() {
        StringBuilder sb = new StringBuilder("<resources>\n");
        for (Object[] row : LANG) {
            sb.append("    <string name=\"").append(row[0]).append("\">").append(row[1]).append("</string>\n");
            if (row[2] != null) {
                sb.append("    <string-array name=\"").append(row[0]).append("\">\n");
                for (String v : (String[]) row[2]) {
                    sb.append("        <item>").append(v).append("</item>\n");
                }
                sb.append("    </string-array>\n");
            }
        }
        return sb.append("</resources>\n").toString();
    }

    private byte[] database() {
        List<Object[]> rows = new ArrayList<>();
        for (StandInCamera.MediaFile f : cam.files) {
            rows.add(new Object[]{f.name, "/" + f.path});
        }
        return Media.database("CREATE TABLE MediaFile100(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)",
                "INSERT INTO MediaFile100(name, path) VALUES (?, ?)", rows);
    }

    private byte[] configReply(int list) {
        List<Integer> out = new ArrayList<>(Arrays.asList(list, 0));
        for (int i = 0; i < values[list].length; i++) {
            if (!keys[list][i].equals(UNSUPPORTED)) {
                out.add(values[list][i]);
                out.add(i);
                out.set(1, out.get(1) + 1);
            }
        }
        return StandInCamera.ints(out.stream().mapToInt(Integer::intValue).toArray());
    }

    private void report(int state, int value) {
        cam.send(1638, StandInCamera.ints(state, value));
    }

    @Override
    void handle(int type, byte[] data) {
        int value = StandInCamera.intAt(data, 0);
        switch (type) {
            case 1636:
                cam.send(1637, StandInCamera.ints(mode, cam.battery));
                break;
            case 1607:
                cam.send(1608, StandInCamera.ints(cam.totalMb(), cam.freeMb()));
                break;
            case 1599:
                cam.setClock(value, StandInCamera.intAt(data, 1), StandInCamera.intAt(data, 2),
                        StandInCamera.intAt(data, 3), StandInCamera.intAt(data, 4), StandInCamera.intAt(data, 5));
                cam.send(1600, new byte[0]);
                break;
            case 1617:
            case 1619:
                cam.send(type + 1, configReply(value < 0 || value >= keys.length ? 8 : value));
                break;
            case 1613:
                if (value >= 0 && value < 8) {
                    mode = value;
                    publish();
                }
                cam.send(1614, new byte[0]);
                break;
            case 1615:
                setValue(data);
                cam.send(1616, new byte[0]);
                break;
            case 1632:
                capture(value == 1);
                cam.send(1633, new byte[0]);
                break;
            case 1634:
                record(value == 1);
                cam.send(1635, new byte[0]);
                break;
            case 1605:
                cam.files.clear();
                cam.send(1606, new byte[0]);
                break;
            case 1808:
                resetSettings();
                cam.send(1809, new byte[0]);
                break;
            case 0xA102:
                String path = new String(data, StandardCharsets.UTF_8);
                cam.send(0xA103, StandInCamera.utf8(path.substring(path.lastIndexOf('/') + 1) + "\n"
                        + path.substring(0, path.lastIndexOf('.')) + ".thm"));
                break;
            default:
                break;
        }
    }

    private void setValue(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int list = b.getInt();
        int value = b.getInt();
        byte[] tag = new byte[b.getInt()];
        b.get(tag);
        String key = new String(tag, StandardCharsets.UTF_8);
        if (key.equals("ml_device_wireless")) {
            key = "ml_device_wireless_reset";
        }
        if (list < 0 || list >= keys.length) {
            return;
        }
        int index = Arrays.asList(keys[list]).indexOf(key);
        if (index >= 0) {
            values[list][index] = value;
            publish();
        }
    }

    private void record(boolean start) {
        if (cam.record(start)) {
            if (start) {
                tick(++recordTimer);
            } else {
                report(5, 0);
            }
        }
    }

    private void tick(int run) {
        cam.later(1000, () -> {
            if (cam.recording && run == recordTimer) {
                report(6, (int) ((System.currentTimeMillis() - cam.recordStart) / 1000));
                tick(run);
            }
        });
    }

    private void capture(boolean start) {
        cam.capturing = start && cam.cardPresent;
        if (!cam.capturing) {
            return;
        }
        if (mode == 5) {
            countdown(option(v3h3 ? "mode_auto_pic" : "ml_photo_interval"), true);
        } else if (mode == 7) {
            countdown(option(v3h3 ? "mode_timing_pic" : "ml_photo_countdown"), false);
        } else {
            int shots = mode == 6 ? Math.max(option(v3h3 ? "three_continue_mode" : "ml_photo_freq"), 1) : 1;
            cam.later(300, () -> {
                for (int i = 0; i < shots; i++) {
                    cam.addFile(false, 0);
                }
                cam.capturing = false;
                report(4, 0);
            });
        }
    }

    /** Counts down with state 8 reports, then shoots (state 4); auto photo starts again. */
    private void countdown(int seconds, boolean repeat) {
        for (int left = seconds; left >= 1; left--) {
            int shown = left;
            cam.later((seconds - left) * 1000L, () -> {
                if (cam.capturing) {
                    report(8, shown);
                }
            });
        }
        cam.later(seconds * 1000L, () -> {
            if (!cam.capturing) {
                return;
            }
            cam.addFile(false, 0);
            report(4, 0);
            if (repeat) {
                countdown(Math.max(seconds, 1), true);
            } else {
                cam.capturing = false;
            }
        });
    }

    @Override
    void cardChanged(boolean present) {
        report(present ? 0 : 1, 0);
    }
}
