package io.github.lorlevio.solitaire.game.state;

public final class MessageLogs {
    public static final f.f.a_2 getLogger() {
        return logger;
    }

    /**
     * Built once at class load from GameState's name and shared by all callers.
     */
    private static final f.f.a_2 logger = new f.f.a_2(GameState.class.getName(), null, null, null, 14, null);
}
