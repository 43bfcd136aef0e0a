package com.evdavex.stable.update;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Patches waiting to be installed, in order.
 */
public class WidgetPackageQueue {
    private final LinkedList<WidgetPackage> items = new LinkedList<>();
    /** Whether each installed patch is reported to the server. */
    boolean enabled = true;

    public synchronized void addAll(List<WidgetPackage> packages) {
        items.addAll(packages);
    }

    /**
     * Replaces the queue by the packages a host app passed in.
     */
    public synchronized void replaceAll(List<IncPackage> packages) {
        items.clear();
        for (IncPackage p : packages) {
            WidgetPackage pkg = new WidgetPackage();
            pkg.extra = p.extra;
            pkg.silent = p.silent;
            pkg.version = p.version;
            pkg.index = p.index;
            pkg.url = p.url;
            items.add(pkg);
        }
    }

    public synchronized boolean hasItems() {
        return !items.isEmpty();
    }

    public synchronized WidgetPackage poll() {
        return items.poll();
    }

    public synchronized List<WidgetPackage> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }

    public boolean isEnabled() {
        return enabled;
    }
}
