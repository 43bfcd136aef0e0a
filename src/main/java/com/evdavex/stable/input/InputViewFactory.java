/*
 * Registers the "input" component. It creates InputViews, gives all of them one shared
 * InputAttributeMapper for attributes and properties, and turns script event bindings into
 * listeners on the view. Text events install a TextChangeListener, kept in the event center under
 * the option key. "confirm" toggles the view's EditorActionListener, and "keyboardheightchange"
 * registers a KeyboardHeightListener with KeyboardResizer. The factory also handles focus and blur
 * calls, and detachView gives up focus and unregisters the keyboard listener.
 */
package com.evdavex.stable.input;

import com.evdavex.stable.bridge.PropertyUtils;
import com.evdavex.stable.device.KeyboardResizer;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.MultiMap;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

public class InputViewFactory<T> extends ViewComponent2<InputView> {

  /**
   * Method names exposed to script through the bridge proxy; handleCustomMethod handles the same
   * two.
   */
  private static String[] focusEvents = new String[] {"focus", "blur"};

  private final InputAttributeMapper textHandler;

  public InputViewFactory(ModuleContext host) {
    super(host);
    textHandler = new InputAttributeMapper(host);
  }

  @Override
  public JsonMap createDefaultOptions() {
    JsonMap options = new JsonMap();
    // Default height and width options for a new input.
    options.setValue("height", 31);
    options.setValue("width", 160);
    return options;
  }

  /** 需要对输入组件作一些特殊的处理 */
  @Override
  public void handleCustomAttr(
      String option, InputView view, String clientId, boolean isClientBinding) {
    // Each branch returns, so only unrecognised event ids reach the base handler.
    if (PropertyUtils.isTextEvent(clientId)) {
      applyTextListener(option, view, clientId, isClientBinding);
      return;
    } else if ("confirm".equals(clientId)) {
      applyConfirmListener(option, view, clientId, isClientBinding);
      return;
    } else if ("keyboardheightchange".equals(clientId)) {
      applyKeyboardHeightListener(option, view, clientId, isClientBinding);
      return;
    }
    super.handleCustomAttr(option, view, clientId, isClientBinding);
  }

  private void applyKeyboardHeightListener(
      String option, InputView view, String clientId, boolean isClientBinding) {
    KeyboardHeightListener oldListener = view.getKeyboardListener();
    KeyboardHeightListener reportListener;
    if (isClientBinding) {
      // Binding creates a fresh listener, and the old one is unregistered from KeyboardResizer
      // below, so a rebind replaces the listener instead of stacking it.
      reportListener = new KeyboardHeightListener(view, getStateOf(view));
      view.setKeyboardListener(reportListener);
      KeyboardResizer.addListener(getContext(), reportListener);
    } else {
      // remove之后，view中的监听器置null
      view.removeKeyboardListener(oldListener);
    }

    KeyboardResizer.removeListener(getContext(), oldListener);
  }

  /** 修改验证事件对应的实现 */
  private void applyConfirmListener(
      String option, InputView view, String clientId, boolean isClientBinding) {
    EditorActionListener l = view.getActionListener();
    if (l != null) {
      // Only flips the confirm switch; the listener itself is the one InputView installed at init.
      l.setConfirmEnabled(isClientBinding);
    }
  }

  @Override
  public String getName() {
    return "input";
  }

  @Override
  public final Object getBridgeObject() {
    return ViewUtils.buildJsMethodProxy(focusEvents);
  }

  @Override
  public InputAttributeMapper getAccessor(InputView view) {
    return textHandler;
  }

  @Override
  public Object handleCustomMethod(
      InputView view, String methodName, JsonMap opts, JsEmitter broker) {
    switch (methodName) {
      case "focus":
        InputAttributeMapper.applyFocused(view, true);
        break;
      case "blur":
        {
          getHost().getFocusTracker().restoreFocus(view);
          break;
        }
      default:
        break;
    }
    // Always returns null. blur gives up focus through the focus tracker instead of hiding the
    // keyboard directly.
    return null;
  }

  @Override
  public InputView createView(JsonMap options) {
    return new InputView(getHost());
  }

  @Override
  public void detachView(InputView view) {
    // Focus is given up before the base detach. The keyboard listener is then removed so it is no
    // longer registered with KeyboardResizer.
    getHost().getFocusTracker().restoreFocus(view);

    if (view.getKeyboardListener() != null) {
      KeyboardResizer.removeListener(getContext(), view.getKeyboardListener());
    }

    super.detachView(view);
  }

  /**
   * 绑定input输入框的change事件监听
   *
   * @param option 事件参数
   * @param view textview
   * @param clientId 事件id
   * @param isClientBinding 是否客户端绑定了此事件
   */
  private void applyTextListener(
      String option, InputView view, String clientId, boolean isClientBinding) {

    MultiMap em = getEventCenter();

    if (isClientBinding) {
      TextChangeListener l = new TextChangeListener(view, clientId, getStateOf(view));
      view.addTextWatcher(l);
      // Stored under the option key, so unbinding with the same key can take it back; unbinding
      // when nothing is stored does nothing.
      em.add(option, l);
    } else {
      TextChangeListener l = em.take(option, TextChangeListener.class);
      if (l != null) {
        view.removeTextWatcher(l);
      }
    }
  }
}
