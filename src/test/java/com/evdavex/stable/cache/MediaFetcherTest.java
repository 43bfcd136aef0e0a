package com.evdavex.stable.cache;

import static com.uzmap.pkg.uzkit.request.LocalServer.reply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.json.ModuleDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.request.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaFetcherTest {

    @Test
    public void remoteMediaIsDownloadedIntoTheGallery() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Engine.context();
        final byte[] photo = "not really a jpeg".getBytes("UTF-8");
        LocalServer server = new LocalServer().on("/shot.jpg", (ex, b) -> reply(ex, 200, "image/jpeg", photo));
        ShadowContentResolver resolver = Shadows.shadowOf(app.getContentResolver());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.INTERNAL_CONTENT_URI, 1), gallery);
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        UZModuleContext call = new UZModuleContext("{}", new ModuleDelegate() {
            public Context getContext() {
                return app;
            }

            public String makeRealPath(String path) {
                return path;
            }

            public void onResult(UZModuleContext c, String ret, String err, boolean isString, boolean finished) {
                answers.add(ret);
            }
        });

        new MediaFetcher(server.url("/shot.jpg"), null, call).start();
        String answer = answers.poll(20, TimeUnit.SECONDS);
        server.stop();
        assertNotNull(answer);
        JSONObject result = new JSONObject(answer);
        assertTrue(result.toString(), result.getBoolean("status"));
        assertArrayEquals(photo, gallery.toByteArray());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH).endsWith("Camera"));
    }
}
