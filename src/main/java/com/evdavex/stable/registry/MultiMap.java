/*
 * Keeps several distinct values per string key in hash sets and hands them out by exact runtime
 * class, either leaving them in place with get or removing them with take; a key is dropped once
 * its last value is taken.
 */
package com.evdavex.stable.registry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MultiMap {
  private final Map<String, Set<Object>> values = new HashMap<>();

  /**
   * Equal values under one name are stored once, because the backing set ignores duplicates.
   */
  public void add(String name, Object value) {
    Set<Object> valueSet = values.get(name);
    if (valueSet == null) {
      valueSet = new HashSet<>();
    }
    valueSet.add(value);
    values.put(name, valueSet);

  }
  
  public <T> T take(String name, Class<T> type) {
    Set<Object> values = this.values.get(name);
    if (values != null) {
      T object = removeFirstOfType(values, type);
      if (values.isEmpty()) {
        this.values.remove(name);
      }
      return object;
    }
    return null;
  }
  
  public void removeAll(String name) {
    Set<Object> values = this.values.get(name);
    if (values != null) {
      this.values.remove(name);
    }
  }
  
  // Removes the first value whose class is exactly the given type and returns it.
  private <T> T removeFirstOfType(Set<Object> values, Class<T> type) {
    Iterator<Object> iterator = values.iterator();
    T object = null;
    while (iterator.hasNext()) {
      Object value = iterator.next();
      // Exact class match: a subclass instance is not returned for its superclass, and with
      // several matches the one returned depends on hash set iteration order.
      if (value.getClass() == type) {
        iterator.remove();
        @SuppressWarnings("unchecked")
        T casted = (T)value;
        object = casted;
        break;
      }
    }
    return object;
  }
  
  public <T> T get(String name, Class<T> type) {
    Set<Object> values = this.values.get(name);
    if (values != null) {
      for (Object value : values) {
        if (value.getClass().equals(type)) {
          @SuppressWarnings("unchecked")
          T casted  = (T)value;
          return casted;
        }
      }
    }
    return null;
  }

}
