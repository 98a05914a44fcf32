/*
 * Keeps one ktx Logger for SoundManager through getLogger(), with DEBUG, INFO and ERROR prefixes
 * for each log level.
 */
package io.github.lorlevio.solitaire.layout;

import ktx.log.Logger;

public final class SoundManagerLog {
    /**
     * Tagged with SoundManager's class name, the class that logs through it.
     */
    private static final Logger logger = new Logger(SoundManager.class.getName(), "DEBUG", "INFO", "ERROR");

    public static final Logger getLogger() {
        return logger;
    }
}
