package com.dv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.raldadex.view.begin.X1BeginActivity;
import com.raldadex.view.connect.X1ConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensConnectScreenWithVersion() {
        Activity begin = Robolectric.setupActivity(X1BeginActivity.class);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.content.Intent next = shadowOf(begin).getNextStartedActivity();
        assertEquals(X1ConnectActivity.class.getName(), next.getComponent().getClassName());

        Activity connect = Robolectric.buildActivity(X1ConnectActivity.class, next).setup().get();
        assertEquals("V 1.0", ((TextView) connect.findViewById(R.id.tv_version)).getText().toString());
    }
}
