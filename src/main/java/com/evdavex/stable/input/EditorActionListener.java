/*
 * Handles the keyboard's action key for an input. For submit-like action ids it fires a script
 * "confirm" event carrying the current text and the element dataset. It then either lets the
 * system run its default action or consumes the key and moves focus away. InputView installs it at
 * init, the factory turns confirmEnabled on when a script binds "confirm", and setConfirmHold sets
 * keepFocus.
 */
package com.evdavex.stable.input;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewUtils;

/** 监听文本组件的确定事件 */
public class EditorActionListener implements TextView.OnEditorActionListener {

    /**
     * When true, a consumed action key leaves focus on the input instead of handing it to the
     * host's focus tracker.
     */
    private boolean keepFocus;

    /**
     * Off until a script binds "confirm"; while off, no event is sent.
     */
    private boolean confirmEnabled;

    private final ModuleContext host;

    public EditorActionListener(ModuleContext host) {
        this.host = host;
    }

    /** 确定后是否保持焦点 */
    public void setKeepFocus(boolean keepFocus) {
        this.keepFocus = keepFocus;
    }

    public void setConfirmEnabled(boolean b) {
        confirmEnabled = b;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int enter = v.getImeOptions();
        if (!isSubmitAction(actionId)) {
            return false;
        }

        // 派发确定事件
        dispatchConfirm(v);

        // The confirm event has already been sent at this point. So a NEXT or DONE key that the
        // input's options do not request still reaches the script before the system handles it.
        if (isPendingImeAction(actionId, enter)) {
            return false;
        }

        if (!keepFocus) {
            host.getFocusTracker().restoreFocus(v);
        }
        // 本屏蔽系统的回车默认处理行为
        return true;
    }

    private boolean dispatchConfirm(TextView v) {
        if (confirmEnabled&&host != null) {
            // Views with no registered script object get no event, but the method still returns
            // true.
            final ScriptObject ctr = host.getObjectStore().typeOf(v);
            if (ctr != null) {
                EventData data = new EventData();
                data.put("value", TextStyler.getText(v));
                // 当前元素的状态
                ElementInfo dataset = ViewUtils.getViewState(v);
                if (dataset != null) {
                    data.setDataset(dataset);
                }
                ctr.invokeFunction("confirm", data);
            }
            // 劫持结束交由客户端代码处理
            return true;
        }
        return false;
    }

    boolean isSubmitAction(int actionId) {
        return actionId != EditorInfo.IME_ACTION_PREVIOUS
                && actionId != EditorInfo.IME_ACTION_NONE
                && actionId != EditorInfo.IME_ACTION_UNSPECIFIED;
    }

    /** 下一项或完成键与输入框设置的动作不符时，交由系统默认处理 */
    boolean isPendingImeAction(int actionId, int inputEnter) {
        // Example: imeOptions of UNSPECIFIED plus the no-extract flag masks to 0, not NEXT's 5, so
        // a NEXT key is handed back to the system. A key counts as matching only when the options
        // hold all of the action's bits.
        if (actionId == EditorInfo.IME_ACTION_NEXT && (inputEnter & EditorInfo.IME_ACTION_NEXT) != EditorInfo.IME_ACTION_NEXT) {
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_DONE && (inputEnter & EditorInfo.IME_ACTION_DONE) != EditorInfo.IME_ACTION_DONE) {
            return true;
        }
        return false;
    }
}
