package com.evdavex.stable.image;

import android.content.Context;
import android.view.ViewGroup;

import com.evdavex.stable.registry.ObjectStore;

/**
 * What a touch tracker needs from the page: its context, root view and objects.
 */
public interface PageHost {

  Context getContext();

  ViewGroup getRootView();

  ObjectStore getObjectStore();
}
