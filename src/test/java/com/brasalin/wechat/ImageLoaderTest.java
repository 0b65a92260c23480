/*
 * Checks the image loader's three sources in one run: a local HTTP server serves a 6x3 PNG, the
 * first load downloads it, the second returns the very same Bitmap from memory, and after the
 * singleton is cleared a third load decodes a new Bitmap from disk without another request. A last
 * load of a path the stopped server never served must come back with a null bitmap. The load
 * helper blocks until the listener has recorded a url, so every case, failure included, relies on
 * the callback arriving.
 */
package com.brasalin.wechat;

import static com.brasalin.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.brasalin.TestUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * Holds the last callback. The url being non-null is the only completion signal load waits on,
     * so a callback with a null bitmap still ends the wait.
     */
    private static class Result implements ImageLoaderListener {
        Bitmap bitmap;
        String url;

        @Override
        public void onImageLoaded(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }
    }

    private static Result load(String url) throws Exception {
        final Result result = new Result();
        ImageLoader.getInstance(RuntimeEnvironment.getApplication()).loadImage(url, 8, 8, result);
        waitUntil(() -> result.url != null);
        return result;
    }

    @Test
    public void downloadThenMemoryHitThenDiskHit() throws Exception {
        // Clears the static singleton so this test starts with an empty memory cache, whatever an
        // earlier test loaded.
        TestUtil.setField(ImageLoader.class, "instance", null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back below to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qr.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/qr.png";

        Result downloaded = load(url);
        assertNotNull(downloaded.bitmap);
        assertEquals(6, downloaded.bitmap.getWidth());
        assertEquals(1, requests.get());
        // With the server stopped, any later hit must come from a cache, and the request count can
        // no longer grow.
        server.stop(0);

        // assertSame, not equals, is what proves the memory cache: a disk or network load would
        // decode a new Bitmap.
        assertSame(downloaded.bitmap, load(url).bitmap);

        // Dropping the instance drops its memory cache but not the files it wrote, so the next
        // load can only be served from disk.
        TestUtil.setField(ImageLoader.class, "instance", null);
        Result fromDisk = load(url);
        assertNotSame(downloaded.bitmap, fromDisk.bitmap);
        assertEquals(3, fromDisk.bitmap.getHeight());
        // Still one request, so the 3-pixel height came from the disk copy.
        assertEquals(1, requests.get());

        Result failed = load("http://127.0.0.1:" + server.getAddress().getPort() + "/gone.png");
        assertNull(failed.bitmap);
    }
}
