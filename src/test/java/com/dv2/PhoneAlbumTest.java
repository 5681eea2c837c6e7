/*
 * Tests the file screen opened offline from the connect screen, using a phone album of three files
 * written to a "media" folder in the app's external cache. setUp writes JPEG or MP4 bytes for each
 * name, registers a video frame for each path, and installs PhoneMediaStore as the media store so
 * a file name can be turned into a content id. openOffline opens the screen and waits until both
 * the grid and its thumbnail list match the album's current file count. The tests use this to
 * delete and share, to start with a cut-off thumbnail record, and to check that the thumbnail
 * cache is cleaned when the album is reopened.
 */
package com.dv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.graphics.Bitmap;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lanterel.api.W18DVToolApi;
import com.raldadex.view.connect.X1ConnectActivity;
import com.raldadex.view.file.X1FileActivity;
import com.raldadex.view.file.X1FileGridViewAdapter;

import camera.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The phone's album, opened offline from the connect screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneAlbumTest {
    /**
     * List order fixes each file's media id as index plus one, so the second name gets id 2.
     */
    private static final List<String> NAMES = Arrays.asList("20240101_100000.JPG", "20240101_100100.MP4", "20240101_100200.JPG");
    private File album;

    /** The phone's media store: finds a file by its display name, as the gallery indexed it. */
    public static class PhoneMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the _ID column is returned, whatever projection was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            // Takes the first selection argument as the display name. A name not in NAMES leaves
            // the cursor empty; for example, the third name yields one row with id 3.
            int id = NAMES.indexOf(args[0]);
            if (id >= 0) {
                cursor.addRow(new Object[]{id + 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing: there is no type, insert returns null, and
            // delete and update report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The album lives in the app's external cache, and mkdirs also succeeds silently if the
        // folder is already there.
        album = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "media");
        album.mkdirs();
        for (String name : NAMES) {
            File file = new File(album, name);
            // Names ending in MP4 get video bytes and all others get JPEG bytes, both built by
            // Media.
            Files.write(file.toPath(), name.endsWith("MP4") ? Media.mp4(2, 512) : Media.jpeg(32, 24, 0x808080));
            // the phone's decoder takes a frame of the video
            ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        }
        // Registering under MediaStore.AUTHORITY sends the app's media-store queries to
        // PhoneMediaStore.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    private X1FileActivity openOffline(X1ConnectActivity connect) {
        connect.findViewById(R.id.btn_file).performClick();
        X1FileActivity files = AppRunner.next(connect, X1FileActivity.class);
        GridView grid = files.findViewById(R.id.gv_file);
        // album.list() is read on every poll, so after a delete the expected count is the number
        // of files left.
        AppRunner.waitFor("phone files", () -> grid.getAdapter().getCount() == album.list().length);
        // Creates the grid's child views. Without them getChildAt in tapItem would find no item to
        // click.
        shadowOf(grid).populateItems();
        // Waits until getgListFileExt holds one entry per file in the album.
        AppRunner.waitFor("thumbnails", () -> ((X1FileGridViewAdapter) grid.getAdapter()).getgListFileExt().size() == album.list().length);
        return files;
    }

    private static void tapItem(X1FileActivity files, int index) {
        GridView grid = files.findViewById(R.id.gv_file);
        // Position and id are both the index, so index 0 clicks the first child.
        grid.performItemClick(grid.getChildAt(index), index, index);
    }

    @Test
    public void phoneAlbumListsDeletesAndShares() {
        X1FileActivity files = openOffline(AppRunner.launch());
        // The first delete tap comes before any selection. Item 0 is then picked, and the second
        // tap opens the dialog whose confirm button deletes it.
        files.findViewById(R.id.btn_delete).performClick();
        tapItem(files, 0);
        files.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Three files minus the deleted one leaves two, on disk first and then in the grid.
        AppRunner.waitFor("deleted", () -> album.list().length == 2);
        AppRunner.waitFor("list updated", () -> ((GridView) files.findViewById(R.id.gv_file)).getAdapter().getCount() == 2);

        // Same sequence as delete: share, select all, share again, which must start a chooser
        // wrapping ACTION_SEND_MULTIPLE.
        files.findViewById(R.id.btn_share).performClick();
        files.findViewById(R.id.btn_select_all).performClick();
        files.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // One URI for each remaining file.
        assertEquals(2, uris.size());
        for (String name : album.list()) {
            String kind = name.endsWith("MP4") ? "video" : "images";
            assertTrue(uris.contains(Uri.parse("content://media/external/" + kind + "/media/" + (NAMES.indexOf(name) + 1))));
        }
    }

    @Test
    public void appStartsWithACutOffThumbnailRecord() throws Exception {
        // The record is written before initTool so the tool finds it when it initializes. The test
        // has no asserts and passes if openOffline completes.
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache/xf.cache");
        Files.write(index.toPath(), (NAMES.get(0) + ";;200;;200").getBytes());
        W18DVToolApi.initTool(RuntimeEnvironment.getApplication());
        openOffline(AppRunner.launch());
    }

    @Test
    public void reopenedAlbumCleansTheThumbnailCache() throws Exception {
        // This file is created only after the first opening has finished, so only the second
        // opening can remove it.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache/old.jpg+200x200");
        X1FileActivity files = openOffline(AppRunner.launch());
        Files.write(cached.toPath(), new byte[]{1});
        AppRunner.run(1100);
        files.findViewById(R.id.btn_back).performClick();
        X1ConnectActivity connect = AppRunner.next(files, X1ConnectActivity.class);
        openOffline(connect);
        // The second opening must have deleted the file added after the first one.
        assertFalse(cached.exists());
    }
}
