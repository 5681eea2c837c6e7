package com.dv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.raldadex.view.preview.X1PreviewActivity;
import com.raldadex.view.setting.X1SettingActivity;

import camera.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class SettingsTest extends CameraTypeTest {
    /**
     * True only for V3, and it selects the V3 tag set throughout.
     */
    private final boolean v3;
    private X1SettingActivity settings;

    public SettingsTest(StandInCamera.Type type) {
        super(type);
        v3 = type == StandInCamera.Type.V3;
    }

    @Before
    public void setUp() throws Exception {
        X1PreviewActivity preview = AppRunner.connect();
        preview.findViewById(R.id.btn_goset).performClick();
        settings = AppRunner.next(preview, X1SettingActivity.class);
        // Builds the row views so getChildAt in the helpers returns real rows.
        shadowOf(list()).populateItems();
    }

    private ListView list() {
        return settings.findViewById(R.id.lst_settings);
    }

    /**
     * Linear search by optString("tag"), which yields "" for an item without a tag. An unknown tag
     * fails the test with an AssertionError rather than returning -1.
     */
    private int row(String tag) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (((JSONObject) list().getAdapter().getItem(i)).optString("tag").equals(tag)) {
                return i;
            }
        }
        throw new AssertionError("no row " + tag);
    }

    private String value(String tag) {
        // Repopulates before reading so rows reflect adapter changes made since setUp. Child index
        // is taken to equal adapter position.
        shadowOf(list()).populateItems();
        return ((TextView) list().getChildAt(row(tag)).findViewById(R.id.item_param)).getText().toString();
    }

    private String name(String tag) {
        return ((TextView) list().getChildAt(row(tag)).findViewById(R.id.item_txt)).getText().toString();
    }

    private void tap(String tag) {
        int i = row(tag);
        list().performItemClick(list().getChildAt(i), i, i);
    }

    private void pick(int index) {
        ListView params = ShadowDialog.getLatestDialog().findViewById(R.id.lst_params);
        shadowOf(params).populateItems();
        params.performItemClick(params.getChildAt(index), index, index);
    }

    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    private String resolutionTag() {
        return v3 ? "video_resolution" : "ml_record_resolution";
    }

    private Integer cameraResolution() {
        // The camera key differs per type: V3 uses "video_resolution", V316 uses
        // "0/ml_record_resolution", and V316_V3H3 uses "8/ml_record_resolution".
        return camera.setting(v3 ? "video_resolution" : type == StandInCamera.Type.V316 ? "0/ml_record_resolution" : "8/ml_record_resolution");
    }

    @Test
    public void listShowsNamesValuesCardVersionAndUnsupportedRows() throws Exception {
        assertEquals("Video Resolution", name(resolutionTag()));
        assertTrue(value(resolutionTag()).startsWith("1080P"));
        String card = v3 ? "tfcard_info" : "ml_device_deviceinfo_sd";
        assertTrue(value(card), value(card).matches("3\\.\\d+G/4\\.0G"));
        if (v3) {
            assertEquals("On", value("record_sound"));
        }
        // The expected version text contains two spaces.
        assertEquals("DV2  V1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        if (!v3) {
            // listed in the camera's menu, but the camera reports no value for it
            assertEquals("", value("ml_device_language"));
            // The language row shows an empty value, and tapping it must give the unsupported
            // toast.
            tap("ml_device_language");
            assertEquals("Not supported by the device", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void changingASettingReachesTheCameraAndTheRow() throws Exception {
        tap(resolutionTag());
        pick(1);
        // Picking row 1 must set the camera's value to 1 and show 720P in the row.
        AppRunner.waitFor("camera value", () -> cameraResolution() == 1);
        AppRunner.waitFor("row value", () -> value(resolutionTag()).startsWith("720P"));
        if (v3) {
            tap("record_sound");
            // On V3, row 0 of the sound dialog must set the camera to 0 and show "Off".
            pick(0);
            AppRunner.waitFor("sound off", () -> camera.setting("record_sound") == 0 && value("record_sound").equals("Off"));
        }
    }

    @Test
    public void syncTimeSetsTheCameraClock() throws Exception {
        // Moves the camera clock far from the host's. After the sync tap the success toast must
        // already be showing, and the camera clock must come within 5 seconds of the host's.
        camera.setClock(2000, 1, 1, 0, 0, 0);
        tap(v3 ? "date_time" : "ml_device_time_config");
        assertEquals("Set success", ShadowToast.getTextOfLatestToast());
        AppRunner.waitFor("clock set", () -> Math.abs(Duration.between(camera.clock(), LocalDateTime.now()).getSeconds()) < 5);
    }

    @Test
    public void formatEmptiesTheCard() throws Exception {
        tap(v3 ? "format" : "ml_device_format");
        confirm();
        // Format passes once the camera holds no files.
        AppRunner.waitFor("card emptied", () -> camera.files().isEmpty());
    }

    @Test
    public void resetRestoresDefaultsAndEndsTheLink() throws Exception {
        // The resolution is changed first so the reset can be seen bringing it back to 0. The link
        // then drops and the screen finishes.
        tap(resolutionTag());
        pick(1);
        AppRunner.waitFor("changed", () -> cameraResolution() == 1);
        tap(v3 ? "reset" : "ml_device_resetfactory");
        confirm();
        AppRunner.waitFor("screen ends", settings::isFinishing);
        assertEquals(0, (int) cameraResolution());
        assertEquals("Device lost", ShadowToast.getTextOfLatestToast());
        assertFalse(W18DVToolApi.isDeviceConnected());
    }

    @Test
    public void wifiOffEndsTheLink() throws Exception {
        tap(v3 ? "wifionoff" : "ml_device_wireless");
        pick(0);
        // For V316_V3H3 the link must still be up after one second.
        if (type == StandInCamera.Type.V316_V3H3) {
            // this controller does not support turning the camera's Wi-Fi off
            AppRunner.run(1000);
            assertTrue(camera.isLinked());
            return;
        }
        // For the other types the camera's Wi-Fi and the tool's link must both go off.
        AppRunner.waitFor("Wi-Fi off", () -> !camera.isWifiOn() && !W18DVToolApi.isDeviceConnected());
    }

    @Test
    public void backReturnsToPreview() {
        settings.findViewById(R.id.btn_back).performClick();
        // Back must start preview explicitly and finish the settings screen.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(X1PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
