package com.evdavex.stable.util;

/**
 * Growable array of strings.
 */
public final class StringList {

    private String[] elements;
    private int size;

    /**
     * Creates buffer with the given initial capacity, which may not be negative.
     */
    public StringList(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        elements = new String[capacity];
    }

    public final int getSize() {
        return size;
    }

    /**
     * Check if buffer is empty
     */
    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Appends a string to the array
     */
    public final void add(String value) {
        int newLength = size + 1;
        if (newLength > elements.length) {
            grow(newLength);
        }
        elements[size] = value;
        size = newLength;
    }

    /**
     * Grows the array
     */
    private void grow(int minCapacity) {
        int newCapacity = elements.length << 1;
        if (newCapacity < minCapacity) {
            newCapacity = minCapacity;
        }
        String[] newElements = new String[newCapacity];
        System.arraycopy(elements, 0, newElements, 0, size);
        elements = newElements;
    }

    public final String[] toArray() {
        String[] array = new String[size];
        if (size > 0) {
            System.arraycopy(elements, 0, array, 0, size);
        }
        return array;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "[]";
        }

        int size = getSize();
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int i = 0; i < size; i++) {
            builder.append(this.elements[i]);
            if (i < size - 1) {
                builder.append(',');
            }
        }
        builder.append(']');
        return builder.toString();
    }
}
