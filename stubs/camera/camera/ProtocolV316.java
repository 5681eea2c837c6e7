/*
 * Part of the stand-in camera: the V316 and V316_V3H3 cameras (filled in with issue #5).
 */
package camera;

class ProtocolV316 extends StandInCamera.Protocol {

    ProtocolV316(StandInCamera cam) {
        super(cam);
    }

    @Override
    void resetSettings() {
    }

    @Override
    void handle(int type, byte[] data) {
    }

    @Override
    void cardChanged(boolean present) {
    }

    @Override
    byte[] file(String path) {
        return null;
    }

    @Override
    String[] valuesOf(String key) {
        return null;
    }

    @Override
    String pathOf(String stamp, boolean video) {
        return "mnt/extsd/DCIM/100MEDIA/" + stamp + (video ? ".mp4" : ".jpg");
    }
}
