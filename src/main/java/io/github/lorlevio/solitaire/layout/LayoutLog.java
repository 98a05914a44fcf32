package io.github.lorlevio.solitaire.layout;

import ktx.log.Logger;

/**
 * Shared logger instance for the layout package.
 */
public final class LayoutLog {

    /** The logger used by the layout classes. */
    private static final Logger logger = new Logger(CardLayout.class.getName(), "DEBUG", "INFO", "ERROR");

    /**
     * Returns the shared layout logger.
     *
     * @return the logger instance
     */
    public static Logger getLogger() {
        // Every call returns the same instance, named after CardLayout, not LayoutLog.
        return logger;
    }
}
