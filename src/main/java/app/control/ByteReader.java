/*
 * Reads and writes the little-endian integers of the control protocol. The reply classes take
 * their fields out of payloads with readInt, and request payloads are built with ints.
 */
package app.control;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the little-endian numbers of the control protocol.
 */
public class ByteReader {

    /**
     * Puts the low byte first: bytes {0x34, 0x12} give 0x1234.
     */
    public static short readShort(byte[] data, int off) {
        return (short) ((data[off] & 0xff) | (data[off + 1] & 0xff) << 8);
    }

    /**
     * Gives 0 for a null array or fewer than four bytes from off, so a short payload reads as zero
     * fields.
     */
    public static int readInt(byte[] data, int off) {
        if (data == null || off + 4 > data.length) {
            return 0;
        }
        return ByteBuffer.wrap(data, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** Writes each value as a little-endian int32. */
    public static byte[] ints(int... values) {
        // ints(1, 2) gives the eight bytes {1,0,0,0, 2,0,0,0}.
        ByteBuffer buf = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            buf.putInt(v);
        }
        return buf.array();
    }
}
