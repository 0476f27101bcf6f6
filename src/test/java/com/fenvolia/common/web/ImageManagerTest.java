/*
 * Tests ImageManager's loading from files, app icons and the web, its cache and content provider,
 * setting images on views, and drawing circles and text icons. Blocking calls go through
 * inBackground, which runs them on a worker while idling the main looper. Callback calls are
 * awaited with onMainUntil, which also advances the main looper's clock. red writes a solid red
 * PNG to the cache directory as the source image, and GraphicsMode NATIVE gives bitmaps real
 * pixels so colors and sizes can be checked.
 */
package com.fenvolia.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import device.web.WebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** ImageManager blocks and refuses the main thread, as the app calls it from its workers; the main looper runs meanwhile. */
    private static <T> T inBackground(Callable<T> work) throws Exception {
        // A new single-thread executor per call; the loop idles the main looper about every 10 ms,
        // up to 3000 rounds (about 30 s), so work posted to the main thread can run.
        Future<T> future = Executors.newSingleThreadExecutor().submit(work);
        for (int i = 0; i < 3000 && !future.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Waits one second more at most, so a load that never finishes fails with a
        // TimeoutException.
        return future.get(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper, where the image loads call back, and the clock until done holds (or 10 s pass). */
    private static void onMainUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // idleFor also moves the main looper's clock 10 ms forward, so delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Fails the test if done still doesn't hold after the 1000 rounds.
        assertTrue(done.getAsBoolean());
    }

    private File red(int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Same file name on every call, so a later call overwrites the earlier image.
        File file = new File(app.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so each pixel reads back exactly as Color.RED.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void getsAFileAnAppIconAndAWebImage() throws Exception {
        File file = red(40, 20);
        Bitmap fromFile = inBackground(() -> ImageManager.getImage(app, file.getPath()));
        assertEquals(40, fromFile.getWidth());
        assertEquals(Color.RED, fromFile.getPixel(3, 3));
        // Resized to fit 20x20 keeping its ratio.
        Bitmap resized = inBackground(() -> ImageManager.getImage(app, "file://" + file.getPath(), 20, 20));
        // Width limits: 40 scales by 0.5 to 20, so the height of 20 becomes 10.
        assertEquals(20, resized.getWidth());
        assertEquals(10, resized.getHeight());
        // Asked on the main thread, it loads in the background and is resized as well.
        List<Bitmap> onMain = new ArrayList<>();
        // Called on the main thread with a callback and a 20x20 bound.
        ImageManager.getImage(app, file.getPath(), onMain::add, 20, 20);
        onMainUntil(() -> !onMain.isEmpty());
        assertEquals(10, onMain.get(0).getHeight());

        // The device's launcher gives the app its icon.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        Bitmap icon = inBackground(() -> ImageManager.getImage(app, "app-icon:" + app.getPackageName()));
        assertNotNull(icon);
        // An unknown package gives null.
        assertNull(inBackground(() -> ImageManager.getImage(app, "app-icon:no.such.app")));

        WebServer web = WebServer.install(line -> { });
        try {
            Bitmap fromWeb = inBackground(() -> ImageManager.getImage(app, "https://files.example/ads/clock.png"));
            assertEquals(48, fromWeb.getWidth());
            // A web image that isn't there is none, the second time too.
            assertNull(inBackground(() -> ImageManager.getImage(app, "https://files.example/missing.png")));
            assertNull(inBackground(() -> ImageManager.getImage(app, "https://files.example/missing.png")));
        } finally {
            web.stop();
        }
    }

    @Test
    public void servesTheCachedCopyThroughItsProvider() throws Exception {
        File file = red(8, 8);
        // Copies the file into the cache as cached.png and returns a content URI whose authority
        // is the package name.
        Uri uri = inBackground(() -> ImageManager.getCacheImageContent(app, file.getPath(), "cached.png"));
        assertEquals("content://" + app.getPackageName() + "/cached.png", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // available() matches the file's length, so the provider serves the whole cached copy.
            assertEquals(file.length(), in.available());
        }
        // A name that isn't cached is not served.
        assertNull(app.getContentResolver().openInputStream(Uri.parse("content://" + app.getPackageName() + "/other.png")));
    }

    @Test
    public void answersEachRequestOfAnImageToCache() throws Exception {
        String url = "https://files.example/ads/cached.png";
        List<String> paths = new ArrayList<>();
        WebServer web = WebServer.install(line -> { });
        try {
            // Two views ask for it while it downloads.
            ImageManager.getCacheImage(app, url, "cached.png", paths::add);
            ImageManager.getCacheImage(app, url, "cached.png", paths::add);
            // Both callbacks get a path, although the second request came while the first was
            // downloading.
            onMainUntil(() -> paths.size() == 2);
            // Its copy goes (as a notification's picture does when the notification goes) and it is asked again.
            assertTrue(ImageManager.deleteCachedImage(app, "cached.png"));
            ImageManager.getCacheImage(app, url, "cached.png", paths::add);
            onMainUntil(() -> paths.size() == 3);
            // The third path exists, so the request after the delete wrote a new copy.
            assertTrue(new File(paths.get(2)).exists());
        } finally {
            web.stop();
        }
    }

    @Test
    public void setsAnImageOnAViewAsWideAsItsParent() throws Exception {
        File file = red(40, 20);
        ImageView view = new ImageView(app);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The image is loaded from the file path and set on the view through the main looper.
        ImageManager.setImageOnView(view, null, file.getPath());
        onMainUntil(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(3, 3) == Color.RED);
    }

    @Test
    public void drawsCirclesAndTextIcons() {
        Bitmap wide = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.GREEN);
        // A 30x20 bitmap gives a 20x20 circle, the shorter side being the diameter.
        Bitmap circle = ImageManager.makeCircle(wide);
        assertEquals(20, circle.getWidth());
        assertEquals(Color.GREEN, circle.getPixel(10, 10));
        // The centre (10,10) keeps its color; the corner (0,0) lies outside the circle and is
        // fully transparent.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));

        Bitmap text = ImageManager.getTextIconBitmap(app, "A", "16", "#000000", "#FFFFFF");
        // 24 dp converted to pixels with the screen density.
        int side = Math.round(24 * app.getResources().getDisplayMetrics().density);
        assertEquals(side, text.getWidth());
        // Empty text gives null, here with null colors.
        assertNull(ImageManager.getTextIconBitmap(app, "", "16", null, null));
    }
}
