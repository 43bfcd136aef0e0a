/*
 * Applies bound element properties to an AudioView and answers property reads from script.
 * onBindView offers every key of the property map to applyProperty, which picks a handler for each
 * known key. Each handler reads its own key again from the map and skips null values. It then
 * converts type or unit and calls the matching AudioView setter. getProperty serves duration,
 * speed and currentTime from the view and leaves other names to the superclass.
 */
package com.evdavex.stable.audioview;

import android.net.Uri;
import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;
import com.evdavex.stable.view.ViewUtils;

import java.util.Iterator;

public class AudioViewManager extends ViewComponent<AudioView> {

    public AudioViewManager(ModuleContext host) {
        super(host);
    }

    private void applyAutoplay(AudioView view, JsonMap props) {
        Boolean autoplayOption = props.getBoolean("autoplay");
        // A missing value leaves the player's autoplay setting as it was; it starts as true in
        // AudioPlayer.
        if (autoplayOption != null) {
            view.setAutoplay(autoplayOption.booleanValue());
        }
    }

    private void applyControls(AudioView view, JsonMap props) {
        Boolean controls = props.getBoolean("controls");
        if (controls != null) {
            // The bar is attached or detached first. The view's display info and visibility are
            // then set together, display 0 with VISIBLE and 1 with GONE, and requestLayout applies
            // the size change.
            view.setControls(controls.booleanValue());

            if (controls) {
                getViewInfo(view).setDisplay(0);
                view.setVisibility(View.VISIBLE);
            } else {
                getViewInfo(view).setDisplay(1);
                view.setVisibility(View.GONE);
            }
            view.requestLayout();
        }
    }

    private void applyCurrentTime(AudioView view, JsonMap map) {
        Integer currentTime = map.getInteger("currentTime");
        if (currentTime != null) {
            // Example: 90 seeks to 90000 ms; values above 2147483 overflow the int product.
            int currentTimeValue = currentTime.intValue();
            // The value is in seconds and scaled by 1000 to milliseconds.
            view.seekTo(currentTimeValue * 1000);
        }
    }

    private void applyLoop(AudioView view, JsonMap map) {
        Boolean loop = map.getBoolean("loop");
        if (loop != null) {
            boolean loopValue = loop.booleanValue();
            view.setLooping(loopValue);
        }
    }

    private void applyMuted(AudioView view, JsonMap map) {
        Boolean muted = map.getBoolean("muted");
        if (muted != null) {
            boolean mutedValue = muted.booleanValue();
            view.setMuted(mutedValue);
        }
    }

    private void applySource(AudioView view, JsonMap map) {
        Uri uri;
        // Runs only when the key exists. An empty string or a bind expression sets a null source
        // instead of being parsed.
        if (map.hasValue("src")) {
            String srcValue = map.getString("src");
            if (!StringUtils.isEmpty(srcValue) && !ViewUtils.isBindExpression(srcValue)) {
                uri = resolveUri(srcValue);
            } else {
                uri = null;
            }
            view.setSource(uri);
        }
    }

    private Object getCurrentTime(AudioView view) {
        // The player reports this in milliseconds, and it is 0 before the first play, while
        // applyCurrentTime takes seconds.
        return Integer.valueOf(view.getCurrentPosition());
    }

    private Object getDuration(AudioView view) {
        return Integer.valueOf(view.getDuration());
    }

    private Object getSpeed(AudioView view) {
        return Float.valueOf(view.getPlaybackRate());
    }

    private Uri resolveUri(String src) {
        // A value without a scheme, such as "media/clip.mp3", is relative and goes through the
        // page's asset resolver; a value with a scheme is used as parsed.
        Uri uri = Uri.parse(src);
        if (uri.isRelative()) {
            return Uri.parse(getPage().getAssetResolver().resolve(src));
        }
        return uri;
    }

    @Override
    public void onBindView(AudioView view, JsonMap map) {
        // Every key in the map is offered to applyProperty; keys it does not list have no effect.
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            applyProperty(key, map, view);
        }
    }

    /**
     * Protected, so a subclass can add keys; unlisted keys fall out of the switch and do nothing.
     */
    protected void applyProperty(String key, JsonMap map, AudioView view) {
        switch (key) {
            case "controls":
                applyControls(view, map);
                break;
            case "src":
                applySource(view, map);
                break;
            case "loop":
                applyLoop(view, map);
                break;
            case "muted":
                applyMuted(view, map);
                break;
            case "currentTime":
                applyCurrentTime(view, map);
                break;
            case "playbackRate":
                applyPlaybackRate(view, map);
                break;
            case "autoplay":
                applyAutoplay(view, map);
                break;
        }
    }

    private void applyPlaybackRate(AudioView view, JsonMap map) {
        Float playbackRate = map.getFloat("playbackRate");
        if (playbackRate != null) {
            view.setPlaybackRate(playbackRate.floatValue());
        }
    }

    @Override
    public Object getProperty(AudioView view, String property) {
        char c;
        // Same hash-code switch as in AudioComponent: equals confirms each match, and 65535 sends
        // the read on to the superclass.
        switch (property.hashCode()) {
            case -1992012396:
                if (property.equals("duration")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 109641799:
                if (property.equals("speed")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            case 601235430:
                if (property.equals("currentTime")) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
                return getDuration(view);
            case 1:
                return getSpeed(view);
            case 2:
                return getCurrentTime(view);
            default:
                return super.getProperty(view, property);
        }
    }
}
