package com.evdavex.stable.image;

import android.content.Intent;

/**
 * A view that wants the activity results of its page (a camera or video view).
 */
public interface CameraEventListener {
    void onActivityResult(int requestCode, Intent intent);
}
