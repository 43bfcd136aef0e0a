package com.evdavex.stable.webclient;

import android.app.Activity;
import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.webview.ClientCertTask;

/**
 * The client of pages from API 21: requests carry their method, headers and frame; a server
 * asking for a client certificate gets a stored one, or the one the user picks.
 */
class BaseErrorWebViewClient extends InterceptingWebViewClient {

    BaseErrorWebViewClient(Context context, boolean useProxy, String rootDir) {
        super(context, useProxy, rootDir);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        WebResourceResponse response = interceptRequest(view, url, request.isForMainFrame(),
                request.hasGesture(), request.getMethod(), request.getRequestHeaders());
        return response != null ? response : super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {
        if (ClientCertTask.proceedWithStoredCert(request)) {
            return;
        }
        Activity activity = ActivityUtil.getActivity(view.getContext());
        if (activity == null) {
            request.cancel();
            return;
        }
        KeyChain.choosePrivateKeyAlias(activity, new KeyChainAliasCallback() {
            @Override
            public void alias(String alias) {
                if (alias == null) {
                    request.cancel();
                } else {
                    new ClientCertTask(view.getContext(), request, alias).execute();
                }
            }
        }, request.getKeyTypes(), request.getPrincipals(), request.getHost(), request.getPort(), null);
    }
}
