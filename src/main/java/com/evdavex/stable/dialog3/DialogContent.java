package com.evdavex.stable.dialog3;

import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogContent {
    public String header;
    public String topItem;
    public String cancelText = LocaleStrings.cancel;
    public List<String> items = new ArrayList<String>();

    /**
     * Index reported for cancel: one past the last item when a cancel label exists, otherwise the
     * last item. For example, 3 items with a label give 3, and 3 items with no label give 2. A
     * top item counts as the first item.
     */
    public int lastIndex() {
        final int itemCount = (items != null ? items.size() : 0) + (hasTopItem() ? 1 : 0);
        return itemCount + (StringUtils.isEmpty(cancelText) ? 0 : 1)- 1;
    }

    public boolean hasTopItem() {
        return !StringUtils.isEmpty(topItem);
    }

    public boolean hasHeader() {
        return !StringUtils.isEmpty(header);
    }

    public void addItem(String s) {
        items.add(s);
    }

    public void addItems(List<String> commandList) {
        if (commandList != null) {
            items.addAll(commandList);
        }
    }
}
