package com.evdavex.stable.component;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;

/**
 * The view of a component that lays out child components (a dialog's content, a navigator).
 */
public class ComponentView extends HitAreaLayout {

  public ComponentView(ModuleContext context) {
    super(context);
  }
}
