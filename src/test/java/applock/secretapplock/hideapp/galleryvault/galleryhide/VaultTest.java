/*
 * Drives the vault flows end to end under Robolectric, using real files in external storage, an
 * in-memory provider registered under the media store authority, and the app's MediaDbHelper
 * database. Hide tests seed two media rows with their files, tap the add button on a home tab,
 * pick both items and confirm. Unhide tests seed a file in a hidden folder plus a database record,
 * then unhide from the grid or from the full-screen viewer. Each test then checks where the files
 * are, what the database and media rows hold, and what the grid shows. prepare must run before
 * db.open. AsyncTasks run inline unless a test swaps the executor.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChoosePhotos;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChooseVideos;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.FullScreenImage;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.HomeMainActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.HideVideoFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.PhotoLockFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The vault jobs: hide, unhide, view and play photos and videos from the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /** The media store the pickers read: rows of (table uri, file path). */
    public static class Media extends ContentProvider {
        /**
         * Static, so the tests can seed and read rows directly without a provider instance;
         * prepare clears it before each test. Each row is {table uri string, file path}.
         */
        static final List<String[]> rows = new ArrayList<>();

        public boolean onCreate() { return true; }

        /**
         * The where clause, arguments and sort order are ignored. Every row whose table uri equals
         * the queried uri exactly is returned, in insertion order.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String[] row : rows) {
                if (row[0].equals(uri.toString())) {
                    Object[] values = new Object[columns.length];
                    // The "_data" column carries the path, and every other requested column reads
                    // the string "0".
                    for (int i = 0; i < columns.length; i++) values[i] = columns[i].equals("_data") ? row[1] : "0";
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Records the "_data" value under the table uri. The uri returned is the table itself,
            // with no row id appended.
            rows.add(new String[]{uri.toString(), values.getAsString("_data")});
            return uri;
        }

        public int delete(Uri uri, String where, String[] args) {
            // Deletes by table uri and the exact path in args[0], ignoring the where text. Several
            // matching rows are all removed but still report 1, and no match reports 0. A null
            // args array would throw.
            return rows.removeIf(row -> row[0].equals(uri.toString()) && row[1].equals(args[0])) ? 1 : 0;
        }

        /**
         * Updates change nothing and report zero rows.
         */
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        public String getType(Uri uri) { return null; }

        /**
         * Returns the paths recorded for one table, in insertion order. The tests use it to check
         * that hidden files left the store and restored files came back.
         */
        static List<String> paths(Uri table) {
            List<String> paths = new ArrayList<>();
            for (String[] row : rows) if (row[0].equals(table.toString())) paths.add(row[1]);
            return paths;
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened in setUp only after prepare has set up storage and the provider.
     */
    MediaDbHelper db = new MediaDbHelper(app);

    /** Grants storage, registers the media store, runs AsyncTasks in place and empties the hidden folders. */
    static void prepare(Application app) throws Exception {
        // Granted up front, so the screens' permission checks pass without any prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The app fixes its hidden folders once per process; Robolectric gives each test a new
        // external storage, so the tests keep the one the app fixed.
        ShadowEnvironment.setExternalStorageDirectory(new File(ChooseVideos.HIDDEN_VIDEO_DIR).getParentFile().getParentFile().toPath());
        // AsyncTasks run on the calling thread at execute time, so their results are in place
        // before the test's next line. recycledPickerCellKeepsItsOwnThumbnail swaps this for a
        // queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a device has a home app; the apps tab beside the photos tab looks it up
        ResolveInfo launcher = new ResolveInfo();
        // A home-screen resolve result carrying only a package name is enough for the lookup to
        // find one entry.
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // Cleared before registering, since the static list still holds an earlier test's rows.
        Media.rows.clear();
        // Registered under the media store authority, so MediaStore content uris reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Files an earlier test left there are removed; the hidden folders stay.
        Path root = Environment.getExternalStorageDirectory().toPath();
        // Files.walk lists a folder before its contents. Reverse order deletes the contents first,
        // because a folder is only deleted once empty. The root itself is kept.
        try (Stream<Path> files = Files.walk(root)) {
            files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(root)).forEach(f -> f.toFile().delete());
        }
        // The walk removed the hidden folders as well, so they are made again, empty, at the app's
        // fixed paths.
        for (String dir : new String[]{ChoosePhotos.HIDDEN_FOLDER, ChooseVideos.HIDDEN_VIDEO_DIR}) {
            new File(dir).mkdirs();
        }
    }

    @Before
    public void setUp() throws Exception {
        prepare(app);
        db.open();
    }

    /**
     * Creates parent folders, then writes the file's own name as its bytes. So "a.mp4" holds 5
     * bytes and "a.jpg" reads back as "a.jpg".
     */
    static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), name.getBytes());
        return file;
    }

    static void idle() {
        // Runs the main-looper work due now, such as posted UI updates, without advancing the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tab of home and returns its fragment. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(HomeMainActivity home, int tab, Class<T> type) {
        ((android.view.ViewGroup) home.findViewById(R.id.spaceTabLayout)).getChildAt(tab).performClick();
        // Idling lets the work posted by the tap run before the fragments are searched.
        idle();
        // The first fragment of the wanted type wins. In these tests tab 0 is the videos tab and
        // tab 1 the photos tab.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        // Fails the test when the tap showed no fragment of that type.
        throw new AssertionError(type + " not shown");
    }

    GridView grid(Fragment f) {
        // Needs the fragment's view to exist; the photo and video tabs use the same grid id.
        return (GridView) f.getView().findViewById(R.id.gridview);
    }

    /** Picks every item in the picker's grid and hides them, confirming the first-time dialog. */
    void hideAll(ActivityController<HomeMainActivity> home, Fragment f, Class<? extends Activity> picker) {
        f.getView().findViewById(R.id.addImageButton).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The add button must start exactly the given picker, and its intent is reused to build
        // the picker.
        assertEquals(picker.getName(), next.getComponent().getClassName());
        // Home is put in the background as when a screen opens on top. It is restarted and resumed
        // at the end so the tab can reload its list.
        home.pause().stop();
        Activity chooser = Robolectric.buildActivity(picker, next).setup().get();
        idle();
        GridView grid = (GridView) chooser.findViewById(R.id.gridview);
        // Each hide test seeds exactly two media rows, so the picker must show two cells.
        assertEquals(2, grid.getChildCount());
        // Each tap selects one cell, and all are selected before the lock button is pressed.
        for (int i = 0; i < grid.getChildCount(); i++) grid.getChildAt(i).performClick();
        chooser.findViewById(R.id.lockImagebutton).performClick();
        // Confirms the dialog the lock button opens, which must be the last dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        idle();
        // After the hide has run, the picker must have closed itself.
        assertTrue(chooser.isFinishing());
        home.restart().resume();
        idle();
    }

    @Test
    public void hidePhotos() throws Exception {
        // The camera folder sits under the storage root that prepare pinned.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File photo = file(dcim, name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // file first writes the name, and this overwrites it with a real 8 by 8 JPEG so
                // the photo can be decoded as an image.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The media row is what lets the picker list the photo.
            Media.rows.add(new String[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), photo.getPath()});
        }
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        PhotoLockFragment photos = tab(home.get(), 1, PhotoLockFragment.class);
        hideAll(home, photos, ChoosePhotos.class);

        // Each photo must be gone from the camera folder, present in the hidden folder under the
        // same name, and recorded in the database with its original path.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            assertFalse(new File(dcim, name).exists());
            assertTrue(new File(ChoosePhotos.HIDDEN_FOLDER, name).exists());
            assertEquals(new File(dcim, name).getPath(), db.getImagePath(name));
        }
        // Hiding must also remove the photos' media rows.
        assertTrue(Media.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        assertEquals(2, grid(photos).getAdapter().getCount());
        assertEquals(View.VISIBLE, grid(photos).getVisibility());
        ImageView cell = grid(photos).getChildAt(0).findViewById(R.id.picture);
        ExtrasTest.waitFor(() -> cell.getDrawable() != null);
        // a rotation: the system makes the tabs again from their saved state
        home.recreate();
        // After recreate, the old fragment belongs to the destroyed activity, so the tab is looked
        // up on the new one. It must still list both photos.
        assertEquals(2, grid(tab(home.get(), 1, PhotoLockFragment.class)).getAdapter().getCount());
    }

    @Test
    public void unhidePhotos() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // prepare wiped the camera folder, so unhiding has to create it again when it moves the
        // file back.
        File hidden = file(new File(ChoosePhotos.HIDDEN_FOLDER), "a.jpg");
        db.insertImage("a.jpg", new File(dcim, "a.jpg").getPath());
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        PhotoLockFragment photos = tab(home.get(), 1, PhotoLockFragment.class);
        // A long press must reveal the unhide button.
        grid(photos).getChildAt(0).performLongClick();
        View unhide = photos.getView().findViewById(R.id.unlockImagebutton);
        assertEquals(View.VISIBLE, unhide.getVisibility());
        unhide.performClick();
        idle();

        assertFalse(hidden.exists());
        // The restored file keeps its bytes, the name that file() wrote.
        assertEquals("a.jpg", new String(Files.readAllBytes(new File(dcim, "a.jpg").toPath())));
        // The record is gone, and a removed name reads back as an empty path.
        assertEquals("", db.getImagePath("a.jpg"));
        // The restored path is put back into the image table, exactly once.
        assertEquals(Arrays.asList(new File(dcim, "a.jpg").getPath()), Media.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // With no hidden photos left, the tab shows its empty layout.
        assertEquals(View.VISIBLE, photos.getView().findViewById(R.id.lay_nodata).getVisibility());
    }

    @Test
    public void unhidePhotoFullScreen() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File hidden = file(new File(ChoosePhotos.HIDDEN_FOLDER), "a.jpg");
        db.insertImage("a.jpg", new File(dcim, "a.jpg").getPath());
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        PhotoLockFragment photos = tab(home.get(), 1, PhotoLockFragment.class);
        // A plain tap must open the full-screen viewer.
        grid(photos).getChildAt(0).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), next.getComponent().getClassName());
        home.pause().stop();
        // Built from the intent the tap sent, with home already in the background.
        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, next).setup().get();
        idle();
        viewer.findViewById(R.id.unlockImagebutton).performClick();
        idle();

        // Unhiding closes the viewer, moves the file back and drops the record.
        assertTrue(viewer.isFinishing());
        assertFalse(hidden.exists());
        assertTrue(new File(dcim, "a.jpg").exists());
        assertEquals("", db.getImagePath("a.jpg"));
        // Home must be resumed before the tab can show its empty layout.
        home.restart().resume();
        idle();
        assertEquals(View.VISIBLE, photos.getView().findViewById(R.id.lay_nodata).getVisibility());
    }

    @Test
    public void hideVideos() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            // The video files hold only their name bytes; the picker is given a media row and a
            // path for each.
            Media.rows.add(new String[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(), file(movies, name).getPath()});
        }
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        HideVideoFragment videos = tab(home.get(), 0, HideVideoFragment.class);
        hideAll(home, videos, ChooseVideos.class);

        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            assertFalse(new File(movies, name).exists());
            assertTrue(new File(ChooseVideos.HIDDEN_VIDEO_DIR, name).exists());
            // The database maps each name to the path it was hidden from.
            assertEquals(new File(movies, name).getPath(), db.getVideoPath(name));
        }
        // Hiding must also remove the videos' media rows.
        assertTrue(Media.paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
        assertEquals(2, grid(videos).getAdapter().getCount());
        home.recreate();
        assertEquals(2, grid(tab(home.get(), 0, HideVideoFragment.class)).getAdapter().getCount());
    }

    @Test
    public void recycledPickerCellKeepsItsOwnThumbnail() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            String path = file(movies, name).getPath();
            Media.rows.add(new String[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(), path});
            // a small video of no length: its thumbnail is the frame at 0
            for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT}) {
                ShadowMediaMetadataRetriever.addMetadata(path, key, "80");
            }
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
            ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
        }
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the test chooses the order. Entries 0 and 1 are
        // the thumbnail jobs the picker queues for the first and second cells as it lays them out.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        GridView grid = Robolectric.buildActivity(ChooseVideos.class).setup().get().findViewById(R.id.gridview);
        ImageView first = grid.getChildAt(0).findViewById(R.id.picture);
        ImageView second = grid.getChildAt(1).findViewById(R.id.picture);
        // The second video's thumbnail is made first and lands in the second cell.
        tasks.get(1).run();
        idle();
        // scrolling hands the first cell to the second video while the first video's thumbnail is still made
        grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        // The first video's late result now arrives for a cell that already shows the second
        // video. It must not replace that cell's image.
        tasks.get(0).run();
        idle();
        assertTrue(second.getDrawable() != null);
        // The recycled first cell must end with a bitmap equal to the second cell's, so the late
        // result was dropped.
        assertEquals(((BitmapDrawable) second.getDrawable()).getBitmap(), ((BitmapDrawable) first.getDrawable()).getBitmap());
    }

    @Test
    public void unhideVideos() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        File hidden = file(new File(ChooseVideos.HIDDEN_VIDEO_DIR), "a.mp4");
        // The record points back to the Movies folder, which prepare wiped.
        db.insertVideo("a.mp4", new File(movies, "a.mp4").getPath());
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        HideVideoFragment videos = tab(home.get(), 0, HideVideoFragment.class);
        // A long press selects the cell so the unhide button acts on it.
        grid(videos).getChildAt(0).performLongClick();
        videos.getView().findViewById(R.id.unlockImagebutton).performClick();
        idle();

        assertFalse(hidden.exists());
        assertTrue(new File(movies, "a.mp4").exists());
        assertEquals("", db.getVideoPath("a.mp4"));
        // The restored path is put back into the video table, exactly once.
        assertEquals(Arrays.asList(new File(movies, "a.mp4").getPath()), Media.paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(View.VISIBLE, videos.getView().findViewById(R.id.lay_nodata).getVisibility());
    }

    @Test
    public void playHiddenVideo() throws Exception {
        // Only the hidden file exists, with no database record; the tab must still list it and
        // play it.
        file(new File(ChooseVideos.HIDDEN_VIDEO_DIR), "a.mp4");
        ActivityController<HomeMainActivity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        HideVideoFragment videos = tab(home.get(), 0, HideVideoFragment.class);
        grid(videos).getChildAt(0).performClick();

        // The tap must pass the video on by a content uri with read permission, not by a file
        // path.
        Intent play = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content", play.getData().getScheme());
        // The authority is the package name followed by ".provider".
        assertEquals(app.getPackageName() + ".provider", play.getData().getAuthority());
        // Querying the shared uri through the app's resolver must return one row describing the
        // file.
        Cursor shared = app.getContentResolver().query(play.getData(), null, null, null, null);
        assertTrue(shared.moveToFirst());
        assertEquals("a.mp4", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // 5 is the byte count of "a.mp4", the content that file() wrote.
        assertEquals(5, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
    }
}
