/*
 * The stand-in camera: a device these machines don't have, for the tests and the start command,
 * on loopback. Not a camera's firmware: it keeps a camera's state (mode, settings, recording and
 * capture, card, battery, clock, media files) and answers each request from it, over HTTP (its
 * files) and over the control connection (io-ctrl frames {int32 type, int32 length, payload},
 * little-endian, as the app's DeviceManager writes them).
 */
package camera;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInCamera {
    public enum Type { V3, V316, V316_V3H3 }

    /** One file on the card. */
    public static class MediaFile {
        public final String name;
        public final String path;
        public final boolean video;
        public final long time;
        public final int seconds;
        public final byte[] data;

        MediaFile(String name, String path, boolean video, long time, int seconds, byte[] data) {
            this.name = name;
            this.path = path;
            this.video = video;
            this.time = time;
            this.seconds = seconds;
            this.data = data;
        }
    }

    static final int CARD_SYSTEM_MB = 512;
    private static final byte[] FRAME = Media.jpeg(32, 18, 0x406080);
    int cardTotalMb = 4096;

    public final Type type;
    final Map<String, Integer> settings = new LinkedHashMap<>();
    final List<MediaFile> files = new ArrayList<>();
    boolean cardPresent = true;
    boolean recording;
    long recordStart;
    boolean capturing;
    private boolean wifiOn = true;
    int battery = 80;
    long clockOffsetSeconds = 0;
    private int fileCounter = 0;
    private int streaming = 0;
    private int streamRun = 0;

    private final Protocol protocol;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private HttpFiles http;
    private ServerSocket control;
    private volatile Socket link;
    private DataOutputStream linkOut;

    public StandInCamera(Type type) {
        this.type = type;
        protocol = type == Type.V3 ? new ProtocolV3(this) : new ProtocolV316(this);
        protocol.resetSettings();
        for (int i = 0; i < 2; i++) {
            addFile(false, 0);
            addFile(true, 3 + i);
        }
    }

    /** Starts serving; then points this JVM's HTTP traffic and the app's control address at it. */
    public synchronized void start() throws IOException {
        http = new HttpFiles(this::lookup);
        control = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "camera-control");
        t.setDaemon(true);
        t.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("dv2.control.address", "127.0.0.1:" + control.getLocalPort());
    }

    /** Switched off: the link and both servers close. */
    public synchronized void stop() throws IOException {
        dropLink();
        control.close();
        http.close();
        timer.shutdownNow();
    }

    public synchronized void setCard(boolean present) {
        if (present == cardPresent) {
            return;
        }
        cardPresent = present;
        if (!present && recording) {
            recording = false;
        }
        capturing = false;
        protocol.cardChanged(present);
    }

    /** Puts in a card of another size (the same files on it). */
    public synchronized void setCardSize(int totalMb) {
        cardTotalMb = totalMb;
    }

    public synchronized boolean isStreaming() {
        return streaming != 0;
    }

    public synchronized List<MediaFile> files() {
        return new ArrayList<>(files);
    }

    public synchronized Integer setting(String key) {
        return settings.get(key);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized boolean isLinked() {
        return link != null;
    }

    public synchronized boolean isWifiOn() {
        return wifiOn;
    }

    // ---- state ----

    public synchronized LocalDateTime clock() {
        return LocalDateTime.now(ZoneOffset.UTC).plusSeconds(clockOffsetSeconds);
    }

    public synchronized void setClock(int y, int mo, int d, int h, int mi, int s) {
        LocalDateTime set = LocalDateTime.of(y, mo, d, h, mi, s);
        clockOffsetSeconds = set.toEpochSecond(ZoneOffset.UTC) - LocalDateTime.now(ZoneOffset.UTC).toEpochSecond(ZoneOffset.UTC);
    }

    /** Starts recording (with a card) or stops it with a new video; false when nothing changed. */
    boolean record(boolean start) {
        if (start && cardPresent && !recording) {
            recording = true;
            recordStart = System.currentTimeMillis();
            return true;
        } else if (!start && recording) {
            recording = false;
            addFile(true, (int) ((System.currentTimeMillis() - recordStart) / 1000));
            return true;
        }
        return false;
    }

    MediaFile addFile(boolean video, int seconds) {
        fileCounter++;
        LocalDateTime now = clock().plusSeconds(fileCounter);
        String stamp = now.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
        seconds = Math.max(seconds, 1);
        byte[] data = video ? Media.mp4(seconds, 4096) : Media.jpeg(64, 48, 0x3060C0 + fileCounter * 0x101010);
        String path = protocol.pathOf(stamp, video);
        MediaFile f = new MediaFile(path.substring(path.lastIndexOf('/') + 1), path, video,
                now.toEpochSecond(ZoneOffset.UTC), seconds, data);
        files.add(f);
        return f;
    }

    /** From now on this file stalls half-way for 2 s, then goes on, or ends there if cut. */
    public synchronized void stall(String name, boolean cut) {
        http.stalled = "/" + name;
        http.cut = cut;
    }

    public synchronized boolean deleteFile(String name) {
        return files.removeIf(f -> f.name.equals(name));
    }

    int totalMb() {
        return cardPresent ? cardTotalMb : 0;
    }

    int freeMb() {
        if (!cardPresent) {
            return 0;
        }
        long used = 0;
        for (MediaFile f : files) {
            used += f.data.length;
        }
        return (int) (cardTotalMb - CARD_SYSTEM_MB - (used + (1 << 20) - 1) / (1 << 20));
    }

    /** The option index of a setting from its value text's digits ("3min" of "Off, 1min, 3min"). */
    int optionNumber(String key) {
        String[] values = protocol.valuesOf(key);
        Integer index = settings.get(key);
        if (values == null || index == null || index >= values.length) {
            return 0;
        }
        String digits = values[index].replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private synchronized byte[] lookup(String path) {
        return protocol.file(path);
    }

    // ---- control link ----

    private void acceptLoop() {
        while (!control.isClosed()) {
            try {
                Socket s = control.accept();
                synchronized (this) {
                    dropLink();
                    link = s;
                    linkOut = new DataOutputStream(s.getOutputStream());
                }
                Thread t = new Thread(() -> readLoop(s), "camera-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int type = Integer.reverseBytes(in.readInt());
                byte[] data = new byte[Integer.reverseBytes(in.readInt())];
                in.readFully(data);
                synchronized (this) {
                    if (link == s && !handleCommon(type, data)) {
                        protocol.handle(type, data);
                    }
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (link == s) {
                    link = null;
                }
            }
        }
    }

    /** File deletion, the live view and Wi-Fi off work alike on every type. */
    private boolean handleCommon(int type, byte[] data) {
        if (type == 0xA100) {
            deleteFile(new String(data, StandardCharsets.UTF_8));
            send(0xA101, new byte[0]);
        } else if (type == 0xA104) {
            streaming = ++streamRun;
            streamFrame(streaming);
        } else if (type == 0xA105) {
            streaming = 0;
        } else if (type == 41008) {
            wifiOn = false;
            dropLink();
        } else {
            return false;
        }
        return true;
    }

    private void streamFrame(int run) {
        if (streaming != run || link == null) {
            return;
        }
        send(0xA106, FRAME);
        later(200, () -> streamFrame(run));
    }

    synchronized void dropLink() {
        Socket s = link;
        link = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** Sends one frame to the app, if it is linked. */
    synchronized void send(int type, byte[] payload) {
        if (link == null) {
            return;
        }
        try {
            linkOut.writeInt(Integer.reverseBytes(type));
            linkOut.writeInt(Integer.reverseBytes(payload.length));
            linkOut.write(payload);
            linkOut.flush();
        } catch (IOException e) {
            dropLink();
        }
    }

    void later(long ms, Runnable action) {
        timer.schedule(() -> {
            synchronized (this) {
                action.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    static int intAt(byte[] data, int index) {
        if (data.length < index * 4 + 4) {
            return 0;
        }
        return ByteBuffer.wrap(data, index * 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** A camera type's requests, files and settings. */
    abstract static class Protocol {
        final StandInCamera cam;

        Protocol(StandInCamera cam) {
            this.cam = cam;
        }

        abstract void resetSettings();

        abstract void handle(int type, byte[] data);

        abstract void cardChanged(boolean present);

        abstract byte[] file(String path);

        abstract String[] valuesOf(String key);

        abstract String pathOf(String stamp, boolean video);

        MediaFile media(String path) {
            for (MediaFile f : cam.files) {
                if (path.equals("/" + f.path)) {
                    return f;
                }
            }
            return null;
        }
    }
}
