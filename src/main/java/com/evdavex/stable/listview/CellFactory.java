/*
 * Registers the "cell" component, which creates bare CellView instances. Before the shared
 * attribute handling runs, it copies a cell type from the attributes onto the view, so the adapter
 * can match cells against item type ids.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.view.ViewComponent2;

public class CellFactory extends ViewComponent2<CellView> {
  public CellFactory(ModuleContext host) {
    super(host);
  }

  @Override
  public void applyAttributes(String id, CellView view, JsonMap value) {
    applyCellType(view, value);
    super.applyAttributes(id, view, value);
  }

  /**
   * The hyphenated key wins whenever present; otherwise the camel-case key is read. A null type
   * leaves the view's default type id in place.
   */
  private void applyCellType(CellView view, JsonMap value) {
    String type = null;
    if (value.containsKey("cell-type")) {
      type = value.getString("cell-type");
    }
    else {
      type = value.getString("cellType");
    }

    if (type != null) {
      view.setCellType(type);
    }
  }

  @Override
  public CellView createView(JsonMap jsonMap) {
    return new CellView(getHost());
  }

  @Override
  public String getName() {
    return "cell";
  }

  @Override
  public Accessor<CellView> getAccessor(CellView node) {
    return null;
  }
}
