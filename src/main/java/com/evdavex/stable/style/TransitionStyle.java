/*
 * Reads the transition shorthand and its four longhand keys from a style map and writes them into
 * the per-view transition state from InterpolatorFactory, returning the map unchanged. The
 * shorthand is applied first and all keys write to the same state, so a longhand in the same map
 * overrides the matching part of the shorthand. Empty values are skipped.
 */
package com.evdavex.stable.style;

import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.style2.DisplayStyles;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.transition.InterpolatorFactory;
import com.evdavex.stable.util.StringUtils;

class TransitionStyle extends StyleBase {
    public TransitionStyle(ModuleContext context) {
        super(context);
    }

    private JsonMap applyTransitions(View view, JsonMap jsonMap) {
        String value = (String)jsonMap.getValue("transition");
        if (!StringUtils.isEmptyText(value)) {
            this.applyTransition(view, value);
        }
        String tp = (String)jsonMap.getValue("transitionProperty");
        if (!StringUtils.isEmptyText(tp)) {
            this.addProperties(getTransitionState(view), tp);
        }
        String td = (String)jsonMap.getValue("transitionDuration");
        if (!StringUtils.isEmptyText(td)) {
            this.setDuration(getTransitionState(view), td);
        }
        String ttf = (String)jsonMap.getValue("transitionTimingFunction");
        if (!StringUtils.isEmptyText(ttf)) {
            this.setTimingFunction(getTransitionState(view), ttf);
        }
        String tde = (String)jsonMap.getValue("transitionDelay");
        if (!StringUtils.isEmptyText(tde)) {
            this.setDelay(getTransitionState(view), tde);
        }
        return jsonMap;
    }

    private void addProperties(InterpolatorFactory transitionState, String properties) {
        String[] propertyItems = ValueParser.splitCommaSeparated(properties);
        // Names are added one by one to the same state; nothing in this method clears names that
        // were added earlier.
        for (String prop: propertyItems) {
            transitionState.applyProperty(prop);
        }
    }

    private void setTimingFunction(InterpolatorFactory transitionState, String value) {
        if (value != null) {
            transitionState.setInterpolatorByName(value);
        }
    }

    @Override
    public JsonMap apply(View view, JsonMap m) {
        return applyTransitions(view, m);
    }

    /**
     * Reads the parts in order as property, duration, an optional timing function and an optional
     * delay. For example, "opacity 300ms linear" adds opacity, sets the duration from 300ms and
     * sets linear, and leaves the delay untouched because str4 is null. An empty or "none" value
     * becomes "none 0s ease 0s", and a value with fewer than two parts changes nothing.
     */
    private void applyTransition(View view, String value) {
        if (DisplayStyles.isEmptyOrNone(value)) {
            value = "none 0s ease 0s";
        }
        String[] items = ValueParser.splitValues(value);
        if (items != null && items.length >= 2) {
            InterpolatorFactory transitionState = getTransitionState(view);
            String str = items[0];
            String str2 = items[1];
            String str3 = items.length >= 3 ? items[2] : "ease";
            String str4 = items.length >= 4 ? items[3] : null;
            this.addProperties(transitionState, str);
            this.setDuration(transitionState, str2);
            this.setTimingFunction(transitionState, str3);
            this.setDelay(transitionState, str4);
        }
    }

    private void setDelay(InterpolatorFactory transitionState, String value) {
        if (value != null) {
            // A null delay is skipped, so any delay set earlier stays on the state.
            long duration = ValueParser.parseDurationMs(value);
            transitionState.setDelayValue(duration);
        }
    }

    /**
     * Callers pass only non-empty text here, so no null check is made before parsing.
     */
    private void setDuration(InterpolatorFactory transitionState, String value) {
        long duration = ValueParser.parseDurationMs(value);
        transitionState.setDurationValue(duration);
    }

    /**
     * Passing true lets getTransition create the per-view transition state when none exists yet.
     */
    private static InterpolatorFactory getTransitionState(View view) {
        return InterpolatorFactory.getTransition(view, true);
    }
}
