/*
 * Registers the "list-header" component, which creates HeaderCell views that the adapter places
 * before the data items. Custom attributes, including "scroll", are accepted with no effect,
 * custom methods return null, and no accessor is supplied.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.view.ViewComponent2;

public class ListHeaderFactory extends ViewComponent2<HeaderCell> {

  public ListHeaderFactory(ModuleContext host) {
    super(host);
  }

  @Override
  public void handleCustomAttr(String s, HeaderCell view, String s1, boolean b) {
    switch (s1) {
      case "scroll":
        break;
    }
  }

  @Override
  public Object handleCustomMethod(HeaderCell view, String methodName, JsonMap params, JsEmitter callback) {
    return null;
  }

  @Override
  public String getName() {
    return "list-header";
  }

  @Override
  public Accessor<HeaderCell> getAccessor(HeaderCell node) {
    return null;
  }

  @Override
  public HeaderCell createView(JsonMap jsonMap) {
    return new HeaderCell(getHost());
  }
}
