/*
 * Click listener that turns a click on its anchor view into silent clicks elsewhere. If a target
 * is set, the click goes to it. Otherwise it goes to every Component found by traversing from the
 * anchor whose type is 1, 5, 8 or 9.
 */
package com.evdavex.stable.click;

import android.view.View;

import com.evdavex.stable.traversal.ViewTraversal;
import com.evdavex.stable.container.Component;

public class SoundClickListener implements View.OnClickListener {
    private final View anchor;
    private View target;

    public SoundClickListener(View view) {
        anchor = view;
    }

    private void performOnTarget(View item) {
        if (item != null) {
            clickSilently(item);
        } else {
            ViewTraversal.traverse(anchor, new ViewTraversal.ViewVisitor<View>(View.class) {

                @Override
                public void visit(View view) {
                    // Views that are not Components, or that have any other type, are skipped.
                    if (view instanceof Component) {
                        int type = ((Component) view).getType();
                        switch (type) {
                            case 1:
                            case 5:
                            case 8:
                            case 9:
                                SoundClickListener.this.clickSilently(view);
                                break;
                        }
                    }
                }
            });
        }
    }

    public void setTarget(View c) {
        this.target = c;
    }

    @Override
    public void onClick(View view) {
        performOnTarget(target);
    }

    private void clickSilently(View view) {
        // Sound effects are off during performClick so the forwarded click plays no system click
        // sound; the previous setting is then restored.
        boolean enabled = view.isSoundEffectsEnabled();
        view.setSoundEffectsEnabled(false);
        view.performClick();
        view.setSoundEffectsEnabled(enabled);
    }
}
