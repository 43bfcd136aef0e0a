package com.evdavex.stable.image2;

public interface ImageCallback {
    void onGetSuccess(ImageResult result);

    void onGetError(ImageError error);
}
