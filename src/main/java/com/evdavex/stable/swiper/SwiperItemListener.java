/*
 * Turns page clicks and long clicks into the script calls itemclick and itemlongclick, each
 * carrying the page index. The script object for the host is looked up once in the constructor.
 * One map is cleared and refilled for every event, so each call receives the same map instance
 * holding only the current index.
 */
package com.evdavex.stable.swiper;

import android.view.View;

import com.evdavex.stable.listview.ItemListener;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;

import java.util.HashMap;
import java.util.Map;

public class SwiperItemListener implements ItemListener {
  private ModuleContext appContext;
  private final SwiperView2 host;
  private final Map<String, Object> eventParams = new HashMap<>();
  private ScriptObject dispatcher;

  @Override
  public void onItemLongClick(View view, int index) {
    this.eventParams.clear();
    this.eventParams.put("index", Integer.valueOf(index));
    this.dispatcher.callMethod("itemlongclick", this.eventParams);
  }

  @Override
  public void onItemClick(View v, View sender, int index) {
    this.eventParams.clear();
    this.eventParams.put("index", Integer.valueOf(index));
    this.dispatcher.callMethod("itemclick", this.eventParams);
  }

  public SwiperItemListener(ModuleContext appContext, SwiperView2 host) {
    this.appContext = appContext;
    this.host = host;
    this.dispatcher = appContext.getObjectStore().typeOf(host);
  }
}
