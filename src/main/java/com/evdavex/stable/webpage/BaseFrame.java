/*
 * Hosts a subclass's page content inside a SwipeRefreshLayout and maps the PageFrame callbacks
 * onto a smaller set of abstract page operations. The spinner starts disabled. applyModuleContext
 * with create false turns it on and applies bgColor and pathColor from the module parameters. A
 * user swipe and resetState both go to startRefreshing, while startRefresh and stopRefresh only
 * toggle the spinner and report success or release. Subclasses place their view with addContent
 * and call setLoadStarted so that canRefresh can report true.
 */
package com.evdavex.stable.webpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.PageView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;

/**
 * Delegates pull-to-refresh to a SwipeRefreshLayout that wraps the page content.
 */
public abstract class BaseFrame extends PageFrame implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Created once in the constructor; content from addContent is nested inside it so that swipes
	 * on the content drive the spinner.
	 */
	private SwipeRefreshLayout refreshView;
	/**
	 * Read by canRefresh; it stays false until a subclass calls setLoadStarted(true).
	 */
	private boolean loadStarted;

	public BaseFrame(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		refreshView = new SwipeRefreshLayout(getContext());
		// Default spinner colours, replaced through setColorSchemes when the module passes
		// pathColor.
		refreshView.setColorSchemeColors(0xff0f9d58, 0xffdb4437, 0xff4285f4, 0xfff4b400);
		refreshView.setOnRefreshListener(this);
		// Swiping stays off until applyModuleContext runs with create false or
		// setHeaderVisible(true) is called.
		refreshView.setEnabled(false);
		addView(refreshView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void applyModuleContext(UZModuleContext mc, boolean create) {
		// With create true nothing is applied, not even the callback.
		if (!create) {
			setCallback(mc);
			refreshView.setEnabled(true);
			if (mc != null) {
				// isNull is checked first, so an absent or JSON-null key leaves the current
				// background as it is.
				if (!mc.isNull("bgColor")) {
                    String bgColor = mc.optString("bgColor");
					int c = StringUtils.parseColor(bgColor);
					setProgressBackground(c);
				}
				if (!mc.isNull("pathColor")) {
                    // pathColor may be one colour string or an array of them, and any other JSON
                    // type is ignored; for example ["#f00","#00f"] gives a two-element array with
                    // one parsed colour per entry, in order.
                    Object obj = mc.opt("pathColor");
                    if (obj instanceof String) {
						String color = obj.toString();
						int c = StringUtils.parseColor(color);
						setColorSchemes(new int[] { c });
                    } else if (obj instanceof JSONArray) {
                        JSONArray array = (JSONArray) obj;
                        int[] colors = new int[array.length()];
						for (int i = 0; i < array.length(); i++) {
							// toString is used, so a non-string entry such as a number is parsed
							// from its text form.
							String color = array.opt(i).toString();
							int c = StringUtils.parseColor(color);
							colors[i] = c;
						}
						setColorSchemes(colors);
                    }
				}
			}
		}
	}

	@Override
	public void startRefresh() {
        // Captured before setRefreshing so that notifySuccess fires only on the change into
        // refreshing; a second call while the spinner is already on just keeps it on.
        boolean wasRefreshing = refreshView.isRefreshing();
		setRefreshing(true);
		if (!wasRefreshing) {
			notifySuccess();
		}
	}

	protected void setRefreshing(boolean b) {
		refreshView.setRefreshing(b);
	}

	@Override
	public void stopRefresh() {
		setRefreshing(false);
		notifyRelease();
	}

	protected void setProgressBackground(int bgColor) {
		refreshView.setProgressBackgroundColorSchemeColor(bgColor);
	}

	@Override
	public void resetState() {
		// Takes the same startRefreshing path as a user swipe in onRefresh.
		startRefreshing();
	}

	protected void setColorSchemes(int[] colors) {
		refreshView.setColorSchemeColors(colors);
	}

	protected void addContent(View content) {
		// The content fills the SwipeRefreshLayout, which wraps a single scrollable child.
		content.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		refreshView.addView(content);
	}

	protected final void setLoadStarted(boolean started) {
		loadStarted = started;
	}

	/**
	 * Called by SwipeRefreshLayout when the user completes a pull gesture.
	 */
	@Override
	public void onRefresh() {
		startRefreshing();
	}

	// The page view operations of a subclass, and the frame's operations made of them.

	public abstract void bindWebView(PageView view, String url);

	public abstract String getFrameName();

	public abstract String getPageUrl();

	public abstract void pause();

	public abstract void resume();

	public abstract void reload();

	public abstract boolean canGoBack();

	public abstract void setPaused(boolean paused);

	public abstract void attachChild(View child, boolean toScene, boolean inFront);

	public abstract void loadScript(String script, String tag);

	@Override
	public PageView getWebView() {
		// Always null here, so dispatchEvent and onPageDestroy do nothing unless a subclass
		// overrides getWebView.
		return null;
	}

	@Override
	public void attachView(PageView view, String tag) {
		bindWebView(view, tag);
	}

	@Override
	public void dispatchEvent(String event, String data) {
		if (getWebView() != null) {
			getWebView().sendEvent(event, data);
		}
	}

	@Override
	public void loadContent(PageView view, String url) {
		// The PageView argument is not used; only the url reaches loadUrl, with null as the second
		// argument.
		loadUrl(url, null);
	}

	@Override
	public void layoutView(View child, boolean toScene, boolean inFront) {
		attachChild(child, toScene, inFront);
	}

	@Override
	public void onPageShow() {
		setPaused(false);
	}

	@Override
	public void onPageHide() {
		setPaused(true);
	}

	@Override
	public void onPageDestroy() {
		if (getWebView() != null) {
			getWebView().destroy();
		}
	}

	@Override
	public boolean canRefresh() {
		return loadStarted;
	}

	@Override
	public void setHeaderVisible(boolean visible) {
		refreshView.setEnabled(visible);
	}

	@Override
	public String getPageName() {
		return getFrameName();
	}

	@Override
	public String getTitle() {
		return getPageUrl();
	}

}
