package com.evdavex.stable.listview;

import com.evdavex.stable.prefs.CompatFlags;

/**
 * Global list switches, read from the compat flags: while the flag is enabled, list layout is held
 * back (ListViewModule defers loading meanwhile); in forced mode script-built cells are built ahead.
 */
final class ListSettings {
  private ListSettings() {
  }

  static boolean isLayoutSuspended() {
    return CompatFlags.isEnabled();
  }

  static boolean isTypeCacheEnabled() {
    return CompatFlags.isForced();
  }
}
