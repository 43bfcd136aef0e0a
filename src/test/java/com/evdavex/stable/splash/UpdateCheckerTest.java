package com.evdavex.stable.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.widget.WidgetManager;
import com.uzmap.pkg.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newPrivacyPagesAreInstalledAndAskForAgreementAgain() throws Exception {
        Engine.zip(new File(folder.getRoot(), "privacy/7.zip"), "privacy/privacy.js",
                "avm.E('terms', 'create', {type: 'view', props: {id: 'terms'}});"
                + "avm.E('v7', 'create', {type: 'text', props: {id: 'v7', text: 'terms v7'}});"
                + "avm.E('terms', 'update', {parent: 'root'}); avm.E('v7', 'update', {parent: 'terms'});");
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

        // the next start shows the new terms
        App.start();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertNotNull(App.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "terms v7"));
        Engine.stop();
    }
}
