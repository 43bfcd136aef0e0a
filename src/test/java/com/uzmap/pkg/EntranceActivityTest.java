package com.uzmap.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.splash.PrivacyDialog;
import com.evdavex.stable.splash.SplashView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startExtractsTheWidgetAndShowsTheStartPageOfItsConfigBehindTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebviewManager.initialize(app).initWithContext(app);
        // the engine keeps the context it was first given; a new APK version is installed
        Context context = WebviewManager.requireInstance().getAppContext();
        context.getSharedPreferences("inc_package", 0).edit().clear().commit();
        String apk = context.getApplicationInfo().sourceDir;
        context.getApplicationInfo().sourceDir = Engine.zip(new File(folder.getRoot(), "app.apk"),
                "assets/widget/index.html", "<h1>Example</h1>", "res/layout/x.xml", "").getPath();
        try {
            App start = App.start();
            File extracted = new File(context.getApplicationInfo().dataDir, "widget/index.html");
            assertTrue(extracted.isFile());
            assertFalse(new File(context.getApplicationInfo().dataDir, "widget/res").exists());
            assertEquals("A6000000000001", start.core().getConfig().id);
            assertEquals("Example", start.core().getConfig().name);
            assertTrue(Shadows.shadowOf(start.page()).getLastLoadedUrl().endsWith("/widget/index.html"));

            SplashView splash = App.find(start.activity.getWindow().getDecorView(), SplashView.class);
            assertNotNull(splash);
            ImageView art = App.find(splash, ImageView.class);
            assertTrue(art.getDrawable() instanceof BitmapDrawable);
            start.frames(500, () -> App.loaded(start.page()));
            assertNull(splash.getParent());
        } finally {
            context.getApplicationInfo().sourceDir = apk;
        }
    }

    @Test
    public void privacyTermsShowUntilTheyAreAgreedTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebviewManager.initialize(app).initWithContext(app);
        AppPrefs.getInstance().setPrivacyAgreed(false);
        try {
            App.start();
            Dialog terms = ShadowDialog.getLatestDialog();
            assertTrue(terms instanceof PrivacyDialog);
            assertTrue(terms.isShowing());

            App.tap(App.text(terms.getWindow().getDecorView(), "Agree"));
            assertFalse(terms.isShowing());
            assertTrue(AppPrefs.getInstance().isPrivacyAgreed());

            App.start();
            assertEquals(terms, ShadowDialog.getLatestDialog());
        } finally {
            AppPrefs.getInstance().setPrivacyAgreed(false);
        }
    }
}
