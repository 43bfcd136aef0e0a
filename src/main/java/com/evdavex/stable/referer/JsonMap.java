/*
 * Builds a JSON-like map on AttributeWriter and converts it both ways between plain Java maps and
 * lists and nested JsonMaps. Wrapping turns each Map into a JsonMap and walks lists element by
 * element, dropping values that V8BufferUtils calls undefined. Unwrapping reverses this into
 * HashMaps and ArrayLists. Reads are typed: by key, by dotted path, as maps, as lists with number
 * conversion, or as a FontStyle. A referer string rides alongside the entries and is carried by
 * clone and copy.
 */
package com.evdavex.stable.referer;

import com.evdavex.stable.frame.FrameItem;
import com.evdavex.stable.json.AttributeException;
import com.evdavex.stable.json.AttributeWriter;
import com.evdavex.stable.style2.FontStyle;
import com.evdavex.stable.script.V8BufferUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonMap extends AttributeWriter implements FrameItem {

	private static final long serialVersionUID = -8116440550893300252L;
	/**
	 * This is kept outside the entries, so the wrap and unwrap helpers never see it.
	 */
	private String referer;
	
	/**
	 * With a JsonMap, the same instance comes back. A Map is wrapped. A String is parsed, and if
	 * parsing fails a stack trace is printed and the string is stored under "js_parameters". Null
	 * gives an empty map, and 5 gives {"js_parameters":5}. A List does not wrap to a JsonMap, so
	 * the original list is stored under "js_parameters".
	 */
	public static JsonMap toJsonMap(Object data) {
		JsonMap value = null;
		Object wrapped;
		if(data instanceof JsonMap) {
			value = (JsonMap)data;
		}else if((wrapped = JsonMap.wrapValue(data)) instanceof JsonMap){
			value = (JsonMap)wrapped;
		}else {
			if(data instanceof String) {
				value = JsonMap.parseOrNull((String)data);
			}
			if(value == null) {
				value = new JsonMap();
				if(data != null) {
					value.setValue("js_parameters", data);
				}
			}
		}
		return value;
	}
	
	public static JsonMap wrapMap(Map data) {
		JsonMap result = new JsonMap();
		for(Iterator<Map.Entry> it = data.entrySet().iterator(); it.hasNext();){
			Map.Entry entry = it.next();
			// Keys are cast to String, so a map with other key types throws ClassCastException.
			String key = (String)entry.getKey();
			Object value = entry.getValue();
			if(V8BufferUtils.isUndefined(value)) {
				continue;
			}
			// Nested maps and lists are wrapped recursively, so {"a":{"b":1}} becomes a JsonMap
			// holding a JsonMap.
			result.setValue(key, JsonMap.wrapValue(value));
		}
		return result;
	}
	
	private static Object wrapValue(Object value) {
		if(value instanceof Map) {
			return JsonMap.wrapMap((Map)value);
		}else if(value instanceof List) {
			return JsonMap.wrapList((List)value);
		}else {
			return value;
		}
	}
	
	/**
	 * This does the same work as toMapObject, with only the declared return type differing.
	 */
	public static Map toMap(JsonMap oldMap){
		Map newMap = new HashMap();
		for(Iterator<Map.Entry<String, Object>> it = oldMap.entrySet().iterator(); it.hasNext();){
		    Map.Entry<String, Object> entry = it.next();
		    String key = entry.getKey();
		    Object value = entry.getValue();
		    value = unwrapValue(value);
		    newMap.put(key, value);
		}
		return newMap;
	}
	
	public static Object toMapObject(JsonMap oldMap){
		Map newMap = new HashMap();
		for(Iterator<Map.Entry<String, Object>> it = oldMap.entrySet().iterator(); it.hasNext();){
		    Map.Entry<String, Object> entry = it.next();
		    String key = entry.getKey();
		    Object value = entry.getValue();
		    value = unwrapValue(value);
		    newMap.put(key, value);
		}
		return newMap;
	}
	
	/**
	 * A null argument unwraps to null and yields an empty HashMap rather than null.
	 */
	public static Map toMapOrEmpty(JsonMap oldMap) {
		Object map = unwrapValue(oldMap);
		if(map instanceof Map) {
			return (Map)map;
		}else {
			return new HashMap();
		}
	}
	
	private static List<Object> wrapList(List<Object> oldList){
		List<Object> newList = AttributeWriter.newSizedList(oldList.size());
		for(Iterator<Object> it = oldList.iterator(); it.hasNext();){
			Object value = it.next();
			value = JsonMap.wrapValue(value);
			newList.add(value);
		}
		return newList;
	}
	
	/**
	 * Anything that is neither a JsonMap nor a List, including null, is returned unchanged.
	 */
	public static Object unwrapValue(Object value){
		if(value instanceof JsonMap) {
			value = toMapObject((JsonMap)value);
		}else if(value instanceof List) {
			List<Object> data = (List<Object>)value;
			value = unwrapList(data);
		}
		return value;
	}
	
	public static List<Object> unwrapList(List<Object> oldList){
		List<Object> newList = new ArrayList(oldList.size());
		for(Iterator<Object> it = oldList.iterator(); it.hasNext();){
			Object value = it.next();
			value = unwrapValue(value);
			newList.add(value);
		}
		return newList;
	}
	
	public static JsonMap parse(String simpleJson) throws AttributeException {
		return new JsonMap(simpleJson);
	}

	/**
	 * Returns null instead of throwing when the text does not parse.
	 */
	public static JsonMap parseOrNull(String simpleJson) {
		JsonMap obj = null;
		try {
			obj = new JsonMap(simpleJson);
		}catch(AttributeException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public JsonMap(String simpleJson) throws AttributeException {
		super(simpleJson);
	}
	
	public JsonMap(){
		
	}

	public JsonMap(Map data){
		super(data);
	}
	
	public JsonMap(JsonMap data){
		// Without the cast the call would resolve to this same constructor instead of
		// JsonMap(Map).
		this((Map)data);
	}

	@Override
	public JSONObject asJSONObject(){
		return new JSONObject(this);
	}

	/**
	 * A null argument is ignored, and keys already present take the incoming values.
	 */
	public void merge(JsonMap simpleJson){
		if(simpleJson != null){
			super.putAll(simpleJson);
		}
	}

	@Override
	public final String toJsonString(){
		return toString();
	}

	public final void setValue(String key, Object value){
		put(key, value);
	}

	public boolean hasNoEntries(){
		return length() == 0;
	}

	@Override
	public JsonMap clone(){
		JsonMap simpleJson = new JsonMap();
		simpleJson.setReferer(getReferer());
		simpleJson.merge(this);
		return simpleJson;
	}
	
	/**
	 * Unlike clone, this carries only the referer and no entries.
	 */
	public JsonMap copy() {
		JsonMap simpleJson = new JsonMap();
		simpleJson.setReferer(getReferer());
		return simpleJson;
	}

	/**
	 * If putAttribute fails, the error is swallowed and an empty map is returned.
	 */
	public static JsonMap of(String label, Object value){
		JsonMap res = new JsonMap();
		try{
			res.putAttribute(label, value);
		}catch(AttributeException ex){}
		return res;
	}
	
	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public boolean hasKey(String key){
		if(key != null) {
			return super.has(key);
		}
		return false;
	}
	
	/**
	 * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
	 * assignment.
	 */
	public <T> T getValue(String key) {
		return (T)opt(key);
	}

	public JsonMap getMap(String key){
		Object o = opt(key);
		if(o instanceof JsonMap){
			return (JsonMap)o;
		}else {
			return null;
		}
	}

	public JsonMap getJsonMap(String key){
		Object o = opt(key);
		if(o instanceof JsonMap){
			return (JsonMap)o;
		}else {
			return null;
		}
	}
	
	// resolves dotted keys such as "a.b.c" through nested maps
	public <T> T getByPath(String key) {
		if(key.contains(".")) {
			String [] path = key.split("\\.");
			int size = path.length;
			JsonMap node = this.getJsonMap(path[0]);
			if(node == null) {
				return null;
			}
			for(int i = 1;i<size;i++) {
				String next = path[i];
				if(i == size - 1){
					if(node != null) {
						return (T)node.opt(next);
					}else {
						return null;
					}
				}else {
					if(node != null) {
						node = node.getJsonMap(next);
					}else {
						node = null;
					}
				}
			}
		}else {
			return (T)getValue(key);
		}
		return null;
	}
	
	/**
	 * Returns null for a missing key and throws for a non-list value. When an element does not
	 * match type, numeric targets are converted: [1, 2.5] read as Integer becomes [1, 2].
	 * Non-numeric targets throw.
	 */
	public <T> List<T> getList(String key, Class<T> type){
		Object value = getValue(key);
		if(value == null) {
			return null;
		}
		if(!List.class.isInstance(value)) {
			String msg = MessageFormat.format("Attribute {0} is not an instance of {1} but of {2}", key, List.class.getName(), value.getClass().getName());
		    throw new IllegalStateException(msg);
		}
		List<T> list = (List<T>)value;
		if(type != null && !allInstances((Collection<?>)list, type)) {
			if(!Number.class.isAssignableFrom(type)) {
				throw typeMismatch(type);
			}
			list = convertNumbers(list, type);
		}
		return list;
	}
	
	public FontStyle getFont(String key) {
		try {
			// A value that is not a JsonMap fails here and is rethrown below with the key named.
			JsonMap value = getValue(key);
			return FontStyle.fromJsonObject(value);
		} catch(Exception e) {
			throw new IllegalStateException("Could not create Font from " + key, e);
		}
	}
	

	private boolean allInstances(Collection<?> collection, Class<?> type) {
		if(collection != null) {
			for(Object item : collection) {
				// Null elements pass this check.
				if(item != null && !type.isInstance(item)) {
					return false;
				}
			}
		}
		return true;
	}
	
	private IllegalStateException typeMismatch(Class<?> expectedClass) {
		String msg = MessageFormat.format("Collection element is not an instance of {0}", expectedClass.getSimpleName());
	    return new IllegalStateException(msg);
	}
	
	private <T> List<T> convertNumbers(List<T> list, Class<T> targetType) {
		List<T> result = newList();
		for(Iterator<T> it = list.iterator(); it.hasNext();) {
			Object item = it.next();
			// A null element fails here, even though allInstances let it through.
			if(!Number.class.isInstance(item)) {
				throw new IllegalStateException("List entry is not of type Number.");
			}
			Number number = (Number) item;
			if(targetType == Integer.class) {
				result.add((T) Integer.valueOf(number.intValue()));
			} else if(targetType == Float.class) {
				result.add((T) Float.valueOf(number.floatValue()));
			} else if(targetType == Double.class) {
				result.add((T) Double.valueOf(number.doubleValue()));
			} else if(targetType == Long.class) {
				result.add((T) Long.valueOf(number.longValue()));
			} else if(targetType == Short.class) {
				result.add((T) Short.valueOf(number.shortValue()));
			} else if(targetType == Byte.class) {
				result.add((T) Byte.valueOf(number.byteValue()));
			}
		}
		return result;
	}
	
}
