package app.video;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The GL surface that VideoViewHelper draws the live view on.
 */
public class ConsoleLog extends GLSurfaceView {

    public ConsoleLog(Context context) {
        super(context);
    }
}
