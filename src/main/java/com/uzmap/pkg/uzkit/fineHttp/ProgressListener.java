package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * A RequestListener that is also told the progress of a download or an upload.
 */
public interface ProgressListener extends RequestListener {
    /**
     * @param percent 0 to 100
     * @param info    {percent, state: 0 running, fileSize} (and savePath for a download)
     */
    void onProgress(int percent, JSONObject info);
}
