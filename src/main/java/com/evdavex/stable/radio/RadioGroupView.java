package com.evdavex.stable.radio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.bridge.ComponentValue;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.view.ViewUtils;

/**
 * Container of radio buttons, nested ones included, keeping one of them checked at most and
 * reporting the checked one's value.
 */
class RadioGroupView extends HitAreaLayout implements Component {

    interface OnRadioCheckedListener {
        void onRadioChecked(RadioGroupView group, RadioView radio);
    }

    private OnRadioCheckedListener listener;

    RadioGroupView(Context context) {
        super(context);
    }

    void setListener(OnRadioCheckedListener listener) {
        this.listener = listener;
    }

    void onRadioChecked(RadioView checked) {
        uncheckOthers(this, checked);
        if (listener != null) {
            listener.onRadioChecked(this, checked);
        }
    }

    private void uncheckOthers(ViewGroup group, RadioView checked) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioView && child != checked) {
                ((RadioView) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checked);
            }
        }
    }

    RadioView findChecked(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioView && ((RadioView) child).isChecked()) {
                return (RadioView) child;
            } else if (child instanceof ViewGroup) {
                RadioView found = findChecked((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void reset() {
        RadioView checked = findChecked(this);
        if (checked != null) {
            checked.setChecked(false);
        }
    }

    @Override
    public ComponentValue values() {
        String type = ViewUtils.getViewType(this);
        RadioView checked = findChecked(this);
        if (type == null || checked == null) {
            return null;
        }
        return new ComponentValue(type, checked.getValue());
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public String toString() {
        return "[radio-group]";
    }
}
