/*
 * Provides GameScreen's ktx Logger, which writes debug, info and error lines prefixed with DEBUG,
 * INFO and ERROR.
 */
package io.github.lorlevio.solitaire.layout.logging;

public final class GameScreenLog {
    /**
     * One shared logger, named after GameScreen's class whatever the caller is.
     */
    private static final ktx.log.Logger logger = new ktx.log.Logger(GameScreen.class.getName(), "DEBUG", "INFO", "ERROR");

    public static final ktx.log.Logger getLogger() {
        return logger;
    }
}
