package com.evdavex.stable.css;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * CSS properties that browsers once took only with vendor prefixes.
 */
class PrefixedProperties {
  static final Collection<String> prefixedProperties = new HashSet<String>(Arrays.asList(
      "animation", "appearance", "backface-visibility", "box-shadow", "box-sizing", "filter",
      "transform", "transform-origin", "transition", "user-select"));
}
