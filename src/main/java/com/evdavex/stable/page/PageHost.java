package com.evdavex.stable.page;

import android.view.ViewGroup;

import com.evdavex.stable.frame.FrameErrorListener;
import com.evdavex.stable.frame.FrameSettings;

/**
 * A native page embedded in a view group: lifecycle, lookup and settings.
 */
public interface PageHost {

  void onResume();

  void onPause();

  void onVisibilityChanged(int visibility);

  Object findViewAsObject(String id);

  void destroy();

  ViewGroup getRootView();

  void setEventListener(PageEventListener eventListener);

  void setErrorReporter(FrameErrorListener errorReporter);

  void setSettings(FrameSettings settings);

  String getPageName();
}
