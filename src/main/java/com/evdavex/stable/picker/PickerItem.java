/*
 * Holds one column's selected text and index; the column position is fixed at construction, and
 * the text and index are set afterwards.
 */
package com.evdavex.stable.picker;

public class PickerItem {

    private String text;
    private int index;
    private int column;

    public PickerItem(int column) {
        this.column = column;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getColumn() {
        return column;
    }
}
