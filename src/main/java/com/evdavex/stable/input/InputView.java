/*
 * An EditText set up as a single-line form input for the script layer. It owns an
 * EditorActionListener for the action key, keeps the latest TextChangeListener and keyboard-height
 * listener attached by the factory, and tracks the pending focus state. setImeAction and
 * setInputType2 keep copies of what they pass to the platform, so the attribute mapper can read
 * them back. onCreateInputConnection re-applies the chosen IME action when a keyboard connects.
 */
package com.evdavex.stable.input;

import android.graphics.Rect;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.evdavex.stable.bridge.ComponentValue;
import com.evdavex.stable.bridge.FormControl;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.container.EventDispatcher;
import com.evdavex.stable.drawable.DrawableHelper;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.textview.TextViewStyler;
import com.evdavex.stable.view.ViewUtils;

public class InputView extends EditText implements FormControl, Component, EventDispatcher {

  /**
   * Holds only the most recently added watcher; earlier ones stay registered on the EditText but
   * are no longer reachable here.
   */
  private TextChangeListener textWatcher;

  private EditorActionListener actionListener;

  private boolean holdKeyboard;

  /**
   * Null until setInputType2 is called. init uses the plain setInputType, so a fresh view reports
   * no stored type.
   */
  private Integer inputType;

  private FormControl.FocusState focusState;

  /**
   * Zero (UNSPECIFIED) means onCreateInputConnection leaves the editor options alone.
   */
  private int imeAction;
  private KeyboardHeightListener keyboardListener;
  private boolean autoFocus;

  public InputView(ModuleContext context) {
    super(context.getContext());
    init(context);
  }

  public TextChangeListener getTextWatcher() {
    return textWatcher;
  }

  public void removeTextWatcher(TextChangeListener watcher) {
    super.removeTextChangedListener(watcher);
    if (watcher == textWatcher) {
      textWatcher = null;
    }
  }

  public void addTextWatcher(TextChangeListener watcher) {
    super.addTextChangedListener(watcher);
    textWatcher = watcher;
  }

  public FormControl.FocusState getFocusState() {
    return focusState;
  }

  @Override
  public void setFocusState(FormControl.FocusState state) {
    this.focusState = state;
  }

  public KeyboardHeightListener getKeyboardListener() {
    return keyboardListener;
  }

  public void setKeyboardListener(KeyboardHeightListener keyboardListener) {
    this.keyboardListener = keyboardListener;
  }

  public void removeKeyboardListener(KeyboardHeightListener listener) {
    if (listener == keyboardListener) {
      keyboardListener = null;
    }
  }

  public EditorActionListener getActionListener() {
    return actionListener;
  }

  public void setActionListener(EditorActionListener listener) {
    actionListener = listener;
    super.setOnEditorActionListener(listener);
  }

  public void setImeAction(int imeAction) {
    this.imeAction = imeAction;
    // IME_FLAG_NO_EXTRACT_UI is always added, keeping the full-screen extract editor off.
    setImeOptions(imeAction | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
  }

  public Integer getInputType2() {
    return inputType;
  }

  public void setInputType2(int inputType) {
    this.inputType = inputType;
    super.setInputType(inputType);
  }

  public boolean getHoldKeyboard() {
    return holdKeyboard;
  }

  /** 设置键盘收敛策略 */
  public void setHoldKeyboard(boolean holdKeyboard) {
    this.holdKeyboard = holdKeyboard;
  }

  public boolean hasInputType() {
    return inputType != null;
  }

  /** 设置调整键盘收敛策略 */
  public void setConfirmHold(boolean b) {
    EditorActionListener listener = actionListener;
    if (listener != null) {
      listener.setKeepFocus(b);
    }
  }

  /** 可以调整键盘的位置 */
  public void setAdjustPosition(boolean yes) {}

  /** 自动聚焦 */
  public void setAutoFocus(boolean yes) {
    autoFocus = yes;
  }

  /** 初始化函数 */
  protected void init(ModuleContext context) {
    TextStyler.applyDefaultText(this);
    setPadding(0, 0, 0, 0);
    DrawableHelper.applyOutlinedBackground(this);
    setActionListener(new EditorActionListener(context));
    setSingleLine(true);
    setGravity(Gravity.CENTER_VERTICAL);
    setImeAction(EditorInfo.IME_ACTION_UNSPECIFIED);
    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    // 不设置键盘的监听器
  }

  @Override
  public int getType() {
    return 3;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Returns early when the state is unchanged, so focusability is only touched on a real change
    // and then follows enabled.
    if (enabled == isEnabled()) {
      return;
    }
    super.setEnabled(enabled);
    applyFocusable(enabled);
  }

  private void applyFocusable(boolean enabled) {
    setFocusable(enabled);
    setFocusableInTouchMode(enabled);
  }

  @Override
  public ComponentValue values() {
    String ft = ViewUtils.getViewType(this);
    // Null when the view has no type; null text is reported as an empty string.
    if (ft == null) {
      return null;
    }
    Object val = TextStyler.getText(this);
    if (val == null) {
      val = "";
    }
    return new ComponentValue(ft, val);
  }

  @Override
  public String toString() {
    return "[input]";
  }

  @Override
  public void reset() {
    TextViewStyler.setTextIfChanged(this, "");
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Posting defers the focus request to a later pass of the UI thread's message queue instead of
    // running it inside the attach call.
    if (autoFocus) {
      post(
          new Runnable() {

            @Override
            public void run() {
              InputAttributeMapper.applyFocused(InputView.this, true);
            }
          });
    }
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    InputConnection ic = super.onCreateInputConnection(outAttrs);
    if (imeAction != 0) {
      // Example: with imeAction SEARCH and an outgoing action of SEARCH, the shared bits trigger a
      // rewrite. XOR with the action strips the old action bits from imeOptions before the chosen
      // action and the no-extract flag are ORed in. An outgoing action that shares no bits with
      // imeAction is left in place.
      int action = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
      if ((imeAction & action) != 0) {
        outAttrs.imeOptions =
            imeAction | EditorInfo.IME_FLAG_NO_EXTRACT_UI | (outAttrs.imeOptions ^ action);
      }
      // Clears the no-enter-action flag so the keyboard shows the action key instead of a plain
      // enter.
      if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
      }
    }
    return ic;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);

    if (focused) {
      int selectionEnd = getSelectionEnd();
      // Example: on gaining focus with "hello" and the caret at 0, the caret moves to 5; any other
      // caret position is kept.
      if (selectionEnd == 0) {
        int length = getText().length();
        setSelection(length);
      }
    }
  }
}
