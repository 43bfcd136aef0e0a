/*
 * Keeps each created native object under a name, with a reverse lookup from object to record and
 * an index by exact runtime class. add writes all three maps and remove clears all three for the
 * given name. Each record resolves its script-side type lazily through the shared Resolver and
 * caches it.
 */
package com.evdavex.stable.registry;

import com.evdavex.stable.script.ScriptObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ObjectStore {

  public interface Resolver {
    ScriptObject resolve(String id);
  }

  /**
   * One stored object with its name, the type name given at creation and the resolver for its
   * script type.
   */
  public static class ObjectRecord {

    private ScriptObject type;
    private final String name;
    private final Object object;
    private final String typeName;
    private final Resolver resolver;

    public String getName() {
      return name;
    }

    /**
     * Resolved on the first call and cached, so the resolver runs once per record unless it
     * returns null.
     */
    public ScriptObject getType() {
      if (type == null) {
        type = resolver.resolve(name);
      }
      return type;
    }

    public Object getObject() {
      return object;
    }

    public String getTypeName() {
      return typeName;
    }

    private ObjectRecord(String name, Object object, String typeName, Resolver resolver) {
      this.name = name;
      this.object = object;
      this.typeName = typeName;
      this.resolver = resolver;
    }
  }

  private Resolver resolver;
  private final HashMap<Class<?>, List<ObjectRecord>> byClass;
  private final HashMap<String, ObjectRecord> byName;
  /**
   * Keyed by the object itself, so lookups rely on the object's equals and hashCode.
   */
  private final HashMap<Object, ObjectRecord> byObject;

  public ObjectStore(Resolver resolver) {
    this.resolver = resolver;
    byClass = new HashMap<Class<?>, List<ObjectRecord>>();
    byName = new HashMap<String, ObjectRecord>();
    byObject = new HashMap<Object, ObjectRecord>();
  }

  /**
   * The object's runtime class at this moment is the index key that unindex later looks up.
   */
  public final void add(String name, Object object, String typeName) {
    ObjectRecord record = new ObjectRecord(name, object, typeName, resolver);
    byName.put(name, record);
    byObject.put(object, record);
    index(object.getClass(), record);
  }

  public final ObjectRecord getRecord(String name) {
    return byName.get(name);
  }

  public final ScriptObject getType(String name) {
    ObjectRecord record = getRecord(name);
    ScriptObject result = null;
    if (record != null) {
        result = record.getType(); 
    }
    return result;
  }

  public final Object getObject(String name) {
    // Object.class accepts any value, so this overload returns null only for an unknown name and
    // never throws the type mismatch error.
    return getObject(name, Object.class);
  }

  public final String getTypeName(String name) {
    ObjectRecord record = getRecord(name);
    String result = null;
    if (record != null) {
        result = record.getTypeName(); 
    }
    return result;
  }

  public final void remove(String name) {
    ObjectRecord record = byName.remove(name);
    if (record != null) {
      byObject.remove(record.getObject());
      unindex(record);
    }
  }

  public final ScriptObject typeOf(Object wrapper) {
    ScriptObject result = null;
    ObjectRecord record = findRecord(wrapper);
    if (record != null) {
        result = record.getType(); 
    }
    return result;
  }

  public final String typeNameOf(Object wrapper) {
    String result = null;
    ObjectRecord record = findRecord(wrapper);
    if (record != null) {
        result = record.getTypeName();
    }
    return result;
  }

  public final String nameOf(Object wrapper) {
    String result = null;
    ObjectRecord record = byObject.get(wrapper);
    if (record != null) {
        result = record.getName(); 
    }
    return result;
  }

  /**
   * Scans every record and keeps values whose class is the given type or a subtype, unlike the
   * exact-class index.
   */
  public final <T> List<T> getAll(Class<T> clazz) {
    List<T> list = new ArrayList<T>();
    for (ObjectRecord record : byName.values()) {
      Object value = record.getObject();
      if (clazz.isAssignableFrom(value.getClass())) {
        @SuppressWarnings("unchecked")
        T object = (T)value;
        list.add(object);
      }
    }
    return list;
  }

  public final <T> T getObject(String name, Class<T> type) {
    T result = null;
    ObjectRecord record = byName.get(name);
    if (record != null) {
      Object object = record.getObject();
      // A stored value of another type raises IllegalStateException, e.g. asking for String when
      // an Integer is stored gives "Object is not an instance of String: Integer"; an unknown name
      // returns null.
      if (!type.isInstance(object)) {
        String template = "Object is not an instance of {0}: {1}";
        String typeName = type.getSimpleName();
        String objectName = object.getClass().getSimpleName();
        String message = MessageFormat.format(template, typeName, objectName);
        throw new IllegalStateException(message);
      }
      @SuppressWarnings("unchecked")
      T casted = (T) object;
      result = casted;
    }
    return result;
  }

  public final ObjectRecord findRecord(Object wrapper) {
    return byObject.get(wrapper);
  }

  public final List<ObjectRecord> getAllRecords() {
    // Returns a new list the caller may change without touching the store, though the records in
    // it are shared.
    return new ArrayList<ObjectRecord>(byName.values());
  }

  public final boolean contains(String id) {
    return byName.containsKey(id);
  }

  private void index(Class<?> clazz, ObjectRecord wrapper) {
    List<ObjectRecord> list = byClass.get(clazz);
    if (list == null) {
      list = new ArrayList<ObjectRecord>();
      byClass.put(clazz, list);
    }
    list.add(wrapper);
  }

  private void unindex(ObjectRecord record) {
    Class<?> clazz = record.getObject().getClass();
    List<ObjectRecord> list = byClass.get(clazz);
    list.remove(record);
    // Empty lists are dropped so the class index holds only classes with stored objects.
    if (list.isEmpty()) {
      byClass.remove(clazz);
    }
  }

}
