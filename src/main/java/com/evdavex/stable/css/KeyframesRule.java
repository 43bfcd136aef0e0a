/*
 * Stores an @keyframes rule as its name and raw body, with vendor prefixes stripped, and writes it
 * back out as one @keyframes block.
 */
package com.evdavex.stable.css;

public class KeyframesRule extends CssElement {
  private static final long serialVersionUID = 1L;
  private String body;
  private String name;

  public KeyframesRule(String cssSource) {
    cssSource = stripVendorPrefix(cssSource);
    // Taking the last '}' keeps the nested frame blocks inside the body.
    body = cssSource.substring(cssSource.indexOf("{") + 1, cssSource.lastIndexOf("}"));
    name = cssSource.substring(0, cssSource.indexOf("{"));
  }

  @Override
  public boolean equals(Object o) {
    // Returns false for every argument, including this same object.
    return false;
  }

  @Override
  public String toString() {
    return "@keyframes " + name + " {" + body + "}";
  }

}
