/*
 * Models a CSS style rule: a selector plus an ordered map of declarations. Property names are
 * unprefixed and camel-cased on parse. toString writes the map back out after adding
 * vendor-prefixed copies of the listed properties, and mergeFrom folds another rule's declarations
 * into this one.
 */
package com.evdavex.stable.css;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class StyleRule extends CssElement {

  private static final long serialVersionUID = 1L;

  public String selector;
  private String body;
  private String source;
  private LinkedHashMap<String,String> declarations =  new LinkedHashMap<String,String>();

  public StyleRule(String cssSource) {
    source = cssSource;
    // The selector is everything before the first '{', and the body runs up to the first '}'.
    selector = source.substring(0, source.indexOf('{')).trim();
    body = source.substring(source.indexOf('{')+1, source.indexOf('}'));
    parseDeclarations();
  }

  public static void addVendorPrefixes(LinkedHashMap<String,String> declarations) {
    Iterator<String> itr = declarations.keySet().iterator();
    // Prefixed copies are gathered in a separate map and added after the loop, because putting
    // them while iterating the key set would break the iterator.
    LinkedHashMap<String,String> temp = new   LinkedHashMap<String,String>();
    while(itr.hasNext()) {
      String name = itr.next();
      if(PrefixedProperties.prefixedProperties.contains(name)) {
        for(String value:PrefixedProperties.prefixedProperties) {
          if(value.equals(name)) {
            String v = declarations.get(name);
            temp.put("-webkit-"+name, v);
            temp.put("-moz-"+name, v);
            temp.put("-o-"+name, v);
            temp.put("-ms-"+name, v);
          }
        }
      }
    }
    // New keys go at the end in insertion order, and existing keys keep their place with the value
    // replaced.
    for(String k:temp.keySet()) {
      declarations.put(k, temp.get(k));
    }
  }
  public String getSelector() {
    return selector;
  }

  void parseDeclarations() {
    String [] result = body.split(";");
    for (int i1 = 0; i1 < result.length; i1++) {
      if(result[i1].contains(":")) {
        // Split at the first ':' only, so a value such as url(http://...) keeps its own colons.
        String [] vals = result[i1].split(":", 2);
        if(vals.length == 2) {
          final String property = vals[0].trim();
          final String value = vals[1].trim();

          // "-webkit-border-radius" becomes "borderRadius". A later duplicate property overwrites
          // the earlier value.
          String camelCase = toCamelCase(stripVendorPrefix(property));
          final String unPrefixed = stripVendorPrefix(value);

          declarations.put(camelCase,unPrefixed);
        }
      }
    }
  }

  @Override
  public boolean equals(Object o) {
    // A non-StyleRule argument, or null, returns false.
    if(!(o instanceof StyleRule)) return false;
    StyleRule r = (StyleRule)o;
    if(!selector.equals(r.getSelector())) {
      return false;
    }
    // With equal sizes, checking that every key in the other map is here with an equal value
    // proves both maps match.
    if(declarations.size() != r.declarations.size()) return false;
    LinkedHashMap<String, String> d = r.getDeclarations();
    for(String prop:d.keySet()) {
      if(!declarations.containsKey(prop) || !d.get(prop).equals(declarations.get(prop))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    // The prefixed copies are written into this rule's own map, so after the call they show up in
    // getDeclarations and equals.
    addVendorPrefixes(declarations);
    String dec = "";
    for(String d:declarations.keySet()) {
      String data = d+":"+declarations.get(d)+";";
      dec+="\t"+data+lineSeparator;
    }
    return selector+"{"+lineSeparator+dec+"}";
  }

  public LinkedHashMap<String, String> getDeclarations() {
    // Returns the live map, so changes made by callers alter this rule.
    return declarations;
  }

  public void mergeFrom(StyleRule rule) {
    LinkedHashMap<String, String> dec = rule.getDeclarations();
    for(String prop:dec.keySet()) {
      String val = dec.get(prop);
      // Values from the given rule replace this rule's values for the same property.
      declarations.put(prop,val);
    }
  }

  @Override
  public int hashCode() {
    // A constant hash is consistent with equals.
    return 0;
  }
}
