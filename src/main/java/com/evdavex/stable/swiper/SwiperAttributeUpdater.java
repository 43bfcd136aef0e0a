/*
 * Applies a JSON attribute map to a SwiperView2 by turning each recognized key into a setter call
 * on the view. onBindView walks the map's key set and passes the whole map to the apply method for
 * that key. That method reads its own value back out of the map and calls the setter only when a
 * value is found; the margin and easing handlers are the exceptions and always call through. The
 * view keeps its own state, so the result can depend on the order in which the map's key set
 * yields its keys.
 */
package com.evdavex.stable.swiper;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.ColorParseException;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.view.ViewComponent;

import java.util.Set;

public class SwiperAttributeUpdater extends ViewComponent<SwiperView2> {

    public SwiperAttributeUpdater(ModuleContext context) {
        super(context);
    }

    private void applyVertical(SwiperView2 view, JsonMap value) {
        Boolean isVertical = value.getBoolean("vertical");
        if(isVertical != null) {

            view.setVertical(isVertical);
        }
    }

    private void applySwipeEnabled(SwiperView2 view, JsonMap value) {
        Boolean enabled = value.getBoolean("swip-enabled");
        if(enabled != null) {
            view.setSwipeEnabled(enabled);
        }
    }


    private void applyDisplayMultipleItems(SwiperView2 view, JsonMap value) {
        Integer displayMultipleItems = value.getInteger("display-multiple-items");
        if(displayMultipleItems != null) {
            // SwiperView2 ignores this count while the pager is vertical. If "vertical" is visited
            // before this key, the count is dropped; if it is visited after, the count has already
            // been applied.
            view.setDisplayMultipleItems(displayMultipleItems);
        }
    }

    private void applyDuration(SwiperView2 view, JsonMap value) {
        // 500 is the default handed to getInteger for this key.
        Integer duration = value.getInteger("duration", 500);
        if(duration != null) {
            view.setDuration(duration);
        }
    }

    private void applyIndicatorDots(SwiperView2 view, JsonMap value) {
        Boolean indicatorDots;

        // The hyphenated key is read first, and the camel-case one only when it is absent. Both
        // keys dispatch here, so a map holding {"indicator-dots": true, "indicatorDots": false}
        // runs this method twice, and both runs set true whatever the visit order.
        if(value.has("indicator-dots")) {
            indicatorDots = value.getBoolean("indicator-dots");
        }else {
            indicatorDots = value.getBoolean("indicatorDots");
        }
        if(indicatorDots == null) {
            return;
        }
        view.setIndicatorDots(indicatorDots);
    }

    private void applyIndicatorColor(SwiperView2 view, JsonMap value) {
    }

    private void applyCircular(SwiperView2 view, JsonMap value) {
        Boolean circular = value.getBoolean("circular");
        if(circular != null) {
            view.setCircular(circular);
        }
    }


    private void applyIndicatorActiveColor(SwiperView2 view, JsonMap value) {
        String indicatorColor;
        // The precedence is the same as in applyIndicatorDots: the hyphenated key wins when both
        // keys are present, even though each key triggers its own call.
        if(value.has("indicator-active-color")) {
            indicatorColor = value.getString("indicator-active-color");
        }else {
            indicatorColor = value.getString("indicatorActiveColor");
        }
        if(indicatorColor != null) {
            try {
                view.setIndicatorActiveColor(ColorParser.parse(indicatorColor));
            } catch (ColorParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void applySnapToEdge(SwiperView2 view, JsonMap value) {
        Boolean snapToEdge = value.getBoolean("snap-to-edge");
        if(snapToEdge != null) {
            view.setSnapToEdge(snapToEdge);
        }
    }

    private void applyNextMargin(SwiperView2 view, JsonMap value) {
        // The string is converted by resolveDimension and applied unconditionally. setNextMargin
        // marks the margin as set and recomputes the pager padding on every call.
        view.setNextMargin(resolveDimension(value.getString("next-margin")));
    }

    private void applyEasingFunction(SwiperView2 view, JsonMap value) {
        // The value, or "default" when getString finds none, goes to the pager's applyEffect
        // together with the module context.
        view.applyStyle(value.getString("easing-function", "default"));
    }

    private void applyPreviousMargin(SwiperView2 view, JsonMap value) {
        view.setPreviousMargin(resolveDimension(value.getString("previous-margin")));
    }

    private void applyInterval(SwiperView2 view, JsonMap value) {
        // 5000 is the default handed to getInteger for this key.
        Integer interval = value.getInteger("interval", 5000);
        if(interval != null) {
            view.setInterval(interval);
        }
    }

    private void applyCurrent(SwiperView2 view, JsonMap value) {
        Integer pageIndex = value.getInteger("current");
        if(pageIndex != null) {
            // setInitialItem is used rather than setCurrentItem so that the index is remembered
            // and applied again once loadData or addItem supplies enough pages.
            view.setInitialItem(pageIndex);
        }
    }

    private void applyAutoplay(SwiperView2 view, JsonMap value) {
        Boolean autoplay = value.getBoolean("autoplay");
        if(autoplay != null) {
            view.setAutoplay(autoplay);
        }
    }

    @Override
    public Object getProperty(SwiperView2 view, String key) {
        // Returns null for every key, so no attribute value is read back from the view.
        return null;
    }

    @Override
    public void onBindView(SwiperView2 view, JsonMap attributes) {
        // Every recognized attribute in the map is applied.
        Set<String> keySet = attributes.keySet();
        for(String key : keySet) {
            // Alias pairs such as "indicator-dots" and "indicatorDots" share a case. Keys not
            // listed here are ignored without error.
            switch (key) {
                case "duration":
                    applyDuration(view, attributes);
                    break;
                case "indicator-active-color":
                case "indicatorActiveColor":
                    applyIndicatorActiveColor(view, attributes);
                    break;
                case "indicator-dots":
                case "indicatorDots":
                    applyIndicatorDots(view, attributes);
                    break;
                case "indicator-color":
                case "indicatorColor":
                    applyIndicatorColor(view, attributes);
                    break;
                case "autoplay":
                    applyAutoplay(view, attributes);
                    break;
                case "current":
                    applyCurrent(view, attributes);
                    break;
                case "interval":
                    applyInterval(view, attributes);
                    break;
                case "circular":
                    applyCircular(view, attributes);
                    break;
                case "snap-to-edge":
                    applySnapToEdge(view, attributes);
                    break;
                case "previous-margin":
                    applyPreviousMargin(view, attributes);
                    break;
                case "next-margin":
                    applyNextMargin(view, attributes);
                    break;
                case "vertical":
                    applyVertical(view, attributes);
                    break;
                case "display-multiple-items":
                    applyDisplayMultipleItems(view, attributes);
                    break;
                case "easing-function":
                    applyEasingFunction(view, attributes);
                    break;
                case "swip-enabled":
                    applySwipeEnabled(view, attributes);
                    break;
            }
        }
    }
}
