package com.evdavex.stable.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.method.PasswordTransformationMethod;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.evdavex.stable.cache.FileSystem2;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.widget.WidgetManager;
import com.uzmap.pkg.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

    /** A request of the page, as its WebView hands it to the client. */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static String body(WebResourceResponse response) {
        return new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void theEnginesSchemesAreServedFromTheWidgetAndItsDataDirectories() throws Exception {
        App app = App.start();
        WebViewClient client = Shadows.shadowOf(app.page()).getWebViewClient();
        WebResourceResponse page = client.shouldInterceptRequest(app.page(), request("widget://index.html"));
        assertEquals("text/html", page.getMimeType());
        assertTrue(body(page).contains("<title>Example</title>"));

        File note = new File(FileSystem2.getInstance().rootDirOf(app.core().getConfig().id), "note.txt");
        note.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(note)) {
            out.write("kept");
        }
        assertEquals("kept", body(client.shouldInterceptRequest(app.page(), request("fs://note.txt"))));
        assertTrue(body(client.shouldInterceptRequest(app.page(), request("widget://appicon"))).length() > 0);
        assertNull(client.shouldInterceptRequest(app.page(), request("widget://none.html")));
    }

    @Test
    public void aPageThatFailsToLoadGivesWayToTheErrorPageOfTheWidget() throws Exception {
        App.start();
        // a start after the first runs the widget from the data directory
        WebviewManager.requireInstance().clearCurrentConfig();
        App app = App.start();
        WebViewHost page = app.page();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        Shadows.shadowOf(page).getWebViewClient().onReceivedError(page, request("http://nohost.invalid/"), error);
        WebviewManager.requireInstance().clearCurrentConfig();
        assertEquals("file://" + WidgetManager.getWidgetDir() + "error/error.html", Shadows.shadowOf(page).getLastLoadedUrl());
        App.loaded(page);
        assertTrue(App.evaluated(page), App.evaluated(page).contains("api.pageParam={\"failedUrl\":\"http:\\/\\/nohost.invalid\\/\","
                + "\"errorCode\":-2,\"description\":\"net::ERR_NAME_NOT_RESOLVED\"};"));
    }

    @Test
    public void aSiteAskingForALoginGetsWhatTheUserEntersInTheAuthDialog() throws Exception {
        App app = App.start();
        final String[] given = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() { return false; }
            public void proceed(String username, String password) { given[0] = username; given[1] = password; }
            public void cancel() { given[0] = "cancelled"; }
        };
        Shadows.shadowOf(app.page()).getWebViewClient().onReceivedHttpAuthRequest(app.page(), handler,
                "example.com", "Admin");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        java.util.List<EditText> fields = App.all(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText("ann");
        fields.get(1).setText("secret");
        assertTrue(fields.get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
        App.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("ann", given[0]);
        assertEquals("secret", given[1]);
    }

    @Test
    public void aPageWithAForgedCertificateIsRefusedWhenTheAppDoesNotCheckSsl() throws Exception {
        App app = App.start();
        final String[] outcome = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { outcome[0] = "proceed"; }
            public void cancel() { outcome[0] = "cancel"; }
        };
        Shadows.shadowOf(app.page()).getWebViewClient().onReceivedSslError(app.page(), handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("example.com", "forger", "", ""), "https://example.com/"));
        assertEquals("cancel", outcome[0]);
    }
}
