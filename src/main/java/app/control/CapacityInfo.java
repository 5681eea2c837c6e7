package app.control;

/**
 * Card capacity in MB: {int32 total, int32 free}.
 */
public class CapacityInfo {
    public int totalMb;
    public int freeMb;

    /**
     * A payload shorter than eight bytes leaves the missing fields at 0.
     */
    public CapacityInfo(byte[] data) {
        totalMb = ByteReader.readInt(data, 0);
        freeMb = ByteReader.readInt(data, 4);
    }

    @Override
    public String toString() {
        return "total:" + totalMb + "MB free:" + freeMb + "MB";
    }
}
