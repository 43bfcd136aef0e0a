package com.evdavex.stable.container;

import com.evdavex.stable.bridge.ComponentValue;

/**
 * A form control: its value for the form, its reset, and its control kind.
 */
public interface Component {

  void reset();

  ComponentValue values();

  int getType();
}
