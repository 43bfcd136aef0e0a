package com.evdavex.stable.ssl;

import com.evdavex.stable.network.Logger;
import com.evdavex.stable.util.IoUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factories for https requests: the platform's, or one presenting a client certificate.
 */
public class SslSocketFactories {

    /**
     * The platform factory for an https URL, null for any other URL.
     */
    public static SSLSocketFactory create(String url) {
        if (url != null && url.regionMatches(true, 0, "https:", 0, 6)) {
            return HttpsURLConnection.getDefaultSSLSocketFactory();
        }
        return null;
    }

    /**
     * A factory presenting the client certificate of a PKCS#12 file; null when it can't be read.
     */
    public static SSLSocketFactory create(String certPath, String password) {
        InputStream in = null;
        try {
            in = new FileInputStream(certPath);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] pwd = password.toCharArray();
            keyStore.load(in, pwd);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pwd);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            Logger.debug("client certificate", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
