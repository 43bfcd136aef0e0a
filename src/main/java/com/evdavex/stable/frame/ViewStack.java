package com.evdavex.stable.frame;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;

import com.evdavex.stable.module.FrameEvent;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.c;

/**
 * 窗口堆栈管理器，负责维护窗口堆栈
 * 
 */
public class ViewStack {
	private Stack<c> viewStack = new Stack<c>();
	private Hashtable<String, c> viewsByName = new Hashtable<String, c>();

	public c getViewByName(String name) {

		if (!StringUtils.isEmpty(name)) {
			return viewsByName.get(name);
		}
		return null;
	}

	public void pushView(c view) {
		String name = view.g();
		viewsByName.put(name, view);
		viewStack.push(view);
	}

	public void removeView(c view) {
		String name = view.g();
		viewsByName.remove(name);
		viewStack.remove(view);
	}

	public c getPreviousView(c current) {
		int idx = viewStack.indexOf(current) - 1;
		if (idx >= 0) {
			return viewStack.get(idx);
		}
		return null;
	}

	public void dispatchEvent(FrameEvent event) {
		for (c stack : this.viewStack) {
			stack.a(event);
		}
	}

	public void clearAll() {
		Iterator<c> iterator = this.viewStack.iterator();
		while (iterator.hasNext()) {
			c v = iterator.next();
			v.c();
		}
		this.viewStack.clear();
		this.viewsByName.clear();
	}
}
