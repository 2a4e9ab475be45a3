/*
 * Tests how hiding and unhiding move media files between ordinary folders and the photo and video
 * vault folders, together with the original-path records kept by MediaDbHelper and the rows of the
 * VaultTest.Media store. Each test seeds files and media rows, drives a picker, a home tab grid or
 * the full-screen viewer, idles, and then checks file contents, recorded paths and remaining rows.
 * setUp makes a temporary folder under /dev/shm and asserts that it sits on another file store
 * than the photo vault, so moves between them cannot be plain renames; tearDown removes that
 * folder again. Name clashes are expected to be settled with a 1_ prefix, and a failed copy must
 * leave the hidden file and its record in place.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide;

import static applock.secretapplock.hideapp.galleryvault.galleryhide.VaultTest.file;
import static applock.secretapplock.hideapp.galleryvault.galleryhide.VaultTest.idle;
import static applock.secretapplock.hideapp.galleryvault.galleryhide.VaultTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChoosePhotos;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.ChooseVideos;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.FullScreenImage;
import applock.secretapplock.hideapp.galleryvault.galleryhide.activity.HomeMainActivity;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.MediaDbHelper;
import applock.secretapplock.hideapp.galleryvault.galleryhide.appthruster.utils.PrefsUtils;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.HideVideoFragment;
import applock.secretapplock.hideapp.galleryvault.galleryhide.fragment.PhotoLockFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** How hiding and unhiding move files: rename, copy and delete when a rename fails, the recorded folder. */
@RunWith(RobolectricTestRunner.class)
public class HideRulesTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened in setUp; used both to seed recorded paths and to read them back, where getImagePath
     * and getVideoPath give the empty string once a record is cleared or was never made.
     */
    MediaDbHelper db = new MediaDbHelper(app);
    /** A folder on another volume than the vault: /dev/shm is a tmpfs of its own, so renames across fail. */
    File other;

    @Before
    public void setUp() throws Exception {
        VaultTest.prepare(app);
        db.open();
        other = Files.createTempDirectory(Paths.get("/dev/shm"), "vault").toFile();
        // Guards the premise: if both folders shared a file store, renames would succeed and the
        // copy-and-delete paths would go untested.
        assertNotEquals(Files.getFileStore(other.toPath()), Files.getFileStore(Paths.get(ChoosePhotos.HIDDEN_FOLDER)));
    }

    @After
    public void tearDown() throws Exception {
        // Sorted in reverse so each entry is deleted before the folder holding it, since
        // File.delete fails on a folder that is not empty.
        Files.walk(other.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }

    static String read(File file) throws Exception {
        // Files made with VaultTest.file hold their own name as content, as the asserts show, so
        // reading the content tells which file ended up where.
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Opens the hidden photo full screen and taps unhide. */
    FullScreenImage unhideFullScreen(File hidden) {
        // The viewer takes its paths as a string list under the MediaObjects extra.
        Intent intent = new Intent(app, FullScreenImage.class)
                .putExtra("MediaObjects", new ArrayList<>(Arrays.asList(hidden.getPath())));
        FullScreenImage viewer = Robolectric.buildActivity(FullScreenImage.class, intent).setup().get();
        // Runs the viewer's pending main-looper work before unhide is tapped.
        idle();
        viewer.findViewById(R.id.unlockImagebutton).performClick();
        return viewer;
    }

    /** Opens the picker with its first-time dialog already seen, picks the first item and hides it. */
    static Activity pickAndHide(Class<? extends Activity> picker) {
        Activity chooser = Robolectric.buildActivity(picker).setup().get();
        idle();
        ((GridView) chooser.findViewById(R.id.gridview)).getChildAt(0).performClick();
        // The first grid item is selected just before this; the lock button then hides the
        // selection.
        chooser.findViewById(R.id.lockImagebutton).performClick();
        idle();
        return chooser;
    }

    @Test
    public void hidingAPhotoFromAnotherVolumeCopiesAndDeletesIt() throws Exception {
        // The photo sits on the other volume, so a rename into the vault fails.
        File photo = file(other, "a.jpg");
        VaultTest.Media.rows.add(new String[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), photo.getPath()});
        PrefsUtils.setPrefString(app, "photo_hide", "1");
        // The picker finishes once hiding is done.
        assertTrue(pickAndHide(ChoosePhotos.class).isFinishing());

        // Copy then delete: the original is gone, the vault holds its content, the record keeps
        // the original path and its media row is removed.
        assertFalse(photo.exists());
        assertEquals("a.jpg", read(new File(ChoosePhotos.HIDDEN_FOLDER, "a.jpg")));
        assertEquals(photo.getPath(), db.getImagePath("a.jpg"));
        assertTrue(VaultTest.Media.rows.isEmpty());
        // the copies are counted for the "move to internal storage" reminder
        assertEquals(1, PrefsUtils.getPrefInt(app, "photo_count"));
    }

    @Test
    public void hidingAPngFromAnotherVolumeCopiesAndDeletesIt() throws Exception {
        File photo = file(other, "a.png");
        VaultTest.Media.rows.add(new String[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), photo.getPath()});
        PrefsUtils.setPrefString(app, "photo_hide", "1");
        pickAndHide(ChoosePhotos.class);

        // Arrays.toString gives [] for an empty listing, so nothing at all is left behind on the
        // other volume.
        assertEquals("[]", Arrays.toString(other.list()));
        // The vault copy keeps the png extension.
        assertEquals("a.png", read(new File(ChoosePhotos.HIDDEN_FOLDER, "a.png")));
        assertEquals(photo.getPath(), db.getImagePath("a.png"));
        assertTrue(VaultTest.Media.rows.isEmpty());
    }

    @Test
    public void sameNamesFromTwoFoldersAreBothKept() throws Exception {
        // Each row holds a picker, a media store URI, a vault folder and a file name.
        Object[][] pickers = {{ChoosePhotos.class, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ChoosePhotos.HIDDEN_FOLDER, "a.jpg"},
                {ChooseVideos.class, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ChooseVideos.HIDDEN_VIDEO_DIR, "a.mp4"}};
        PrefsUtils.setPrefString(app, "photo_hide", "1");
        PrefsUtils.setPrefString(app, "videos_hide", "1");
        for (Object[] p : pickers) {
            String name = (String) p[3];
            for (String dir : new String[]{"A", "B"}) {
                // Folders A and B each hold a file of the same name whose content is the folder
                // name.
                File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), dir.getBytes());
                VaultTest.Media.rows.add(new String[]{p[1].toString(), f.getPath()});
            }
            Activity chooser = Robolectric.buildActivity((Class<? extends Activity>) p[0]).setup().get();
            idle();
            GridView grid = chooser.findViewById(R.id.gridview);
            grid.getChildAt(0).performClick();
            grid.getChildAt(1).performClick();
            chooser.findViewById(R.id.lockImagebutton).performClick();
            idle();

            // The first keeps its name and the second gets the 1_ prefix; each vault name records
            // its own original folder.
            assertEquals("A", read(new File((String) p[2], name)));
            assertEquals("B", read(new File((String) p[2], "1_" + name)));
            String[] recorded = p[0] == ChoosePhotos.class
                    ? new String[]{db.getImagePath(name), db.getImagePath("1_" + name)}
                    : new String[]{db.getVideoPath(name), db.getVideoPath("1_" + name)};
            assertEquals(new File(Environment.getExternalStorageDirectory(), "A/" + name).getPath(), recorded[0]);
            assertEquals(new File(Environment.getExternalStorageDirectory(), "B/" + name).getPath(), recorded[1]);
        }
    }

    /** A media store that refuses to delete, as one does for another app's items. */
    public static class RefusingMedia extends VaultTest.Media {
        /**
         * Every delete throws, so hiding must not depend on the media store removing its row.
         */
        public int delete(Uri uri, String where, String[] args) { throw new SecurityException("not the owner"); }
    }

    @Test
    public void hiddenFilesAreRecordedWhenTheMediaStoreRefusesTheDelete() throws Exception {
        // Registers the refusing store under the media authority for this test.
        Robolectric.setupContentProvider(RefusingMedia.class, MediaStore.AUTHORITY);
        File photo = file(new File(Environment.getExternalStorageDirectory(), "DCIM"), "a.jpg");
        File video = file(new File(Environment.getExternalStorageDirectory(), "Movies"), "a.mp4");
        VaultTest.Media.rows.add(new String[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), photo.getPath()});
        VaultTest.Media.rows.add(new String[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(), video.getPath()});
        PrefsUtils.setPrefString(app, "photo_hide", "1");
        PrefsUtils.setPrefString(app, "videos_hide", "1");
        pickAndHide(ChoosePhotos.class);
        pickAndHide(ChooseVideos.class);

        // Both files still reach their vaults, and both original paths are recorded despite the
        // refusal.
        assertTrue(new File(ChoosePhotos.HIDDEN_FOLDER, "a.jpg").exists());
        assertEquals(photo.getPath(), db.getImagePath("a.jpg"));
        assertTrue(new File(ChooseVideos.HIDDEN_VIDEO_DIR, "a.mp4").exists());
        assertEquals(video.getPath(), db.getVideoPath("a.mp4"));
    }

    @Test
    public void unhidingInTheGridCopiesBackToTheRecordedFolderOrTheStorageRoot() throws Exception {
        // The Camera folder does not exist yet, so unhide has to create it in order to write
        // there.
        File recorded = new File(other, "Camera/a.jpg");
        File a = file(new File(ChoosePhotos.HIDDEN_FOLDER), "a.jpg");
        File b = file(new File(ChoosePhotos.HIDDEN_FOLDER), "b.jpg");
        // Only a.jpg has a record; b.jpg has none.
        db.insertImage("a.jpg", recorded.getPath());
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        Fragment photos = tab(home, 1, PhotoLockFragment.class);
        GridView grid = (GridView) photos.getView().findViewById(R.id.gridview);
        // A long click starts the selection with the first item, and a plain click adds the
        // second.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        photos.getView().findViewById(R.id.unlockImagebutton).performClick();
        idle();

        assertFalse(a.exists());
        assertEquals("a.jpg", read(recorded));
        // Unhiding clears the record.
        assertEquals("", db.getImagePath("a.jpg"));
        // no recorded folder: back to the root of external storage
        assertFalse(b.exists());
        assertEquals("b.jpg", read(new File(Environment.getExternalStorageDirectory(), "b.jpg")));
        // Two media rows are expected afterwards, one of them for the recorded path.
        assertEquals(2, VaultTest.Media.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
        assertTrue(VaultTest.Media.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(recorded.getPath()));
    }

    @Test
    public void unhidingFullScreenCopiesBackAcrossVolumes() throws Exception {
        File recorded = new File(other, "a.jpg");
        File hidden = file(new File(ChoosePhotos.HIDDEN_FOLDER), "a.jpg");
        db.insertImage("a.jpg", recorded.getPath());
        // The recorded folder is on the other volume, so the full-screen unhide must copy and then
        // delete.
        unhideFullScreen(hidden);

        assertFalse(hidden.exists());
        assertEquals("a.jpg", read(recorded));
        assertEquals("", db.getImagePath("a.jpg"));
        // Exactly one media row, for the restored path.
        assertEquals(Arrays.asList(recorded.getPath()), VaultTest.Media.paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void unhidingFullScreenKeepsThePhotoWhenTheCopyFails() throws Exception {
        // a plain file stands where the recorded folder was, so neither rename nor copy can reach it
        File recorded = new File(file(other, "Camera"), "a.jpg");
        File hidden = file(new File(ChoosePhotos.HIDDEN_FOLDER), "a.jpg");
        db.insertImage("a.jpg", recorded.getPath());
        FullScreenImage viewer = unhideFullScreen(hidden);

        // Nothing changes: the hidden file and its record stay, no media row is added and the
        // viewer stays open.
        assertEquals("a.jpg", read(hidden));
        assertEquals(recorded.getPath(), db.getImagePath("a.jpg"));
        assertTrue(VaultTest.Media.rows.isEmpty());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void unhidingFullScreenKeepsAFileOfTheSameNameInTheFolder() throws Exception {
        // A different file already holds the original name in the recorded folder.
        File newer = file(new File(Environment.getExternalStorageDirectory(), "DCIM"), "a.jpg");
        File hidden = new File(ChoosePhotos.HIDDEN_FOLDER, "a.jpg");
        Files.write(hidden.toPath(), "hidden".getBytes());
        db.insertImage("a.jpg", newer.getPath());
        unhideFullScreen(hidden);

        assertEquals("a.jpg", read(newer));
        // The restored file takes the 1_ prefix beside it, leaving the existing file untouched.
        assertEquals("hidden", read(new File(newer.getParent(), "1_a.jpg")));
        assertFalse(hidden.exists());
    }

    @Test
    public void unhidingFromTheTabsKeepsFilesOfTheSameNameInTheFolder() throws Exception {
        File photo = file(new File(Environment.getExternalStorageDirectory(), "DCIM"), "a.jpg");
        File video = file(new File(Environment.getExternalStorageDirectory(), "Movies"), "a.mp4");
        Files.write(new File(ChoosePhotos.HIDDEN_FOLDER, "a.jpg").toPath(), "hidden".getBytes());
        Files.write(new File(ChooseVideos.HIDDEN_VIDEO_DIR, "a.mp4").toPath(), "hidden".getBytes());
        db.insertImage("a.jpg", photo.getPath());
        db.insertVideo("a.mp4", video.getPath());
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        // Photos are tab 1 and videos tab 0; each is unhidden in turn.
        for (Fragment tab : new Fragment[]{tab(home, 1, PhotoLockFragment.class), tab(home, 0, HideVideoFragment.class)}) {
            ((GridView) tab.getView().findViewById(R.id.gridview)).getChildAt(0).performLongClick();
            tab.getView().findViewById(R.id.unlockImagebutton).performClick();
            idle();
        }
        // Both tabs settle clashes the same way as the full-screen viewer.
        assertEquals("a.jpg", read(photo));
        assertEquals("hidden", read(new File(photo.getParent(), "1_a.jpg")));
        assertEquals("a.mp4", read(video));
        assertEquals("hidden", read(new File(video.getParent(), "1_a.mp4")));
    }

    @Test
    public void videosThatCannotBeRenamedStayWhereTheyAre() throws Exception {
        // The video sits on the other volume; unlike a photo, it is expected to stay put, with no
        // vault file and no record.
        File video = file(other, "a.mp4");
        VaultTest.Media.rows.add(new String[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(), video.getPath()});
        PrefsUtils.setPrefString(app, "videos_hide", "1");
        pickAndHide(ChooseVideos.class);
        assertTrue(video.exists());
        assertFalse(new File(ChooseVideos.HIDDEN_VIDEO_DIR, "a.mp4").exists());
        assertEquals("", db.getVideoPath("a.mp4"));

        File hidden = file(new File(ChooseVideos.HIDDEN_VIDEO_DIR), "b.mp4");
        // A hidden video whose recorded folder is on the other volume.
        db.insertVideo("b.mp4", new File(other, "b.mp4").getPath());
        HomeMainActivity home = Robolectric.buildActivity(HomeMainActivity.class).setup().get();
        idle();
        // the video tab asks to move the one video it could not hide
        assertEquals("Please move  1 videos to internal storage.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Fragment videos = tab(home, 0, HideVideoFragment.class);
        ((GridView) videos.getView().findViewById(R.id.gridview)).getChildAt(0).performLongClick();
        videos.getView().findViewById(R.id.unlockImagebutton).performClick();
        idle();
        // Such a video cannot be unhidden across volumes either: it stays in the vault, nothing is
        // created on the other volume and its record is kept.
        assertTrue(hidden.exists());
        assertFalse(new File(other, "b.mp4").exists());
        assertEquals(new File(other, "b.mp4").getPath(), db.getVideoPath("b.mp4"));
    }

    @Test
    public void extensions() throws Exception {
        // The extension is the text after the last dot; a name with no dot, only a leading dot or
        // a trailing dot gives an empty string.
        assertEquals("jpg", ChoosePhotos.getFileExtension("/a/b.c.jpg"));
        assertEquals("", ChoosePhotos.getFileExtension("/a/b"));
        assertEquals("", ChoosePhotos.getFileExtension(".nomedia"));
        assertEquals("", ChoosePhotos.getFileExtension("b."));

        File png = file(other, "a.png");
        // renameExtension swaps the extension, keeps the content and returns true.
        assertTrue(ChoosePhotos.renameExtension(png.getPath(), "jpg"));
        assertEquals("a.png", read(new File(other, "a.jpg")));
        assertFalse(png.exists());
        File bare = file(other, "b");
        // With no extension present, one is appended: b becomes b.jpg.
        assertTrue(ChoosePhotos.renameExtension(bare.getPath(), "jpg"));
        assertEquals("b", read(new File(other, "b.jpg")));
    }
}
