package com.evdavex.stable.picker;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.device.ActivityUtil;

import java.util.List;

/**
 * Content of the picker sheet: a bar with cancel and confirm above the columns of a PickerGroup.
 */
public class PickerView extends LinearLayout {

    public interface ResultListener {
        void onConfirm(List<PickerItem> items);

        void onCancel();
    }

    private final PickerGroup group;
    private final ResultListener listener;
    private PickerDialog dialog;

    public PickerView(Context context, PickerGroup group, ResultListener listener) {
        super(context);
        this.group = group;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setBackgroundColor(0xFFF7F7F7);
        bar.addView(createButton(context, LocaleStrings.cancel, 0xFF888888, Gravity.LEFT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(createButton(context, LocaleStrings.confirm, 0xFF1AAD19, Gravity.RIGHT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        }), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView createButton(Context context, String text, int color, int gravity,
            OnClickListener l) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(gravity);
        button.setOnClickListener(l);
        return button;
    }

    public PickerGroup getGroup() {
        return group;
    }

    public void show() {
        dialog = new PickerDialog(ActivityUtil.getActivity(getContext()));
        dialog.setContentView(this);
        dialog.show();
    }

    /**
     * Closes without a choice, as the cancel button and the back key do.
     */
    public void close() {
        dismiss();
        listener.onCancel();
    }

    private void confirm() {
        dismiss();
        listener.onConfirm(group.getItems());
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The height the sheet needs at the screen's width.
     */
    public int getContentHeight() {
        int width = getResources().getDisplayMetrics().widthPixels;
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }
}
