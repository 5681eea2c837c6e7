package app.control;

/**
 * V3 card storage in MB: {int32 total, int32 left}.
 */
public class StorageResponse {
    public int totalMb;
    public int leftMb;

    /**
     * A field lacking four bytes stays 0; both values are MB, not bytes.
     */
    public StorageResponse(byte[] data) {
        totalMb = ByteReader.readInt(data, 0);
        leftMb = ByteReader.readInt(data, 4);
    }
}
