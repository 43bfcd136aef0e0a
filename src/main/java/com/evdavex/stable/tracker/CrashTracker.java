package com.evdavex.stable.tracker;

import android.content.Context;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.device4.UpdateUtil;
import com.evdavex.stable.update2.DataHandler;
import com.evdavex.stable.util.IoUtils;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes each uncaught exception to a file of the crash log folder, and sends those files to the
 * statistics service on the next start; a file the service took is deleted.
 */
public class CrashTracker {
    private final DeviceAppInfo appInfo;
    private final List<DataHandler> handlers = new CopyOnWriteArrayList<>();

    public CrashTracker(DeviceAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Records crashes of this process, then lets the previous handler end it.
     */
    public static void install(final Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try {
                    StringWriter text = new StringWriter();
                    error.printStackTrace(new PrintWriter(text));
                    File dir = new File(UpdateUtil.getCrashLogDir(context));
                    dir.mkdirs();
                    IoUtils.writeTextToFile(new File(dir, "crash_" + System.currentTimeMillis() + ".log"),
                            "thread: " + thread.getName() + "\n" + text, false);
                } catch (Throwable ignored) {
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public void addDataHandler(DataHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void report() {
        File[] logs = new File(UpdateUtil.getCrashLogDir(appInfo.getContext())).listFiles();
        if (logs == null) {
            return;
        }
        for (final File log : logs) {
            String text = IoUtils.readStringFromPath(log.getAbsolutePath());
            if (text == null) {
                continue;
            }
            RequestParam param = RequestParam.builder(appInfo.getAppKey(), DeviceAppInfo.getApiVersion());
            param.setUrl(appInfo.getStatisticsUrl());
            param.setMethod(1);
            param.setRqValue("type", "crash");
            param.setRqValue("systemType", appInfo.getSystemType());
            param.setRqValue("appVersion", appInfo.getAppVersion());
            param.setRqValue("deviceInfo", appInfo.getDeviceInfo().toString());
            param.setRqValue("crashTime", "" + log.lastModified());
            param.setRqValue("content", text);
            Request request = HttpParams.toRequest(param, APICloudHttpClient.instance());
            request.addCallback(new RequestCallback() {
                @Override
                public void onFinish(HttpResult result) {
                    if (result.success()) {
                        log.delete();
                    }
                }
            });
            APICloudHttpClient.instance().request(request);
        }
    }
}
