/*
 * Holds the result of an update check: the update mode, flags for incremental and full packages,
 * version details and a synchronized queue of patches to download. getUpdateStatus and isUpToDate
 * summarize these values.
 */
package com.evdavex.stable.update2;

import com.evdavex.stable.update.LauncherConfig;
import com.evdavex.stable.update.WidgetPackage;
import com.evdavex.stable.update.WidgetPackageQueue;

import java.util.List;

public class UpdateState {

    /**
     * A single shared mutable instance built with mode 0, so it reports non-incremental status
     * (-1) until updateMode is changed.
     */
    public static UpdateState defaultInstance = new UpdateState();

    public int stage = 0; //更新状态
    public int updateMode; //更新模式: 1 增量
    public boolean hasIncrement, hasFullPackage;
    public boolean forceUpdate; //强制性更新选项
    public String packageName, versionName; //版本信息
    public String channel, patchHash;
    public String patchUrl;
    public LauncherConfig patchConfig;
    private WidgetPackageQueue patchList; //更新补丁列表
    private boolean ignoreReport = false;

    public UpdateState() {
        this(0);
    }

    public UpdateState(int updateMode) {
        this.updateMode = updateMode;
        patchList = new WidgetPackageQueue();
    }

    /**
     * 添加补丁列表
     */
    public synchronized void setPatchList(List<WidgetPackage> patchList) {
        // A null list leaves the queue unchanged; otherwise the patches are appended to those
        // already queued rather than replacing them.
        if (patchList == null) {
            return;
        }
        if (this.patchList == null) {
            this.patchList = new WidgetPackageQueue();
        }
        this.patchList.addAll(patchList);
    }

    /**
     * 读取待下载的补丁列表
     */
    public synchronized WidgetPackageQueue getPatchList() {
        return patchList;
    }

    /**
     * 获取升级状态
     *
     * @return -1非增量模式 0无可升级内容 1仅有增量 2增量和全量都有 3仅有全量
     */
    public int getUpdateStatus() {
        /* 非增量模式 */
        if (!isIncrementMode()) return -1;

        /* 无可升级内容 */
        if (!hasIncrement && !hasFullPackage) {
            // Reached only in increment mode (updateMode 1); any other mode has already returned
            // -1.
            return 0;
        }

        /* 仅有增量 */
        if (hasIncrement && !hasFullPackage) {
            // For example, hasIncrement true with hasFullPackage false gives 1, and both flags
            // true gives 2.
            return 1;
        }

        /* 增量和全量都有 */
        if (hasIncrement && hasFullPackage) {
            return 2;
        }

        /* 仅有全量 */
        if (!hasIncrement && hasFullPackage) {
            return 3;
        }

        return 0;
    }

    /**
     * 队列中有待下载升级
     */
    public boolean hasPendingPatches() {
        return patchList != null && patchList.hasItems();
    }

    /**
     * 设置是否忽略上报
     */
    public void setIgnoreReport(boolean ignore) {
        ignoreReport = ignore;
    }

    /**
     * 获取是否忽略上报选项
     */
    public boolean getIgnoreReport() {
        return ignoreReport;
    }

    /**
     * 是否是最新版(无可升级内容)
     */
    public boolean isUpToDate() {
        // True only in increment mode with neither package available. In any other mode the status
        // is -1, so this returns false.
        return getUpdateStatus() == 0;
    }

    /**
     * 是否增量升级模式
     */
    public boolean isIncrementMode() {
        return updateMode == 1;
    }

}
