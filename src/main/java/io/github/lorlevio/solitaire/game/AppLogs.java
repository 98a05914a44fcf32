package io.github.lorlevio.solitaire.game;

import f.f.a_2;

public final class AppLogs {
    public static final a_2 getLogger() {
        return logger;
    }

    /**
     * Created once at class load from GameManager's name; every caller shares this one instance.
     */
    private static final a_2 logger = new a_2(GameManager.class.getName(), null, null, null, 14, null);
}
