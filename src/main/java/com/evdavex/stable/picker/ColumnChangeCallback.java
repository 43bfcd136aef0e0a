package com.evdavex.stable.picker;

/**
 * 列选中项变化的回调
 */
public interface ColumnChangeCallback {

    void onColumnChanged(PickerColumn column, String text, int index);
}
