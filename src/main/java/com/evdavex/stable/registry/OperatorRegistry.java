/*
 * Maps names to component factories; registering a name again replaces its factory, and find
 * returns null for unknown names.
 */
package com.evdavex.stable.registry;

import java.util.HashMap;
import java.util.Map;

public class OperatorRegistry {

  private final Map<String, ComponentFactory<?>> operators = new HashMap<String, ComponentFactory<?>>();

  public void register(String type, ComponentFactory<?> operator) {
    operators.put(type, operator);
  }

  public ComponentFactory find(String type) {
    return operators.get(type);
  }

}
