/*
 * A swiper page: a ComponentNode with a reusable flag and an optional owning swiper view. detach
 * removes it from that owner and clears the reference, so a second call does nothing.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.container.Recyclable;
import com.evdavex.stable.referer.ModuleContext;

public class SwiperItem extends ComponentNode implements Recyclable {
  private boolean reusable;
  private SwiperView2 owner;

  public boolean getReusable() {
    return this.reusable;
  }

  public void setOwner(SwiperView2 owner) {
    this.owner = owner;
  }

  public void setReusable(boolean reusable) {
    this.reusable = reusable;
  }

  @Override
  public void detach() {
    if (owner != null) {
      owner.removeView(this);
      owner = null;
    }
  }

  @Override
  public String toString() {
    return "[swiper-item]";
  }

  public SwiperItem(ModuleContext appContext) {
    super(appContext);
  }
}
