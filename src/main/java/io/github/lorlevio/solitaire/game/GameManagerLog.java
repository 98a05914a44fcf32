/*
 * Holds the ktx Logger for GameManager's messages, with DEBUG, INFO and ERROR as the prefixes of
 * debug, info and error lines.
 */
package io.github.lorlevio.solitaire.game;

import ktx.log.Logger;

public final class GameManagerLog {
    public static final Logger getLogger() {
        return logger;
    }

    /**
     * Created once at class load from GameManager's name; every caller shares this one instance.
     */
    private static final Logger logger = new Logger(GameManager.class.getName(), "DEBUG", "INFO", "ERROR");
}
