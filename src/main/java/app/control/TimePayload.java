package app.control;

/**
 * A clock setting: {year, month 1-12, day, hour 0-23, minute, second}, each an int32.
 */
public class TimePayload {

    /**
     * 24 bytes in argument order; the values are sent as given, unchecked.
     */
    public static byte[] encode(int year, int month, int day, int hour, int minute, int second) {
        return ByteReader.ints(year, month, day, hour, minute, second);
    }
}
