package com.evdavex.stable.tracker;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.session.SessionManager;
import com.evdavex.stable.update.UpdateParser;
import com.evdavex.stable.update2.EventHandler;
import com.evdavex.stable.update2.UpdateState;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends the usage report (the app's runs and their time in front) to the statistics service; an
 * update the answer offers goes to the event handlers.
 */
public class PageTracker {
    private final DeviceAppInfo appInfo;
    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public PageTracker(DeviceAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void addEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void report() {
        RequestParam param = RequestParam.builder(appInfo.getAppKey(), DeviceAppInfo.getApiVersion());
        param.setUrl(appInfo.getStatisticsUrl());
        param.setMethod(1);
        param.setRqValue("type", "page");
        param.setRqValue("systemType", appInfo.getSystemType());
        param.setRqValue("appVersion", appInfo.getAppVersion());
        param.setRqValue("reportTime", "" + System.currentTimeMillis());
        SessionManager sessions = SessionManager.getInstance();
        if (sessions != null) {
            param.setRqValue("runningTimeInfo", sessions.getRunningInfo());
        }
        Request request = HttpParams.toRequest(param, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                if (!result.success()) {
                    return;
                }
                UpdateState state = UpdateParser.parseUpdateInfo(result.data);
                if (state.isIncrementMode() && !state.isUpToDate()) {
                    for (EventHandler handler : handlers) {
                        handler.onEvent(state);
                    }
                }
            }
        });
        APICloudHttpClient.instance().request(request);
    }
}
