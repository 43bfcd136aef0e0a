/*
 * Horizontal row of PickerColumn views, one per data column, that keeps a parallel list of
 * PickerItem selections in step with the columns. setData rebuilds that list and reuses existing
 * columns, keeping each one's selected index where it still fits; single-column and multi-column
 * data take separate paths. When a column changes, its callback refreshes the recorded items. For
 * date and time data it then clamps the selection between the unit and format bounds before
 * notifying the listener. Text size and visible count set here apply to the current columns and to
 * columns added later.
 */
package com.evdavex.stable.picker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.util.DateUtil;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择列管理器
 */
public class PickerGroup extends LinearLayout {

    /**
     * The recorded selection for each column index; it is null until setData runs with non-empty
     * data.
     */
    private List<PickerItem> items;

    /**
     * Zero means not set, and addColumn applies this value and visibleCount only when they are
     * positive.
     */
    private float textSize;

    private int visibleCount;
    private PickerChangeListener listener;

    public PickerGroup(Context context) {
        super(context);
        init(context);
    }

    private void bindSingleLevel(final PickerData data) {
        // JsonMap entries take the value stored under the data title; all other entries use
        // toString.
        List<String> items = toStringList(data.getFirstColumn(), data.getTitle());
        // Columns from index 1 upward are removed starting at the end, so the lower indexes stay
        // valid while removing.
        for (int i = getColumnCount() - 1; i >= 1; i--) {
            removeColumn(i);
        }
        PickerColumn column = getColumn(0);
        int index = 0;
        if (column == null) {
            column = createColumn();
            addColumn(column, 0);
        } else {
            // A reused column keeps its previous selection, which is reset to 0 below if the new
            // list is shorter; for example, an old index of 5 with 3 new items becomes 0.
            index = column.getSelectedIndex();
        }
        if (index >= items.size()) {
            index = 0;
        }
        column.setItems(items);
        column.setSelectedIndex(index);

        PickerItem temp1 = new PickerItem(0);
        temp1.setText(items.get(index));
        temp1.setIndex(index);
        // setData creates an empty list just before calling this method, so from there the add
        // branch is the one taken.
        if (this.items.size() > 0) {
            this.items.set(0, temp1);
        } else {
            this.items.add(0, temp1);
        }

        // This replaces any callback the reused column had from earlier data.
        column.setChangeCallback(new ColumnChangeCallback() {
            @Override
            public void onColumnChanged(PickerColumn column, String text, int columnIndex) {
                // The whole list is reported, not just the changed entry.
                PickerItem temp2 = new PickerItem(0);
                temp2.setText(text);
                temp2.setIndex(columnIndex);
                PickerGroup.this.items.set(0, temp2);
                if (listener != null) {
                    listener.onItemsChanged(PickerGroup.this.items);
                }
            }
        });
    }

    /**
     * 获取选中的条目
     *
     * @return 列表
     */
    public List<PickerItem> getItems() {
        return items;
    }

    /**
     * 数据填充方法
     *
     * @param data 数据源
     */
    public void setData(PickerData data) {
        // Null data or data without columns leaves both the columns and the recorded items
        // unchanged.
        if (data == null || data.columnCount() == 0) {
            return;
        }
        // A fresh list is created on every call, so a list obtained earlier from getItems does not
        // reflect later changes.
        this.items = new ArrayList<>();
        if (data.columnCount() > 1) {
            bindMultiLevel(data);
        } else {
            bindSingleLevel(data);
        }
    }

    /**
     * 生成选中条目的文字
     */
    private String buildText(final PickerData data) {
        List<PickerItem> selectedItems = getItems();
        StringBuilder builder = new StringBuilder();
        // Time values are joined with ":" and all other values with "-".
        String temp = StringUtils.isEqual("time", data.getSubtitle()) ? ":" : "-";
        for (int i = 0; i < selectedItems.size(); i++) {
            // For date data, the last character of each entry is dropped to remove a unit suffix
            // such as the 月 or 日 added by setColumnValue; for example, "6月" and "15日" become
            // "6-15".
            String text = StringUtils.isEqual("date", data.getSubtitle()) ?
                    selectedItems.get(i).getText().substring(0, selectedItems.get(i).getText().length() - 1) :
                    selectedItems.get(i).getText();
            builder.append(text);
            if (i != selectedItems.size() - 1) {
                builder.append(temp);
            }
        }
        return builder.toString();
    }

    private void bindMultiLevel(final PickerData data) {
        List<List<Object>> columns = data.getColumns();
        final int count = columns.size();
        int oldCount = getColumnCount();

        // Surplus columns are removed starting at the end so that the remaining indexes stay
        // valid.
        if (oldCount > count) {
            for (int i = oldCount - 1; i >= count; i--) {
                removeColumn(i);
            }
        }

        // These arrays are shared by every callback created in this call and are refreshed on each
        // column change.
        final String[] texts = new String[count];
        final int[] indexes = new int[count];

        for (int i = 0; i < count; i++) {
            List<Object> subColumn = columns.get(i);
            // An empty column gets one blank entry so that index 0 below always exists.
            if (subColumn.size() == 0) {
                subColumn.add("");
            }
            List<String> items = toStringList(subColumn, data.getTitle());
            int index = 0;
            PickerColumn column = getColumn(i);
            if (column == null) {
                column = createColumn();
                // New columns are tagged with their position.
                column.setTag(i);
                addColumn(column, i);
            } else {
                index = column.getSelectedIndex();
            }
            if (index >= items.size()) {
                index = 0;
            }
            column.setItems(items);
            column.setSelectedIndex(index);
            String text = items.get(index);

            PickerItem temp = new PickerItem(i);
            temp.setText(text);
            temp.setIndex(index);
            if (this.items.size() > i) {
                this.items.set(i, temp);
            } else {
                this.items.add(i, temp);
            }

            texts[i] = text;
            column.setChangeCallback(new ColumnChangeCallback() {
                @Override
                public void onColumnChanged(PickerColumn column, String text, int index) {
                    // Every column's current selection is re-read, not only the changed column,
                    // because clamping may move other columns.
                    int columnCount = getColumnCount();
                    for (int j = 0; j < columnCount; j++) {
                        PickerColumn curColumn = getColumn(j);
                        if (curColumn != null) {
                            String text2 = curColumn.getSelectedText();
                            int columnIndex = curColumn.getSelectedIndex();
                            texts[j] = text2;
                            indexes[j] = columnIndex;

                            PickerItem temp2 = new PickerItem(j);
                            temp2.setText(text2);
                            temp2.setIndex(columnIndex);
                            if (PickerGroup.this.items.size() > j) {
                                PickerGroup.this.items.set(j, temp2);
                            } else {
                                PickerGroup.this.items.add(j, temp2);
                            }
                        }
                    }
                    // Bounds are checked only for time and date data, and only after all items are
                    // refreshed, so that buildText sees current values.
                    if (StringUtils.isEqual(data.getSubtitle(), "time") || StringUtils.isEqual(data.getSubtitle(), "date")) {
                        applyLimits(data);
                    }
                    if (listener != null) {
                        // Only the item of the column that fired is sent, found by the column's
                        // position among the child views.
                        int columnIndex = indexOfChild(column);
                        PickerItem itemRecorded = PickerGroup.this.items.get(columnIndex);
                        List<PickerItem> list = new ArrayList<>();
                        list.add(itemRecorded);
                        listener.onItemsChanged(list);
                    }
                }
            });
        }
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
    }

    /**
     * 选择监听器
     */
    public void setListener(PickerChangeListener listener) {
        this.listener = listener;
    }

    private void applyLimits(final PickerData data) {
        // now is the current selection joined with the separator, for example "2020-6-15" or
        // "12:30".
        String now = buildText(data);
        // getUnit holds the lower bound and getFormat the upper one: with isDefault true, values
        // below the first are raised to it; with false, values above the second are lowered to it.
        String defaultText = data.getUnit();
        String minText = data.getFormat();

        String temp = StringUtils.isEqual("time", data.getSubtitle()) ? ":" : "-";

        if (!StringUtils.isEmpty(defaultText)) {
            clampItems(data, true, defaultText, temp, now);
        }
        if (!StringUtils.isEmpty(minText)) {
            clampItems(data, false, minText, temp, now);
        }
    }

    /**
     * 设置选项文字的颜色
     */
    public void setItemColor(int color) {
        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            PickerColumn column = getColumn(i);
            if (column != null) {
                column.setItemColor(color);
            }
        }
    }

    private void clampField(final PickerData data, final boolean isDefault, final String text, final String temp, final String now) {
        // For three-part values, month and day are compared only when the year equals the bound's
        // year.
        String[] segments = now.split(temp);

        String boundaryYear = text.split(temp)[0];
        String boundaryMonth = text.split(temp)[1];
        String boundaryDay = text.split(temp)[2];

        // Example: with lower bound 2020-6-15 and selection 2020-6-10, the year and month match
        // and 10 is less than 15, so the day column is set to 15.
        if (Integer.parseInt(segments[0]) == Integer.parseInt(boundaryYear)) {
            if (Integer.parseInt(segments[1]) == Integer.parseInt(boundaryMonth)
                    && (isDefault ? Integer.parseInt(segments[2]) < Integer.parseInt(boundaryDay)
                    : Integer.parseInt(segments[2]) > Integer.parseInt(boundaryDay))) {
                setColumnValue(data, 2, boundaryDay);
            }
            boolean isNeedMonthUpdate = isDefault ? Integer.parseInt(segments[1]) < Integer.parseInt(boundaryMonth)
                    : Integer.parseInt(segments[1]) > Integer.parseInt(boundaryMonth);
            if (isNeedMonthUpdate) {
                setColumnValue(data, 1, boundaryMonth);
                // 设置min月，同时设置按day来得不到预期结果，需要再次更新
                String updateNow = segments[0] + temp + boundaryMonth + temp + segments[2];
                // Example: with lower bound 2020-6-15 and selection 2020-3-10, the month is set to
                // 6, then 2020-6-10 is checked against the bound to decide whether the day also
                // moves to 15.
                boolean isNeedDayUpdate = isDefault ? DateUtil.isBefore(updateNow, text, data.getKey()) : DateUtil.isAfter(updateNow, text, data.getKey());
                if (isNeedDayUpdate) {
                    setColumnValue(data, 2, boundaryDay);
                }
            }
        }
    }

    private void clampItems(final PickerData data, final boolean isDefault,
                            final String text, final String temp, final String now) {
        // Two-part values, which include hh:mm time as well as month-level dates, go to clampDays;
        // all others go to clampField.
        String[] split = now.split(temp);
        if (split.length == 2) {
            clampDays(data, isDefault, text, temp, now);
        } else {
            clampField(data, isDefault, text, temp, now);
        }
    }

    private void setColumnValue(final PickerData data, final int columnIndex, String value) {
        PickerColumn column = getColumn(columnIndex);
        // For date data, the month and day columns show suffixed text, so 月 or 日 is appended to
        // the value before it is selected.
        String text = value;
        if (StringUtils.isEqual("date", data.getSubtitle())) {
            if (columnIndex == 1) {
                text = value + "月";
            } else if (columnIndex == 2) {
                text = value + "日";
            }
        }
        column.setSelectedText(text);
        PickerItem itemRecorded = items.get(columnIndex);
        itemRecorded.setText(text);
        // For time values the index equals the value (5 gives index 5); for other values the value
        // is one-based (month 6 gives index 5).
        int index = StringUtils.isEqual(data.getSubtitle(), "time") ? Integer.parseInt(value) : Integer.parseInt(value) - 1;
        itemRecorded.setIndex(index);
    }

    /**
     * 移出的列的下标
     */
    public void removeColumn(int which) {
        // Only the view is removed; the recorded item at that index stays in items.
        super.removeViewAt(which);
    }

    /**
     * 列数
     */
    public int getColumnCount() {
        return super.getChildCount();
    }


    /**
     * 设置选中的下标（多级联动时使用）
     *
     * @param indexes 下标集合
     */
    public final void setSelectedIndexes(List<Integer> indexes) {
        // Indexes beyond the column count are skipped because getColumn returns null there.
        // Unchanged indexes are skipped too, so their recorded items are not replaced.
        final int levelCount = indexes.size();
        for (int i = 0; i < levelCount; i++) {
            PickerColumn column = getColumn(i);
            if (column == null) {
                continue;
            }
            int index = indexes.get(i);
            if (index == column.getSelectedIndex()) {
                continue;
            }
            column.setSelectedIndex(index);

            PickerItem recorded = new PickerItem(i);
            recorded.setText(column.getItemText(index));
            recorded.setIndex(index);
            items.set(i, recorded);
        }
    }

    private void clampDays(final PickerData data, final boolean isDefault,
                           String text, final String temp, final String now) {
        String[] split = now.split(temp);

        if (StringUtils.isEqual(data.getKey(), "month")) {
            // 2017-6-31 -> 2017-6
            text = text.substring(0, text.lastIndexOf("-"));
        }
        // defaultY and defaultM are the year and month of whichever bound was passed in.
        String defaultY = text.split(temp)[0];
        String defaultM = text.split(temp)[1];

        int nowY = Integer.parseInt(split[0]);

        if (nowY == Integer.parseInt(defaultY)) {
            // 要设置的值如果大于等于或小于等于默认值，重新设置
            boolean isNeedMonthUpdate = isDefault ? DateUtil.isBefore(now, text, data.getKey()) : DateUtil.isAfter(now, text, data.getKey());
            if (isNeedMonthUpdate) {
                setColumnValue(data, 1, defaultM);
            }
        }

        // Example: with lower bound 2020-6 and selection 2019-9, the year is set to 2020, then
        // 2020-9 is checked against 2020-6 to decide whether the month also moves to 6.
        boolean isNeedUpdate = isDefault ? Integer.parseInt(split[0]) < Integer.parseInt(defaultY)
                : Integer.parseInt(split[0]) > Integer.parseInt(defaultY);
        if (isNeedUpdate) {
            setColumnValue(data, 0, defaultY);
            String updateNow = defaultY + temp + split[1];
            isNeedUpdate = isDefault ? DateUtil.isBefore(updateNow, text, data.getKey())
                    : DateUtil.isAfter(updateNow, text, data.getKey());
            if (isNeedUpdate) {
                setColumnValue(data, 1, defaultM);
            }
        }
    }

    /**
     * 修改文字大小
     */
    public void setTextSize(float textSize) {
        // Stored so that columns added later through addColumn get the same size.
        this.textSize = textSize;
        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            PickerColumn column = getColumn(i);
            if (column != null) {
                column.setTextSize(textSize);
            }
        }
    }

    /**
     * 是否禁止滚动
     */
    public void setScrollEnabled(boolean enable) {
        // Enabling does nothing. Disabling calls cancelScroll on each current column, and because
        // nothing is stored, columns added later are unaffected.
        if (enable) {
            return;
        }
        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            PickerColumn column = getColumn(i);
            if (column != null) {
                column.cancelScroll();
            }
        }
    }

    private PickerColumn createColumn() {
        PickerColumn column = new PickerColumn(getContext());
        // Zero width with weight 1 makes all columns share the row's width equally.
        LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        column.setLayoutParams(lp);
        return column;
    }

    /**
     * 设置可显示的选项个数
     *
     * @param visibleCount 一版内可显示的选项个数
     */
    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        int count = getColumnCount();
        for (int i = 0; i < count; i++) {
            PickerColumn column = getColumn(i);
            if (column != null) {
                column.setVisibleCount(visibleCount);
            }
        }
    }

    /**
     * 获取指定位置的列
     */
    public PickerColumn getColumn(int which) {
        // Out-of-range positions and children that are not PickerColumn give null instead of
        // throwing.
        if (which < 0 || which >= getColumnCount()) {
            return null;
        }
        View column = getChildAt(which);
        if (column == null || !(column instanceof PickerColumn)) {
            return null;
        }
        return (PickerColumn) column;
    }


    /**
     * 在指定位置添加一列
     *
     * @param column 源
     * @param which  位置
     */
    public void addColumn(PickerColumn column, int which) {
        // Only positive values are applied, so unset defaults leave the column's own settings in
        // place.
        if (textSize > 0) {
            column.setTextSize(textSize);
        }
        if (visibleCount > 0) {
            column.setVisibleCount(visibleCount);
        }
        super.addView(column, which);
    }


    /**
     * 字符串转换
     */
    private List<String> toStringList(List<Object> source, String key) {
        List<String> r = new ArrayList<>();
        for (Object v : source) {
            String s;
            // A JsonMap entry is read by key only when a key is given; otherwise toString is used.
            if (v instanceof JsonMap && key != null) {
                s = ((JsonMap) v).getString(key);
            } else {
                s = v.toString();
            }
            r.add(s);
        }
        return r;
    }

    public int getSelectedIndex() {
        PickerColumn column = getColumn(0);
        // Falls back to 0 when setData has not yet created any column.
        return column != null ? column.getIndex() : 0;
    }

}
