package app.control;

import java.util.Arrays;

/**
 * A settings list: {int32 list id, int32 count} then count entries of {int32 value, int32 index}.
 */
public class ConfigReply {
    public int mode;
    public int count;
    public byte[] data;

    public ConfigReply(byte[] payload) {
        mode = ByteReader.readInt(payload, 0);
        count = ByteReader.readInt(payload, 4);
        // Keeps only the entries after the 8-byte header; empty when even the header is
        // incomplete.
        data = payload == null || payload.length < 8 ? new byte[0] : Arrays.copyOfRange(payload, 8, payload.length);
    }
}
