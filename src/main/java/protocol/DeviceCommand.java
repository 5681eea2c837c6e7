package protocol;

/**
 * One io-ctrl request for the camera. The payload (null for none) is sent in a buffer of at least
 * length bytes, zero-filled past its end.
 */
public class DeviceCommand {
    public final int deviceId;
    public final int type;
    public final byte[] payload;
    public final int length;

    public DeviceCommand(int deviceId, int type, byte[] payload, int length) {
        this.deviceId = deviceId;
        this.type = type;
        this.payload = payload;
        this.length = length;
    }

    public byte[] buffer() {
        int n = payload == null ? 0 : payload.length;
        // E.g. a 4-byte payload with length 24 gives 24 bytes, the last 20 zero; a longer payload
        // is sent whole.
        byte[] buf = new byte[Math.max(n, length)];
        if (payload != null) {
            System.arraycopy(payload, 0, buf, 0, n);
        }
        return buf;
    }
}
