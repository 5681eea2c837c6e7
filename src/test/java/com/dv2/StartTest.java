/*
 * Launching the app must land on X1ConnectActivity, whose tv_version label reads "V 1.0".
 */
package com.dv2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.raldadex.view.connect.X1ConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensConnectScreenWithVersion() {
        X1ConnectActivity connect = AppRunner.launch();
        // getText returns a CharSequence, so it is turned into a String before being compared.
        assertEquals("V 1.0", ((TextView) connect.findViewById(R.id.tv_version)).getText().toString());
    }
}
