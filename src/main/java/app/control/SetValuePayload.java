package app.control;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Sets one setting: {int32 list id, int32 value, int32 tag length, tag bytes}.
 */
public class SetValuePayload {

    public static byte[] encode(int listId, int value, byte[] tag) {
        // Length is 12 plus the tag, e.g. a 5-byte tag gives 17 bytes; tag must not be null.
        ByteBuffer buf = ByteBuffer.allocate(12 + tag.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(listId).putInt(value).putInt(tag.length).put(tag);
        return buf.array();
    }

    public static int flags() {
        return 76;
    }
}
