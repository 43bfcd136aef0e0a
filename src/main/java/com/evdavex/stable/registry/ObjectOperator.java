/*
 * Carries out script requests on native objects: each call finds a component factory in the
 * registry and the target in the object store, then hands creation, updates, property reads, event
 * toggles, method calls or removal to that factory. The first string argument is the object's key
 * in the store and id is the factory name; a null id is recovered from the type name recorded at
 * creation.
 */
package com.evdavex.stable.registry;

import com.evdavex.stable.log.Logger;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.script.ScriptError;
import com.evdavex.stable.script.ScriptObject;

public class ObjectOperator {

  private final ModuleContext engine;
  private final OperatorRegistry operators;
  private final ObjectStore objects;

  public ObjectOperator(ModuleContext engine) {
    this.engine = engine;
    operators = engine.getOperatorRegistry();
    objects = engine.getObjectStore();
  }

  /**
   * For example create("b1", "button", props) stores the result under "b1" with type name
   * "button", binds its view and applies props only when they have entries; a null result is
   * returned without being stored.
   */
  public final Object create(String type, String id, Object properties) {
    ComponentFactory operator = findOperator(type, id);
    Object result = null;
    if (operator == null) {
      if (engine.isDebugMode()) {
        engine.getLogger().onError(ScriptError.fromMessage("create type not suport: " + id));
      }
      Logger.discardThrowable("create type not suport: " + id, (Throwable) null);
      return null;
    }
    JsonMap props = JsonMap.toJsonMap(properties);
    result = operator.create(type, props);
    if (result != null) {
      objects.add(type, result, id);
      operator.bindView(type, result);
      if (!props.hasNoEntries()) {
        operator.applyAttributes(type, result, props);
      }
    }
    return result;
  }

  /**
   * Throws RuntimeException rather than returning null when no factory is registered under the
   * resolved name.
   */
  public final ComponentFactory findOperator(String type, String id) {
    if(id == null) { 
      id = objects.getTypeName(type);
    }
    ComponentFactory result = operators.find(id);
    if (result == null) {
      throw new RuntimeException("Could not find operator with id " + "\"" + type + "\" "
          + "or object type " + "\"" + id + "\"");
    }
    return result;
  }

  public final void release(Object obj) {
    engine.release();
  }

  public final void update(String type, Object properties, String id) {
    JsonMap props = JsonMap.toJsonMap(properties);
    // Empty properties return before the factory lookup, so an unknown type does not throw here.
    if (props.hasNoEntries()) {
      return;
    }
    ComponentFactory operator = findOperator(type, id);
    operator.applyAttributes(type, objects.getObject(type), props);
  }

  @SuppressWarnings("unchecked")
  public final Object read(String type, String property, String id) {
    ComponentFactory<Object> operator = (ComponentFactory<Object>) findOperator(type, id);
    Object target = objects.getObject(type);
    Object result = null;
    // The accessor is asked first; a missing accessor or a null answer falls back to the factory's
    // own getProperty.
    Accessor accessor = operator.getAccessor(target);
    if (accessor != null) {
      result = accessor.getProperty(target, property);
    }
    if (result == null) {
      result = operator.getProperty(target, property);
    }
    return result;
  }

  public final void setAttribute(String type, String property, boolean enabled, String id) {
    ComponentFactory operator = findOperator(type, id);
    // Needs an object already stored under type, since its script object records which events are
    // enabled.
    ScriptObject model = objects.getType(type);
    if (enabled) {
      model.addEvent(property);
    } else {
      model.removeEvent(property);
    }
    operator.bindProperty(type, objects.getObject(type), property, enabled);
  }

  public final Object invoke(String type, String method, Object properties, JsEmitter eventManager, String id) {
    JsonMap props = JsonMap.toJsonMap(properties);
    ComponentFactory operator = findOperator(type, id);
    return operator.callMethod(objects.getObject(type), method, props, eventManager);
  }

  public final void remove(String type, String id) {
    ComponentFactory operator = findOperator(type, id);
    if (operator != null) {
      // The view is detached while the object is still in the store, and the store entry is
      // dropped afterwards.
      operator.detachView(objects.getObject(type));
      objects.remove(type);
    }
  }

}
