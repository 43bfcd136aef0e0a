/*
 * Static helpers for window layout around system bars and display cutouts. They measure status and
 * navigation bar heights, decide whether a navigation bar exists, let content use the cutout area,
 * and set the content view's bottom padding from insets. The methods share no state.
 * getNavigationBarHeight relies on hasNavigationBar, which in turn consults getNavBarOverride. The
 * height getters report 0 when the resource cannot be found.
 */
package com.evdavex.stable.device2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowUtils {
    public static void applyCutoutMode(Window window) {
        // The attributes are changed in place and then written back, because edits to the
        // LayoutParams reach the window only through setAttributes.
        WindowManager.LayoutParams attributes = window.getAttributes();
        setCutoutAlways(attributes);
        window.setAttributes(attributes);
    }
    
    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        try {
            if (context == null) context = AppContext.getAppContext();
            int statusBarHeight = 0;
            // The public framework dimen is tried first, and a result of 0 means it was not found.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }else{
                // The fallback reads the resource id from a static field of the internal dimen
                // class by reflection. Any failure along the way ends in the catch and yields 0.
                Class<?> c = ReflectUtil.loadClassOrNull("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            }
            return statusBarHeight;
        } catch (Exception e) {
            return 0;
        }
    }
    
    // 判断底部是否有导航栏
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = rs.getBoolean(id);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            // The system property overrides the config: 1 means hardware keys and so no bar, and 0
            // forces a bar. Null or any other value keeps the config value.
            if ("1".equals(sNavBarOverride)) {
                return false;
            } else if ("0".equals(sNavBarOverride)) {
                return true;
            }
            return hasNav;
        } else {
            // Without the config resource, a bar is assumed whenever there is no permanent menu
            // key.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    public static void setCutoutAlways(WindowManager.LayoutParams lp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges mode lets the window lay out into cutouts on the short edges. Below API
            // 28 the params are left unchanged.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    // Either keeps the content view's bottom padding equal to the system bar inset, or clears it
    public static void adjustBottomInset(Window window, boolean clear) {
        FrameLayout root = (FrameLayout) window.findViewById(android.R.id.content);
        if (root == null) return;

        if (clear){
            int l = root.getPaddingLeft();
            int t = root.getPaddingTop();
            int r = root.getPaddingRight();
            int b = root.getPaddingBottom();

            // Padding is reset only when it is nonzero, which avoids a needless relayout from
            // setPadding.
            if(b != 0) {
                root.setPadding(l, t, r, 0);
            }
        }else{
            root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    Insets systemBarInsets = insets.getInsets(WindowInsets.Type.systemBars());

                    int l = v.getPaddingLeft();
                    int t = v.getPaddingTop();
                    int r = v.getPaddingRight();
                    int b = v.getPaddingBottom();

                    // Example: a bottom system-bar inset of 48 with bottom padding 0 sets the
                    // padding to 48, and an unchanged inset leaves the padding alone.
                    if(b != systemBarInsets.bottom){
                        v.setPadding(l, t, r, systemBarInsets.bottom);
                    }

                    // Insets are returned unconsumed so child views still receive them.
                    return insets;
                }
            });
        }
    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null) context = AppContext.getAppContext();
        if (hasNavigationBar(context)) {
            try {
                Resources rs = context.getResources();
                int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
                if (id > 0) {
                    return rs.getDimensionPixelSize(id);
                }
            } catch (Exception ex) {

            }
        }
        return 0;
    }

    @SuppressLint("PrivateApi")
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        // Returns null below KitKat or when the reflective call fails, which leaves the config
        // value in force.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> c = ReflectUtil.loadClassOrNull("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Exception e) {

            }
        }
        return sNavBarOverride;
    }
}
