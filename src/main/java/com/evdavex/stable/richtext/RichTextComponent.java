/*
 * Registers the rich-text view type. createView builds a RichTextView for the host, and every view
 * shares one RichTextAttributeUpdater as its accessor. The interact custom attribute sends link
 * clicks back to the script object bound to the view.
 */
package com.evdavex.stable.richtext;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.html.LinkConfig;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewComponent2;

public class RichTextComponent extends ViewComponent2<RichTextView> {

    private final RichTextAttributeUpdater attrUpdater;

    public RichTextComponent(ModuleContext modCtx) {
        super(modCtx);
        this.attrUpdater = new RichTextAttributeUpdater(modCtx);
    }

    @Override
    public RichTextAttributeUpdater getAccessor(RichTextView richTextView) {
        return attrUpdater;
    }

    @Override
    public RichTextView createView(JsonMap obj) {
        return new RichTextView(getHost());
    }

    @Override
    public void handleCustomAttr(String name, final RichTextView view, String val, boolean on) {
        // The interact case is picked by the value, not the name; every other value goes to the
        // base handling.
        if ("interact".equals(val)) {
            handleInteract(name, view, val, on);
        } else {
            super.handleCustomAttr(name, view, val, on);
        }
    }

    /**
     * Turning it off clears the link listener. Turning it on installs one that, on each click,
     * looks up the view's script object and calls its interact method with the link under url.
     */
    private void handleInteract(String name, final RichTextView view, String val, boolean on) {
        if (!on) {
            view.setListener(null);
        } else {
            view.setListener(new LinkConfig() {
                @Override
                public void onLinkClicked(String link) {
                    ScriptObject obj = getHost().getObjectStore().typeOf(view);
                    EventData data = new EventData();
                    data.put("url", link);
                    obj.callMethod("interact", data);
                }
            });
        }
    }

    @Override
    public String getName() {
        return "rich-text";
    }

}
