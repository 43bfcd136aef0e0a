package com.evdavex.stable.listview;

/**
 * View types of header and footer rows: each such row gets its own type, made from its adapter
 * position in a band of ints that hashed cell-type names leave alone.
 */
final class ViewTypeCodes {
  private static final int BASE = Integer.MIN_VALUE;
  private static final int RANGE = 0x10000;

  private ViewTypeCodes() {
  }

  static boolean isSpecialType(int type) {
    return type >= BASE && type < BASE + RANGE;
  }

  static int encodeType(int position) {
    return BASE + position;
  }

  static int decodeIndex(int type) {
    return type - BASE;
  }
}
