/*
 * Copies a view's JSON attributes onto a RichTextView. onBindView walks the bundle's keys and
 * sends nodes, link-text-color and user-select to matching helpers, and each helper reads its own
 * value back from the bundle.
 */
package com.evdavex.stable.richtext;

import android.text.util.Linkify;

import com.evdavex.stable.textstyle.ColorParseException;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;

import java.util.Iterator;

public class RichTextAttributeUpdater extends ViewComponent<RichTextView> {

    public RichTextAttributeUpdater(ModuleContext modCtx) {
        super(modCtx);
    }

    // Every recognised attribute is applied
    @Override
    public void onBindView(RichTextView richTextView, JsonMap bundle) {
        // The order in which these keys are applied depends on keySet iteration order. Keys that are
        // not listed are passed over.
        String k;
        Iterator<String> iterator = bundle.keySet().iterator();
        while (iterator.hasNext()) {
            k = iterator.next();
            switch (k) {
                case "nodes":
                    applyNodes(richTextView, bundle);
                    break;
                case "link-text-color":
                    applyLinkColor(richTextView, bundle);
                    break;
                case "user-select":
                    applyUserSelect(richTextView, bundle);
                    break;
            }
        }
    }

    /**
     * A value the colour parser rejects only prints a stack trace, and the current link colour
     * stays in place.
     */
    private void applyLinkColor(RichTextView richTextView, JsonMap bundle) {
        String val = bundle.getString("link-text-color");
        try {
            richTextView.setLinkTextColor(ColorParser.parse(val));
        } catch (ColorParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty markup is ignored, so the view keeps what it already shows; otherwise
     * setRichText decides when the markup is rendered.
     */
    private void applyNodes(RichTextView richTextView, JsonMap bundle) {
        String val = bundle.getString("nodes");
        if (StringUtils.isEmpty(val)) {
            return;
        }
        richTextView.setRichText(val);
    }

    /**
     * The one flag controls both text selection and whether links are clickable; web URL
     * auto-linking is set in both branches.
     */
    private void applyUserSelect(RichTextView richTextView, JsonMap bundle) {
        boolean userSelect = BooleanParser.isTrue(bundle.getBoolean("user-select"));
        richTextView.setTextIsSelectable(userSelect);
        if (userSelect) {
            richTextView.setLinksClickable(true);
            richTextView.setAutoLinkMask(Linkify.WEB_URLS);
        } else {
            richTextView.setLinksClickable(false);
            richTextView.setAutoLinkMask(Linkify.WEB_URLS);
        }
    }

}
