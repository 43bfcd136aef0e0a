package com.evdavex.stable.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.widget.WidgetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newPrivacyPagesAreInstalledAndAskForAgreementAgain() throws Exception {
        Engine.zip(new File(folder.getRoot(), "privacy/7.zip"), "privacy/privacy.js", "show('terms v7');");
        ReportServer server = new ReportServer(folder.getRoot(), 0);
        Engine.start(server.url());
        AppPrefs.getInstance().setPrivacyAgreed(true);
        AppPrefs.getInstance().setPrivacyVersion("6");

        new UpdateChecker(DeviceAppInfo.getInstance()).checkUpdate();
        assertTrue(Engine.await(() -> "7".equals(AppPrefs.getInstance().getPrivacyVersion())));
        server.stop();
        assertFalse(AppPrefs.getInstance().isPrivacyAgreed());
        assertTrue(new File(WidgetManager.getPrivacyDir(), "privacy/privacy.js").isFile());
        assertEquals("6", Engine.report(server, "CheckPrivacyUpdate", "").getString("privacyPromptVersion"));
        Engine.stop();
    }
}
