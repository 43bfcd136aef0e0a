package com.uzmap.pkg.uzkit.fineHttp;

/**
 * Receives the response of APICloudHttpClient.execute.
 */
public interface RequestListener {
    void onResult(Response result);
}
