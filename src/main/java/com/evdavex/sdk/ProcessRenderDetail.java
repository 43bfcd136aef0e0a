package com.evdavex.sdk;

import android.webkit.WebViewRenderProcess;

/**
 * Holds a WebView render process; the wrapped value is not checked for null, so terminate fails on
 * null.
 */
public class ProcessRenderDetail {
	private final WebViewRenderProcess mRenderProcessDetail;

	/**
	 * Wraps the given WebView render process.
	 */
	public ProcessRenderDetail(WebViewRenderProcess mRenderProcessDetail) {
		this.mRenderProcessDetail = mRenderProcessDetail;
	}

	/**
	 * Terminates the wrapped WebView render process.
	 *
	 * @return the result of {@link WebViewRenderProcess#terminate()}.
	 */
	public boolean terminate() {
		return mRenderProcessDetail.terminate();
	}
}
