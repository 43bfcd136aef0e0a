/*
 * Represents a named script-side object and the event names registered on it. fireEvent and
 * invokeFunction call the script through the Renderer only for registered names, while the other
 * call methods go to the renderer without that check. Equality and hash use the name alone, so
 * registered events do not affect lookups in sets or maps.
 */
package com.evdavex.stable.script;

import com.evdavex.stable.referer.JsonMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptObject {

  private final String name;
  private final List<String> registeredEvents;
  private final Renderer bridge;

  public ScriptObject(String name, Renderer bridge) {
    this.name = name;
    this.bridge = bridge;
    this.registeredEvents = new ArrayList<String>();
  }

  public String getName() {
    return name;
  }

  public Object callFunction(String name) {
    return this.invokeFunction(name, null);
  }

  public boolean hasEvent(String type) {
    return registeredEvents.contains(type);
  }

  public void removeEvent(String type) {
    // The list allows duplicates and remove drops only one occurrence, so an event added twice
    // stays registered after one removal.
    registeredEvents.remove(type);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof ScriptObject)) {
      return false;
    }
    ScriptObject other = (ScriptObject) object;
    return name.equals(other.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return "object[" + name + "]@" + registeredEvents;
  }

  public void addEvent(String type) {
    registeredEvents.add(type);
  }

  public void fireEvent(String type, Map<String, Object> params) {
    if (registeredEvents.contains(type)) {
      if (params == null) {
        params = Collections.emptyMap();
      }
      // Passes immediate true, which ScriptExecutor queues on its dispatcher instead of running
      // here.
      bridge.invokeScript(name, type, params, true);
    }
  }

  public Object invokeFunction(String name, Map<String, Object> args) {
    if (registeredEvents.contains(name)) {
      if (args == null) {
        args = Collections.emptyMap();
      }
      // The parameter name shadows the field: it is the function called, while this.name is the
      // object targeted; immediate false makes the script's result come back.
      return bridge.invokeScript(this.name, name, args, false);
    }
    return null;
  }

  public Object callWithArgument(String name, String key, Object values) {
    Map<String, Object> args = new HashMap();
    args.put(key, values);
    return this.invokeFunction(name, args);
  }

  public Object callMethod(String method, Object args) {
    return bridge.invokeProperty(name, method, args);
  }

  public String invokeWithValue(String method, Object property, int sequence) {
    Object values = property;
    // JsonMap values are converted with toMapOrEmpty before they reach the renderer; other values
    // pass unchanged.
    if (values instanceof JsonMap) {
      JsonMap map = (JsonMap) values;
      values = JsonMap.toMapOrEmpty(map);
    }
    return bridge.invokeWithIndex(this.name, method, values, sequence);
  }

  public void setProperty(String method, String property, Object value, int sequence) {
    Object values = value;
    if (value instanceof JsonMap) {
      values = JsonMap.toMapOrEmpty((JsonMap) value);
    }
    bridge.invokeMethod(name, method, property, values, sequence);
  }
}
