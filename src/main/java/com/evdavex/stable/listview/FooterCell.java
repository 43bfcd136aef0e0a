package com.evdavex.stable.listview;

import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.referer.ModuleContext;

/**
 * A list-footer: a row shown after the items of its list-view.
 */
public class FooterCell extends ComponentNode {

  public FooterCell(ModuleContext context) {
    super(context);
  }

  @Override
  public String toString() {
    return "[list-footer]";
  }
}
