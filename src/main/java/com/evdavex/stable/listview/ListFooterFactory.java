/*
 * Registers the "list-footer" component, which creates FooterCell views that the adapter places
 * after the data items. Custom attributes, including "scroll", are accepted with no effect, custom
 * methods return null, and no accessor is supplied.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.view.ViewComponent2;

public class ListFooterFactory extends ViewComponent2<FooterCell> {
  public ListFooterFactory(ModuleContext host) {
    super(host);
  }

  @Override
  public void handleCustomAttr(String s, FooterCell view, String s1, boolean b) {
    switch (s1) {
      case "scroll":
        break;
    }
  }

  @Override
  public Object handleCustomMethod(FooterCell view, String methodName, JsonMap params, JsEmitter callback) {
    return null;
  }

  @Override
  public String getName() {
    return "list-footer";
  }

  @Override
  public Accessor<FooterCell> getAccessor(FooterCell node) {
    return null;
  }

  @Override
  public FooterCell createView(JsonMap jsonMap) {
    return new FooterCell(getHost());
  }
}
