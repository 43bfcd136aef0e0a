package com.evdavex.stable.widget5;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavex.stable.bridge.FrameGroupSettings;
import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.frame.FrameListener;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.util.PathUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in "frame-group" of a native page: a pager of DefaultWebView frames, one per item of
 * the frame list (name, url relative to the page, data, headers, pageParam). Showing another frame,
 * by a swipe or by navigate, tells the listener its index and name.
 */
public class DefaultPageView extends ViewPager implements FrameGroupSettings {
    private final List<JSONObject> frames = new ArrayList<>();
    private DefaultWebView[] views = new DefaultWebView[0];
    private String baseUrl;
    private String name;
    private boolean swipeEnabled = true;
    private FrameListener listener;

    public DefaultPageView(Context context) {
        super(context);
        setAdapter(new FramesAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    listener.onFrameChanged(position, frames.get(position).optString("name", null));
                }
            }
        });
    }

    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setIndex(int index) {
        setCurrentItem(index, false);
    }

    @Override
    public void setPreload(int preload) {
        setOffscreenPageLimit(Math.max(1, preload));
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public void setFrames(String baseUrl, List<FrameItem> frames) {
        this.baseUrl = baseUrl;
        this.frames.clear();
        for (FrameItem frame : frames) {
            this.frames.add(frame.asJSONObject());
        }
        views = new DefaultWebView[this.frames.size()];
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Shows a frame, loading the url in it when one is given, and reloading it on request.
     */
    @Override
    public void navigate(int index, String url, boolean pageSwipe, boolean reload) {
        if (index < 0 || index >= frames.size()) {
            return;
        }
        setCurrentItem(index, pageSwipe);
        DefaultWebView view = views[index];
        if (view != null) {
            if (url != null) {
                view.setUrl(resolve(url));
            }
            view.setReload(reload);
        } else if (url != null) {
            try {
                frames.get(index).put("url", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public FrameListener getListener() {
        return listener;
    }

    @Override
    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }

    private String resolve(String url) {
        return baseUrl != null ? PathUtils.resolveUrl(baseUrl, url) : url;
    }

    private DefaultWebView createFrame(JSONObject frame) {
        DefaultWebView view = new DefaultWebView(getContext());
        view.setName(frame.optString("name", null));
        JSONObject headers = frame.optJSONObject("headers");
        if (headers != null) {
            view.setHeaders(JsonMap.parseOrNull(headers.toString()));
        }
        JSONObject pageParam = frame.optJSONObject("pageParam");
        if (pageParam != null) {
            view.setPageParam(JsonMap.parseOrNull(pageParam.toString()));
        }
        String url = frame.optString("url", null);
        view.setUrl(url != null ? resolve(url) : null);
        view.setData(frame.optString("data", null));
        return view;
    }

    private class FramesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return frames.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DefaultWebView view = views[position];
            if (view == null) {
                view = createFrame(frames.get(position));
                views[position] = view;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public String toString() {
        return "[frame-group]";
    }
}
