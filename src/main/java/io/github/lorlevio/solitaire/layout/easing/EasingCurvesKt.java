/*
 * Offers three shared bounce-out curves with 3, 4 and 5 bounces; getCurves hands back the array
 * itself, not a copy.
 */
package io.github.lorlevio.solitaire.layout.easing;

import com.badlogic.gdx.math.Interpolation;

public final class EasingCurvesKt {
    private static final Interpolation.BounceOut[] curves = {new Interpolation.BounceOut(3), new Interpolation.BounceOut(4), new Interpolation.BounceOut(5)};

    public static final Interpolation.BounceOut[] getCurves() {
        return curves;
    }
}
