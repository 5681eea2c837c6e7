package app.control;

/**
 * A state the camera reports by itself: {int32 state, int32 value}.
 */
public class StateReport {
    public int state;
    public int value;

    /**
     * A short payload leaves state or value at 0.
     */
    public StateReport(byte[] data) {
        state = ByteReader.readInt(data, 0);
        value = ByteReader.readInt(data, 4);
    }
}
