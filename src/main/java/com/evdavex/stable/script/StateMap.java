package com.evdavex.stable.script;

import com.evdavex.stable.json.AttributeWriter;

/**
 * The binding state of a component tree: for each view tag, its attributes and their data paths.
 * Its text is JSON.
 */
public class StateMap extends AttributeWriter {

  private static final long serialVersionUID = -4436209870337851160L;

  /**
   * The attribute-to-path map of one view.
   */
  public static class Attributes extends AttributeWriter {

    private static final long serialVersionUID = 7012286329046434880L;
  }
}
