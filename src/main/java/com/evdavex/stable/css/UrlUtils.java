package com.evdavex.stable.css;

/**
 * Helpers for CSS functional notation such as url(...), rgb(...) and linear-gradient(...).
 */
public class UrlUtils {

  /**
   * The text inside url(...), without quotes, or null when the value is no url().
   */
  public static String parseUrl(String value) {
    if (value == null) return null;
    String s = value.trim();
    if (!s.startsWith("url(") || !s.endsWith(")")) return null;
    s = s.substring(4, s.length() - 1).trim();
    if (s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0)) {
      s = s.substring(1, s.length() - 1);
    }
    return s;
  }

  /**
   * The comma-separated arguments inside the outer parentheses of a function, with their
   * whitespace taken out: "linear-gradient(to right, rgb(1, 2, 3), red)" gives "toright",
   * "rgb(1,2,3)" and "red".
   */
  public static String[] splitArguments(String function) {
    int open = function.indexOf('(');
    int close = function.lastIndexOf(')');
    if (open < 0 || close < open) return new String[0];
    java.util.List<String> args = new java.util.ArrayList<String>();
    StringBuilder current = new StringBuilder();
    int depth = 0;
    for (int i = open + 1; i < close; i++) {
      char c = function.charAt(i);
      if (c == '(') depth++;
      else if (c == ')') depth--;
      if (c == ',' && depth == 0) {
        args.add(current.toString());
        current.setLength(0);
      } else if (!Character.isWhitespace(c)) {
        current.append(c);
      }
    }
    args.add(current.toString());
    return args.toArray(new String[0]);
  }
}
