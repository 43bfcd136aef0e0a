package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

/**
 * Progress of a smart update; status 0 preparing, 1 downloading, 2 installing, 3 done, 4 failed.
 */
public interface SmartUpdateListener {
    void onStart(List<IncPackage> packages);

    void onStatusChange(int status, int total, int current, double percent, String message);

    void onFinish(boolean success, String message);
}
