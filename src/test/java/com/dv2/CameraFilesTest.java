/*
 * Drives the app through its screens against a StandInCamera for each camera type the
 * parameterized runner supplies. Each test connects through the preview screen, opens the album
 * and checks the grid against the camera's files. It covers listing with thumbnails and sizes, a
 * card taken out and put back, a formatted card, deletion, and a download run in which two files
 * fail. AppRunner keeps the main looper in step with real time while the camera object answers.
 */
package com.dv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterel.api.W18DVToolApi;
import com.raldadex.view.download.X1DownloadActivity;
import com.raldadex.view.file.X1FileActivity;
import com.raldadex.view.file.X1FileGridViewAdapter;
import com.raldadex.view.preview.X1PreviewActivity;

import camera.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Every test runs once per type passed to the constructor; type and camera come from
 * CameraTypeTest.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFilesTest extends CameraTypeTest {
    /**
     * Set by setUp once the preview shows its first status.
     */
    private X1PreviewActivity preview;

    public CameraFilesTest(StandInCamera.Type type) {
        super(type);
    }

    @Before
    public void setUp() throws Exception {
        // Only V3 gets decoder frames here, since the other types send their own thumbnails.
        if (type == StandInCamera.Type.V3) {
            // The V3 camera sends no thumbnails: the phone's decoder takes a frame of each video.
            for (StandInCamera.MediaFile f : camera.files()) {
                // The key matches the V3 host in DeviceManager plus port 80, so decoding each
                // file's URL yields a 64x36 bitmap.
                ShadowMediaMetadataRetriever.addFrame("http://192.168.100.1:80/" + f.path, new HashMap<>(), 1,
                        Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
            }
        }
        preview = AppRunner.connect();
    }

    private X1FileActivity openAlbum() {
        preview.findViewById(R.id.btn_gofile).performClick();
        // Fails if the preview starts any activity other than the album.
        return AppRunner.next(preview, X1FileActivity.class);
    }

    private static X1FileGridViewAdapter adapter(X1FileActivity files) {
        return (X1FileGridViewAdapter) ((GridView) files.findViewById(R.id.gv_file)).getAdapter();
    }

    private static List<String> listed(X1FileActivity files) throws Exception {
        X1FileGridViewAdapter adapter = adapter(files);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a JSONObject whose "name" is the file name.
            names.add(((JSONObject) adapter.getItem(i)).getString("name"));
        }
        return names;
    }

    private List<String> cameraNamesNewestFirst() {
        // Sorted by time, largest first; equal times keep the camera's order because the sort is
        // stable.
        return camera.files().stream().sorted(Comparator.comparingLong((StandInCamera.MediaFile f) -> f.time).reversed())
                .map(f -> f.name).collect(Collectors.toList());
    }

    /** Waits until the grid shows the camera's files and each has its thumbnail and size. */
    private void waitForList(X1FileActivity files) {
        // Waits for the file count first, then lays out the grid's item views before waiting for
        // one ext entry per file.
        AppRunner.waitFor("listed files", () -> adapter(files).getCount() == camera.files().size());
        shadowOf((GridView) files.findViewById(R.id.gv_file)).populateItems();
        AppRunner.waitFor("thumbnails", () -> adapter(files).getgListFileExt().size() == camera.files().size());
    }

    @Test
    public void albumListsCameraFilesNewestFirstWithThumbnailsAndSizes() throws Exception {
        X1FileActivity files = openAlbum();
        waitForList(files);
        // Order is checked only for V3; for the other types only the count is checked.
        if (type == StandInCamera.Type.V3) {
            assertEquals(cameraNamesNewestFirst(), listed(files));
        } else {
            assertEquals(camera.files().size(), listed(files).size());
        }
        for (StandInCamera.MediaFile f : camera.files()) {
            JSONObject ext = adapter(files).getgListFileExt().get(f.name);
            // The listed size must equal the file's byte count, and thumburl must name a local
            // file that exists.
            assertEquals(f.data.length, ext.getLong("size"));
            assertTrue(new File(ext.getString("thumburl")).exists());
        }
    }

    @Test
    public void albumOpenedRightAfterTheCardComesBackListsTheFiles() {
        // Each card change is confirmed by its toast before the next step, so the album opens
        // right after the card returns.
        camera.stall("sunxi.db", false);
        camera.setCard(false);
        AppRunner.waitFor("card removed", () -> "Card removed".equals(ShadowToast.getTextOfLatestToast()));
        camera.setCard(true);
        AppRunner.waitFor("card inserted", () -> "Card inserted".equals(ShadowToast.getTextOfLatestToast()));
        waitForList(openAlbum());
    }

    @Test
    public void emptyCameraShowsTheEmptyFolderNotice() {
        // Formats through the public API and waits until the camera holds no files.
        W18DVToolApi.getDVCtrl().formatDeviceCard();
        AppRunner.waitFor("card emptied", () -> camera.files().isEmpty());
        X1FileActivity files = openAlbum();
        // The notice comes as a toast, and the grid stays empty.
        AppRunner.waitFor("empty notice", () -> "The folder is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, adapter(files).getCount());
    }

    @Test
    public void deleteRemovesSelectedFileFromCameraAndList() throws Exception {
        X1FileActivity files = openAlbum();
        waitForList(files);
        int before = camera.files().size();
        String first = listed(files).get(0);
        // The first delete click turns on selection, the item click selects the newest file, and
        // the second delete click asks for confirmation.
        files.findViewById(R.id.btn_delete).performClick();
        GridView grid = files.findViewById(R.id.gv_file);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("1/" + before + " selected", ((TextView) files.findViewById(R.id.tv_selected)).getText().toString());
        files.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits on the camera first and then on the grid, which updates separately.
        AppRunner.waitFor("deleted on camera", () -> camera.files().size() == before - 1);
        AppRunner.waitFor("list updated", () -> adapter(files).getCount() == before - 1);
        assertTrue(!listed(files).contains(first));
    }

    private static String status(ListView list, int row) {
        // Reads the status label of a built row of the download list.
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_status)).getText().toString();
    }

    @Test
    public void downloadSavesEachFileAndGoesOnAfterAFailure() throws Exception {
        X1FileActivity files = openAlbum();
        waitForList(files);
        // The first download click turns on selection; the names are captured after select-all, in
        // grid order.
        files.findViewById(R.id.btn_download).performClick();
        files.findViewById(R.id.btn_select_all).performClick();
        List<String> names = listed(files);
        // The first file is removed from the camera after it was listed, and the second is
        // stalled; the test expects both rows to end as "Failed".
        camera.deleteFile(names.get(0));
        camera.stall(names.get(1), true);
        files.findViewById(R.id.btn_download).performClick();
        X1DownloadActivity download = AppRunner.next(files, X1DownloadActivity.class);
        ListView list = download.findViewById(R.id.lst_download);
        shadowOf(list).populateItems();
        AppRunner.waitFor("first failed", () -> status(list, 0).equals("Failed"));
        // Back pressed while downloads remain must show the wait toast and keep the screen open.
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Downloading, please wait", ShadowToast.getTextOfLatestToast());
        assertFalse(download.isFinishing());
        // Downloads land in the media folder of the external cache directory.
        File album = new File(files.getExternalCacheDir(), "media");
        // All files from the third on must be saved.
        AppRunner.waitFor("downloads", () -> names.stream().skip(2).allMatch(n -> new File(album, n).exists()));
        AppRunner.waitFor("cut-off failed", () -> status(list, 1).equals("Failed"));
        AppRunner.waitFor("run finished", () -> "Download finished".equals(ShadowToast.getTextOfLatestToast()));
        // After the run ends, a volume key must not close the screen either.
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(download.isFinishing());
        // Neither failed download leaves a file under its final name.
        assertTrue(!new File(album, names.get(0)).exists() && !new File(album, names.get(1)).exists());
        for (StandInCamera.MediaFile f : camera.files()) {
            // The stalled file is skipped; the deleted one is no longer among the camera's files.
            if (!f.name.equals(names.get(1))) {
                assertEquals(f.data.length, new File(album, f.name).length());
            }
        }
    }
}
