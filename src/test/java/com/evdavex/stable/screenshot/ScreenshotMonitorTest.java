package com.evdavex.stable.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.module2.EnginePage;
import com.uzmap.pkg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotMonitorTest {

    /** The media store: each image is at DCIM/<its last path segment>/shot.png. */
    public static class Media extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + "/shot.png"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void added(String name) {
        // the engine watches the media store of the context it was started with
        WebviewManager.requireInstance().getAppContext().getContentResolver().notifyChange(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(name).build(), null);
    }

    @Test
    public void aNewScreenshotIsAnEventOfThePage() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        EnginePage engine = EnginePage.start();
        App.call(engine.page(), "addEventListener", "{\"name\":\"takescreenshot\"}", "shot");
        String before = App.evaluated(engine.page());
        added("Camera");
        assertEquals(before, App.evaluated(engine.page()));
        added("Screenshots");
        String js = App.evaluated(engine.page());
        assertTrue(js, js.startsWith("api._onResult(\"shot\",{\"url\":\"file:\\/\\/\\/sdcard\\/DCIM\\/Screenshots\\/shot.png\"}"));
    }
}
