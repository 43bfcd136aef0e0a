/*
 * Supplies a client certificate to a WebView's ClientCertRequest, either from KeyStoreHelper by
 * host or from the system KeyChain by alias. proceedWithStoredCert answers synchronously and
 * returns false when nothing is stored, leaving the request open for another route. The task reads
 * the key and chain in doInBackground, off the main thread, then proceeds or ignores the request.
 */
package com.evdavex.stable.webview;

import android.content.Context;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.webkit.ClientCertRequest;

import com.evdavex.stable.device3.KeyStoreHelper;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Retrieve the client certificate, if any, in the background.
 */
public final class ClientCertTask extends AsyncTask<Void, Void, Void> {
    private final Context appContext;
    private final ClientCertRequest request;
    private final String alias;

    public ClientCertTask(Context context, ClientCertRequest request, String alias) {
        // Only the application context is kept, so the task does not hold an activity while it
        // runs.
        this.appContext = context.getApplicationContext();
        this.request = request;
        this.alias = alias;
    }

    public static boolean proceedWithStoredCert(ClientCertRequest request){
        KeyStoreHelper.KeyAndCertificates keyAndCerts = KeyStoreHelper.getKeyAndCertificates(request.getHost());
        if(keyAndCerts != null){
            request.proceed(keyAndCerts.privateKey, keyAndCerts.certificates);
            return true;
        }
        return false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        final PrivateKey key;
        final X509Certificate[] certs;
        try {
            key = KeyChain.getPrivateKey(appContext, alias);
            certs = KeyChain.getCertificateChain(appContext, alias);
        } catch (InterruptedException ignored) {
            request.ignore();
            return null;
        } catch (KeyChainException ignored) {
            request.ignore();
            return null;
        }

        // Success.
        request.proceed(key, certs);

        return null;
    }
}
