/*
 * Gives GameState code one ktx Logger, with DEBUG, INFO and ERROR prefixes on its debug, info and
 * error output.
 */
package io.github.lorlevio.solitaire.game.state;

public final class GameStateLog {
    public static final ktx.log.Logger getLogger() {
        return logger;
    }

    /**
     * Built once at class load from GameState's name and shared by all callers.
     */
    private static final ktx.log.Logger logger = new ktx.log.Logger(GameState.class.getName(), "DEBUG", "INFO", "ERROR");
}
