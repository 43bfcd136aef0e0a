/*
 * Base class for the parsed CSS rules, supplying platform separators plus two name helpers used
 * while reading declarations.
 */
package com.evdavex.stable.css;

import java.io.Serializable;

public class CssElement implements Serializable {
  private static final long serialVersionUID = 1L;
  public static final String lineSeparator = System.getProperty("line.separator");
  public static final String fileSeparator = System.getProperty("file.separator");

  /**
   * Each prefix is removed wherever it occurs in the string, not only at the start.
   */
  public static String stripVendorPrefix(String s) {
    return s.replace("-webkit-", "").replace("-moz-", "").replace("-ms-", "").replace("-o-", "")
        .replace("@keyframes ", "");
  }

  public static String toCamelCase(String s) {
    if(s == null) {
      return "";
    }
    int length = s.length();
    StringBuilder sb = new StringBuilder(length);
    for(int i = 0; i < length; i ++) {
      char c = s.charAt(i);
      if(c == '-') {
        // "font-size" becomes "fontSize". A trailing '-' is dropped, and null returns "".
        if (++ i < length) {
          sb.append(Character.toUpperCase(s.charAt(i)));
        }
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
