package com.evdavex.stable.container;

/**
 * A form that submit and reset buttons act on.
 */
public interface ActionHandler {

  void onSubmit();

  void onReset();
}
