package com.evdavex.stable.container;

import com.evdavex.stable.referer.JsonMap;

/**
 * A view that builds its children from a view-tree description (its "elements").
 */
public interface ComponentHost {

  void setAttributes(JsonMap attributes);
}
