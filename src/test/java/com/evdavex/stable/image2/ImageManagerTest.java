package com.evdavex.stable.image2;

import static com.uzmap.pkg.uzkit.request.LocalServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.evdavex.stable.device4.Engine;
import com.uzmap.pkg.uzkit.request.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {
    private Application app;
    private LocalServer server;
    private final Object[] result = new Object[1];

    /** What the image service told: an ImageResult, a CacheEntry or an ImageError. */
    private class Told implements ImageCallback, LookupCallback {
        public void onGetSuccess(ImageResult r) {
            result[0] = r;
        }

        public void onGetSuccess(CacheEntry entry) {
            result[0] = entry;
        }

        public void onGetError(ImageError e) {
            result[0] = e;
        }
    }

    private final Told images = new Told(), entries = images;

    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Engine.context();
        final byte[] image = png(40, 30);
        server = new LocalServer()
                .on("/a.png", (ex, b) -> reply(ex, 200, "image/png", image))
                .on("/b.png", (ex, b) -> reply(ex, 200, "image/png", image))
                .on("/none.png", (ex, b) -> reply(ex, 404, "text/plain", "no".getBytes()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the callback was told. */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 400 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Object r = result[0];
        assertNotNull("no callback", r);
        result[0] = null;
        return r;
    }

    @Test
    public void networkImageIsLoadedOnceThenServedFromTheCaches() throws Exception {
        ImageManager images = ImageManager.getDefault();
        images.load(ImageRequest.of(server.url("/a.png")), this.images);
        Bitmap bitmap = ((ImageResult) await()).getBitmap();
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        images.load(ImageRequest.of(server.url("/a.png")), this.images);
        assertNotNull("memory hit answers at once", result[0]);
        result[0] = null;
        assertEquals(1, server.count("/a.png"));

        images.fetch(ImageRequest2.ofUrl(server.url("/b.png")), entries);
        CacheEntry entry = (CacheEntry) await();
        assertTrue(entry.isValid());
        assertNotNull(entry.thumbPath);
        assertTrue(new File(entry.thumbPath).isFile());
        images.load(ImageRequest.of(server.url("/b.png")), this.images);
        assertEquals(30, ((ImageResult) await()).getBitmap().getHeight());
        assertEquals(1, server.count("/b.png"));
    }

    @Test
    public void failedLoadsReachTheCallbacks() throws Exception {
        ImageManager.getDefault().load(ImageRequest.of(server.url("/none.png")), images);
        assertEquals(4, ((ImageError) await()).code);
        ImageManager.getDefault().fetch(ImageRequest2.ofUrl(server.url("/none.png")), entries);
        assertEquals(4, ((ImageError) await()).code);
        assertNull(ImageManager.getDefault().lookupEntry(ImageRequest2.ofUrl(server.url("/none.png"))));
    }

    @Test
    public void bitmapsAreDecodedSampledAndRotated() throws Exception {
        File file = new File(app.getCacheDir(), "big.png");
        Files.write(file.toPath(), png(400, 200));
        Bitmap sampled = BitmapUtils.decodeSampled(file.getPath(), 100 * 50);
        assertTrue(sampled.getWidth() + "x" + sampled.getHeight(), sampled.getWidth() <= 100 && sampled.getWidth() >= 50);
        Bitmap turned = BitmapUtils.rotateBitmap(sampled, 90);
        assertEquals(sampled.getWidth(), turned.getHeight());
        assertEquals(sampled.getHeight(), turned.getWidth());
    }
}
