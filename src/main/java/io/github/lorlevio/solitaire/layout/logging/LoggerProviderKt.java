package io.github.lorlevio.solitaire.layout.logging;

public final class LoggerProviderKt {
    /**
     * One shared logger, named after GameScreen's class whatever the caller is.
     */
    private static final f.f.a_2 logger = new f.f.a_2(GameScreen.class.getName(), null, null, null, 14, null);

    public static final f.f.a_2 getLogger() {
        return logger;
    }
}
