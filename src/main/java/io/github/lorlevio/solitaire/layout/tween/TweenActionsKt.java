package io.github.lorlevio.solitaire.layout.tween;

import com.badlogic.gdx.math.e_2;

public final class TweenActionsKt {
    /**
     * The action comes from a_2.a by class and gets end, duration and interpolator before it is
     * returned.
     */
    public static final TweenXAction createTweenX(float end, float duration, e_2 interpolator) {
        TweenXAction action = c.a.a.x.a.j.a_2.a(TweenXAction.class);
        action.setEnd(end);
        action.k(duration);
        action.l(interpolator);
        return action;
    }

    /**
     * Same steps as createTweenX, for the Y tween.
     */
    public static final TweenYAction createTweenY(float end, float duration, e_2 interpolator) {
        TweenYAction action = c.a.a.x.a.j.a_2.a(TweenYAction.class);
        action.setEnd(end);
        action.k(duration);
        action.l(interpolator);
        return action;
    }
}
