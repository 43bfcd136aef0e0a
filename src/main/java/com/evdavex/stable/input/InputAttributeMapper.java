/*
 * Maps script-side attributes of an input element onto an InputView and reads some of them back.
 * onBindView first runs the base text styling, then walks every option key. It sends each
 * recognised key, including hyphenated and camel-case aliases, to its own setter. getProperty does
 * the reverse for selection, type, keyboard type, capitalisation, correction, focus and max
 * length. Input-type changes go through setInputType2, so the view keeps the last type written
 * here; keyboard-type clearing and the type and keyboard-type getters read that value back.
 */
package com.evdavex.stable.input;

import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evdavex.stable.bridge.FormControl;
import com.evdavex.stable.device.SoftInputHelper;
import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textview.TextViewStyler;

import java.util.Arrays;

public class InputAttributeMapper<T extends InputView> extends TextViewStyler<T> {

  public InputAttributeMapper(ModuleContext host) {
    super(host);
  }

  @Override
  public void onBindView(T view, JsonMap options) {
    super.onBindView(view, options);
    // 应用属性
    for (String key : options.keySet()) {
      switch (key) {
        case "focused":
          {
            boolean focused = options.getBoolean(key);
            applyFocused(view, focused);
            break;
          }
        case "value":
          applyValue(view, options);
          break;
        case "selection":
          {
            applySelection(view, options);
            break;
          }
        case "maxlength":
          applyMaxLength(view, options);
          break;
        case "confirmHold":
        case "confirm-hold":
          applyConfirmHold(view, options);
          break;
        case "cursor":
          applyCursor(view, options);
          break;
        case "selection-start":
          applySelectionStart(view, options);
          break;
        case "selection-end":
          applySelectionEnd(view, options);
          break;
        case "keyboard-type":
        case "keyboardType":
          applyKeyboardType(view, options);
          break;
        case "type":
          applyType(view, options);
          break;
        case "confirmType":
        case "confirm-type":
          applyConfirmType(view, options);
          break;
        case "adjust-position":
          applyAdjustPosition(view, options);
          break;
        case "auto-focus":
        case "autofocus":
          applyAutoFocus(view, options);
          break;
        case "autoCapitalize":
          applyAutoCapitalize(view, options);
          break;
        case "autoCorrect":
          applyAutoCorrect(view, options);
          break;
        case "hold-keyboard":
          applyHoldKeyboard(view, options);
          break;
        default:
          break;
      }
    }
  }

  private void applyAdjustPosition(InputView view, JsonMap options) {
    Boolean adjustPosition = options.getBoolean("adjust-position");
    if (adjustPosition == null) {
      return;
    }
    view.setAdjustPosition(adjustPosition);
  }

  private void applyAutoCapitalize(InputView view, JsonMap options) {
    Boolean autoCap = options.getBoolean("autoCapitalize");
    applyFlag(view, autoCap, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
  }

  private void applyAutoCorrect(InputView view, JsonMap options) {
    Boolean autoCor = options.getBoolean("autoCorrect");
    if (autoCor == null) {
      return;
    }
    applyFlag(view, autoCor, InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
    // Auto-correct and no-suggestions are kept opposite; a missing autoCorrect value changes
    // nothing.
    applyFlag(view, !autoCor, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
  }

  private void applyAutoFocus(InputView view, JsonMap options) {
    Boolean auto;

    // When both spellings are present, the hyphenated key wins, even if its value parses as null;
    // the other aliased handlers work the same way.
    if (options.hasEntry("auto-focus")) {
      auto = options.getBoolean("auto-focus");
    } else {
      auto = options.getBoolean("autofocus");
    }
    if (auto == null) {
      return;
    }
    view.setAutoFocus(auto);
  }

  private void applyConfirmHold(InputView view, JsonMap options) {
    Boolean confirmHold;
    if (options.hasEntry("confirm-hold")) {
      confirmHold = options.getBoolean("confirm-hold");
    } else {
      confirmHold = options.getBoolean("confirmHold");
    }
    if (confirmHold == null) {
      return;
    }
    view.setConfirmHold(confirmHold);
  }

  /**
   * True requests focus and shows the soft keyboard. False hides the keyboard and clears focus,
   * but only when the view currently has focus.
   */
  static void applyFocused(InputView view, boolean focused) {
    if (focused) {
      showKeyboard(view);
    } else {
      hideKeyboard(view);
    }
  }

  private void applyHoldKeyboard(InputView view, JsonMap options) {
    // The raw value goes through BooleanParser instead of getBoolean; a null result leaves
    // holdKeyboard unchanged.
    Boolean focused = BooleanParser.parse(options.getRaw("hold-keyboard"));
    if (focused != null) {
      view.setHoldKeyboard(focused);
    }
  }

  private void applyKeyboardType(InputView view, JsonMap options) {
    String kt;
    if (options.hasEntry("keyboard-type")) {
      kt = options.getString("keyboard-type");
    } else {
      kt = options.getString("keyboardType");
    }
    if (kt == null) {
      return;
    }

    // The previous keyboard type's bits (at first the default text type of init) are cleared
    // before the new ones are added so types do not mix; an unknown name leaves only the cleared
    // type.
    Integer oldInput = view.getInputType2();
    // Example: going from "number" to "email" clears TYPE_CLASS_NUMBER from the current type. It
    // then ORs in TYPE_CLASS_TEXT and the email-address variation and stores the result.
    clearInputFlags(view, oldInput != null ? oldInput : view.getInputType());
    Integer newInput = InputTypeMap.inputTypeFor(kt);
    if (newInput != null) {
      addInputFlags(view, newInput);
    }
  }

  private void applyMaxLength(InputView view, JsonMap options) {
    Integer len = options.getInteger("maxlength");
    if (len == null) {
      return;
    }
    InputFilter lf = new InputFilter.LengthFilter(len);
    // Replaces any existing filters with a single length filter; computeMaxLength relies on
    // finding exactly one filter.
    view.setFilters(new InputFilter[] {lf});
  }

  private void applyType(InputView view, JsonMap options) {
    // Resets single-line mode, the IME action and the base text type, but only once a type has
    // been stored through setInputType2. The reset writes through the plain setInputType, so
    // getInputType2 keeps its earlier value.
    applyDefaults(view);
    String type = options.getString("type");
    // A missing type makes getString return null and nothing more is applied.
    if (type == null) {
      return;
    }
    switch (type) {
      case "password":
        {
          // Password also masks characters through the transformation method. Text uses the same
          // bits as the "default" keyboard type.
          view.setInputType2(
              InputType.TYPE_CLASS_TEXT
                  | InputType.TYPE_TEXT_VARIATION_PASSWORD
                  | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
          view.setTransformationMethod(PasswordTransformationMethod.getInstance());
          break;
        }
      case "text":
        {
          view.setInputType2(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
          break;
        }
      default:
        break;
    }
  }

  private void applyValue(InputView view, JsonMap options) {
    String text = options.getString("value");
    if (text == null) {
      return;
    }
    // Reporting is switched off around the write, so a value pushed from script does not come back
    // as a text change event. Afterwards the caret moves to the end if the input has focus.
    TextChangeListener w = view.getTextWatcher();
    if (w != null) {
      w.setReportEnabled(false);
      TextViewStyler.setTextIfChanged(view, text);
      w.setReportEnabled(true);
    } else {
      TextViewStyler.setTextIfChanged(view, text);
    }
    if (view.isFocused()) {
      view.setSelection(view.getText().length());
    }
  }

  protected void applyCursor(InputView view, JsonMap options) {
    Integer cursor = options.getInteger("cursor");
    if (cursor == null) {
      return;
    }
    if (cursor < 0) {
      return;
    }

    // Example: cursor 10 on the text "abc" is clamped to 3; negative cursors are ignored.
    view.setSelection(Math.min(cursor, view.getText().length()));
  }

  protected void applySelection(InputView view, JsonMap options) {
    Integer con = options.getInteger("selection");
    if (con == null) {
      return;
    }
    if (con < 0) {
      return;
    }
    int end = view.getSelectionEnd();
    // Moves only the start and keeps the current selection end, the same as selection-start.
    view.setSelection(con, end);
  }

  protected void applySelectionEnd(InputView view, JsonMap options) {
    Integer con = options.getInteger("selection-end");
    if (con == null) {
      return;
    }
    if (con < 0) {
      return;
    }
    // Keeps the current start and moves only the end.
    view.setSelection(view.getSelectionStart(), con);
  }

  protected void applySelectionStart(InputView view, JsonMap options) {
    Integer con = options.getInteger("selection-start");
    if (con == null) {
      return;
    }
    if (con < 0) {
      return;
    }
    int end = view.getSelectionEnd();
    view.setSelection(con, end);
  }

  /** 扩展css，设置input的textAlign */
  @Override
  protected void applyTextAlign(T view, JsonMap options) {
    String textAlign = options.getString("textAlign");
    // Maps CSS text-align to gravity, with right and left also centring vertically; other values
    // leave gravity as it was.
    switch (textAlign) {
      case "right":
        {
          view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
          break;
        }
      case "center":
        {
          view.setGravity(Gravity.CENTER);
          break;
        }
      case "left":
        {
          view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
          break;
        }
      default:
        break;
    }
  }

  private void applyConfirmType(InputView view, JsonMap options) {
    String type;
    if (options.hasEntry("confirm-type")) {
      type = options.getString("confirm-type");
    } else {
      type = options.getString("confirmType");
    }
    if (type == null) {
      return;
    }

    // "default" and "return" map to UNSPECIFIED, just like unknown names do. setImeAction also
    // adds the no-extract-UI flag.
    Integer act = InputTypeMap.imeActionFor(type);

    if (act != null) {
      view.setImeAction(act);
    } else {
      // 退回默认
      view.setImeAction(EditorInfo.IME_ACTION_UNSPECIFIED);
    }
  }

  @Override
  public Object getProperty(T view, String name) {
    // Names not handled here fall through to the text styling accessor.
    switch (name) {
      case "selection":
        return computeSelection(view);
      case "type":
        return computeType(view);
      case "keyboard-type":
      case "keyboardType":
        return computeKeyboardType(view);
      case "autoCapitalize":
        return computeAutoCapitalize(view);
      case "autoCorrect":
        return computeAutoCorrect(view);
      case "focused":
        return computeFocused(view);
      case "maxlength":
        return computeMaxLength(view);
      default:
        return super.getProperty(view, name);
    }
  }

  protected Object computeSelection(InputView view) {
    return Arrays.asList(view.getSelectionStart(), view.getSelectionEnd());
  }

  private Object computeType(InputView view) {
    Integer inputType = view.getInputType2();
    // Only the stored type is checked. It is password when that type holds the password variation
    // bits, and text otherwise, including before any type was stored.
    if (inputType != null && hasFlag(inputType, InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
      return "password";
    }
    return "text";
  }

  /**
   * The reverse lookup needs an exact match. TEXT with NO_SUGGESTIONS gives "default", but after
   * autoCorrect true swaps that flag for AUTO_CORRECT, no entry matches and null is returned.
   */
  private String computeKeyboardType(InputView view) {
    // 【错误】以下方式仅适用于通过setInputType设置入的类型
    Integer inputType = view.getInputType2();
    // 返回当前项对应的移动端的keyboardType
    return InputTypeMap.keyboardTypeName(inputType);
  }

  private Object computeAutoCapitalize(InputView view) {
    // Reads the TextView's live input type, not the value stored by setInputType2;
    // computeAutoCorrect does the same.
    int inputType = view.getInputType();
    int autoCapitalize = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    return hasFlag(inputType, autoCapitalize);
  }

  private Object computeAutoCorrect(InputView view) {
    int inputType = view.getInputType();
    return hasFlag(inputType, InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
  }

  private Object computeFocused(InputView view) {
    // Reports the focus the view is heading to: true when focused with no loss in progress, or
    // when unfocused with a gain in progress.
    return (view.hasFocus() && view.getFocusState() != FormControl.FocusState.LOOSING)
        || (!view.hasFocus() && view.getFocusState() == FormControl.FocusState.GAINING);
  }

  private Object computeMaxLength(InputView view) {
    Object res = null;
    // Null below Lollipop, and also whenever other than exactly one filter is installed, such as
    // the one applyMaxLength sets.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      InputFilter[] filters = view.getFilters();
      if (filters != null) {
        if (filters.length == 1) {
          int m = ((InputFilter.LengthFilter) filters[0]).getMax();
          res = m;
        }
      }
    }
    return res;
  }

  private boolean hasFlag(int value, int flag) {
    // True only when every bit of flag is set, so a multi-bit mask with one bit missing counts as
    // absent.
    return (value & flag) == flag;
  }

  static void hideKeyboard(TextView editText) {
    if (editText.hasFocus()) {
      SoftInputHelper.getInstance(editText.getContext()).hideKeyboard(editText);
      editText.clearFocus();
    }
  }

  static void showKeyboard(TextView view) {
    view.requestFocus();

    SoftInputHelper.getInstance(view.getContext()).showKeyboard(view);
  }

  private void applyFlag(InputView view, boolean flag, int flagMask) {
    if (flag) {
      addInputFlags(view, flagMask);
    } else {
      clearInputFlags(view, flagMask);
    }
  }

  private void addInputFlags(InputView view, int flagMask) {
    // Both flag helpers start from the TextView's current type and write through setInputType2, so
    // the stored type follows every flag change.
    int type = view.getInputType();
    int newType = type | flagMask;
    view.setInputType2(newType);
  }

  private void clearInputFlags(InputView view, int flagMask) {
    int type = view.getInputType();
    int newType = type & ~flagMask;
    view.setInputType2(newType);
  }

  private void applyDefaults(InputView view) {
    // Without a stored type, the view still has its init defaults, so nothing is reset.
    if (!view.hasInputType()) {
      return;
    }
    view.setSingleLine(true);
    view.setImeAction(EditorInfo.IME_ACTION_UNSPECIFIED);
    view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
  }
}
