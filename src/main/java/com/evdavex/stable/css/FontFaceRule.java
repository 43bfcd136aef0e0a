/*
 * Models an @font-face rule. It keeps the text between the braces and parses its "name: value"
 * pairs into a map, and the rule's identity is its font-family value.
 */
package com.evdavex.stable.css;

import java.util.HashMap;
import java.util.Objects;

public class FontFaceRule extends CssElement {

  private static final long serialVersionUID = 1L;

  private String fontFamily;
  private HashMap<String, String> declarations = new HashMap<String, String>();

  private String body;

  FontFaceRule(String cssSource) {
    // The body runs from the first '{' to the first '}'. Source without both braces throws from
    // substring.
    this.body = cssSource.substring(cssSource.indexOf("{") + 1, cssSource.indexOf("}"));
    parseDeclarations();
    fontFamily = declarations.get("font-family");
  }

  public String getFontFamily() {
    fontFamily = declarations.get("font-family");
    return fontFamily;
  }

  void parseDeclarations() {
    String[] result = body.split(";");
    for (int i1 = 0; i1 < result.length; i1++) {
      if (result[i1].contains(":")) {
        // Splitting on every ':' means a declaration whose value holds another colon yields more
        // than two parts, and it is skipped.
        String[] vals = result[i1].split(":");
        if (vals.length == 2) {
          declarations.put(vals[0].trim(), vals[1].trim());
        }
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FontFaceRule)) return false;
    FontFaceRule r = (FontFaceRule) o;
    // Rules count as equal when their font-family values match; a missing font-family only
    // matches another missing one.
    if (Objects.equals(r.getFontFamily(), fontFamily)) return true;
    return false;
  }

  @Override
  public String toString() {
    String dec = "";
    // HashMap iteration gives no fixed order, so the declaration order can differ from the source.
    for (String ds : declarations.keySet()) {
      String d = ds + ":" + declarations.get(ds) + ";" + lineSeparator;
      dec += "\t" + d;
    }
    return "@font-face {" + lineSeparator + dec + "}";
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, at the price of every rule landing in one hash
    // bucket.
    return 0;
  }
}
