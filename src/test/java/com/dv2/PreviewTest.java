package com.dv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import com.lanterel.api.W18DVToolApi;
import com.raldadex.view.preview.X1PreviewActivity;

import camera.StandInCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(ParameterizedRobolectricTestRunner.class)
public class PreviewTest extends CameraTypeTest {
    private X1PreviewActivity preview;

    public PreviewTest(StandInCamera.Type type) {
        super(type);
    }

    @Before
    public void setUp() throws Exception {
        // JUnit runs the superclass @Before first, so the camera is already started when connect
        // begins.
        preview = AppRunner.connect();
    }

    private String text(int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        preview.findViewById(id).performClick();
    }

    private long videos() {
        // Reads camera.files() on each call, so counts taken before and after an action show what
        // the camera actually stored.
        return camera.files().stream().filter(f -> f.video).count();
    }

    private long photos() {
        return camera.files().stream().filter(f -> !f.video).count();
    }

    /**
     * Indexed by mode number, so MODE_NAMES[4] is "Photo". The first four are video modes and the
     * last four photo modes, and waitForMode compares the label against these strings.
     */
    private static final String[] MODE_NAMES = {"Video", "Slow motion", "Loop video", "Time lapse",
            "Photo", "Auto photo", "Motion photo", "Timer photo"};

    /** Taps a mode button and waits, as a user would, until the screen shows the new mode. */
    private void changeMode(int mode) {
        // The button array is indexed by mode; for example, mode 5 taps btn_mode_5. Any mode
        // outside 0 to 7 throws.
        click(new int[]{R.id.btn_mode_0, R.id.btn_mode_1, R.id.btn_mode_2, R.id.btn_mode_3,
                R.id.btn_mode_4, R.id.btn_mode_5, R.id.btn_mode_6, R.id.btn_mode_7}[mode]);
        waitForMode(mode);
    }

    private void waitForMode(int mode) {
        // All three conditions must hold in the same poll: the tool's mode, the mode label, and no
        // dialog showing.
        AppRunner.waitFor("mode " + mode, () -> W18DVToolApi.getDVCtrl().getCurMode() == mode
                && text(R.id.tv_mode_lan).equals(MODE_NAMES[mode]) && !ShadowDialog.getLatestDialog().isShowing());
        AppRunner.run(500);
    }

    @Test
    public void statusShowsModeResolutionStorageAndBattery() throws Exception {
        // The device type reported through the tool must equal the enum constant's name.
        assertEquals(type.name(), W18DVToolApi.getDevInfos().getString("devType"));
        assertEquals("Video", text(R.id.tv_mode_lan));
        assertEquals("0", preview.findViewById(R.id.btn_mode_0).getTag());
        assertTrue(text(R.id.btn_set_resolution).startsWith("1080P"));
        // Accepts a label such as "3.7G/4.0G", and the message shows the actual text on failure.
        assertTrue(text(R.id.storage), text(R.id.storage).matches("3\\.\\d+G/4\\.0G"));
        View battery = preview.findViewById(R.id.battery);
        // Battery visibility is read only after 300 ms of running. V3 must hide it and the other
        // types must show it.
        AppRunner.run(300);
        assertEquals(type == StandInCamera.Type.V3 ? View.GONE : View.VISIBLE, battery.getVisibility());
    }

    @Test
    public void recordStartsCountsAndStopsWithANewVideo() {
        long before = videos();
        click(R.id.btn_start);
        AppRunner.waitFor("recording", camera::isRecording);
        // Waiting for "00:02" proves the counter ticks while recording. The second tap on
        // btn_start then stops recording and must leave exactly one more video.
        AppRunner.waitFor("time to count", () -> text(R.id.tv_count_time).equals("00:02"));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bg_rec_cnt).getVisibility());
        click(R.id.btn_start);
        AppRunner.waitFor("new video", () -> videos() == before + 1 && !W18DVToolApi.getDVCtrl().isRecording());
        assertFalse(camera.isRecording());
    }

    @Test
    public void captureInPhotoModeTakesAPhoto() {
        // Switches to mode 4 (Photo) first, so btn_start captures instead of recording.
        changeMode(4);
        long before = photos();
        click(R.id.btn_start);
        AppRunner.waitFor("new photo", () -> photos() == before + 1);
        AppRunner.waitFor("capture end", () -> !W18DVToolApi.getDVCtrl().isCapturing());
    }

    @Test
    public void modeButtonsAndModeChangeSwitchGroups() {
        // Moving among modes 2, 3 and 2 stays in the video group: mode 3's button is shown and
        // mode 4's is hidden. btn_mode_change then switches group and lands on mode 4.
        changeMode(2);
        changeMode(3);
        changeMode(2);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_mode_3).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.btn_mode_4).getVisibility());
        click(R.id.btn_mode_change);
        waitForMode(4);
        AppRunner.waitFor("capture buttons", () -> preview.findViewById(R.id.btn_mode_4).getVisibility() == View.VISIBLE);
        changeMode(7);
        changeMode(5);
    }

    @Test
    public void landscapeModeDialogSelectsTheTappedMode() {
        // The new qualifiers and a landscape copy of the configuration are passed to
        // onConfigurationChanged directly, so the activity is notified rather than recreated.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration config = new Configuration(preview.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        preview.onConfigurationChanged(config);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bgLanscape).getVisibility());
        AppRunner.waitFor("rebound", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btn_set_videomode_lan);
        Dialog modes = ShadowDialog.getLatestDialog();
        // In this dialog ll_c_normal must be hidden, and tapping ll_r_fast must close the dialog
        // and select mode 3.
        assertEquals(View.GONE, modes.findViewById(R.id.ll_c_normal).getVisibility());
        modes.findViewById(R.id.ll_r_fast).performClick();
        assertFalse(modes.isShowing());
        waitForMode(3);
    }

    private void pick(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lst_params);
        // Creates the dialog's list rows so getChildAt(index) has a view to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(index), index, index);
    }

    @Test
    public void resolutionAndTimeOptionGoToTheCamera() {
        click(R.id.btn_set_resolution);
        // Picking row 1 must show 720P on the button and set mode 0's resolution value to 1.
        pick(1);
        AppRunner.waitFor("resolution label", () -> text(R.id.btn_set_resolution).startsWith("720P"));
        assertEquals(1, W18DVToolApi.getDVCtrl().getModeResolutionValue(0));

        // In mode 2 the time button is shown. Picking row 2 sets the loop time value to 2, and the
        // button must show the tool's own string for that value.
        changeMode(2);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_settime_lan).getVisibility());
        String before = text(R.id.btn_settime_lan);
        click(R.id.btn_settime_lan);
        pick(2);
        AppRunner.waitFor("time label", () -> !text(R.id.btn_settime_lan).equals(before));
        assertEquals(2, W18DVToolApi.getDVCtrl().getRecordLoopTimeValue());
        assertEquals(W18DVToolApi.getDVCtrl().getRecordLoopTimeStr(), text(R.id.btn_settime_lan));

        // Mode 5 reuses the same button, and the same row 2 sets the auto capture time instead.
        changeMode(5);
        String autoBefore = text(R.id.btn_settime_lan);
        click(R.id.btn_settime_lan);
        pick(2);
        AppRunner.waitFor("auto time label", () -> !text(R.id.btn_settime_lan).equals(autoBefore));
        assertEquals(2, W18DVToolApi.getDVCtrl().getCaptureAutoTimeValue());
    }

    @Test
    public void refusalsShowTheirToasts() {
        click(R.id.btn_start);
        AppRunner.waitFor("recording", camera::isRecording);
        // While recording, a mode change is refused with "Device is busy".
        click(R.id.btn_mode_change);
        assertEquals("Device is busy", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_start);
        AppRunner.waitFor("stopped", () -> !W18DVToolApi.getDVCtrl().isRecording());

        // The card total must become 600L << 20 = 629145600. Starting then has to be refused for
        // storage.
        camera.setCardSize(600);
        W18DVToolApi.updateDevStatus();
        AppRunner.waitFor("small card", () -> W18DVToolApi.getDVCtrl().getTFCardSizeTotal() == 600L << 20);
        click(R.id.btn_start);
        assertEquals("Not enough storage", ShadowToast.getTextOfLatestToast());

        // Removing the card must raise its own toast, refuse the start, and reinsertion must be
        // announced as well.
        camera.setCard(false);
        AppRunner.waitFor("card removed toast", () -> "Card removed".equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.btn_start);
        assertEquals("No card in the camera", ShadowToast.getTextOfLatestToast());
        camera.setCard(true);
        AppRunner.waitFor("card inserted toast", () -> "Card inserted".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void liveViewStartsWithTheScreenAndStopsWithIt() {
        AppRunner.waitFor("stream start", camera::isStreaming);
        // String.valueOf turns a missing rtnMsg into "null", so intents without that extra simply
        // do not match.
        AppRunner.waitFor("first frame shown", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(i -> String.valueOf(i.getStringExtra("rtnMsg")).contains("53266")));
        W18DVToolApi.stopVideoStream();
        AppRunner.waitFor("stream stop", () -> !camera.isStreaming());
    }

    @Test
    public void backTwiceDisconnects() {
        // The first back only warns and keeps the link. The second back disconnects and finishes
        // the screen.
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertTrue(W18DVToolApi.isDeviceConnected());
        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(W18DVToolApi.isDeviceConnected());
        AppRunner.waitFor("finish", preview::isFinishing);
    }
}
