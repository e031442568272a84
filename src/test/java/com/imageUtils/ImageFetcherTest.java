/*
 * Serves a 40×20 opaque red PNG from a local HttpServer. It checks that ImageFetcher shows its
 * loading bitmap at once and later replaces it with the served picture, while a 404 leaves the
 * loading bitmap. The test waits for the downloads by shutting down the fetcher's executor and
 * awaiting it. It then idles the main looper so that results posted back there reach the views.
 */
package com.imageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.velmerex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

/** A served picture replaces the loading image in the ImageView; a missing one leaves it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFetcherTest {

    @Test
    public void servedPictureReplacesLoadingImage() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        // Port 0 lets the system choose a free port, which is read back from getAddress() to build
        // the base URL. A backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/p.png");
            // A length of -1 sends no body, so only the found path writes bytes before closing the
            // exchange.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ImageFetcher fetcher = new ImageFetcher(RuntimeEnvironment.getApplication());
            fetcher.setLoadingImage(R.drawable.ic_launcher);
            ImageView served = new ImageView(RuntimeEnvironment.getApplication());
            ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
            fetcher.loadImage(base + "/p.png", served);
            fetcher.loadImage(base + "/none.png", missing);
            // Right after loadImage returns, before any download can finish, the view already
            // holds mLoadingBitmap itself.
            assertSame(fetcher.mLoadingBitmap, ((BitmapDrawable) served.getDrawable()).getBitmap());

            // shutdown lets queued loads run to the end while refusing new ones. awaitTermination
            // then blocks up to 10 seconds for them.
            fetcher.executorService.shutdown();
            fetcher.executorService.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();

            // Width 40 and the red pixel show the served PNG in the view rather than the launcher
            // icon.
            Bitmap shown = ((BitmapDrawable) served.getDrawable()).getBitmap();
            assertEquals(40, shown.getWidth());
            assertEquals(0xffff0000, shown.getPixel(5, 5));
            assertSame(fetcher.mLoadingBitmap, ((BitmapDrawable) missing.getDrawable()).getBitmap());
        } finally {
            // Stopping with delay 0 closes the server at once, and the finally block runs this
            // even when an assertion fails.
            server.stop(0);
        }
    }
}
