/*
 * Reports each text change of an input to the script side and lets the script rewrite the text.
 * afterTextChanged builds an event with the new value and the element dataset, and notifyValue
 * calls the script function named by fieldName. applyText then writes a returned string, or the
 * value field of a returned map, back into the view. The reportEnabled switch, which
 * InputAttributeMapper.applyValue also uses, suppresses events while code writes the text itself.
 */
package com.evdavex.stable.input;

import android.text.Editable;
import android.widget.EditText;

import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.textview.TextViewStyler;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewUtils;

/** 文本输入框监听文本变化 */
public class TextChangeListener extends TextWatcherAdapter {

    protected final EditText editText;

    private final String fieldName;

    private ScriptObject valueListener;

    private boolean reportEnabled = true;

    private final ElementInfo viewMetadata;

    public TextChangeListener(EditText editText, String fieldName, ScriptObject valueListener) {
        this.editText = editText;
        this.fieldName = fieldName;
        this.valueListener = valueListener;
        // The dataset is captured once at construction; events read the current view state.
        viewMetadata = ViewUtils.getViewState(editText);
    }

    public boolean getReportEnabled() {
        return reportEnabled;
    }

    /** 设置是否报告文本变化内容 */
    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (getReportEnabled()) {
            // 创建事件对象
            EventData data = new EventData();
            String value = s.toString();
            data.put("value", value);

            // 当前元素的状态，这里只是数据标签
            ElementInfo dataset = ViewUtils.getViewState(editText);
            if (dataset != null) {
                // 引用数据标签
                data.setDataset(dataset);
            }

            notifyValue(data);
        }
    }

    /** 触发通知 */
    protected void notifyValue(EventData o) {
        ScriptObject cr = valueListener;
        // Without a script object nothing is called, and the text stays as typed.
        if (cr == null) {
            return;
        }
        // 调用的返回值作为新的文本
        Object v = cr.invokeFunction(fieldName, o);
        // 处理invoke的返回值
        applyText(editText, v);
    }

    /**
     * 应用text change方法的返回值<br>
     * 如果开发者返回一个字符串，作为update的值<br>
     * 如果开发者返回一个对象。其中的value字段为值
     */
    protected void applyText(final EditText view, Object v) {
        String text = null;
        if (v instanceof String) {
            text = (String) v;
        } else if (v instanceof JsonMap) {
            text = ((JsonMap) v).getString("value");
        }
        if (text != null) {
            // 设置文本期间不报告变化
            setReportEnabled(false);
            TextViewStyler.setTextIfChanged(view, text);
            setReportEnabled(true);
            if (view.isFocused()) {
                // Keeps the caret at the end after a rewrite, as applyValue does.
                view.setSelection(view.getText().length());
            }

        }
    }
}
