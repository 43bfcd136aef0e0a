package com.evdavex.stable.webclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.EditText;

import com.evdavex.stable.context.LocaleStrings;
import com.uzmap.pkg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class ChromeClientTest {

    private static WebChromeClient chrome(App app) {
        return Shadows.shadowOf(app.page()).getWebChromeClient();
    }

    /** The user picks the item of the permission prompt once it has slid in. */
    private static void choose(String item) {
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        App.click((android.view.View) App.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).getParent());
    }

    @Test
    public void thePagesAlertConfirmAndPromptAreNativeDialogs() throws Exception {
        App app = App.start();
        JsResult.ResultReceiver receiver = r -> { };
        JsResult alerted = new JsResult(receiver);
        chrome(app).onJsAlert(app.page(), "", "Saved", alerted);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", Shadows.shadowOf(alert).getMessage().toString());
        App.click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(alerted.getResult());

        JsResult confirmed = new JsResult(receiver);
        chrome(app).onJsConfirm(app.page(), "", "Delete?", confirmed);
        App.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(Shadows.shadowOf(confirmed).wasCancelled());

        JsPromptResult prompted = new JsPromptResult(receiver);
        chrome(app).onJsPrompt(app.page(), "", "Name?", "ann", prompted);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = App.find(prompt.getWindow().getDecorView(), EditText.class);
        assertEquals("ann", name.getText().toString());
        name.setText("bob");
        App.click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("bob", prompted.getStringResult());
    }

    @Test
    public void consoleMessagesGoToTheLogAndScriptErrorsOfADebugWidgetToTheErrorDialog() throws Exception {
        App app = App.start();
        chrome(app).onConsoleMessage(new ConsoleMessage("ready", "index.html", 3, ConsoleMessage.MessageLevel.LOG));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.contains("ready");
        }
        assertTrue(logged);
        app.core().getConfig().debug = true;
        try {
            chrome(app).onConsoleMessage(new ConsoleMessage("x is not defined", "index.html", 9,
                    ConsoleMessage.MessageLevel.ERROR));
        } finally {
            app.core().getConfig().debug = false;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(App.all(dialog.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .anyMatch(t -> t.getText().toString().contains("x is not defined")));
    }

    /** The platform's parseResult; Robolectric has no WebView provider to give it. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void theFileChooserHandsTheChosenFileToThePage() throws Exception {
        App app = App.start();
        Shadows.shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Uri[][] chosen = new Uri[1][];
        chrome(app).onShowFileChooser(app.page(), uris -> chosen[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        Intent pick = Shadows.shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Shadows.shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/images/7")));
        assertArrayEquals(new Uri[] {Uri.parse("content://media/images/7")}, chosen[0]);
    }

    @Test
    public void aPageAsksTheUserThenAndroidForTheCameraAndTheLocation() throws Exception {
        App app = App.start();
        Shadows.shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        boolean[] location = new boolean[1];
        chrome(app).onGeolocationPermissionsShowPrompt("https://maps.example.com",
                (origin, allow, retain) -> location[0] = allow);
        choose(LocaleStrings.grant);
        assertTrue(App.await(() -> location[0]));

        String[][] granted = new String[1][];
        chrome(app).onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://meet.example.com"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { granted[0] = new String[0]; }
        });
        choose(LocaleStrings.goGrant);
        App.await(() -> Shadows.shadowOf(app.activity).getLastRequestedPermission() != null);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                Shadows.shadowOf(app.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        Shadows.shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        App.await(() -> granted[0] != null);
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted[0]);
    }
}
