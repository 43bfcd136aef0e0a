/*
 * Static helpers that skip view and window calls below Honeycomb, pass keyboard resets through to
 * StatusBarUtil, and classify how an activity was launched; only the preference mode constant is
 * shared state.
 */
package com.evdavex.stable.animation2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.device3.DeviceInfo;
import com.evdavex.stable.device3.StatusBarUtil;

public class CompatHelper {
  /**
   * The mode for getSharedPreferences: MODE_PRIVATE below API 11, otherwise MODE_MULTI_PROCESS,
   * as read from DeviceInfo.sdkInt.
   */
  public static int PREFERENCES_MODE =
      DeviceInfo.sdkInt < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;

  /**
   * Does nothing below Honeycomb or for a null view. It also skips setLayerType when the view
   * already has the requested type, so repeated calls do not rebuild the layer.
   */
  public static void setLayerTypeSafe(View view, int layerType) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || view == null) {
      return;
    }
    if (layerType == view.getLayerType()) {
      return;
    }
    view.setLayerType(layerType, null);
  }

  public static void resetKeyboardAdjust(Activity activity) {
    StatusBarUtil.resetKeyboardAdjust(activity);
  }

  public static void enableHardwareAcceleration(Window window) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      return;
    }
    window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
      WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
  }

  /**
   * Returns false only when the activity is not its task's root and was started by a MAIN intent
   * carrying the LAUNCHER category. A task root, a null intent, or any other action or category
   * returns true.
   */
  public static boolean isSecondaryLaunch(Activity activity) {
    if (!activity.isTaskRoot()) {
      Intent intent = activity.getIntent();
      if (intent == null) {
        return true;
      }
      String action = intent.getAction();
      if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER) ||
        !Intent.ACTION_MAIN.equals(action)) {
        return true;
      }
      return false;
    }
    return true;
  }
}
