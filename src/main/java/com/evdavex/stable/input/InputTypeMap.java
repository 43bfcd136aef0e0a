/*
 * Static lookup tables from script-side names to Android input-type bits and IME action ids.
 * InputAttributeMapper uses them to apply keyboard-type and confirm-type, and to turn a stored
 * input type back into its keyboard-type name.
 */
package com.evdavex.stable.input;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.HashMap;
import java.util.Map;

/** 映射输入类型 */
public class InputTypeMap {
  /** 键盘类型，此类型的覆盖范围是inputView的范围 */
  private static final HashMap<String, Integer> keyboardTypeMap;

  static {
    keyboardTypeMap = new HashMap<>();
    // Every value here is distinct, so the reverse lookup in keyboardTypeName can yield at most
    // one name.
    keyboardTypeMap.put("default", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    keyboardTypeMap.put("decimal", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    keyboardTypeMap.put("email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    keyboardTypeMap.put("number", InputType.TYPE_CLASS_NUMBER);
    keyboardTypeMap.put("tel", InputType.TYPE_CLASS_PHONE);
    keyboardTypeMap.put("url", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    keyboardTypeMap.put("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
  }

  /**
   * 软键盘上键的类型，此类型的覆盖范围是inputView的范围
   */
  private static final HashMap<String, Integer> imeActionMap;

  static {
    imeActionMap = new HashMap<>();
    // "default" and "return" share UNSPECIFIED; no reverse lookup reads this map.
    imeActionMap.put("default", EditorInfo.IME_ACTION_UNSPECIFIED);
    imeActionMap.put("send", EditorInfo.IME_ACTION_SEND);
    imeActionMap.put("search", EditorInfo.IME_ACTION_SEARCH);
    imeActionMap.put("next", EditorInfo.IME_ACTION_NEXT);
    imeActionMap.put("go", EditorInfo.IME_ACTION_GO);
    imeActionMap.put("done", EditorInfo.IME_ACTION_DONE);
    imeActionMap.put("return", EditorInfo.IME_ACTION_UNSPECIFIED);
  }

  public static Integer imeActionFor(String type) {
    // Unknown names give null; the caller then falls back to UNSPECIFIED.
    return imeActionMap.get(type);
  }

  public static Integer inputTypeFor(String type) {
    // Unknown names give null; the caller then leaves the cleared type without adding new bits.
    return keyboardTypeMap.get(type);
  }

  public static String keyboardTypeName(Integer inputType) {
    if (inputType != null) {
      // A linear scan comparing with equals; null input, or a value carrying extra flags, returns
      // null.
      for (Map.Entry<String, Integer> entry : keyboardTypeMap.entrySet()) {
        if (entry.getValue().equals(inputType)) {
          return entry.getKey();
        }
      }
    }
    return null;
  }
}
