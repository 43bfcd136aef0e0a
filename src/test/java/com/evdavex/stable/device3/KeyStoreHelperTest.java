package com.evdavex.stable.device3;

import static com.uzmap.pkg.uzkit.request.LocalServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ClientCertRequest;

import com.evdavex.stable.module2.EnginePage;
import com.uzmap.pkg.uzkit.request.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreHelperTest {

    /** A server's request for a client certificate, as the WebView hands it to its client. */
    static class CertRequest extends ClientCertRequest {
        final String host;
        PrivateKey key;
        X509Certificate[] chain;
        boolean cancelled;

        CertRequest(String host) {
            this.host = host;
        }

        public String[] getKeyTypes() {
            return null;
        }

        public Principal[] getPrincipals() {
            return null;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return 443;
        }

        public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
            this.key = privateKey;
            this.chain = chain;
        }

        public void ignore() {
        }

        public void cancel() {
            cancelled = true;
        }
    }

    @Test
    public void aPagesCertificateAnswersItsHostInTheWebPages() throws Exception {
        LocalServer server = new LocalServer().on("/", (ex, body) -> reply(ex, 200, "text/plain", new byte[]{'o', 'k'}));
        EnginePage engine = EnginePage.start();
        File p12 = new File(engine.activity.getFilesDir(), "client.p12");
        try (InputStream in = getClass().getResourceAsStream("client.p12")) {
            Files.copy(in, p12.toPath());
        }
        engine.call("request", "{\"url\":\"" + server.url("/") + "\",\"dataType\":\"text\","
                + "\"certificate\":{\"path\":\"" + p12.getPath() + "\",\"password\":\"secret123\"}}");
        engine.answer(20000);
        server.stop();

        CertRequest request = new CertRequest("127.0.0.1");
        shadowOf(engine.page()).getWebViewClient().onReceivedClientCertRequest(engine.page(), request);
        assertNotNull(request.key);
        assertEquals("CN=client", request.chain[0].getSubjectX500Principal().getName());
    }
}
