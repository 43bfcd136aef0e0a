package com.evdavex.stable.picker;

import java.util.List;

/**
 * 选中条目变化的监听器
 */
public interface PickerChangeListener {

    void onItemsChanged(List<PickerItem> items);
}
