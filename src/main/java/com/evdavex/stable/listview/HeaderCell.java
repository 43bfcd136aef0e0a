package com.evdavex.stable.listview;

import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.referer.ModuleContext;

/**
 * A list-header: a row shown before the items of its list-view.
 */
public class HeaderCell extends ComponentNode {

  public HeaderCell(ModuleContext context) {
    super(context);
  }

  @Override
  public String toString() {
    return "[list-header]";
  }
}
