package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

public interface SmartUpdateCallback {
    void onResult(List<IncPackage> packages, String message);

    void onError(int errorType, String message);
}
