package com.evdavex.stable.baseview;

import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.touch.ContainerBinder;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.view.ViewComponent2;

/**
 * The "view" component, a flex container holding child components; also the base of components
 * built on it.
 */
public class BaseViewFactory<T extends View> extends ViewComponent2<T> {

  private final ContainerBinder<HitAreaLayout> binder;

  public BaseViewFactory(ModuleContext host) {
    super(host);
    binder = new ContainerBinder<>(host);
  }

  @Override
  public String getName() {
    return "view";
  }

  @SuppressWarnings("unchecked")
  @Override
  protected T createView(JsonMap options) {
    return (T) new HitAreaLayout(getHost());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public Accessor<T> getAccessor(T target) {
    return (Accessor) binder;
  }
}
