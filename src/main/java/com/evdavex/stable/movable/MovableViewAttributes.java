/*
 * Maps the string-keyed properties of a movable-view element onto MovableView setters. onBindView
 * walks every key after the base binding and sends each recognised one to a small apply method;
 * unknown keys are skipped. Booleans are read as strings through BooleanParser, numbers through
 * the JsonMap typed getters, and direction names through parseDirection into the integer codes
 * that MovableView compares against.
 */
package com.evdavex.stable.movable;

import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

public class MovableViewAttributes extends ViewComponent<MovableView> {

    public MovableViewAttributes(ModuleContext context) {
        super(context);
    }

    @Override
    public void onBindView(MovableView view, JsonMap props) {
        super.onBindView(view, props);
        // Keys are applied in the map's iteration order and each setter acts at once, so order can
        // matter. A scale-value of 0.3 seen before scale-min 0.2 is clamped to the default minimum
        // 0.5, and the later scale-min then only re-clamps 0.5.
        for (String key : props.keySet()) {
            switch (key) {
                case "x": {
                    applyX(view, props);
                    break;
                }
                case "y": {
                    applyY(view, props);
                    break;
                }
                case "direction": {
                    applyDirection(view, props);
                    break;
                }
                case "inertia": {
                    applyInertia(view, props);
                    break;
                }
                case "out-of-bounds": {
                    applyOutOfBounds(view, props);
                    break;
                }
                // "scale" only switches scaling on or off; the factor itself comes from
                // "scale-value".
                case "scale": {
                    applyScale(view, props);
                    break;
                }
                case "scale-min": {
                    applyScaleMin(view, props);
                    break;
                }
                case "scale-max": {
                    applyScaleMax(view, props);
                    break;
                }
                case "scale-value": {
                    applyScaleValue(view, props);
                    break;
                }
                case "damping": {
                    applyDamping(view, props);
                    break;
                }
                case "friction": {
                    applyFriction(view, props);
                    break;
                }
                case "disabled": {
                    applyDisabled(view, props);
                    break;
                }
                case "animation": {
                    applyAnimation(view, props);
                    break;
                }
            }
        }
    }

    private void applyAnimation(MovableView view, JsonMap props) {
        String animation = props.getString("animation");
        boolean anim = BooleanParser.isTrue(animation);
        view.setAnimationEnabled(anim);
    }

    private void applyDisabled(MovableView view, JsonMap props) {
        String disabled = props.getString("disabled");
        boolean dis = BooleanParser.isTrue(disabled);
        // Goes through setEnabled so that the platform enabled state and the view's disabled flag
        // change together.
        view.setEnabled(!dis);
    }

    private void applyFriction(MovableView view, JsonMap props) {
        // A null result leaves the current friction untouched. A present number is a percentage,
        // which setFriction converts to a fraction.
        Integer friction = props.getInteger("friction");
        if (friction != null) {
            view.setFriction(friction);
        }
    }

    private void applyDamping(MovableView view, JsonMap props) {
        Integer damping = props.getInteger("damping");
        if (damping != null) {
            view.setDamping(damping);
        }
    }

    private void applyScaleValue(MovableView view, JsonMap props) {
        // Applied through setScale, so the value is clamped to the current scale-min and scale-max
        // and animated from the present scale.
        Float scale = props.getFloat("scale-value");
        if (scale != null) {
            view.setScale(scale);
        }
    }

    private void applyScaleMax(MovableView view, JsonMap props) {
        Float max = props.getFloat("scale-max");
        if (max != null) {
            view.setScaleMax(max);
        }
    }

    private void applyScaleMin(MovableView view, JsonMap props) {
        Float min = props.getFloat("scale-min");
        if (min != null) {
            view.setScaleMin(min);
        }
    }

    private void applyScale(MovableView view, JsonMap props) {
        String scale = props.getString("scale");
        view.setScaleEnabled(BooleanParser.isTrue(scale));
    }

    private void applyOutOfBounds(MovableView view, JsonMap props) {
        String bounds = props.getString("out-of-bounds");
        view.setOutOfBounds(BooleanParser.isTrue(bounds));
    }

    private void applyInertia(MovableView view, JsonMap props) {
        String inertia = props.getString("inertia");
        view.setInertia(BooleanParser.isTrue(inertia));
    }

    private void applyDirection(MovableView view, JsonMap props) {
        // A missing direction falls back to "none", which parseDirection maps to 3, making the
        // view unscrollable.
        String name = props.optString("direction", "none");
        int dir = parseDirection(name);
        view.setDirection(dir);
    }

    /**
     * Unrecognised names, including "none", return 3. The codes 1 and 2 are the values that clampY
     * and clampX test against.
     */
    private static int parseDirection(String direction) {
        switch (direction) {
            case "all": {
                return 0;
            }
            case "vertical": {
                return 1;
            }
            case "horizontal": {
                return 2;
            }
            default:
                return 3;
        }
    }

    private void applyX(MovableView view, JsonMap props) {
        // The value (a length such as "20" or "20px") is resolved to pixels, since setPositionX
        // works in pixels.
        int x = getIntAttribute(props, "x");
        view.setPositionX(x);
    }

    private void applyY(MovableView view, JsonMap props) {
        // Read the same way as x. Before the view is attached, the value is only stored and is
        // applied after attachment.
        int y = getIntAttribute(props, "y");
        view.setPositionY(y);
    }
}
