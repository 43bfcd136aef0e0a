package com.evdavex.stable.module;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import com.evdavex.stable.animation2.AnimationFactory;
import com.evdavex.stable.frame.AnimationPair;
import com.evdavex.stable.frame.ViewState;
import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.query.JsonContext;

/**
 * How a page comes in: the "animation" {type, subType, duration} of the call, and where a
 * translate leaves it ("x", "y" in px).
 */
public class ShowOptions extends UZModuleContext {
    public int translateX;
    public int translateY;
    private Animation animation;

    public ShowOptions(String json, ModuleDelegate delegate) {
        super(json, delegate);
        ViewState state = ViewState.createDefault();
        JsonContext anim = empty() ? null : optJSONContext("animation");
        if (anim != null) {
            state = ViewState.create(anim.optInt("type", state.status),
                    anim.optInt("subType", state.index), anim.optLong("duration", state.duration));
        }
        AnimationPair pair = AnimationFactory.create(state);
        animation = pair != null ? pair.enterAnimation : null;
        if (!empty()) {
            translateX = optInt("x", 0);
            translateY = optInt("y", 0);
        }
    }

    public Animation getAnimation() {
        return animation;
    }

    public boolean isTranslate() {
        return animation instanceof TranslateAnimation;
    }

    public boolean isFillAfter() {
        return animation != null && animation.getFillAfter();
    }
}
