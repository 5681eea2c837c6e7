package app.control;

/**
 * Asks for a settings list: {int32 list id}; ids 0-7 are the modes, 8 the system list.
 */
public class ModePayload {

    /**
     * Always four bytes; e.g. list 8 encodes as 08 00 00 00.
     */
    public static byte[] create(int listId) {
        return ByteReader.ints(listId);
    }
}
