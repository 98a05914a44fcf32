package io.github.lorlevio.solitaire.game2;

public final class CardLogs {
    public static final f.f.a_2 getLogger() {
        return logger;
    }

    /**
     * Built once at class load from LogicManager's name and shared by every caller.
     */
    private static f.f.a_2 logger = new f.f.a_2(LogicManager.class.getName(), null, null, null, 14, null);
}
