package com.evdavex.stable.images;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.util.CacheKeys;

import java.util.Hashtable;
import java.util.List;

public class FontRegistry {
    /**
     * A Hashtable synchronizes each call on its own, so applyFont can read it without taking the
     * class lock that loadFont and register hold.
     */
    private static Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();

    private static class FontLoadThread extends Thread {
        private final List<FontSource> sources;
        private final Context context;

        @Override
        public void run() {
            // Fonts load one after another in list order on this single thread; each loadFont call
            // takes the class lock in turn.
            for (FontSource sourcem : sources) {
                FontRegistry.loadFont(context, sourcem.url, sourcem.key);
            }
        }

        private FontLoadThread(List<FontSource> list, Context context1) {
            // The CacheKeys id makes each loader thread's name distinct.
            super("Evdavex-LoadFonts-" + CacheKeys.nextId());
            sources = list;
            context = context1;
        }
    }

    public static class FontSource {
        public String key;
        public String url;

        public FontSource(String key1, String s) {
            key = key1;
            url = s;
        }
    }


    public static synchronized void register(String key, Typeface typeface) {
        // An existing key keeps its first typeface, and a null typeface is never stored, so a
        // failed load can be tried again later with the same key.
        if (!typefaces.containsKey(key) && typeface != null) {
            typefaces.put(key, typeface);
        }
    }

    public static Hashtable<String, Typeface> getTypefaces() {
        return typefaces;
    }

    public static synchronized void loadFont(Context context, String url, String key) {
        // Keys already loaded skip reading the asset.
        if (typefaces.containsKey(key)) {
            return;
        }
        Typeface typeface = null;
        // URLs with any other prefix leave typeface null, so register stores nothing for them.
        if (url.startsWith("file:///android_asset/")) {
            String str = url.substring(22);
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        register(key, typeface);
    }

    public static void loadFonts(Context context, List<FontSource> list) {
        // A null or empty list starts no thread.
        if (list != null && list.size() != 0) {
            new FontLoadThread(list, context).start();
        }
    }

    public static void applyFont(TextView view, String key) {
        if (key == null) return;

        Typeface typeface = typefaces.get(key);
        // An unknown key leaves the view's current typeface unchanged.
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public static void setTextSize(TextView view, float size, boolean isPt) {
        TextStyler.applySizeUnit(view, size, isPt);
    }

    public static void setTextSize(TextView view, float size) {
        setTextSize(view, size, false);
    }

    public static void setTextStyle(TextView view, int style) {
        TextStyler.applyWeight(view, style);
    }

    public static String toAssetUrl(String path) {
        // Builds the prefix that loadFont strips off again.
        return "file:///android_asset/" + path;
    }
}
