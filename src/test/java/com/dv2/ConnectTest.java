package com.dv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.lanterel.api.W18DVToolApi;
import com.raldadex.view.connect.X1ConnectActivity;
import com.raldadex.view.preview.X1PreviewActivity;

import camera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private StandInCamera camera;
    private Dialog loading;

    /**
     * Disconnect runs even if the test failed before a camera was made, and the null check skips
     * stopping a camera that is absent or already stopped.
     */
    @After
    public void tearDown() throws Exception {
        AppRunner.disconnect();
        if (camera != null) {
            camera.stop();
        }
    }

    /**
     * Requires the loading dialog to be showing right after the tap; the returned activity is
     * where AppRunner.next looks for the following screen.
     */
    private X1ConnectActivity tapConnect() {
        X1ConnectActivity connect = AppRunner.launch();
        connect.findViewById(R.id.btn_connect).performClick();
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        return connect;
    }

    @Test
    public void connectToV3CameraOpensPreview() throws Exception {
        camera = new StandInCamera(StandInCamera.Type.V3);
        camera.start();
        X1ConnectActivity connect = tapConnect();
        AppRunner.next(connect, X1PreviewActivity.class);
        assertEquals("Connect success", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());
        assertTrue(W18DVToolApi.isDeviceConnected());
        assertTrue(camera.isLinked());
    }

    @Test
    public void cameraLostEndsPreview() throws Exception {
        camera = new StandInCamera(StandInCamera.Type.V3);
        camera.start();
        X1PreviewActivity preview = AppRunner.next(tapConnect(), X1PreviewActivity.class);
        camera.stop();
        AppRunner.waitFor("preview to end", preview::isFinishing);
        assertEquals("Device lost", ShadowToast.getTextOfLatestToast());
        assertFalse(W18DVToolApi.isDeviceConnected());
        camera = null;
    }

    @Test
    public void connectWithoutCameraShowsOvertime() throws Exception {
        camera = new StandInCamera(StandInCamera.Type.V3);
        camera.start();
        // Stopping the camera straight after starting leaves nothing to answer, so the attempt
        // must end in the overtime toast with no link.
        camera.stop();
        tapConnect();
        AppRunner.waitFor("overtime toast", () -> "Connect overtime".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertFalse(W18DVToolApi.isDeviceConnected());
        camera = null;
    }

    @Test
    public void closingTheScreenWhileConnectingEndsTheAttempt() throws Exception {
        camera = new StandInCamera(StandInCamera.Type.V3);
        camera.start();
        // Stalling the camera on "build.prop" keeps the attempt under way, so the screen is torn
        // down while connecting is still in progress.
        camera.stall("build.prop", false);
        ActivityController<X1ConnectActivity> screen = Robolectric.buildActivity(X1ConnectActivity.class).setup();
        screen.get().findViewById(R.id.btn_connect).performClick();
        loading = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Advances the main looper by 16 seconds so delayed messages posted by the abandoned
        // attempt run before the toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppRunner.waitFor("search to end", camera::isLinked);
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
