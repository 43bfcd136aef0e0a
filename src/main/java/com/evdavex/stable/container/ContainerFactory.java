package com.evdavex.stable.container;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.touch.ContainerBinder;
import com.evdavex.stable.view.ViewComponent2;

/**
 * The "template" component: a ComponentNode that holds child components and builds its view
 * tree from its elements.
 */
public class ContainerFactory extends ViewComponent2<ComponentNode> {

  private final ContainerBinder<ComponentNode> binder;

  public ContainerFactory(ModuleContext host) {
    super(host);
    binder = new ContainerBinder<>(host);
  }

  @Override
  public String getName() {
    return "template";
  }

  @Override
  protected ComponentNode createView(JsonMap options) {
    return new ComponentNode(getHost());
  }

  @Override
  public Accessor<ComponentNode> getAccessor(ComponentNode target) {
    return binder;
  }
}
