/*
 * Registers the swiper-item element. createView makes a SwiperItem for the host context regardless
 * of attributes, and attribute binding goes through one shared SwiperItemAttrParser. detachView
 * first removes the item from its owning swiper, then runs the base detach.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.view.ViewComponent2;

public class SwiperItemManager extends ViewComponent2<SwiperItem> {
  private final SwiperItemAttrParser attrParser;

  @Override
  public String getName() {
    return "swiper-item";
  }

  @Override
  public SwiperItem createView(JsonMap attributes) {
    return new SwiperItem(getHost());
  }

  @Override
  public void detachView(SwiperItem view) {
    view.detach();
    super.detachView(view);
  }

  @Override
  public Accessor<SwiperItem> getAccessor(SwiperItem view) {
    return attrParser;
  }

  public SwiperItemManager(ModuleContext appContext) {
    super(appContext);
    attrParser = new SwiperItemAttrParser(appContext);
  }
}
