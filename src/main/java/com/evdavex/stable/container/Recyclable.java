package com.evdavex.stable.container;

/**
 * A view that a container holds outside the view tree and that leaves it when it is re-parented.
 */
public interface Recyclable {

  void detach();
}
