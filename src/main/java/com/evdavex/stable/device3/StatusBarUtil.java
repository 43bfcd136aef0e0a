/*
 * Controls an activity's system bars and window: edge-to-edge layout under the status bar, status
 * and navigation bar colors, dark status icons (through vendor hooks on some MIUI and Meizu
 * builds), keep-screen-on, window background and night-mode reading. Entry points that take a
 * Context first resolve the activity and post the work to its UI thread. Entering or leaving the
 * edge-to-edge layout records the state per activity hash in a static map. isFullScreen reads that
 * map, and applyFullScreenLayout checks it before attaching or detaching the keyboard resizer.
 */
package com.evdavex.stable.device3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.device.KeyboardResizer;
import com.evdavex.stable.device2.WindowUtils;
import com.evdavex.stable.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarUtil {
    /**
     * Written only by enterFullScreen and exitFullScreen; a missing key reads as not full screen.
     */
    private static SparseArray<Boolean> fullScreenStates = new SparseArray<Boolean>();

    /**
     * Read once when the class loads.
     */
    static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Null when the context does not lead to an activity.
     */
    public static View getRootView(Context ctx) {
        Activity activity = ActivityUtil.findActivity(ctx);
        if (activity == null) return null;
        return activity.getWindow().getDecorView().getRootView();
    }

    /**
     * Has no effect below Lollipop, where setStatusBarColor does not exist.
     */
    public static void resetStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.BLACK);
        }
    }

    public static void setFullScreen(final Activity activity, final boolean fullScreen) {
        applyFullScreen(activity, fullScreen);
    }

    public static void applyFullScreen(final Activity activity, final boolean fullScreen) {
        if (fullScreen) {
            enterFullScreen(activity);
        } else {
            exitFullScreen(activity);
        }
    }

    /**
     * May be called off the UI thread: the change is posted to the activity's UI thread, and
     * nothing happens if no activity is found.
     */
    public static void setFullScreenAsync(final Context context, final boolean fullScreen) {
        final Activity activity = ActivityUtil.findActivity(context);
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyFullScreen(activity, fullScreen);
            }
        });
    }

    /**
     * Undoes enterFullScreen. It removes the layout-stable and layout-fullscreen bits, clears
     * translucent status below Lollipop, paints the status bar black, resets the first content
     * child's own flags and relayouts it, then detaches the keyboard resizer. If the content view
     * has no child it returns before the keyboard, cutout and state steps, so the recorded state
     * does not change.
     */
    private static void exitFullScreen(Activity activity) {
        Window window = activity.getWindow();
        int newVi = window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(newVi);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(0);
        }
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.BLACK);
        }
        ViewGroup parentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View needOffsetView = parentView.getChildAt(0);
        if (needOffsetView == null) return;
        if (needOffsetView != null) {
            needOffsetView.setSystemUiVisibility(View.VISIBLE);
            needOffsetView.requestLayout();
        }

        setKeyboardAdjust(activity, false);
        setShortEdges(window);
        fullScreenStates.put(activity.hashCode(), false);
    }

    /**
     * Does nothing when the soft input mode has the adjustPan bit; otherwise full screen attaches
     * KeyboardResizer and leaving it detaches it.
     */
    private static void setKeyboardAdjust(Activity activity, boolean isFullScreen) {
        int softInputMode = activity.getWindow().getAttributes().softInputMode;
        if ((softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) != 0)
            return;
        if (isFullScreen) {
            KeyboardResizer.attach(activity);
        } else {
            KeyboardResizer.detach(activity);
        }
    }

    /**
     * Lets content draw under the status bar. It adds layout-stable and layout-fullscreen to the
     * decor's flags and makes the window draw its bar backgrounds, transparent from Lollipop on
     * and translucent below it. It then marks the first content child, attaches the keyboard
     * resizer, applies the cutout mode and records true. Like exitFullScreen, it returns without
     * recording state when the content view has no child.
     */
    private static void enterFullScreen(Activity activity) {
        Window window = activity.getWindow();
        int newVi = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(newVi);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        ViewGroup parentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View stateControllerView = parentView.getChildAt(0);
        if (stateControllerView == null) return;
        if (stateControllerView != null) {
            stateControllerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            stateControllerView.requestLayout();
        }
        setKeyboardAdjust(activity, true);
        setShortEdges(window);
        fullScreenStates.put(activity.hashCode(), true);
    }

    /**
     * Cutout handling is applied only from Android 9 (P).
     */
    private static void setShortEdges(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowUtils.applyCutoutMode(window);
        }
    }

    public static int getNightMode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return extractNightMode(configuration.uiMode);
    }

    /**
     * Keeps only the night bits: uiMode 0x21 gives 0x20, which is UI_MODE_NIGHT_YES.
     */
    public static int extractNightMode(int uiMode) {
        return uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    public static boolean isNightMode(Context context) {
        return extractNightMode(context.getResources().getConfiguration().uiMode) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Integer.MAX_VALUE as a color means leave that bar unchanged. A transparent navigation color
     * is replaced by white and returns at once, so divider and icons are skipped in that call. A
     * null isDarkIcon leaves icons alone. Otherwise MIUI below Android 6 or below MIUI 9 uses the
     * MIUI flag, Meizu below Android 7 the Meizu flag, and other devices from Android 6 the
     * light-status-bar flag.
     */
    private static void applyBarColors(final Activity activity, final int statusBarColor, final int naviColor, final int naviDividerColor, Boolean isDarkIcon) {
        Window window = activity.getWindow();
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            if (Integer.MAX_VALUE != statusBarColor) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(statusBarColor);
            }
            if (Integer.MAX_VALUE != naviColor) {
                if (naviColor == Color.TRANSPARENT) {
                    window.setNavigationBarColor(Color.WHITE);
                    return;
                } else {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setNavigationBarColor(naviColor);
                }
            }
            if (Integer.MAX_VALUE != naviDividerColor) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    NavigationBarUtil.setDividerColor(activity, naviDividerColor);
                }
            }
        }
        if (sdkVersion < Build.VERSION_CODES.KITKAT)
            return;
        if (isDarkIcon != null) {
            if (DeviceInfo.isMiui() && (sdkVersion < Build.VERSION_CODES.M || DeviceInfo.getMiuiVersion() < 9)) {
                setMiuiDarkIcon(window, isDarkIcon);
                return;
            }
            if (DeviceInfo.isMeizu() && sdkVersion < Build.VERSION_CODES.N) {
                setDarkIconsMeizu(window, isDarkIcon);
                return;
            }
            if (sdkVersion >= Build.VERSION_CODES.M) {
                setDarkStatusIcons(window, isDarkIcon);
            }
        }
    }

    /**
     * Applies only a ColorDrawable that is not translucent and ignores anything else, null
     * included. The decor root is read on the calling thread, and the background is set on the UI
     * thread.
     */
    public static void setWindowBackground(Activity activity, Drawable backgroundDrawable) {
        if (backgroundDrawable != null && backgroundDrawable instanceof ColorDrawable) {
            final ColorDrawable colorDrawable = (ColorDrawable) backgroundDrawable;
            int opacity = colorDrawable.getOpacity();
            if (PixelFormat.TRANSLUCENT != opacity) {
                final View rootView = activity.getWindow().getDecorView().getRootView();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setBackground(colorDrawable);
                    }
                });
            }
        }
    }

    /**
     * Sets or clears the Meizu dark-icon bit in the layout params' meizuFlags field through
     * reflection, then reapplies the params. Returns false when those fields are missing, as on
     * other builds.
     */
    private static boolean setDarkIconsMeizu(Window window, boolean dark) {
        boolean result = false;

        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Acts only when both the device and the app's target SDK are Android 15 (VANILLA_ICE_CREAM)
     * or later, then passes the flag to WindowUtils.adjustBottomInset; on older setups it does
     * nothing.
     */
    public static void setLightStatusIcons(final Activity activity, final boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            int apiTalgetVersion = activity.getApplicationInfo().targetSdkVersion;
            if (apiTalgetVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                WindowUtils.adjustBottomInset(activity.getWindow(), dark);
            }
        }
    }

    /**
     * Reads the MIUI dark-mode flag by reflection and calls the window's setExtraFlags(value,
     * mask): the flag as value sets it, 0 clears it. Returns false for a null window or when the
     * MIUI class, field or method is missing, since a null class from loadClassOrNull throws
     * inside the try.
     */
    private static boolean setMiuiDarkIcon(Window window, boolean darkIcon) {
        if (window != null) {
            try {
                Class<?> clazz = window.getClass();
                Class<?> layoutParams = ReflectUtil
                        .loadClassOrNull("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags",
                        int.class, int.class);
                if (darkIcon)
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                else
                    extraFlagField.invoke(window, 0, darkModeFlag);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true in every case; the window keeps the screen on only while it is visible.
     */
    public static boolean setKeepScreenOn(final Activity activity, final boolean keep) {
        Window window = activity.getWindow();
        if (keep) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return true;
    }

    /**
     * Use Integer.MAX_VALUE for a color to keep it and null isDarkIcon to keep the icons. The work
     * runs on the activity's UI thread and is skipped when no activity is found.
     */
    public static void setBarColorsAsync(final Context ctx, final int statusBarColor,
                                         final int naviColor, final int naviDividerColor, final Boolean isDarkIcon) {
        final Activity activity = ActivityUtil.findActivity(ctx);
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyBarColors(activity, statusBarColor, naviColor, naviDividerColor, isDarkIcon);
            }
        });
    }

    /**
     * Tracks only changes made through enterFullScreen and exitFullScreen, not through
     * applyFullScreenLayout.
     */
    public static boolean isFullScreen(Activity activity) {
        Boolean result = fullScreenStates.get(activity.hashCode());
        return result != null && result;
    }

    /**
     * Sets or clears the light status and light navigation flags together, which ask the system
     * for dark icons. Only the status bit is checked, so when it already matches the request the
     * navigation bit stays as it is.
     */
    private static void setDarkStatusIcons(Window window, boolean dark) {
        View decorView = window.getDecorView();
        int systemUiVis = decorView.getSystemUiVisibility();
        boolean isDarkStatusIcons = (systemUiVis & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (dark == isDarkStatusIcons) return;
        if (dark) {
            systemUiVis |= (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            systemUiVis &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        decorView.setSystemUiVisibility(systemUiVis);
    }

    /**
     * Hides or shows the status bar with FLAG_FULLSCREEN. With isAsync it also adds or removes the
     * immersive-sticky, hide-navigation and fullscreen flags on the decor, so the navigation bar
     * also hides until the user swipes. The keyboard resizer is toggled only when edge-to-edge
     * mode is off, so passing force false cannot detach the resizer that enterFullScreen attached.
     */
    public static void applyFullScreenLayout(final Activity activity, final boolean force, final boolean isAsync) {
        Window window = activity.getWindow();
        if (force) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (isAsync) {
            int mUIFlag = window.getDecorView().getSystemUiVisibility();
            int newUIFlag = force ? mUIFlag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    : mUIFlag
                    & ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(newUIFlag);
        }
        if (!isFullScreen(activity)) {
            setKeyboardAdjust(activity, force);
        }
    }

    /**
     * Detaches in every case, unlike setKeyboardAdjust, which skips adjustPan windows.
     */
    public static void resetKeyboardAdjust(Activity activity) {
        KeyboardResizer.detach(activity);
    }

}
