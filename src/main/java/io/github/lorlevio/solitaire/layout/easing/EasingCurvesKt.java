package io.github.lorlevio.solitaire.layout.easing;

import com.badlogic.gdx.math.e_2;

public final class EasingCurvesKt {
    /**
     * The same array is returned on every call, so changing an element affects every caller.
     */
    private static final e_2.q[] curves = {new e_2.q(3), new e_2.q(4), new e_2.q(5)};

    public static final e_2.q[] getCurves() {
        return curves;
    }
}
