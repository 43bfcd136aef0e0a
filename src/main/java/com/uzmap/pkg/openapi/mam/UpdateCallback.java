package com.uzmap.pkg.openapi.mam;

public interface UpdateCallback {
    void onResult(Results results);
}
