/*
 * Pager of web page frames built from a frame group: each frame description becomes one PageFrame
 * through createPage, and the inner adapter exposes the pages list to the pager. Pages are
 * attached once and afterwards only hidden or shown again. Content loads on first attach when
 * lazyLoad is true, and otherwise on every selection of a page that does not auto-hide.
 * onPageSelected passes the old index, the new index and a duration to animatePage, then records
 * the new index. Index-based lookups read the stored group, so setPageConfig must have run first.
 */
package com.evdavex.stable.webpage;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.device3.DeviceInfo;
import com.evdavex.stable.frame.LayoutSpec;
import com.evdavex.stable.adapter.BasePagerAdapter;
import com.evdavex.stable.module.FrameGroup;
import com.evdavex.stable.module.WindowFrame;
import com.evdavex.stable.util.CallbackList;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.widget2.LockablePager;
import com.uzmap.pkg.uzcore.gesture.Event;

import java.util.ArrayList;
import java.util.List;

public abstract class PageContainer extends LockablePager {

    protected FrameGroup pageConfig;
    /**
     * The list the adapter reads; its order is the pager order and matches the frames of
     * pageConfig.
     */
    private final CallbackList<PageFrame> pages = new CallbackList<>();
    private PageAdapter adapter;
    /**
     * Index of the last page passed to animatePage; reused when a new group gives index 0.
     */
    private int currentIndex;
    /**
     * True when the group's preload is non-zero; then content loads as the adapter first attaches
     * a page, otherwise on selection.
     */
    private boolean lazyLoad = true;
    private String pageName;

    public PageContainer(Context context) {
        super(context);

        adapter = new PageAdapter();

        this.setAdapter(adapter);
    }

    public abstract PageFrame createPage(WindowFrame params);

    public abstract void animatePage(int currentIndex, int index, long duration);

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * A fresh adapter makes the pager drop the views of the old pages before new ones are added.
     */
    private void resetPages() {
        pages.clear();
        adapter = new PageAdapter();
        this.setAdapter(adapter);
        notifyAdapterChanged();
    }

    public final String getPageName() {
        return pageName;
    }

    public final PageFrame findPage(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        for (PageFrame page : pages) {

            // Pages match on their web view's name; the first match wins.
            if (name.equals(page.getWebView().getName())) {
                return page;
            }
        }

        return null;
    }

    public final void refreshPages() {
        adapter.notifyDataSetChanged();
    }

    public final void selectPage(int index, String url, boolean from_hide, boolean loadEmpty) {
        if (index >= pages.size() || index < 0) {
            return;
        }

        PageFrame page = pages.get(index);

        if (index != getCurrentItem()) {
            setCurrentItem(index, from_hide);
        }

        // With no url, or with a url equal to the page's title, the page is only hidden, and only
        // when loadEmpty is set and it auto-hides; a different url is loaded and the page is not
        // hidden.
        if (StringUtils.isEmpty(url)) {
            if (loadEmpty && page.isAutoHide()) {
                page.onPageHide();
            }
            return;
        } else if (!url.equals(page.getTitle())) {
            page.loadUrl(url, null);
            return;
        }

        if (loadEmpty && page.isAutoHide()) {
            page.onPageHide();
        }
    }

    public final void setPageName(String name) {
        pageName = name;
    }

    protected final void setPageConfig(FrameGroup pager) {
        if (!pages.isEmpty()) {
            resetPages();
        }

        pageConfig = pager;

        List<WindowFrame> windows = pager.frames;

        // A group with no frames leaves the container empty, keeps lazyLoad unchanged and selects
        // nothing.
        int count = windows != null ? windows.size() : 0;


        if (count == 0) {
            return;
        }

        int preload = pager.preload;
        // preload also becomes the offscreen page limit.
        lazyLoad = (preload != 0);
        setOffscreenPageLimit(preload);

        for (int i = 0; i < count; i++) {
            PageFrame container = createPage(windows.get(i));

            pages.add(container);
        }

        notifyAdapterChanged();

        int index = pager.index;
        // Index 0 from the group means keep the current index. Example: group index 0 with
        // currentIndex 2 gives 2; group index 3 gives 3.
        index = (0 == index) ? ((0 == currentIndex) ? 0 : currentIndex) : index;

        // An out-of-range index is not clamped; page 0 is selected 50 ms later instead.
        if (0 != index && index < pages.size()) {
            selectPage(index, null, false, false);
        } else {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    onPageSelected(0);
                }
            }, 50);
        }
    }

    public final void stopPageLoading() {
        for (PageFrame page : pages) {
            page.getWebView().stopLoading();
        }
    }

    @Override
    protected final void onPageSelected(int index) {
        if (pages.isEmpty()) {
            return;
        }

        // 350 ms when swiping is enabled, otherwise 70 ms on Jelly Bean or older and 50 ms on
        // newer systems; loading content below raises it to 300 ms.
        long duration = 0;
        if (isSwipeEnabled()) {
            duration = 350;
        } else {
            duration = (DeviceInfo.sdkInt <= Build.VERSION_CODES.JELLY_BEAN) ? 70 : 50;
        }

        // Without lazy loading, content is loaded again on each selection of a page that does not
        // auto-hide.
        if (!lazyLoad) {
            PageFrame page = pages.get(index);
            if (!page.isAutoHide()) {
                WindowFrame pageInfo = getPageConfig(index);
                page.loadContent(pageInfo.webView, pageInfo.url);
                duration = 300;
            }
        }

        // Skipped after clearPages, which drops the group.
        if (pageConfig != null) {
            animatePage(currentIndex, index, duration);
        }

        // Set after the animation call so that animatePage receives the previous index.
        currentIndex = index;
    }

    public final PageFrame getPage(int index) {
        return pages.get(index);
    }

    public final WindowFrame getPageConfig(int index) {
        // Throws if no group is set or the index is past its frames.
        return pageConfig.frames.get(index);
    }

    public final List<String> getOpenPageNames() {
        List<String> list = new ArrayList<String>();

        for (PageFrame window : pages) {
            if (window.isAutoHide()) {
                list.add(window.getWebView().getName());
            }
        }

        return list;
    }

    public final void clearPages() {
        // Each page is hidden, detached and has its web view destroyed before the list is emptied;
        // setPageConfig can fill the container again.
        for (PageFrame page : pages) {
            page.setVisibility(View.GONE);
            this.removeView(page);
            page.getWebView().destroy();
        }

        pages.clear();
        notifyAdapterChanged();
        pageConfig = null;
    }

    @SuppressWarnings("unused")
    public void pauseAll() {
        for (PageFrame page : pages) {
            page.getWebView().pause();
        }
    }

    @SuppressWarnings("unused")
    public void resumeAll() {
        for (PageFrame page : pages) {
            page.getWebView().resume();
        }
    }

    @SuppressWarnings("unused")
    public List<PageFrame> getVisiblePages() {
        List<PageFrame> pages = new ArrayList<PageFrame>();
        for (PageFrame page : this.pages) {
            if (page.isPullable()) {
                pages.add(page);
            }
        }

        return pages;
    }

    /**
     * Subclasses return true to have the adapter remove pages on destroy instead of hiding them.
     */
    protected boolean shouldInterceptPages() {
        return false;
    }

    public final int getPageCount() {
        return pages.size();
    }

    private LayoutSpec pageHolder;

    public final LayoutSpec getPageHolder() {
        return pageHolder;
    }

    public final void setPageHolder(LayoutSpec pageHolder) {
        this.pageHolder = pageHolder;
    }

    public final void dispatchToPages(String event, Object data) {
        for (PageFrame page : pages) {
            page.getWebView().sendEvent(event, data);
        }
    }

    public boolean handleEvent(Event event) {
        for (PageFrame page : pages) {
            // Stops at the first page whose view takes the gesture.
            if (page.getWebView().dispatchGesture(event)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adapter over the pages list; a page stays attached after its first instantiate, and destroy
     * only hides it unless shouldInterceptPages says otherwise.
     */
    class PageAdapter extends BasePagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object obj) {
            int p = pages.indexOf(obj);
            return p == -1 ? -2 : p;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageFrame page = pages.get(position);

            // An already attached page is only made visible again, so its content is not loaded a
            // second time.
            if (null != page.getParent()) {
                if (View.INVISIBLE == page.getVisibility()) {
                    page.setVisibility(View.VISIBLE);
                }
                return page;
            }

            container.addView(page);

            // First attach of a page: with lazyLoad, the frame's content loads now.
            if (lazyLoad) {
                WindowFrame pageInfo = getPageConfig(position);
                page.loadContent(pageInfo.webView, pageInfo.url);
            }

            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (shouldInterceptPages()) {
                container.removeView((View) object);
                return;
            }

            PageFrame page = (PageFrame) object;
            if (null != page) {
                page.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
