package protocol;

import java.util.Arrays;

/**
 * One io-ctrl reply read from the camera: its io type and its payload bytes.
 */
public class Command {
    private final int code;
    private final byte[] data;

    public Command(int code, byte[] data) {
        this.code = code;
        // The array is kept, not copied: getData returns this same array, so changes to it show
        // here.
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Command[" + code + ", " + Arrays.toString(data) + "]";
    }
}
