package com.evdavex.stable.traversal;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view and its descendants, parents before children, handing each view of the visitor's
 * type to it.
 */
public class ViewTraversal {

    public static void traverse(View root, ViewVisitor<?> visitor) {
        if (root == null) {
            return;
        }
        visitor.accept(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                traverse(group.getChildAt(i), visitor);
            }
        }
    }

    public abstract static class ViewVisitor<T> {
        private final Class<T> type;

        public ViewVisitor(Class<T> type) {
            this.type = type;
        }

        final void accept(View view) {
            if (type.isInstance(view)) {
                visit(type.cast(view));
            }
        }

        public abstract void visit(T view);
    }
}
