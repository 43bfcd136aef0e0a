package com.evdavex.stable.device4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.update2.ActionEvent;
import com.evdavex.stable.update2.UpdateState;
import com.evdavex.stable.widget.ProgressDialog;
import com.uzmap.pkg.uzkit.request.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SmartUpdateHandlerTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity activity;

    private final SmartUpdateHandler.Host host = new SmartUpdateHandler.Host() {
        public Activity getActivity() {
            return activity;
        }

        public boolean requestRebootApp() {
            calls.add("reboot");
            return true;
        }

        public boolean requestFinishApp(boolean quit) {
            calls.add("finish " + quit);
            return true;
        }

        public boolean isFromNativeSDK() {
            return false;
        }

        public void onSmartUpdateFinish(boolean success, WidgetPackage wp) {
            calls.add("silent " + success);
        }
    };

    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no prompt", dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void updateScreensAskShowProgressAndPrompt() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Engine.context();
        SmartUpdateHandler handler = new SmartUpdateHandler(host);

        handler.onAction(new ActionEvent() {
            @Override
            public void onResult(boolean accepted) {
                calls.add("accepted " + accepted);
            }
        });
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(calls.contains("accepted true"));

        handler.onStatusChanged(1, 2, 1, 40, "success");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("下载更新 (1/2)", String.valueOf(Shadows.shadowOf(progress).getTitle()));
        handler.onStatusChanged(3, 2, 2, 100, "success");
        assertTrue(!progress.isShowing());

        WidgetPackage patch = new WidgetPackage();
        handler.onPatchFinished(true, patch);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(calls.contains("reboot"));
        patch.silent = true;
        handler.onPatchFinished(true, patch);
        assertTrue(calls.contains("silent true"));

        UpdateState forced = new UpdateState(1);
        forced.hasFullPackage = true;
        forced.patchUrl = "http://127.0.0.1/app.apk";
        handler.onEvent(forced);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(calls.contains("finish true"));
    }

    @Test
    public void offeredPackageIsDownloadedAndHandedToTheInstaller() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Engine.context();
        LocalServer server = new LocalServer().on("/app.apk", (ex, b) ->
                LocalServer.reply(ex, 200, "application/vnd.android.package-archive", new byte[4096]));
        UpdateState offer = new UpdateState(1);
        offer.hasIncrement = true;
        offer.hasFullPackage = true;
        offer.patchUrl = server.url("/app.apk");
        new SmartUpdateHandler(host).onEvent(offer);

        final ShadowActivity shadow = Shadows.shadowOf(activity);
        final Intent[] started = new Intent[1];
        assertTrue(Engine.await(() -> (started[0] = shadow.getNextStartedActivity()) != null));
        server.stop();
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        assertTrue(Engine.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
    }
}
