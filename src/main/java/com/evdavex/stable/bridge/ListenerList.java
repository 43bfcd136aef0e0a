/*
 * An ordered list of listeners that can be queried and removed by type.
 */
package com.evdavex.stable.bridge;

import java.util.ArrayList;

public class ListenerList<T> {
    private final ArrayList<T> listeners = new ArrayList<>();

    public ListenerList() {
    }

    public void add(T listener) {
        this.listeners.add(listener);
    }

    /**
     * Scans from the end and returns the single listener that is an instance of type, subclasses
     * included. Returns null when none match and throws IllegalStateException when two match.
     */
    public T findOne(Class<? extends T> type) {
        T found = null;

        for(int i = this.listeners.size() - 1; i >= 0; --i) {
            T next = this.listeners.get(i);
            if (type.isInstance(next)) {
                if (found != null) {
                    throw new IllegalStateException("Found two matching listeners for " + type);
                }

                found = next;
            }
        }

        return found;
    }

    public void removeAll(Class<? extends T> type) {
        for(int i = this.listeners.size() - 1; i >= 0; --i) {
            T toRemove = this.listeners.get(i);
            // Removal matches only the exact runtime class, not subclasses, unlike findOne.
            // onRemoved runs for each listener before it is dropped.
            if (toRemove.getClass().equals(type)) {
                this.onRemoved(toRemove);
                this.listeners.remove(toRemove);
            }
        }

    }

    public boolean hasListener(Class<? extends T> type) {
        return this.findOne(type) != null;
    }

    protected void onRemoved(T listener) {
    }

    public ArrayList<T> getListeners() {
        return this.listeners;
    }
}
