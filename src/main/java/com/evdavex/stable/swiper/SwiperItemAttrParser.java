/*
 * Applies swiper-item attributes to a page view, handling only reusable. onBindView looks for that
 * key and sets the flag when BooleanParser yields a value; a null result leaves the flag
 * unchanged.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

public class SwiperItemAttrParser extends ViewComponent<SwiperItem> {
  private void parseReusable(SwiperItem view, JsonMap attributes) {
    Boolean value = BooleanParser.parse(attributes.opt("reusable"));
    if (value != null) {
      view.setReusable(value.booleanValue());
    }
  }

  @Override
  public void onBindView(SwiperItem view, JsonMap attributes) {
    for (String key : attributes.keySet()) {
      if (key.equals("reusable")) {
        parseReusable(view, attributes);
        break;
      }
    }
  }

  public SwiperItemAttrParser(ModuleContext appContext) {
    super(appContext);
  }
}
