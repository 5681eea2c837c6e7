package com.dv2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.raldadex.view.begin.X1BeginActivity;
import com.raldadex.view.connect.X1ConnectActivity;
import com.raldadex.view.preview.X1PreviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app's main looper in step with real time, as a phone does, while the camera works. */
final class AppRunner {
    private AppRunner() {
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long last = start;
        while (true) {
            // Runs whatever is already due before checking, so posted socket and download
            // callbacks take effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            long now = System.currentTimeMillis();
            if (now - start > 20000) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep lets the socket, download and camera threads make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            now = System.currentTimeMillis();
            // Moves the looper clock by the real time since the last move, so delayed posts fire
            // as on a phone; e.g. a 12 ms pass moves it 12 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
        }
    }

    /** Runs the main looper for the given time. */
    static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Wall-clock time, not looper time, decides when this wait ends.
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    /** Waits until the activity starts another one, and creates that one. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // One-element array so the lambda can hand back the intent it found.
        Intent[] intent = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!intent[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        // Creates and resumes the new activity with the very intent it was started with.
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** Starts the app from its launcher activity, as the phone does, up to the connect screen. */
    static X1ConnectActivity launch() {
        Activity begin = Robolectric.setupActivity(X1BeginActivity.class);
        return next(begin, X1ConnectActivity.class);
    }

    /** Connects to the camera from the connect screen and waits for the preview's first status. */
    static X1PreviewActivity connect() {
        X1ConnectActivity connect = launch();
        connect.findViewById(R.id.btn_connect).performClick();
        X1PreviewActivity preview = next(connect, X1PreviewActivity.class);
        // All three must hold at once; the dialog check keeps tests from clicking behind a
        // still-open dialog.
        waitFor("first status", () -> W18DVToolApi.getDVCtrl() != null
                && ((TextView) preview.findViewById(R.id.btn_set_resolution)).getText().length() > 0
                && !ShadowDialog.getLatestDialog().isShowing());
        return preview;
    }

    static void disconnect() {
        W18DVToolApi.disConnectDevice();
    }
}
