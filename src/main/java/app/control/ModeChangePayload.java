package app.control;

/**
 * Switches the camera to a mode: {int32 mode}.
 */
public class ModeChangePayload {

    public static byte[] create(int mode) {
        return ByteReader.ints(mode);
    }

    /**
     * The payload length: one int32, the four bytes create returns.
     */
    public static int flags() {
        return 4;
    }
}
