package com.dv2;

import camera.StandInCamera;

import org.junit.After;
import org.junit.Before;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/** A job run against each camera type: the stand-in camera is started before and stopped after. */
public abstract class CameraTypeTest {
    protected final StandInCamera.Type type;
    protected StandInCamera camera;

    protected CameraTypeTest(StandInCamera.Type type) {
        this.type = type;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> types() {
        // Each row becomes one constructor argument, and the "{0}" pattern names each run after
        // its type.
        return Arrays.asList(new Object[][]{{StandInCamera.Type.V3}, {StandInCamera.Type.V316}, {StandInCamera.Type.V316_V3H3}});
    }

    @Before
    public void startCamera() throws Exception {
        camera = new StandInCamera(type);
        camera.start();
    }

    @After
    public void stopCamera() throws Exception {
        AppRunner.disconnect();
        camera.stop();
    }
}
