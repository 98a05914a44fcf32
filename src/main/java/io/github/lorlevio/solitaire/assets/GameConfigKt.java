package io.github.lorlevio.solitaire.assets;

import java.util.ArrayList;

public final class GameConfigKt {
    /**
     * The mute flags are plain statics, false until set, and reset on every launch.
     */
    private static boolean musicMuted;
    private static boolean sfxMuted;
    /**
     * Built from 1 and 7; secondRange follows on from 8 to 11.
     */
    private static final kotlin.ranges.IntRange firstRange = new kotlin.ranges.IntRange(1, 7);
    private static final kotlin.ranges.IntRange secondRange = new kotlin.ranges.IntRange(8, 11);
    private static final int startIndex = 0;

    /**
     * This is the shared mutable list, and its order matters to index-based callers.
     */
    private static final ArrayList<String> screens = kotlin.collections.CollectionsKt.arrayListOf(new String[]{"newGame", "settings", "menu", "exitGame"});

    public static final ArrayList<String> getScreens() {
        return screens;
    }

    public static final kotlin.ranges.IntRange getFirstRange() {
        return firstRange;
    }

    public static final kotlin.ranges.IntRange getSecondRange() {
        return secondRange;
    }

    public static final int getStartIndex() {
        return startIndex;
    }

    public static final boolean isMusicMuted() {
        return musicMuted;
    }

    public static final boolean isSfxMuted() {
        return sfxMuted;
    }

    public static final void setMusicMuted(boolean z) {
        musicMuted = z;
    }

    public static final void setSfxMuted(boolean z) {
        sfxMuted = z;
    }
}
