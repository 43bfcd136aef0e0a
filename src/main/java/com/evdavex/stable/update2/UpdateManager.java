/*
 * Drives a sequential patch update. startUpdate first checks and recovers installed packages.
 * Then, on a worker thread, it polls patches one at a time from the shared queue, downloads each
 * one, installs it through PatchDownloadCallback and optionally reports the install to a server,
 * repeating until the queue is empty. Subclasses see every step through the abstract callbacks,
 * with status 0 preparing, 1 downloading, 2 installing, 3 done and 4 failed. The queue field is
 * the shared state: completeUpdate clears and nulls it to stop the chain, and hasPendingPatch,
 * currentPatch and needsReport read it under the instance lock.
 */
package com.evdavex.stable.update2;

import android.os.Looper;

import com.evdavex.stable.device4.DeviceAppInfo;
import com.evdavex.stable.device4.UpdateUtil;
import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.update.WidgetPackageQueue;
import com.evdavex.stable.update3.ReportConfig;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.widget.PatchListener;
import com.evdavex.stable.widget.WidgetManager;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.Request;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.File;
import java.util.List;

public abstract class UpdateManager {

    /**
     * Five labels, the same count as the status codes 0 to 4 passed to onStatusChanged.
     */
    static final String[] stageNames;

    private DeviceAppInfo appContext;
    private WidgetPackageQueue patchInfo;
    private ReportConfig reportConfig;

    /**
     * Captured in setPatchInfo before polling shrinks the queue, so every report keeps the
     * original total; for example, 3 queued patches report total 3 throughout.
     */
    private int patchTotal;

    static {
        stageNames = new String[]{"准备中", "下载更新", "安装更新", "更新完成", "更新发生错误"};
    }

    public UpdateManager(DeviceAppInfo appContext) {
        this.appContext = appContext;
    }

    /*
     * 更新状态变化回调
     *
     * @param status  更新状态：0 准备中 1 下载中 2 安装中 3 完成 4 失败
     * @param total   源补丁总量
     * @param current 当前补丁数量
     * @param percent 补丁下载或安装完整度(%)
     * @param message 失败原因或回调信息
     */
    public abstract void onStatusChanged(int status, int total, int current, double percent, String message);

    /**
     * 用户确认升级回调
     *
     * @param callback 回调执行函数
     */
    public abstract void confirmPatch(ActionEvent callback);

    /**
     * 获取补丁列表通知
     *
     * @param patches 获取的补丁列表
     */
    public abstract void onPatchListLoaded(List<WidgetPackage> patches);

    /**
     * 补丁安装完成通知
     *
     * @param success 是否成功完成补丁安装
     * @param patch   安装补丁的具体信息
     */
    public abstract void onPatchFinished(boolean success, WidgetPackage patch);

    /**
     * 从补丁队列中取出下一个补丁
     */
    private final synchronized WidgetPackage currentPatch() {
        WidgetPackage p = null;
        if (patchInfo != null) {
            // Removes the head, so each call advances the queue; returns null when no queue is
            // set.
            p = patchInfo.poll();
        }
        return p;
    }

    /**
     * 通知补丁列表并开始更新
     */
    private void beginUpdate() {
        onPatchListLoaded(patchInfo.getItems());
        UpdateUtil.logInfo("smartUpdate Start..");
    }

    /*
     * 开始升级操作
     */
    public final void startUpdate() {
        // Does nothing when no queue is set or the queue is empty, so setPatchInfo must be called
        // first.
        if (hasPendingPatch()) {
            beginUpdate();
            // Installation starts on one of two paths: immediately when checkAndRecover returns
            // true, or later when its listener reports success. Recovery progress is shown as
            // status 0 with patch number 0.
            boolean checked = WidgetManager.checkAndRecover(new PatchListener() {
                @Override
                public void onProgress(double percent) {
                    reportPreparing(percent);
                }

                @Override
                public void onComplete(boolean success, String message) {
                    if (success) {
                        installPatch();
                    }
                }
            });
            if (checked) {
                installPatch();
            }
        }
    }

    /*
     * 完成补丁安装
     *
     * @param status  状态编号,同onStatusChanged.status
     * @param current 当前补丁对象
     */
    private void finishPatch(int status, WidgetPackage current) {
        // Only status 3 counts as success and reports 100 percent; anything else, such as 4 from
        // completeUpdate, reports 0.
        boolean success = status == 3;
        int current1 = current.index;
        double percent = success ? 100 : 0;
        String message = current.getMessage();
        notifyProgress(status, current1, percent, message);
        onPatchFinished(success, current);
        UpdateUtil.logInfo("smartUpdate Finish.. success: " + success);
    }

    /*
     * 补丁安装信息上报(增量模式)
     *
     * @param patch 需要报告的补丁对象
     */
    final void reportIncrement(final WidgetPackage patch) {
        // With no queue, or with reporting disabled on it, the chain moves straight on to the next
        // patch without a server call.
        if (!needsReport()) {
            UpdateUtil.logInfo("do not need report Increment ok!");
            handleDownloaded(patch);
            return;
        }

        String packageName = appContext.getVersionName();
        String requestUrl = appContext.getUpdateStatusReportUrl();
        String verifyToken = DeviceAppInfo.getApiVersion();
        ReportConfig config = reportConfig;
        ReportConfig.IncrementReport incConfig = (config != null) ? config.getIncNoReport() : null;

        // A configured URL takes precedence; otherwise, when an API version exists, "_s" is
        // appended to the default report URL.
        if (incConfig != null && incConfig.url != null) {
            requestUrl = incConfig.url;
        } else if (verifyToken != null) {
            requestUrl += "_s";
        }

        RequestParam params = RequestParam.builder(appContext.getCustomVersion(), verifyToken);
        params.setUrl(requestUrl);
        params.setMethod(1);
        params.setResultDataType(0);
        params.setEscape(false);
        params.setRqValue("systemType", appContext.getSystemType());
        params.setRqValue("appVersion", packageName);
        params.setRqValue("subVersion", "" + patch.version);
        // fStatus separates silent patches ("1") from non-silent ones ("2").
        params.setRqValue("fStatus", patch.silent ? "1" : "2");
        params.setRqValue("uStatus", "1");

        if (appContext.isSdkMode()) {
            params.setRqValue("versionCode", "" + appContext.getVersionCode());
        }

        // 额外字段
        params.setRqValue("reportTime", "" + System.currentTimeMillis());
        if (incConfig != null && incConfig.params != null) {
            params.setRqValue(incConfig.params);
        }

        // 追加 headers
        if (incConfig != null && incConfig.headers != null) {
            params.setRqHeads(incConfig.headers);
        }

        // 无上报配置时按需启用 AES
        if (config == null) {
            if (verifyToken != null) {
                params.transToAESBody();
            }
        } else {
            ReportConfig.EncryptConfig ec = config.getEncrypt();
            String key = (ec != null) ? ec.key : null;
            String iv = (ec != null) ? ec.iv : null;
            params.transToAESBody(key, iv);
        }

        Request request = HttpParams.toRequest(params, APICloudHttpClient.instance());
        request.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                // A failed report only records a message on the patch; handleDownloaded runs in
                // both cases, so the chain continues.
                if (result.success()) {
                    UpdateUtil.logInfo("reportIncrement ok! result: " + result);
                } else {
                    UpdateUtil.logDebug("reportIncrement faild! result: " + result);
                    patch.setMessage("Installed report error.[" + result + "]");
                }
                handleDownloaded(patch);
            }
        });
        APICloudHttpClient.instance().request(request);
    }

    /*
     * 在非主线程中检查并下载补丁
     */
    private void installPatch() {
        // Downloading is kept off the main looper thread: a call from the main thread spawns a
        // uniquely named worker, and any other caller runs it in place.
        boolean mainThread = (Looper.myLooper() == Looper.getMainLooper());
        if (mainThread) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkAndDownload();
                }
            }, "Evdavex-doPatchInstall-" + CacheKeys.nextId());
            t.start();
        } else {
            checkAndDownload();
        }
    }

    /*
     * 设置补丁队列信息对象
     *
     * @param patchInfo 源补丁列表
     */
    public final void setPatchInfo(WidgetPackageQueue patchInfo) {
        this.patchInfo = patchInfo;
        // A null queue leaves patchTotal at its previous value.
        if (patchInfo != null) {
            patchTotal = patchInfo.size();
        }
    }

    /*
     * 判断是否还有未完成的更新
     */
    private synchronized boolean hasPendingPatch() {
        return patchInfo != null && patchInfo.hasItems();
    }

    public final void setReportConfig(ReportConfig reportConfig) {
        this.reportConfig = reportConfig;
    }

    /*
     * 恢复补丁包
     */
    public final boolean recoverPackage(PatchListener listener) {
        return WidgetManager.recoverPackage(listener);
    }

    /*
     * 判断补丁安装状态并决定是否进行补丁下载
     */
    private void checkAndDownload() {
        if (!hasPendingPatch()) {
            return;
        }
        final WidgetPackage pkg = currentPatch();
        // Checked after the poll. If more patches remain, the current one downloads without
        // confirmation, so only the last patch can go through confirmPatch, and only when it is
        // not silent.
        boolean hasNext = hasPendingPatch();
        if (hasNext) {
            downloadPackage(pkg);
            return;
        }
        if (pkg.silent) {
            downloadPackage(pkg);
        } else {
            confirmPatch(new ActionEvent() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        // When the confirmation reports false, nothing further is called, so no
                        // final status is reported.
                        downloadPackage(pkg);
                    }
                }
            });
        }
    }

    /*
     * 结束升级操作
     */
    final synchronized void completeUpdate(WidgetPackage patch) {
        // Nulling the queue makes hasPendingPatch and needsReport false, which stops
        // handleDownloaded and checkAndDownload from starting another patch.
        if (patchInfo != null) {
            patchInfo.clear(); // 清空队列
            patchInfo = null;  // 清空引用
        }
        finishPatch(4, patch);
    }

    /*
     * 报告补丁安装进度
     *
     * @param patchIndex 补丁的队列号
     * @param progress   补丁应用的进度
     */
    final void notifySuccess(int patchIndex, double progress) {
        notifyProgress(2, patchIndex, progress, "success");
    }

    /*
     * 报告实时的补丁下载进度
     *
     * @param patchIndex 补丁的队列号
     * @param progress   当前下载的进度
     */
    final void reportDownloadProgress(int patchIndex, double progress) {
        notifyProgress(1, patchIndex, progress, "success");
    }

    /*
     * 开始下载真正的补丁安装包
     *
     * @param info 单个补丁下载对象
     */
    private void downloadPackage(final WidgetPackage info) {
        UpdateUtil.logInfo("downloadPackage.. " + info.url);
        RequestParam param = RequestParam.builder(appContext.getCustomVersion());
        param.setUrl(info.url);
        param.setMethod(5);
        // Downloads are saved to a temp folder under the app's external cache directory. Without
        // that directory the update ends with status 4 before any request is made.
        File cacheDir = appContext.getContext().getExternalCacheDir();
        if (cacheDir == null) {
            info.setMessage("External cache directory unavailable.");
            completeUpdate(info);
            return;
        }
        String path = cacheDir.getAbsolutePath() + File.separator + "temp/";
        param.setDefaultSavePath(path);
        param.setWillReportProgress(true);
        Request request = HttpParams.toRequest(param, APICloudHttpClient.instance());
        // The callback keeps the request so it can read the save path once the download finishes.
        RequestCallback callback = new PatchDownloadCallback(this, info, request);
        request.addCallback(callback);
        APICloudHttpClient.instance().request(request);
    }

    /*
     * 在补丁升级操作初始化阶段的状态报告
     */
    private void reportPreparing(double progress) {
        notifyProgress(0, -1, progress, "success");
    }

    /*
     * 下载完成后处理下一个补丁或结束补丁应用操作
     */
    private void handleDownloaded(WidgetPackage patch) {
        // Once the queue is empty, the last handled patch is reported as status 3, success.
        if (hasPendingPatch()) {
            checkAndDownload();
        } else {
            finishPatch(3, patch);
        }
    }

    private void notifyProgress(int status, int patchIndex, double progress, String message) {
        // Shifts the zero-based index to a one-based count: index 0 becomes 1, and the -1 from
        // reportPreparing becomes 0.
        onStatusChanged(status, patchTotal, patchIndex + 1, progress, message);
    }

    private synchronized boolean needsReport() {
        // The queue's isEnabled flag decides whether reportIncrement contacts the server.
        return patchInfo != null && patchInfo.isEnabled();
    }

}
