/*
 * Builds paired view animations from a numeric type, a numeric code and a duration, and also
 * offers four standalone vertical slide helpers. create unpacks a ViewState into buildAnimation,
 * which picks one builder by type (0 translate, 1 slide, 2 fade, 4 scale-slide) and passes the
 * code through; codes 0–3 and 999–1002 are the only ones any builder accepts. In each pair the
 * first constructor argument is the animation that brings a view into place and the second the one
 * that moves a view away, unless one side is an identity scale that holds still. Builders return
 * null for anything they reject, and buildAnimation swaps any null for a motionless fallback pair
 * before calling configure and setDuration, so create never returns null. The slide helpers stand
 * apart from this path and start their animation on the given view themselves.
 */
package com.evdavex.stable.animation2;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.evdavex.stable.frame.AnimationPair;
import com.evdavex.stable.frame.ViewState;

public final class AnimationFactory {
    /**
     * The ViewState's status becomes the builder type and its index the code; for example status
     * 0, index 1, duration 0 runs createTranslate(1) and then gets the 300 ms default duration.
     */
    public static AnimationPair create(ViewState animState) {
        return buildAnimation(animState.status, animState.index, animState.duration);
    }

    /**
     * Every accepted code gets the same fade, alpha 0→1 for the first animation and 1→0 for the
     * second, so the code's direction is ignored; any other code returns null and buildAnimation
     * falls back to the still pair.
     */
    private static AnimationPair createAlpha(int animType) {
        switch (animType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 999:
            case 1000:
            case 1001:
            case 1002: {
                AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
                AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
                return new AnimationPair(alphaIn, alphaOut);
            }
            default:
                return null;
        }
    }

    /**
     * Only one view moves: for codes 0–3 the first animation slides in from one parent width or
     * height off-screen while the second is an identity scale holding the other view still; for
     * 999–1002 the roles swap, the second animation slides away, and the pair is marked reversed.
     */
    private static AnimationPair createSlide(int direction) {
        // Scaling 1→1 on both axes leaves the view unchanged for the whole duration, giving the
        // motionless half of each pair; one instance is built per call and lands in only one
        // returned pair.
        ScaleAnimation scaleNo = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
        //从右向左
        switch (direction) {
            // RELATIVE_TO_PARENT multiplies each value by the parent's size, so X from 1f to 0f
            // starts one full parent width to the right and ends at the view's laid-out position.
            case 0: {
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                return new AnimationPair(translateIn, scaleNo);
            }
            // X from -1f: the view enters from one parent width to the left.
            case 1: {
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                return new AnimationPair(translateIn, scaleNo);
            }
            // Y from -1f: the view drops in from one parent height above.
            case 2: {
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                return new AnimationPair(translateIn, scaleNo);
            }
            // Y from 1f: the view rises in from one parent height below.
            case 3: {
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                return new AnimationPair(translateIn, scaleNo);
            }

            //out
            case 999: {
                // From here the second animation carries the motion: X 0→1 slides the view out to
                // the right while the first animation holds the other view still.
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                // The moving animation is passed second, and markReversed is called on each
                // 999–1002 pair here but on none of the 0–3 pairs.
                AnimationPair one = new AnimationPair(scaleNo, translateOut);
                one.markReversed();
                return one;
            }
            case 1000: {
                // X 0→-1: the view leaves to the left by one parent width.
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                AnimationPair one = new AnimationPair(scaleNo, translateOut);
                one.markReversed();
                return one;
            }
            case 1001: {
                // Y 0→-1: the view leaves upward by one parent height.
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f);
                AnimationPair one = new AnimationPair(scaleNo, translateOut);
                one.markReversed();
                return one;
            }
            case 1002: {
                // Y 0→1: the view leaves downward by one parent height.
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f);
                AnimationPair one = new AnimationPair(scaleNo, translateOut);
                one.markReversed();
                return one;
            }
            default:
                // Codes outside 0–3 and 999–1002 return null, which buildAnimation replaces with
                // its fallback pair.
                return null;
        }
    }

    /**
     * Both views move together, one entering from one side while the other exits through the
     * opposite side, each by one parent dimension. Codes 999–1002 reuse the 0–3 motions so that
     * 999+k gives the reverse of k: 999 equals code 1, 1000 equals code 0, 1001 equals code 3 and
     * 1002 equals code 2.
     */
    private static AnimationPair createTranslate(int direction) {
        switch (direction) {
            // Code 0: the new view enters from the right (X 1→0) while the old one leaves left (X
            // 0→-1), a leftward push.
            case 0: {
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                return new AnimationPair(translateIn, translateOut);
            }
            // Code 1: enters from the left and the old view leaves right, a rightward push.
            case 1: {
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                return new AnimationPair(translateIn, translateOut);
            }
            // Code 2: enters from above (Y -1→0) while the old view leaves below (Y 0→1), a
            // downward push.
            case 2: {
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f);
                return new AnimationPair(translateIn, translateOut);
            }
            // Code 3: enters from below while the old view leaves through the top, an upward push.
            case 3: {
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f);
                return new AnimationPair(translateIn, translateOut);
            }

            case 999: {
                // Same values as code 1, so the offset code for type 0 pushes rightward, the
                // reverse of code 0.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                return new AnimationPair(translateIn, translateOut);
            }
            case 1000: {
                // Same values as code 0: a leftward push, the reverse of code 1.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                return new AnimationPair(translateIn, translateOut);
            }
            case 1001: {
                // Same values as code 3: an upward push, the reverse of code 2.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1);
                return new AnimationPair(translateIn, translateOut);
            }
            case 1002: {
                // Same values as code 2: a downward push, the reverse of code 3.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                TranslateAnimation translateOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f);
                return new AnimationPair(translateIn, translateOut);
            }
            default:
                // Unmatched codes return null, leading to the fallback pair.
                return null;
        }
    }

    /**
     * Type 3 is routed here and always gets null, so it ends in buildAnimation's identity fallback
     * at 200 ms.
     */
    private static AnimationPair noneType3(int direction) {
        return null;
    }

    /**
     * As in createSlide's 999–1002 cases, only the second animation moves and the first is an
     * identity scale, but here every accepted code, 0–3 included, is marked reversed. Pairs line
     * up by exit direction: 0 and 1000 leave left, 1 and 999 leave right, 2 and 1002 leave down, 3
     * and 1001 leave up.
     */
    private static AnimationPair createScaleSlide(int direction) {
        //从右向左
        switch (direction) {
            case 0: {
                ScaleAnimation scaleNo = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
                // X 0→-1: the view exits left by one parent width.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                AnimationPair one = new AnimationPair(scaleNo, translateIn);
                one.markReversed();
                return one;
            }
            case 1: {
                ScaleAnimation scaleY = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
                // X 0→1: the view exits right by one parent width.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                AnimationPair one = new AnimationPair(scaleY, translateIn);
                one.markReversed();
                return one;
            }
            case 2: {
                ScaleAnimation scaleNo = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
                // Y 0→1: the view exits downward by one parent height.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f);
                AnimationPair one = new AnimationPair(scaleNo, translateIn);
                one.markReversed();
                return one;
            }
            case 3: {
                ScaleAnimation scaleNo = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
                // Y 0→-1: the view exits upward by one parent height.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f);
                AnimationPair one = new AnimationPair(scaleNo, translateIn);
                one.markReversed();
                return one;
            }

            //out
            case 999: {
                ScaleAnimation scaleNo = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
                // The -0f end value compares equal to 0f, so this moves exactly like code 1: out
                // to the right.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -0f);
                AnimationPair one = new AnimationPair(scaleNo, translateIn);
                one.markReversed();
                return one;
            }
            case 1000: {
                ScaleAnimation scaleNo = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
                // Same motion as code 0: out to the left.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f);
                AnimationPair one = new AnimationPair(scaleNo, translateIn);
                one.markReversed();
                return one;
            }
            case 1001: {
                ScaleAnimation scaleNo = new ScaleAnimation(1f, 1.0f, 1.0f, 1.0f);
                // Same motion as code 3: out through the top.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, -1f);
                AnimationPair one = new AnimationPair(scaleNo, translateIn);
                one.markReversed();
                return one;
            }
            case 1002: {
                ScaleAnimation scaleNo = new ScaleAnimation(1f, 1.0f, 1.0f, 1.0f);
                // Same motion as code 2: out through the bottom.
                TranslateAnimation translateIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 0f,
                        Animation.RELATIVE_TO_PARENT, 1f);
                AnimationPair one = new AnimationPair(scaleNo, translateIn);
                one.markReversed();
                return one;
            }
            default:
                // Any other code returns null.
                return null;
        }
    }

    /**
     * Types 5 through 9 land on this and the following stubs, each returning null, so all of them
     * receive the 200 ms identity fallback.
     */
    private static AnimationPair noneType5(int direction) {
        return null;
    }

    private static AnimationPair noneType6(int direction) {
        return null;
    }

    private static AnimationPair noneType7(int direction) {
        return null;
    }

    private static AnimationPair noneType8(int direction) {
        return null;
    }

    private static AnimationPair noneType9(int direction) {
        return null;
    }

    // A direction of -1 maps to the type's offset code (type + 999)
    public static int resolveStyle(int type, int direction) {
        // Only exactly -1 triggers the offset; any other value passes through unchanged, for
        // example (1, -1) gives 1000 while (1, 2) gives 2. Types 0–3 map to 999–1002, the offset
        // codes the builders accept, while type 4 would give 1003, which every builder's switch
        // rejects.
        if (-1 == direction) {
            return offsetCode(type);
        }
        return direction;
    }

    private static int offsetCode(int index) {
        return index + 999;
    }

    /**
     * type selects the builder and animType is the code handed to it; duration is in milliseconds,
     * as the Animation API expects.
     */
    private static AnimationPair buildAnimation(int type, int animType, long duration) {
        // Zero or negative durations become 300 ms, so a ViewState left with duration 0 still
        // animates visibly.
        if (duration <= 0) {
            duration = 300;
        }
        AnimationPair its = null;
        // A type outside 0–9 matches no case and leaves its null, which the block below handles.
        switch (type) {
            case 0:
                its = createTranslate(animType);
                break;
            case 1:
                its = createSlide(animType);
                break;
            case 2:
                its = createAlpha(animType);
                break;
            case 3:
                its = AnimationFactory.noneType3(animType);
                break;
            case 4:
                its = createScaleSlide(animType);
                break;
            case 5:
                its = AnimationFactory.noneType5(animType);
                break;
            case 6:
                its = AnimationFactory.noneType6(animType);
                break;
            case 7:
                its = AnimationFactory.noneType7(animType);
                break;
            case 8:
                its = AnimationFactory.noneType8(animType);
                break;
            case 9:
                its = AnimationFactory.noneType9(animType);
                break;
        }

        // Fallback for an unknown type or a rejected code: identity scales on both sides and a
        // forced 200 ms that overrides the caller's value, e.g. type 3 with 500 ms ends up with a
        // still pair lasting 200 ms.
        if (its == null) {
            ScaleAnimation scaleIn = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
            ScaleAnimation scaleNo = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
            its = new AnimationPair(scaleIn, scaleNo);
            duration = 200;
        }

        // configure runs on every pair, fallback included, before the duration is applied; by this
        // point its can no longer be null.
        its.configure();
        its.setDuration(duration);
        return its;
    }

    /**
     * RELATIVE_TO_SELF scales by the view's own height, so Y 1→0 slides the view up from one of
     * its heights below into place over 300 ms. The animation starts only when the view is
     * non-null but is returned either way, so a caller can attach a listener or start it
     * elsewhere.
     */
    public static TranslateAnimation slideInFromBottom(View mContainer) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300);
        if (null != mContainer) {
            mContainer.startAnimation(animation);
        }
        return animation;
    }

    /**
     * Y 0→1 moves the view down by its own height over 300 ms; a null view skips starting but the
     * animation is still returned.
     */
    public static TranslateAnimation slideOutToBottom(View mContainer) {
        TranslateAnimation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        outAnimation.setDuration(300);
        if (null != mContainer) {
            mContainer.startAnimation(outAnimation);
        }
        return outAnimation;
    }

    /**
     * Y -1→0 slides the view down into place from one of its own heights above over 300 ms.
     */
    public static TranslateAnimation slideInFromTop(View mContainer) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300);
        if (null != mContainer) {
            mContainer.startAnimation(animation);
        }
        return animation;
    }

    /**
     * Y 0→-1 moves the view up by its own height over 300 ms; started only when the view is
     * non-null.
     */
    public static TranslateAnimation slideOutToTop(View mContainer) {
        TranslateAnimation outAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        outAnimation.setDuration(300);
        if (null != mContainer) {
            mContainer.startAnimation(outAnimation);
        }
        return outAnimation;
    }
}
