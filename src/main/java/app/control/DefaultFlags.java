package app.control;

/**
 * The io-ctrl buffer length for the fixed payloads, and the V3 time payload.
 */
public class DefaultFlags {
    private static final int LENGTH = 24;

    /**
     * get and flags both return the same 24-byte buffer length.
     */
    public static int get() {
        return LENGTH;
    }

    public static int flags() {
        return LENGTH;
    }

    public static byte[] timeData(int year, int month, int day, int hour, int minute, int second) {
        return TimePayload.encode(year, month, day, hour, minute, second);
    }
}
