/*
 * Applies refresh attributes from a JsonMap onto a RefreshHeaderView. onBindView walks the map's
 * keys and hands each known key to its parser. threshold is converted to pixels, type maps header
 * to 0 and footer to 1, and state maps normal, dragging and refreshing to 0, 1 and 2. Unknown keys
 * and unknown values are ignored, so the view keeps its current setting.
 */
package com.evdavex.stable.refresh;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.view.ViewComponent;

public class RefreshAttrParser extends ViewComponent<RefreshHeaderView> {
    public RefreshAttrParser(ModuleContext mContext) {
        super(mContext);
    }

    private void parseThreshold(RefreshHeaderView header, JsonMap ns) {
        // A null value leaves the threshold unchanged; otherwise it is converted with
        // StyleResolver.fontIdToPx before it is stored.
        Integer threshold = ns.getInteger("threshold");
        if(threshold != null) {
            header.setThreshold(StyleResolver.fontIdToPx(threshold));
        }
    }

    private void parseType(RefreshHeaderView header, JsonMap ns) {
        String type = ns.getString("type");
        // Any value other than "footer" or "header" leaves the type unchanged.
        if(type != null) {
            switch (type) {
                case "footer":
                    header.setType(1);
                    break;
                case "header":
                    header.setType(0);
                    break;
            }
        }
    }

    private void parseState(RefreshHeaderView header, JsonMap ns) {
        String state = ns.getString("state");
        if(state != null) {
            // Maps the name to an index in two steps; an unknown name gives -1, which the second
            // switch skips, so the view's state is untouched.
            int index;
            switch (state) {
                case "normal":
                    index = 0;
                    break;
                case "dragging":
                    index = 1;
                    break;
                case "refreshing":
                    index = 2;
                    break;
                default:
                    index = -1;
            }
            // Goes through setState, so offset listeners are notified only when the value actually
            // differs.
            switch (index) {
                case 0:
                    header.setState(0);
                    break;
                case 1:
                    header.setState(1);
                    break;
                case 2:
                    header.setState(2);
                    break;
            }
        }
    }

    @Override
    public void onBindView(RefreshHeaderView header, JsonMap ns) {
        // Each recognised key triggers its parser once per bind; every other key is skipped.
        for(String key: ns.keySet()) {
            switch (key) {
                case "threshold":
                    parseThreshold(header, ns);
                    break;
                case "type":
                    parseType(header, ns);
                    break;
                case "state":
                    parseState(header, ns);
                    break;
             }
        }
    }
}
