package com.dv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.Player;
import com.raldadex.view.file.X1FileActivity;
import com.raldadex.view.file.X1PlayVideoActivity;
import com.raldadex.view.file.X1ShowPhotoActivity;
import com.raldadex.view.file.viewpagerindicator.HackyViewPager;
import com.raldadex.view.preview.X1PreviewActivity;

import camera.StandInCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uk.co.senab.photoview.PhotoView;

/** The photo viewer and the video player, on a V316 camera's files (thumbnails and .sec copies). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {
    /**
     * A new camera for each test, so a file one test deletes is back for the next.
     */
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.Type.V316);
        camera.start();
    }

    /**
     * The app disconnects before the camera stops, so it is not left talking to a closed server.
     */
    @After
    public void tearDown() throws Exception {
        AppRunner.disconnect();
        camera.stop();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void photoViewerSwipesTogglesBarsPlaysAVideoAndSelects() throws Exception {
        X1PreviewActivity preview = AppRunner.connect();
        preview.findViewById(R.id.btn_gofile).performClick();
        X1FileActivity files = AppRunner.next(preview, X1FileActivity.class);
        GridView grid = files.findViewById(R.id.gv_file);
        // The four files come from the camera's database after the grid has been shown, so the
        // test waits for them before populating the grid's child views for the click.
        AppRunner.waitFor("list", () -> grid.getAdapter().getCount() == 4);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        X1ShowPhotoActivity viewer = AppRunner.next(files, X1ShowPhotoActivity.class);
        assertEquals("1 / 4", text(viewer, R.id.indextxt));

        HackyViewPager pager = viewer.findViewById(R.id.hackview);
        // Picks the index of a video among the first two items: 0 when item 0's type is "video",
        // otherwise 1.
        int video = ((JSONObject) grid.getAdapter().getItem(0)).getString("type").equals("video") ? 0 : 1;
        // Moving to page 1 must update the index label, for example from "1 / 4" to "2 / 4".
        pager.setCurrentItem(1);
        assertEquals("2 / 4", text(viewer, R.id.indextxt));
        pager.setCurrentItem(video);

        // Both the resource qualifiers and the Configuration passed in are set to landscape,
        // because onConfigurationChanged is called by hand here and the system would not do it.
        Configuration land = new Configuration(viewer.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers("+land");
        viewer.onConfigurationChanged(land);
        assertEquals(View.GONE, viewer.findViewById(R.id.top).getVisibility());
        // The tap goes straight to the PhotoView's tap listener rather than through a touch event,
        // and each tap must flip the top bar between VISIBLE and GONE.
        PhotoView photo = pager.getChildAt(0).findViewById(R.id.image);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0, 0);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.top).getVisibility());
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0, 0);
        assertEquals(View.GONE, viewer.findViewById(R.id.top).getVisibility());

        // A one-element array lets the lambda store the button it finds, because locals used in a
        // lambda must be effectively final.
        View[] play = new View[1];
        AppRunner.waitFor("play button", () -> (play[0] = visiblePlayButton(pager)) != null);
        play[0].performClick();
        // The viewer starts the player for a result, and the URL it passes must be the item's
        // url_sec_video, the low-resolution .sec copy, not the full file.
        Intent player = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(X1PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(((JSONObject) grid.getAdapter().getItem(video)).getString("url_sec_video"),
                player.getStringExtra(X1PlayVideoActivity.TAG_VIDEO_URL));

        // After a pause and a resume, exactly one W18RTNMSG receiver nested in X1ShowPhotoActivity
        // must be registered. A count of two would mean resume registered one again without pause
        // removing the first.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(viewer);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(viewer);
        assertEquals(1, shadowOf(viewer.getApplication()).getReceiversForIntent(new Intent("W18RTNMSG")).stream()
                .filter(r -> r.getClass().getEnclosingClass() == X1ShowPhotoActivity.class).count());

        // A second viewer is built from the same intent with TAG_SHOWSELECT set. After its cancel
        // button is clicked, the check mark must come from the selected drawable, matched by
        // resource id through the shadow.
        X1ShowPhotoActivity selecting = Robolectric.buildActivity(X1ShowPhotoActivity.class,
                new Intent(viewer.getIntent()).putExtra(X1ShowPhotoActivity.TAG_SHOWSELECT, true)).setup().get();
        selecting.findViewById(R.id.cancel).performClick();
        ImageView check = selecting.findViewById(R.id.select_img);
        assertEquals(R.drawable.x1_file_file_item_selected, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns the first page whose video_tag is visible, or null while no laid-out page shows one.
     */
    private static View visiblePlayButton(HackyViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.video_tag);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        return null;
    }

    /**
     * The double slash after media collapses to one, because the camera's server replaces runs of
     * slashes. The rest of the request path then equals "/" + video.path, so the whole file is
     * served and not its .sec copy.
     */
    private ActivityController<X1PlayVideoActivity> play(StandInCamera.MediaFile video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), X1PlayVideoActivity.class)
                .putExtra(X1PlayVideoActivity.TAG_VIDEO_URL, "http://192.168.10.1:8082/file/media//" + video.path)
                .putExtra(X1PlayVideoActivity.TAG_VIDEO_NAME, video.name);
        return Robolectric.buildActivity(X1PlayVideoActivity.class, intent).setup();
    }

    @Test
    public void videoPlayerPlaysPausesSeeksEndsAndReleases() {
        StandInCamera.MediaFile video = camera.files().stream().filter(f -> f.video).findFirst().get();
        ActivityController<X1PlayVideoActivity> screen = play(video);
        X1PlayVideoActivity player = screen.get();
        // The expected text only fits durations under ten seconds. For example, 5 s gives "00:05".
        AppRunner.waitFor("duration", () -> text(player, R.id.time_total).equals("00:0" + video.seconds));
        AppRunner.waitFor("playing", () -> text(player, R.id.time_current).equals("00:01"));

        // Clicking playback while playing must pause it. After a further 1.5 s the current time
        // must still read 00:01.
        player.findViewById(R.id.playback).performClick();
        AppRunner.run(1500);
        assertEquals("00:01", text(player, R.id.time_current));

        SeekBar seek = player.findViewById(R.id.seekbar);
        // The activity itself is the seek bar's listener, so the drag is simulated by calling its
        // start and stop callbacks around setProgress.
        SeekBar.OnSeekBarChangeListener listener = player;
        listener.onStartTrackingTouch(seek);
        seek.setProgress(20);
        listener.onStopTrackingTouch(seek);
        AppRunner.waitFor("resumed after seek", () -> text(player, R.id.time_current).equals("00:02"));
        // The current player object is read by reflection now, because playing again later puts a
        // different instance in the field. Once playback ends, this one must be idle, the seek bar
        // disabled and the time back at 00:00.
        Player ended = ReflectionHelpers.getField(player, "player");
        AppRunner.waitFor("end", () -> !seek.isEnabled() && text(player, R.id.time_current).equals("00:00"));
        assertEquals(Player.STATE_IDLE, ended.getPlaybackState());

        player.findViewById(R.id.playback).performClick();
        AppRunner.waitFor("playing again", () -> text(player, R.id.time_current).equals("00:01"));
        // The replay's player is read before the activity is torn down, so the test can check that
        // destroying the screen leaves it idle.
        Player again = ReflectionHelpers.getField(player, "player");
        screen.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, again.getPlaybackState());
    }

    @Test
    public void videoThatCannotBeOpenedShowsFileError() {
        StandInCamera.MediaFile video = camera.files().stream().filter(f -> f.video).findFirst().get();
        // With the file gone, the camera's lookup finds nothing and its server answers 404, so
        // opening the video must end in the "File error" toast.
        camera.deleteFile(video.name);
        play(video);
        AppRunner.waitFor("file error", () -> "File error".equals(ShadowToast.getTextOfLatestToast()));
    }
}
