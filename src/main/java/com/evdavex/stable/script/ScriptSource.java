/*
 * Collects a named set of startup scripts as parallel key and value lists, plus a list of URIs;
 * toMap rebuilds the lists into a map in insertion order.
 */
package com.evdavex.stable.script;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScriptSource {

  private String name;
  private List<String> keys;
  private List<String> values;
  private List<Uri> uris;

  public ScriptSource(String name) {
    this.name = name;
    this.keys = new ArrayList();
    this.values = new ArrayList();
    this.uris = new ArrayList();
  }

  public void addEntries(Map<String, String> extras) {
    for (Map.Entry<String, String> entry : extras.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      keys.add(key);
      values.add(value);
    }
  }

  public List<Uri> getUris() {
    return uris;
  }

  public Map<String, String> toMap() {
    Map<String, String> map = new LinkedHashMap();
    for (int i = 0; i < keys.size(); i++) {
      String key = keys.get(i);
      String value = values.get(i);
      // A repeated key keeps its first position but takes the later value, so entries a.js→x then
      // a.js→y give {a.js=y}.
      map.put(key, value);
    }
    return map;
  }

  public String getName() {
    return name;
  }

  public boolean hasSingleValue() {
    // Counts every added value, duplicates included, and also returns true when there are no
    // entries.
    return values.size() <= 1;
  }

  public void addUri(Uri uri) {
    if (uris == null) {
      uris = new ArrayList<>();
    }
    uris.add(uri);
  }
}
