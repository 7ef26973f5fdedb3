/*
 * Robolectric tests for the gallery launcher, the album grid and ImageLazyLoader. Fixture pictures
 * are written as real PNGs into the capture folder. Each has a distinct width and a chosen
 * modification time, so decoding the width shows which file a thumbnail came from, and the times
 * fix the sort order. The loader works on a worker thread and posts its result to the main looper.
 * loadedBitmap therefore alternates idling the looper with short real sleeps until the placeholder
 * is replaced.
 */
package kr.co.syvatro.wirecam.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.syvatro.wirecam.R;
import kr.co.syvatro.wirecam.util.ImageLazyLoader;
import kr.co.syvatro.wirecam.util.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Height is fixed at 60, so only the width tells pictures apart. Setting lastModified after
     * writing controls where the file sorts in the album.
     */
    private static File writePicture(String name, int width, long modified) throws Exception {
        File file = new File(capture.getCaptureFolder(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    private static albumActivity openAlbum(boolean movie) {
        // setup() takes the activity through create, start and resume, so the grid is laid out and
        // getChildAt works.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), albumActivity.class).putExtra("MOVIE", movie);
        return Robolectric.buildActivity(albumActivity.class, intent).setup().get();
    }

    /** Waits for the loader's worker, then runs what it posted to the main thread. */
    private static Bitmap loadedBitmap(ImageView view) throws InterruptedException {
        // Up to 100 tries of 20 ms, about 2 s in all. A view still showing the placeholder
        // afterwards yields null, which is how the failure test detects a load that produced
        // nothing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable d = view.getDrawable();
            // The placeholder is also a BitmapDrawable, so it is excluded by its resource id.
            if (d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.netweenbg) {
                return ((BitmapDrawable) d).getBitmap();
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void galleryButtonsOpenPictureAndMovieAlbumsAndBack() {
        // Picture must start the album with MOVIE false and video with MOVIE true. Back must
        // finish the gallery.
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(R.id.btnPicture).performClick();
        Intent picture = shadowOf(gallery).getNextStartedActivity();
        assertEquals(albumActivity.class.getName(), picture.getComponent().getClassName());
        // The default passed is true, so a false result proves the extra was really set to false.
        assertEquals(false, picture.getBooleanExtra("MOVIE", true));
        gallery.findViewById(R.id.btnVideo).performClick();
        assertEquals(true, shadowOf(gallery).getNextStartedActivity().getBooleanExtra("MOVIE", false));
        gallery.findViewById(R.id.btnBack).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void pictureAlbumShowsThumbnailsNewestFirstAndNoMovies() throws Exception {
        // The first picture has width 80 and the older time. The second has width 90 and the later
        // time. The mp4 is empty and is only there to test the extension filter.
        writePicture("2026-01-01-10-00-00.png", 80, 1000000000000L);
        File newest = writePicture("2026-01-02-10-00-00.png", 90, 1100000000000L);
        new FileOutputStream(new File(capture.getCaptureFolder(), "2026-01-03-10-00-00.mp4")).close();

        GridView grid = openAlbum(false).findViewById(R.id.gridAlbum);
        assertEquals(2, grid.getCount());
        // The later-modified file comes first even though it was written second.
        assertEquals(newest, grid.getItemAtPosition(0));
        Bitmap thumbnail = loadedBitmap((ImageView) grid.getChildAt(0));
        assertNotNull(thumbnail);
        // A width of 90 shows the first cell decoded the newest file, not the older 80-wide one.
        assertEquals(90, thumbnail.getWidth());

        GridView movies = openAlbum(true).findViewById(R.id.gridAlbum);
        // The two PNGs are skipped in the movie album.
        assertEquals(1, movies.getCount());
        assertTrue(((File) movies.getItemAtPosition(0)).getName().endsWith(".mp4"));
    }

    @Test
    public void loaderServesFromMemoryThenFromItsFileCache() throws Exception {
        File picture = writePicture("2026-01-01-10-00-00.png", 70, 1000000000000L);
        String path = picture.getAbsolutePath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A loader built directly, so it can be checked without the album.
        ImageLazyLoader loader = new ImageLazyLoader(activity, R.drawable.netweenbg, 1);
        ImageView first = new ImageView(activity);
        loader.displayImage(path, path, first, false);
        // Right after the call, the view holds only the placeholder. The real bitmap arrives once
        // the worker finishes.
        assertEquals(R.drawable.netweenbg, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertNotNull(loadedBitmap(first));

        ImageView fromMemory = new ImageView(activity);
        loader.displayImage(path, path, fromMemory, false);
        // No looper idle comes before this check, so the second view must get its bitmap during
        // the call itself.
        assertTrue(fromMemory.getDrawable() instanceof BitmapDrawable);

        picture.delete();
        ImageView fromFileCache = new ImageView(activity);
        // The source file is gone and this is a new loader instance, yet a 70-wide bitmap is shown
        // at once. The test expects it to come from the loader's file cache, not from the deleted
        // picture.
        new ImageLazyLoader(activity, R.drawable.netweenbg, 1).displayImage(path, path, fromFileCache, false);
        assertEquals(70, ((BitmapDrawable) fromFileCache.getDrawable()).getBitmap().getWidth());

        ImageView thumbnailMode = new ImageView(activity);
        new ImageLazyLoader(activity, R.drawable.netweenbg, 1).displayImage(path, path, thumbnailMode, true);
        // With the last argument true, this call is expected to leave the placeholder in place.
        assertEquals(R.drawable.netweenbg, shadowOf(thumbnailMode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loaderBuildsFromThePathUnderAnotherKeyAndRetriesAfterAFailedLoad() throws Exception {
        // Makes the shadow decoder fail on the empty file instead of returning a dummy bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File picture = new File(capture.getCaptureFolder(), "2026-01-05-10-00-00.png");
        new FileOutputStream(picture).close();
        String path = picture.getAbsolutePath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLazyLoader loader = new ImageLazyLoader(activity, R.drawable.netweenbg, 1);
        ImageView whileEmpty = new ImageView(activity);
        // The cache key "key" differs from the source path, so the loader must decode from the
        // second argument.
        loader.displayImage("key", path, whileEmpty, false);
        assertNull(loadedBitmap(whileEmpty));

        // Rewrites the same path with a valid 70-wide PNG.
        writePicture("2026-01-05-10-00-00.png", 70, 1000000000000L);
        ImageView whenWritten = new ImageView(activity);
        loader.displayImage("key", path, whenWritten, false);
        // The same key now loads, so the earlier failure left nothing cached that blocks a retry.
        assertEquals(70, loadedBitmap(whenWritten).getWidth());
    }
}
