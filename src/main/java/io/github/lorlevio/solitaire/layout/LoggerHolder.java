package io.github.lorlevio.solitaire.layout;

import f.f.a_2;

public final class LoggerHolder {
    /**
     * Tagged with SoundManager's class name, the class that logs through it.
     */
    private static final a_2 logger = new a_2(SoundManager.class.getName(), null, null, null, 14, null);

    public static final a_2 getLogger() {
        return logger;
    }
}
