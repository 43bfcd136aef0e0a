/*
 * Wraps a web engine obtained from EngineFactory in a frame view, forwarding page loading, script
 * evaluation, lifecycle and display calls to it. The engine is created first in the constructor,
 * then given a bridge, a console listener and settings built from the host's engine options.
 * Console messages and bridge calls from the page are passed to whichever FrameHandler was last
 * attached via attachFrame, together with its frame name. When that frame is removed, the handler
 * is cleared and most bridge calls return null. After destroy, the engine field is null and each
 * null-checked delegate does nothing.
 */
package com.evdavex.stable.webframe;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import com.evdavex.stable.bridge.ConsoleListener;
import com.evdavex.stable.bridge.ConsoleMessage;
import com.evdavex.stable.bridge.FrameBridge;
import com.evdavex.stable.bridge.FrameGroupSettings;
import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.frame.FrameSettings;
import com.evdavex.stable.engine.EngineFactory;
import com.evdavex.stable.engine.EngineSettings;
import com.evdavex.stable.engine.WebEngine;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.frame.WindowCallback;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.webclient.ConsoleEntry;
import com.evdavex.stable.webpage.FrameHost;

public class WebPageFrame extends WebFrameView
{

	private FrameHandler frameHandler;
	private String currentName;
	private WebEngine engine;
	private FrameHost config;

	public WebPageFrame(int windowId, Context context, FrameHost config)
	{
		super(windowId, context,config);
		this.config = config;
		// The engine must exist before the three setters below, because each one is skipped while
		// the engine is null.
		this.engine = EngineFactory.create(this);
		setBridge(new BridgeHandler());
		setEventListener(new EventHandler());
		EngineSettings settings = new EngineSettings();
		settings.setOptions(config.getConfig().engineOptions);
		setSettings(settings);
	}

	@Override
	public void onFinish()
	{
		if (engine != null)
		{
			engine.onFinish();
		}
	}

	@Override
	public void setDisplayMode(int mode)
	{
		if (engine != null)
		{
			engine.setDisplayMode(mode);
		}
	}

	@Override
	public void loadData(String baseUrl, String data, String extra)
	{
		if (engine != null)
		{
			engine.loadData(baseUrl, data);
		}
	}

	private class EventHandler extends ConsoleListener {
		
		@Override
		public void onConsoleMessage(ConsoleMessage evt) {
			// Messages that arrive while no handler is attached are dropped.
			if (frameHandler != null) {
				String msg = evt.getMessage();
				String srcId = evt.getSourceId();
				int lineNumber = evt.getLineNumber();
				int level = evt.getLevel();
				ConsoleEntry entry = new ConsoleEntry(srcId);
				entry.setLine(lineNumber);
				entry.setMessage(msg);
				entry.setLevel(level);
				// Only the presence of plain text is recorded, not its content.
				entry.setPlainText(evt.getPlainText() != null);
				frameHandler.onConsoleMessage(entry);
			}
		}
	}
	
	private class BridgeHandler extends FrameBridge {
		@Override
		public Object callWithParams(int windowId, FrameItem params) {
			if (frameHandler != null) {
				// Parameters are serialised to a JSON string before being handed to the handler.
				String info = params.toJsonString();
				return frameHandler.call(windowId, info);
			}
			return null;
		}
		
		@Override
		public Object callNamedWithParams(String data, String frame2, FrameItem params) {
			if (frameHandler != null) {
				String info = params.toJsonString();
				return frameHandler.call(data, frame2, info);
			}
			return null;
		}
		
		@Override
		public Object call(int windowId) {
			if (frameHandler != null) {
				return frameHandler.call(windowId);
			}
			return null;
		}
		
		@Override
		public Object call(String frame) {
			if (frameHandler != null) {
				return frameHandler.call(frame);
			}
			// Only this single-name call falls back to handleDefault, with empty content, when no
			// handler is attached; handleDefault here does nothing.
			handleDefault(frame, "");
			return null;
		}

		@Override
		public Object callNamed(String data, String frame2) {
			if (frameHandler != null) {
				return frameHandler.call(data, frame2);
			}
			return null;
		}
		
		@Override
		public void sendEvent(String type, Object info, boolean asSystem) {
			// Events go straight to the host rather than the handler, so they are delivered even
			// when no frame is attached.
			config.dispatchEvent(type, info, asSystem);
		}

		@Override
		public FrameSettings createFrame(FrameItem parent) {
			// The parent item is ignored, and each call builds a new view bound to this frame's
			// context and host.
			return new FrameSettingsView(getContext(), config);
		}
		
		@Override
		public FrameGroupSettings createFrameGroup(FrameItem parent) {
			return new WebFrameGroupView(getContext(), config);
		}
		
		@Override
		public void handleDefault(String name, String content) {
		}
		
	}

	@Override
	public boolean canHandleBack()
	{
		return true;
	}

	@Override
	public String getPageTitle()
	{
		return super.getPageTitle();
	}

	@Override
	public int getContentHeight()
	{
		// Reports zero whatever the page contains.
		return 0;
	}

	@Override
	public void destroy()
	{
		if (engine!=null)
		{
			engine.destroy();
			// Clearing the field turns the later null-checked delegates into no-ops, and a second
			// destroy does nothing.
			engine = null;
		}
	}

	public final String getCurrentUrl()
	{
		if (engine != null)
		{
			return engine.getUrl();
		}
		return null;
	}

	public final void loadUrl2(String url)
	{
		String baseUrl = UrlUtil.resolvePath(url);
		// The base URL is derived from the requested URL and stored before the engine starts
		// loading it.
		setBaseUrl(baseUrl);
		engine.loadUrl(url);
	}

	@Override
	public void onFrameRemoved(String frameName)
	{
		if (frameHandler != null && frameName != null)
		{
			// Only removal of the attached frame's own name clears the handler. If no name was
			// ever stored, equals returns false and the handler stays.
			if (frameName.equals(currentName))
			{
				frameHandler = null;
			}
		}
	}

	@Override
	public void onResume()
	{
		if (engine != null)
		{
			engine.onResume();
		}
	}

	@Override
	protected final View findFrameView(String frameName)
	{
		if (engine != null)
		{
			// The engine's lookup result is cast to View, so it must return a View or null.
			return (View)engine.findView(frameName);
		}
		return null;
	}

	@Override
	public void loadPage(String url, JsonWrapper2 params)
	{
		// The params argument is ignored, and loading goes through the same path as loadUrl2.
		loadUrl2(url);
	}

	@Override
	public void attachFrame(WindowCallback window, String name)
	{
		// A window that is not a FrameHandler is ignored, leaving any previous handler and name in
		// place.
		if (window instanceof FrameHandler)
		{
			this.frameHandler = (FrameHandler) window;
			this.currentName = name;
		}
	}

	@Override
	public void evaluateScript(String script, ValueCallback callback)
	{
		if (engine != null)
		{
			engine.evaluateScript(script, callback);
		}
	}

	public final void setBridge(FrameBridge bridge)
	{
		if (engine != null)
		{
			engine.setBridge(bridge);
		}
	}

	public final void setEventListener(ConsoleListener listener)
	{
		if (engine != null)
		{
			engine.setConsoleListener(listener);
		}
	}

	public final void setSettings(EngineSettings settings)
	{
		if (engine != null)
		{
			engine.setSettings(settings);
		}
	}

	@Override
	public String getUrl()
	{
		return getCurrentUrl();
	}
}
