package io.github.lorlevio.solitaire.layout;

import f.f.a_2;

/**
 * Shared logger instance for the layout package.
 */
public final class LayoutLog {

    /** The logger used by the layout classes. */
    private static final a_2 logger = new a_2(CardLayout.class.getName(), null, null, null, 14, null);

    /**
     * Returns the shared layout logger.
     *
     * @return the logger instance
     */
    public static a_2 getLogger() {
        // Every call returns the same instance, named after CardLayout, not LayoutLog.
        return logger;
    }
}
