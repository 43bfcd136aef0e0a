/*
 * Holds the columns and display texts (title, subtitle, unit, key, format) that feed a picker, and
 * builds them three ways: fixed hour and minute columns, year/month/day columns over a range, or
 * columns read from a JsonMap array. Each column is a plain list of objects added in order, and
 * callers read them back through getColumns or getFirstColumn.
 */
package com.evdavex.stable.picker;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PickerData {
    private String key;
    private String title;
    private String subtitle;
    private String unit;
    /**
     * Columns are kept in insertion order. getColumns hands out this same list, so changes made
     * through it affect this object.
     */
    private List<List<Object>> columns = new ArrayList<List<Object>>();
    private String format;

    public void addColumn(List<Object> items) {
        columns.add(items);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUnit() {
        return unit;
    }

    public int columnCount() {
        return columns.size();
    }

    public static PickerData createTimeData() {
        PickerData data = new PickerData();

        for (int i = 0; i < 2; i++) {
            List<Object> col = new ArrayList<Object>();

            // Column 0 holds hours 0 to 23 and column 1 holds minutes 0 to 59. Values below 10 are
            // stored as zero-padded Strings such as "07" and the rest as Integers, so each column
            // mixes both types.
            int max = i == 0 ? 24 : 60;
            for (int j = 0; j < max; j++) {
                if (j < 10) {
                    col.add("0" + j);
                } else {
                    col.add(j);
                }
            }

            data.addColumn(col);
        }

        return data;
    }

    public List<List<Object>> getColumns() {
        return columns;
    }

    /**
     * Requires at least one column, since ArrayList.get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public List<Object> getFirstColumn() {
        return columns.get(0);
    }

    public String getFormat() {
        return format;
    }

    public String getKey() {
        return key;
    }

    public static PickerData fromSource(JsonMap props, String key) {
        PickerData data = new PickerData();
        List<Object> valueOptions = props.getArray(key);

        // A null or empty array yields data with no columns. If the first element is a list, every
        // element is taken as one column; otherwise the whole array is a single column. For
        // example, ["a","b"] gives one column and [[1,2],[3]] gives two.
        if (valueOptions != null && valueOptions.size() > 0) {
            Object item0 = valueOptions.get(0);
            if (item0 instanceof List) {
                for (int i = 0, ln = valueOptions.size(); i < ln; i++) {
                    data.addColumn((List<Object>) valueOptions.get(i));
                }
            } else {
                data.addColumn(valueOptions);
            }
        }

        return data;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public static PickerData createDateData(String kind, String start, String end) {
        if (StringUtils.isEmpty(start)) {
            start = "1900-01-01";
        }
        if (StringUtils.isEmpty(end)) {
            end = "2100-10-31";
        }

        PickerData dateData = new PickerData();

        // "year" gives only the year column and "month" adds a month column. Any other kind gives
        // year, month and day columns.
        int fieldCount = 3;
        if (StringUtils.equals(kind, "year")) {
            fieldCount = 1;
        } else if (StringUtils.equals(kind, "month")) {
            fieldCount = 2;
        }

        for (int i = 0; i < fieldCount; i++) {
            int begin = 1, ends = 31;
            String unit = "";
            List<Object> items = new ArrayList<Object>();

            if (i == 0) {
                // Only the part before the first '-' is used, so start "2020-05-10" and end
                // "2022-01-01" give years 2020 to 2022, and the month and day of the range are
                // ignored.
                begin = Integer.parseInt(start.split("-")[0]);
                ends = Integer.parseInt(end.split("-")[0]);
                unit = "年";
            } else {
                // Months always run 1 to 12 and days 1 to 31, whatever the year or month. Each
                // value carries its column's unit suffix, and values below 10 are zero-padded, as
                // in "05" followed by the suffix.
                if (i == 1) {
                    ends = 12;
                    unit = "月";
                } else {
                    unit = "日";
                }
            }

            for (int k = begin; k <= ends; k++) {
                if (k < 10) {
                    items.add("0" + k + unit);
                } else {
                    items.add(k + unit);
                }
            }

            dateData.addColumn(items);
        }

        return dateData;
    }
}
