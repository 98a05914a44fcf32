/*
 * Builds pooled horizontal and vertical tween actions, each given an end position, a duration and
 * an interpolation before it is handed back.
 */
package io.github.lorlevio.solitaire.layout.tween;

import com.badlogic.gdx.math.Interpolation;

public final class TweenActionsKt {
    /**
     * The action comes from Actions.action by class and gets end, duration and interpolator before it is
     * returned.
     */
    public static final TweenXAction createTweenX(float end, float duration, Interpolation interpolator) {
        TweenXAction action = com.badlogic.gdx.scenes.scene2d.actions.Actions.action(TweenXAction.class);
        action.setEnd(end);
        action.setDuration(duration);
        action.setInterpolation(interpolator);
        return action;
    }

    /**
     * Same steps as the X version; the target's Y moves from its value at begin time to end,
     * aligned bottom-left by default.
     */
    public static final TweenYAction createTweenY(float end, float duration, Interpolation interpolator) {
        TweenYAction action = com.badlogic.gdx.scenes.scene2d.actions.Actions.action(TweenYAction.class);
        action.setEnd(end);
        action.setDuration(duration);
        action.setInterpolation(interpolator);
        return action;
    }
}
