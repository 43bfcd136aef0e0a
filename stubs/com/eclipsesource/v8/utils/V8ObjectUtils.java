/*
 * Stand-in for the J2V8 binding (com.eclipsesource.v8), whose builds can't run here: the members
 * the engine calls, with the script work handed to Rhino (org.mozilla:rhino). See ../V8.java.
 */
package com.eclipsesource.v8.utils;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.V8Value;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deep conversion of script values to Java: objects to maps, arrays to lists, buffers and typed
 * arrays to their holders, functions as they are unless an adapter takes them; and of Java maps
 * and lists to script objects and arrays.
 */
public class V8ObjectUtils {

  private static final TypeAdapter NONE = new TypeAdapter() {
    @Override
    public Object adapt(int type, Object value) {
      return DEFAULT;
    }
  };

  public static Object getValue(Object value) {
    return convert(value, NONE);
  }

  /**
   * An undefined element (or one past the end) gives null.
   */
  public static Object getValue(V8Array array, int index, TypeAdapter adapter) {
    Object value = array.get(index);
    return value == V8.getUndefined() ? null : convert(value, adapter == null ? NONE : adapter);
  }

  private static Object convert(Object value, TypeAdapter adapter) {
    if (!(value instanceof V8Value) || value == V8.getUndefined()) {
      return value;
    }
    int type = value instanceof V8Function ? V8Value.V8_FUNCTION
        : value instanceof V8TypedArray ? V8Value.V8_TYPED_ARRAY
        : value instanceof V8ArrayBuffer ? V8Value.V8_ARRAY_BUFFER
        : value instanceof V8Array ? V8Value.V8_ARRAY : V8Value.V8_OBJECT;
    Object adapted = adapter.adapt(type, value);
    if (adapted != TypeAdapter.DEFAULT) {
      return adapted;
    }
    switch (type) {
      case V8Value.V8_TYPED_ARRAY:
        return new TypedArray((V8TypedArray) value);
      case V8Value.V8_ARRAY_BUFFER:
        return new ArrayBuffer((V8ArrayBuffer) value);
      case V8Value.V8_FUNCTION:
        return value;
      case V8Value.V8_ARRAY: {
        V8Array array = (V8Array) value;
        int length = array.length();
        List<Object> list = new ArrayList<Object>(length);
        for (int i = 0; i < length; i++) {
          list.add(convert(array.get(i), adapter));
        }
        return list;
      }
      default: {
        V8Object object = (V8Object) value;
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : object.getKeys()) {
          map.put(key, convert(object.get(key), adapter));
        }
        return map;
      }
    }
  }

  /**
   * Pushes a Java value onto the array: maps and lists as new script objects and arrays, their
   * items converted the same way.
   */
  public static void pushValue(V8 v8, V8Array array, Object value) {
    if (value instanceof Map || value instanceof List) {
      V8Object object = toV8(v8, value);
      array.push(object);
      object.close();
    } else {
      array.push(value);
    }
  }

  private static V8Object toV8(V8 v8, Object value) {
    if (value instanceof List) {
      V8Array array = v8.newArray();
      for (Object item : (List<?>) value) {
        pushValue(v8, array, item);
      }
      return array;
    }
    V8Object object = v8.newObject();
    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
      String key = String.valueOf(entry.getKey());
      Object item = entry.getValue();
      if (item instanceof Map || item instanceof List) {
        V8Object child = toV8(v8, item);
        object.add(key, child);
        child.close();
      } else if (item == null) {
        object.addNull(key);
      } else if (item instanceof V8Value) {
        object.add(key, (V8Value) item);
      } else if (item instanceof Boolean) {
        object.add(key, (Boolean) item);
      } else if (item instanceof Integer) {
        object.add(key, (Integer) item);
      } else if (item instanceof Number) {
        object.add(key, ((Number) item).doubleValue());
      } else {
        object.add(key, (String) item);
      }
    }
    return object;
  }

  /**
   * The array's elements as a Java array of the element type (1 int, 2 double, 3 boolean,
   * 4 String), filled into result when it is such an array and long enough.
   */
  public static Object getTypedArray(V8Array array, int type, Object result) {
    int length = array.length();
    Class<?> componentType = type == V8Value.INTEGER ? int.class
        : type == V8Value.DOUBLE ? double.class
        : type == V8Value.BOOLEAN ? boolean.class : String.class;
    if (result == null || result.getClass().getComponentType() != componentType
        || Array.getLength(result) < length) {
      result = Array.newInstance(componentType, length);
    }
    for (int i = 0; i < length; i++) {
      Object item = array.get(i);
      if (type == V8Value.INTEGER) {
        Array.setInt(result, i, ((Number) item).intValue());
      } else if (type == V8Value.DOUBLE) {
        Array.setDouble(result, i, ((Number) item).doubleValue());
      } else if (type == V8Value.BOOLEAN) {
        Array.setBoolean(result, i, Boolean.TRUE.equals(item));
      } else {
        Array.set(result, i, item == null ? null : item.toString());
      }
    }
    return result;
  }
}
