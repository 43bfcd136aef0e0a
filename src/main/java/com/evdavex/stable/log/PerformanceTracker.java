/*
 * Collects timing data for one web page load. onPageStart clears all state and stamps the start
 * times, the mark methods record later moments, and the add methods collect resource, HTTP, JS and
 * console records keyed by URL or name. total, fcp and traceDuration subtract stored timestamps
 * and use the current time for any one not yet set. lcp, inp, cls, ttfb, tbt, si, score and rating
 * read a TimingQuota and return zero until one is set. The getters return the live collections, so
 * clear also empties what callers hold.
 */
package com.evdavex.stable.log;

import android.webkit.ConsoleMessage;

import com.evdavex.sdk.PerformanceContext;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PerformanceTracker extends PerformanceContext {
    public String getRawTitle() {
        return title;
    }

    private String url;
    /**
     * Base for resource offsets: addResourceTiming, markResourceLoaded and addHttpError store the
     * current time minus this value.
     */
    private long timeOrigin;
    /**
     * Zero marks these timestamps as unset. clear writes zero, and the OrNow helpers test for it.
     */
    private long navigationStart;
    private long traceStart;
    private long traceEnd;
    private long domEnd;
    private long paintTime;
    private String title;
    /**
     * Hashtable rejects null keys and values, so a null url or name passed to the add methods
     * throws.
     */
    private Map<String, ResourceTiming> resourceTimings = new Hashtable<>();
    private Map<String, HttpTiming> httpTimings = new Hashtable<>();
    private List<ConsoleMessage> consoleMessages = new ArrayList<>();
    private Map<String, String> jsTimings = new Hashtable<>();
    private Map<String, Long> marks = new Hashtable<>();
    private Map<String, HttpError> httpErrors = new Hashtable<>();
    private TimingQuota quota;
    private boolean reuseMode;

    // The helpers below fall back to the current time while a timestamp is unset.
    private long traceStartOrNow() {
        return this.traceStart > 0 ? this.traceStart : TimeUtils.now();
    }

    private long domEndOrNow() {
        return this.domEnd > 0 ? this.domEnd : TimeUtils.now();
    }

    private long traceEndOrNow() {
        return this.traceEnd > 0 ? this.traceEnd : TimeUtils.now();
    }

    private long navigationStartOrNow() {
        return this.navigationStart > 0 ? this.navigationStart : TimeUtils.now();
    }

    private long paintTimeOrNow() {
        return this.paintTime > 0 ? this.paintTime : TimeUtils.now();
    }

    private String normalizeUrl(String url){
        return UrlUtil.resolvePath(url);
    }

    public final void addConsoleMessage(ConsoleMessage msg) {
        this.consoleMessages.add(msg);
    }

    public final void addHttpError(HttpError error) {
        String key = error.name;
        // The error is matched to a resource by its name, and its duration is measured from that
        // resource's interceptTime. For example, timeOrigin 1000, now 1500 and interceptTime 200
        // give a duration of 300. Without a match the duration stays as the caller set it.
        ResourceTiming timing = (ResourceTiming)this.resourceTimings.get(key);
        if(timing != null)
            error.duration = TimeUtils.now() - this.timeOrigin - timing.interceptTime;

        this.httpErrors.put(error.name, error);
    }

    public final void addHttpTiming(String name, HttpTiming timing) {
        this.httpTimings.put(name, timing);
    }

    public final void addJsTiming(String name, String message) {
        this.jsTimings.put(name, message);
    }

    public final void addResourceTiming(String url, String method) {
        // Example: timeOrigin 1000 and now 1250 give an offset of 250. A second call for the same
        // url replaces the first record.
        long diff = TimeUtils.now() -  this.timeOrigin;
        ResourceTiming timing = new ResourceTiming(diff);
        timing.method = method;
        this.resourceTimings.put(url, timing);
    }

    public final void onPageStart(String url) {
        // Clearing first drops the previous page's records. The three start times then share one
        // value of now, so traceDuration, total and fcp all count from the same instant.
        this.clear();
        this.url = this.normalizeUrl(url);
        long now = TimeUtils.now();
        this.traceStart = now;
        this.navigationStart = now;
        this.timeOrigin = now;
    }

    public final double cls() {
        return this.quota != null ? this.quota.cls : 0.0D;
    }

    public final void clear() {
        this.url = null;
        this.resourceTimings.clear();
        this.jsTimings.clear();
        this.consoleMessages.clear();
        this.httpTimings.clear();
        this.marks.clear();
        this.httpErrors.clear();
        // timeOrigin is not reset here; onPageStart resets timeOrigin itself.
        this.navigationStart = this.domEnd = this.traceStart = this.traceEnd = this.paintTime = 0L;
        this.title = null;
        this.quota = null;
        this.reuseMode = false;
    }

    public final long fcp() {
        // Example: navigationStart 1000 and paintTime 1350 give 350. Before markPaint is called,
        // the result keeps growing with the clock.
        return this.paintTimeOrNow() - this.navigationStartOrNow();
    }

    public final List<ConsoleMessage> getConsoleList() {
        return this.consoleMessages;
    }

    public final Map<String, HttpError> getHttpErrors() {
        return this.httpErrors;
    }

    public final Map<String, HttpTiming> getHttpTimings() {
        return this.httpTimings;
    }

    public final Map<String, String> getJSTimings() {
        return this.jsTimings;
    }

    public final Map<String, ResourceTiming> getResourceTimings() {
        return this.resourceTimings;
    }

    public final TimingQuota getTimingQuota() {
        return this.quota;
    }

    public final void markDomEnd() {
        this.domEnd = TimeUtils.now();
    }

    public final void markPaint() {
        this.paintTime = TimeUtils.now();
    }

    public final void markResourceLoaded(String url) {
        ResourceTiming timing = (ResourceTiming)this.resourceTimings.get(url);
        // Unknown urls are ignored, so a load reported without an earlier addResourceTiming leaves
        // no record.
        if(timing != null)
            timing.loadTime = TimeUtils.now() - this.timeOrigin;

    }

    public final void markTraceEnd() {
        this.traceEnd = TimeUtils.now();
    }

    public final String indexId() {
        // Only the url's hash is used, so equal urls give the same id and a null url gives "P0".
        int k = this.url != null ? this.url.hashCode() : 0;
        return "P" + Math.abs(k);
    }

    public final long inp() {
        return this.quota != null ? this.quota.inp : 0L;
    }

    public final boolean isReuseMode() {
        return this.reuseMode;
    }

    public final long lcp() {
        return this.quota != null ? this.quota.lcp : 0L;
    }

    public final void mark(String name) {
        // Null or empty names are skipped, and repeating a name overwrites its earlier time.
        if(!StringUtils.isEmpty(name)) {
            this.marks.put(name, TimeUtils.now());
        }
    }

    public final long measure(String startName, String endName) {
        Long start = (Long)this.marks.get(startName);
        Long end = (Long)this.marks.get(endName);
        // When both marks exist the result is their difference, for example start 2000 and end
        // 2450 give 450.
        if(start != null && end != null) {
            return end.longValue() - start.longValue();
        } else if(start != null) {
            return start.longValue();
        } else {
            return end != null ? end.longValue() : 0L;
        }
    }

    public final void onNavigate(String url) {
        String normalizeUrl = this.normalizeUrl(url);
        // Moving to a different url only replaces the stored url. Navigating to the same url, or
        // while no url is stored, restarts navigationStart instead.
        if(this.url != null && !this.url.equals(normalizeUrl)) {
            this.url = normalizeUrl;
        } else {
            this.navigationStart = TimeUtils.now();
        }

    }

    public final int rating() {
        return this.quota != null ? this.quota.rating : 0;
    }

    public final int score() {
        return this.quota != null ? this.quota.score : 0;
    }

    public final void setTimingQuota(TimingQuota qs) {
        this.quota = qs;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final long si() {
        return this.quota != null ? this.quota.si : 0L;
    }

    public final long tbt() {
        return this.quota != null ? this.quota.tbt : 0L;
    }

    public final long timeOrigin() {
        return this.timeOrigin;
    }

    public final long total() {
        return this.domEndOrNow() - this.navigationStartOrNow();
    }

    public final String title() {
        // Falls back to the normalised url when no title has been set.
        return this.title != null ? this.title : this.url;
    }

    public String toString() {
        long total = this.total();
        long fcp = this.fcp();
        long duration = this.traceDuration();
        return "total=" + total + ", fcp=" + fcp + ", traceDuration=" + duration;
    }

    public final long traceDuration() {
        return this.traceEndOrNow() - this.traceStartOrNow();
    }

    public final long traceEndTime() {
        // Returns the raw field, so zero means markTraceEnd has not been called since the last
        // clear.
        return this.traceEnd;
    }

    public final long ttfb() {
        return this.quota != null ? this.quota.ttfb : 0L;
    }

    public final String url() {
        return this.url;
    }
}
