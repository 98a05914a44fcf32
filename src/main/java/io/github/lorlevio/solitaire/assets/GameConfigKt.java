/*
 * Keeps game settings in statics: two boolean flags read and set through plain accessors, fixed
 * tableau and foundation ranges with a waste index, and a list of screen names.
 */
package io.github.lorlevio.solitaire.assets;

import java.util.ArrayList;

public final class GameConfigKt {
    /**
     * The tap-to-move and Persian flags are plain statics, false until set, and reset on every launch.
     */
    private static boolean tapToMove;
    private static boolean persian;
    /**
     * Built from 1 and 7; foundationRange follows on from 8 to 11.
     */
    private static final kotlin.ranges.IntRange tableauRange = new kotlin.ranges.IntRange(1, 7);
    /**
     * Both IntRange bounds are inclusive, so this range covers four values and the tableau range
     * seven.
     */
    private static final kotlin.ranges.IntRange foundationRange = new kotlin.ranges.IntRange(8, 11);
    /**
     * With index 0 here, the two ranges cover 0 to 11 with no value shared.
     */
    private static final int wasteIndex = 0;

    private static final ArrayList<String> screens = kotlin.collections.CollectionsKt.arrayListOf(new String[]{"newGame", "settings", "menu", "exitGame"});

    /**
     * Returns the shared mutable list itself, so a change made by one caller is seen by every
     * other caller.
     */
    public static final ArrayList<String> getScreens() {
        return screens;
    }

    public static final kotlin.ranges.IntRange getTableauRange() {
        return tableauRange;
    }

    public static final kotlin.ranges.IntRange getFoundationRange() {
        return foundationRange;
    }

    public static final int getWasteIndex() {
        return wasteIndex;
    }

    public static final boolean isTapToMove() {
        return tapToMove;
    }

    public static final boolean isPersian() {
        return persian;
    }

    public static final void setTapToMove(boolean tapToMove) {
        GameConfigKt.tapToMove = tapToMove;
    }

    public static final void setPersian(boolean persian) {
        GameConfigKt.persian = persian;
    }
}
