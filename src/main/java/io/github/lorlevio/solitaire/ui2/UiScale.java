/*
 * Holds one process-wide UI scale factor, read as 0 until setScale is first called.
 */
package io.github.lorlevio.solitaire.ui2;

public final class UiScale {
    private static float scale;

    public static final float getScale() {
        return UiScale.scale;
    }

    public static final void setScale(float value) {
        UiScale.scale = value;
    }
}
