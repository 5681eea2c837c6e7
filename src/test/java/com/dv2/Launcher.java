package com.dv2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import camera.StandInCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the stand-in camera on loopback (type from -Dcamera.type, V3 by default) and the app as
 * the phone would (the host's part only): the launcher activity, the main looper until the connect
 * screen is up, then a PNG of its window under target/ and its texts.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // valueOf throws IllegalArgumentException for a name that is not a constant, so
        // -Dcamera.type must match exactly, e.g. V316.
        StandInCamera camera = new StandInCamera(StandInCamera.Type.valueOf(System.getProperty("camera.type", "V3")));
        camera.start();
        System.out.println("Stand-in camera " + camera.type + " on loopback");
        Activity screen = AppRunner.launch();
        // Named after the activity's class, so each screen gets its own file; target/ must exist,
        // or FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen-" + screen.getClass().getSimpleName() + ".png");
        screenshot(screen, png);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> " + png);
        printTexts(screen.getWindow().getDecorView());
        camera.stop();
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
