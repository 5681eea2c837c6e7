package app.control;

/**
 * The camera's current mode (0-7) and battery level: {int32 mode, int32 battery}.
 */
public class ModeReply {
    public int mode;
    public int battery;

    /**
     * Missing bytes read as 0, so a short reply reports mode 0 and battery 0.
     */
    public ModeReply(byte[] data) {
        mode = ByteReader.readInt(data, 0);
        battery = ByteReader.readInt(data, 4);
    }

    @Override
    public String toString() {
        return "mode:" + mode + " battery:" + battery;
    }
}
