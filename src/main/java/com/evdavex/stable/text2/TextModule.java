package com.evdavex.stable.text2;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

/**
 * The `TextModule` class is responsible for creating text view instances and binding their properties.
 * It uses the `TextStyleHandler` class to handle property binding for text view instances.
 */
public class TextModule extends ViewComponent2<TextNode> {

    private final TextStyleHandler binder;

    /**
     * Creates an instance of the `TextModule`.
     *
     * @param context The ModuleContext for this module.
     */
    public TextModule(ModuleContext context) {
        super(context);
        // One handler is shared by all text views; per-view state lives in view tags.
        this.binder = new TextStyleHandler<>(context);
    }

    /**
     * Returns the name of this module.
     *
     * @return The name of this module.
     */
    @Override
    public String getName() {
        // Name under which scripts refer to this component.
        return "text-light";
    }

    /**
     * Returns the PropertyBinder for text view instances.
     *
     * @param view The text view.
     * @return The `TextStyleHandler` instance.
     */
    @Override
    public TextStyleHandler getAccessor(TextNode view) {
        return binder;
    }

    /**
     * Creates a new text view instance with the specified modifiers.
     *
     * @param modifier The JsonMap containing the property modifiers.
     * @return A new text view instance.
     */
    @Override
    public TextNode createView(JsonMap modifier) {
        return new TextNode(getContext());
    }

}
