/*
 * Tracks every CheckBox placed under this layout, directly or inside nested ViewGroups, in one
 * list that drives value collection, reset and indexed access. Adding a child goes through
 * addView, which records boxes and notes the id of a checked one before the framework attaches the
 * child. The framework's hierarchy callback then gives id-less direct boxes an id, attaches the
 * shared checked listener, and on removal drops boxes from the list before forwarding to any
 * caller-supplied hierarchy listener. Each check change stores the toggled box's id and is
 * forwarded to the item listener.
 */
package com.evdavex.stable.checkbox;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.evdavex.stable.bridge.ComponentValue;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.view.ViewUtils;
import com.pfl.nexparcel.R;

import java.util.ArrayList;

class CheckBoxGroup extends HitAreaLayout implements Component {
    /**
     * Installed on the framework once and kept for the view's life; a listener passed to
     * setOnHierarchyChangeListener becomes its delegate instead of replacing it.
     */
    private HierarchyChangeListener hierarchyListener;
    /**
     * One instance shared by every tracked box, so any box's toggle reaches the same handler.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Insertion order, depth-first for nested groups; getCheckBox indexes and values() walk this
     * order.
     */
    private ArrayList<CheckBox> checkBoxes;
    /**
     * -1 means no id recorded yet.
     */
    private int checkedId = -1;
    private OnItemCheckedListener itemListener;

    public CheckBoxGroup(Context context) {
        super(context);
        // Must run before any child is added, since addView writes into checkBoxes.
        this.initListeners();
    }

    private void initListeners() {
        this.checkedListener = new CheckedChangeListener();
        // setOnHierarchyChangeListener creates the wrapper lazily too, so this guard keeps a
        // single wrapper whichever runs first.
        if (this.hierarchyListener == null) {
            this.hierarchyListener = new HierarchyChangeListener();
            super.setOnHierarchyChangeListener(this.hierarchyListener);
        }
        this.checkBoxes = new ArrayList<CheckBox>();
    }

    /**
     * Walks the subtree depth-first and appends boxes in child order; when several are checked the
     * last one's id wins, e.g. A checked, B unchecked, C checked leaves checkedId at C's id.
     */
    private void collectCheckBoxes(final ViewGroup group) {
        final int N = group.getChildCount();
        for(int i = 0; i < N; i++) {
            final View child = group.getChildAt(i);
            if(child instanceof CheckBox) {
                final CheckBox checkbox = (CheckBox) child;
                checkBoxes.add(checkbox);
                if (checkbox.isChecked()) {
                    if (this.checkedId != -1) {
                        uncheckPrevious(this.checkedId, false);
                    }
                    setCheckedId(checkbox.getId());
                }
            } else if (child instanceof ViewGroup) {
                collectCheckBoxes((ViewGroup) child);
            }
        }
    }

    private void setCheckedId(int id) {
        this.checkedId = id;
    }

    private void uncheckPrevious(int newCheckedId, boolean animate) {
    }

    public int getCheckBoxCount() {
        return checkBoxes.size();
    }

    /**
     * ViewGroup's one-argument and two-argument addView overloads call this one, so boxes added
     * through them are tracked too.
     */
    @Override
    public void addView(final View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (child instanceof CheckBox) {
            final CheckBox checkbox = (CheckBox) child;
            checkBoxes.add(checkbox);
            if (checkbox.isChecked()) {
                if (this.checkedId != -1) {
                    uncheckPrevious(this.checkedId, false);
                }
                // The id is read before super.addView runs the hierarchy callback, so a box with
                // no id records -1 here.
                setCheckedId(checkbox.getId());
            }
        } else if (child instanceof ViewGroup) {
            collectCheckBoxes((ViewGroup) child);
        }
        // Calling super last means the hierarchy callback, which attaches listeners, sees a box
        // already in the list.
        super.addView(child, index, params);
    }

    /**
     * Only boxes that were checked change state, and each such change fires the checked listener,
     * so the item listener hears one event per box unchecked.
     */
    @Override
    public void reset() {
        for (CheckBox box : checkBoxes) {
            box.setChecked(false);
        }
    }

    /**
     * Index follows list order; an out-of-range index throws IndexOutOfBoundsException.
     */
    public CheckBox getCheckBox(int index) {
        return checkBoxes.get(index);
    }

    /**
     * Records the id on both check and uncheck, so checkedId names the most recently toggled box,
     * which may now be unchecked.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton box, final boolean isChecked) {
            setCheckedId(box.getId());
            if (itemListener != null) {
                itemListener.onItemChecked(CheckBoxGroup.this, box);
            }
        }
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        if (this.hierarchyListener == null) {
            this.hierarchyListener = new HierarchyChangeListener();
            super.setOnHierarchyChangeListener(this.hierarchyListener);
        }
        // A null listener clears the delegate while the wrapper stays installed.
        this.hierarchyListener.delegate = listener;
    }

    /**
     * Acts only on direct children of this group; events from deeper parents are just forwarded.
     */
    private class HierarchyChangeListener implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(final View parent, final View child) {
            if (parent == CheckBoxGroup.this && child instanceof CheckBox) {
                if (child.getId() == -1) {
                    // Gives the box a non-negative id so checkedId can name it; hashCode values
                    // are not guaranteed unique.
                    child.setId(child.hashCode());
                }
                ((CheckBox) child).setOnCheckedChangeListener(CheckBoxGroup.this.checkedListener);
            } else if (parent == CheckBoxGroup.this && child instanceof ViewGroup) {
                // Nested boxes get the same id rule and listener via a recursive walk.
                attachListeners((ViewGroup) child);
            }

            // The delegate runs after the group's own wiring, so it sees the box already tracked
            // and listened to.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {
            CheckBox box = null;
            if (parent == CheckBoxGroup.this && child instanceof CheckBox) {
                box = (CheckBox) child;
                checkBoxes.remove(box);
            } else if (parent == CheckBoxGroup.this && child instanceof ViewGroup) {
                // Every nested box leaves the list, but only the single box findCheckBox returns
                // has its listener cleared below.
                untrackCheckBoxes((ViewGroup) child);
                box = findCheckBox((ViewGroup) child);
            }

            if (box != null) {
                box.setOnCheckedChangeListener(null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
    
    /**
     * List.remove drops the first occurrence and is a no-op for boxes that were never tracked.
     */
    private void untrackCheckBoxes(final ViewGroup group) {
        final int N = group.getChildCount();
        for (int i = 0; i < N; i++) {
            final View child = group.getChildAt(i);
            if (child instanceof CheckBox) {
                checkBoxes.remove(child);
            } else if (child instanceof ViewGroup) {
                untrackCheckBoxes((ViewGroup) child);
            }
        }
    }

    /**
     * Same id assignment and listener attachment as for direct children, applied depth-first
     * through nested groups.
     */
    private void attachListeners(final ViewGroup group) {
        final int N = group.getChildCount();
        for (int i = 0; i < N; i++) {
            final View child = group.getChildAt(i);
            if (child instanceof CheckBox) {
                final CheckBox checkbox = (CheckBox) child;
                if (checkbox.getId() == -1) {
                    checkbox.setId(checkbox.hashCode());
                }
                checkbox.setOnCheckedChangeListener(this.checkedListener);
            } else if (child instanceof ViewGroup) {
                attachListeners((ViewGroup) child);
            }
        }
    }
    
    public static CheckBox findCheckBox(final ViewGroup group) {
        CheckBox result = null;
        final int N = group.getChildCount();
        for(int i = 0; i < N; i++) {
            final View child = group.getChildAt(i);
            if (child instanceof CheckBox) {
                result = (CheckBox) child;
            } else if(child instanceof ViewGroup) {
                result = findCheckBox((ViewGroup) child);
                findCheckBox((ViewGroup) child);
                break;
            }
        }
        return result;
    }

    @Override
    public ComponentValue values() {
        String type = ViewUtils.getViewType(this);
        if (type == null) {
            return null;
        }

        ArrayList<String> values = new ArrayList<String>();
        final int N = getCheckBoxCount();
        for (int i = 0; i < N; i++) {
            CheckBox box = getCheckBox(i);
            if(box.isChecked()) {
                // The value is read from the tag stored under this resource id key; a tag that is
                // not a String throws ClassCastException.
                String value = (String) box.getTag(R.color.secondary_text_default_material_dark);
                if(value == null) {
                    value = "on";
                }
                values.add(value);
            }
        }
        if (values.size() == 0) {
            return null;
        } else {
            return new ComponentValue(type, values);
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * Called on every check change of a tracked box, with the group and the toggled box.
     */
    public static interface OnItemCheckedListener {
        void onItemChecked(CheckBoxGroup parent, CompoundButton buttonView);
    }

    public void setItemListener(OnItemCheckedListener listener) {
        this.itemListener = listener;
    }

    @Override
    public String toString() {
        return "[checkbox-group]";
    }
}
