/*
 * A layout whose submit and reset actions walk the view tree and act on each Component found.
 * onSubmit gathers each Component's key and value into a ValueMap and passes it, under value, to
 * the script object's submit method. onReset always resets the Components and then calls the
 * script's reset function. Each script call happens only when its flag is on and a script object
 * is registered for this view.
 */
package com.evdavex.stable.form;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.bridge.ComponentValue;
import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.bridge.ValueMap;
import com.evdavex.stable.traversal.ViewTraversal;
import com.evdavex.stable.container.ActionHandler;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;

public class FormView extends HitAreaLayout implements ActionHandler {
    private boolean resetEnabled;
    private boolean submitEnabled;

    public FormView(ModuleContext context) {
        super(context);
    }

    /**
     * Each Component the traversal visits gets reset(); any other view is skipped.
     */
    private void resetChildren() {
        ViewTraversal.traverse(this, new ViewTraversal.ViewVisitor<View>(View.class) {
            @Override
            public void visit(View view) {
                if (view instanceof Component) {
                    Component component = (Component) view;
                    component.reset();
                }
            }
        });
    }

    private ValueMap collectValues(ViewGroup viewGroup) {
        class MyViewVisitor extends ViewTraversal.ViewVisitor<View> {
            private final ValueMap values;

            public MyViewVisitor (Class<View> instance, ValueMap options) {
                super(instance);
                this.values = options;
            }
            @Override
            public void visit(View view) {
                if (view instanceof Component) {
                    Component component = (Component) view;
                    ComponentValue componentValue = component.values();
                    // A Component whose values() returns null adds nothing to the map.
                    if (componentValue != null) {
                        values.put(componentValue.key, componentValue.value);
                    }
                }
            }
        };

        ValueMap values = new ValueMap();
        MyViewVisitor myViewVisitor = new MyViewVisitor(View.class, values);
        ViewTraversal.traverse(this, myViewVisitor);
        return values;
    }

    public void setResetEnabled(boolean z) {
        this.resetEnabled = z;
    }

    public void setSubmitEnabled(boolean z) {
        this.submitEnabled = z;
    }

    @Override
    public void onSubmit() {
        if (this.submitEnabled) {
            // The script object is looked up on every submit. When none is registered for this
            // view, the submit is dropped without a callback.
            ScriptObject scriptObject = getModuleContext().getObjectStore().typeOf(this);
            if (scriptObject != null) {
                EventData eventData = new EventData();
                eventData.put("value", collectValues(this));
                scriptObject.callMethod("submit", eventData);
            }
        }
    }

    @Override
    public void onReset() {
        // Children are reset even when resetEnabled is false; the flag only controls the script
        // notification.
        resetChildren();
        if (this.resetEnabled) {
            ScriptObject scriptObject = getModuleContext().getObjectStore().typeOf(this);
            if (scriptObject != null) {
                scriptObject.callFunction("reset");
            }
        }
    }
}
