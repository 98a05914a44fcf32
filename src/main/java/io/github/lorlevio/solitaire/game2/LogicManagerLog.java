/*
 * Supplies the ktx Logger for LogicManager's messages, prefixing debug, info and error lines with
 * DEBUG, INFO and ERROR.
 */
package io.github.lorlevio.solitaire.game2;

public final class LogicManagerLog {
    public static final ktx.log.Logger getLogger() {
        return logger;
    }

    /**
     * Built once at class load from LogicManager's name and shared by every caller.
     */
    private static ktx.log.Logger logger = new ktx.log.Logger(LogicManager.class.getName(), "DEBUG", "INFO", "ERROR");
}
