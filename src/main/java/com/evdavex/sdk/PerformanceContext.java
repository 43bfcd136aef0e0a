package com.evdavex.sdk;

import org.json.JSONObject;

/**
 * The timings of one page load that the log backend reports (see log.PerformanceTracker), with
 * the records it is made of.
 */
public abstract class PerformanceContext {

    /**
     * A resource request: when it was intercepted and when it finished loading, in ms from the
     * page's time origin.
     */
    public static class ResourceTiming {
        public String method;
        public long interceptTime;
        public long loadTime;

        public ResourceTiming(long interceptTime) {
            this.interceptTime = interceptTime;
        }
    }

    /**
     * The timing of a request made by the page's script.
     */
    public static class HttpTiming {
    }

    /**
     * A request answered with an HTTP error status.
     */
    public static class HttpError {
        public String name;
        public String method;
        public JSONObject requestHeader;
        public JSONObject responseHeader;
        public int responseStatus;
        public String errorData;
        public boolean isRedirect;
        public long duration;
    }

    /**
     * The page's web-vitals scores.
     */
    public static class TimingQuota {
        public double cls;
        public long inp;
        public long lcp;
        public long si;
        public long tbt;
        public long ttfb;
        public int rating;
        public int score;
    }
}
