package com.evdavex.stable.image2;

import android.os.Handler;

import com.evdavex.stable.network.RequestQueue;

/**
 * What an image loader shares with the loaders built on it: its delivery handler and request
 * queue.
 */
interface LoaderHost {
    Handler getHandler();

    RequestQueue getRequestQueue();
}
