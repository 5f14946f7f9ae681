/*
 * Drives ImageDownloader end to end with the shared CacheHelper and HttpConnector. A PNG served by
 * a local HTTP server is fetched, written to the file cache and shown, then shown again without a
 * second request, and a missing path falls back to the error image. A second test fills the file
 * cache directly to check that only small bitmaps are kept in memory and shown at once. Loads
 * finish asynchronously, so the checks wait on the view's drawable, while computeSampleSize is
 * checked as plain arithmetic.
 */
package com.taobao.wireless.tmpcharge.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.cache.CacheHelper;
import com.taobao.wireless.tmpcharge.net.HttpConnector;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageDownloaderTest extends AppTestBase {

    /**
     * Returns -1 while the view has no bitmap, so wait conditions stay false until one arrives;
     * the widths 7, 149 and 150 tell which image was shown.
     */
    private static int width(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** Job 21: downloaded, cached and shown; then shown from the file cache; error image on failure. */
    @Test
    public void downloadsCachesShowsAndFallsBackToErrorImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        // Counts requests reaching the server; a count still at 1 after the second load proves
        // that load came from the cache.
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img.png", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String url = base + "/img.png";
            ImageDownloader downloader = new ImageDownloader(CacheHelper.instance, HttpConnector.instance);

            ImageView first = new ImageView(RuntimeEnvironment.getApplication());
            downloader.downloadImage(url, first, R.drawable.icon);
            waitFor(() -> width(first) == 7);
            // After the first load, the URL must be in the file cache and the server must have
            // been hit exactly once.
            assertNotNull(CacheHelper.instance.getInputStream(url));
            assertEquals(1, hits.get());

            ImageView second = new ImageView(RuntimeEnvironment.getApplication());
            downloader.downloadImage(url, second, R.drawable.icon);
            waitFor(() -> width(second) == 7);
            assertEquals(1, hits.get());

            ImageView failed = new ImageView(RuntimeEnvironment.getApplication());
            // The server has no context for this path, so HttpServer answers 404 and the load must
            // fail.
            downloader.downloadImage(base + "/missing.png", failed, R.drawable.icon);
            waitFor(() -> failed.getDrawable() != null);
            // getCreatedFromResId confirms that the drawable came from the error resource passed
            // as the third argument.
            assertEquals(R.drawable.icon, shadowOf(failed.getDrawable()).getCreatedFromResId());
        } finally {
            server.stop(0);
        }
    }

    /** Under 22500 pixels shows at once on repeat, not once recycled or after recyle(); blank url: error image. */
    @Test
    public void memoryCacheKeepsSmallImagesOnly() throws Exception {
        // Seeds the file cache with a 149×150 image (22,350 pixels) and a 150×150 image (22,500
        // pixels), one on each side of the 22,500 limit.
        for (int side = 149; side <= 150; side++) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(side, 150, BufferedImage.TYPE_INT_RGB), "png", png);
            CacheHelper.instance.setInputStream("http://cache/" + side, new ByteArrayInputStream(png.toByteArray()));
        }
        ImageDownloader downloader = new ImageDownloader(CacheHelper.instance, HttpConnector.instance, true);
        ImageView small = show(downloader, "http://cache/149");
        waitFor(() -> width(small) == 149);
        // No wait here: the repeat request for the small image must be shown before downloadImage
        // returns, which means it came from memory.
        assertEquals(149, width(show(downloader, "http://cache/149")));
        ImageView big = show(downloader, "http://cache/150");
        waitFor(() -> width(big) == 150);
        // The 150×150 image reaches the limit itself, so it is not kept in memory and a repeat
        // shows nothing right away.
        assertNull(show(downloader, "http://cache/150").getDrawable());
        ((BitmapDrawable) small.getDrawable()).getBitmap().recycle();
        // The recycled bitmap must not be reused: the view starts empty and is filled again later
        // from the file cache.
        ImageView again = show(downloader, "http://cache/149");
        assertNull(again.getDrawable());
        waitFor(() -> width(again) == 149);
        downloader.recyle();
        assertNull(show(downloader, "http://cache/149").getDrawable());
        // A blank URL gives the error image before downloadImage returns, with no wait.
        assertEquals(R.drawable.icon, shadowOf(show(downloader, " ").getDrawable()).getCreatedFromResId());
    }

    /** Pixel limit alone, side limit preferred, no overlap: pixel bound; powers of two up to 8, else 8s. */
    @Test
    public void computesSampleSize() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = 1000;
        o.outHeight = 800;
        // Pixel limit only: 3 would already bring 800,000 pixels under 100,000 (333×266), but
        // sizes up to 8 are rounded up to a power of two, giving 4.
        assertEquals(4, ImageDownloader.computeSampleSize(o, -1, 100000));
        // The 50,000-pixel limit needs 4 (250×200), while the 100 px side gives min(1000/100,
        // 800/100) = 8; the side result, 8, is expected.
        assertEquals(8, ImageDownloader.computeSampleSize(o, 100, 50000));
        // The 400 px side allows only min(2, 2) = 2, which is below the pixel bound of 4, so the
        // pixel bound of 4 is expected.
        assertEquals(4, ImageDownloader.computeSampleSize(o, 400, 50000));
        // 800,000 / 8,000 is 100, whose square root is 10; above 8 the size rounds up to a
        // multiple of 8, giving 16.
        assertEquals(16, ImageDownloader.computeSampleSize(o, -1, 8000));
    }

    /**
     * Starts a load into a new view and returns at once, so callers see only what was set
     * synchronously.
     */
    private static ImageView show(ImageDownloader downloader, String url) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        downloader.downloadImage(url, view, R.drawable.icon);
        return view;
    }
}
