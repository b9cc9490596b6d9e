package com.torbetix.products.datamasker.config;

import java.util.Objects;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logging configuration; the setup methods have package private (default) access.
 */
public class LoggingConfiguration {
    /**
     * The static block below must run before SimpleFormatter is first loaded, because that class
     * reads the format property once. The format prints a timestamp with milliseconds, the message
     * and any stack trace, but no level or source.
     */
    private final static Level DEFAULT_LEVEL = Level.INFO;

    static {
        // Enforce the format for all log messages, reference java.util.logging.SimpleFormatter for patterns.
        System.setProperty("java.util.logging.SimpleFormatter.format",
        "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %5$s %6$s%n");
    }

    /**
     * Setup the logger.
     * 
     * @param type
     *            The type of logger to be setup.
     * @param handler
     *            The handler used to log output.
     */
    void initConsoleHandler(AppLoggers type, Handler handler) {
        setupHandler(type, handler);
    }

    /**
     * Setup the supplied handler.
     * 
     * @param type
     *            The type of logger to be setup.
     * @param handler
     *            The handler used to log output.
     */
    private void setupHandler(AppLoggers type, Handler handler) {
        // Each call adds one more handler, so setting up the same type twice writes every record
        // twice.
        Logger logger = getLogger(type);
        logger.addHandler(handler);
        // For a DelayedCreationFileHandler these values are only stored until its file is opened.
        setDefaultLevelAndFormatter(handler);
    }

    /**
     * Check whether the logger type will have a file handler, if not no text file will be recorded.
     * 
     * @param type
     *            The type of logger to be setup.
     * @param filename
     *            The filename that may be used to write logs if the file is configured.
     */
    void initFileHandler(AppLoggers type, String filename) {
        // Only null is skipped; any other string, even an empty one, is used as a file path at the
        // first record.
        if (Objects.nonNull(filename)) {
            // Create an extended file handler so the file isn't created until first message
            setupHandler(type, new DelayedCreationFileHandler(filename));
        }
    }

    /**
     * Create a logger or get a reference to the logger by the supplied type.
     * 
     * @param type The logger type.
     * @return The instance of the logger.
     */
    private Logger getLogger(AppLoggers type) {
        Logger logger = Logger.getLogger(type.toString());
        // Records below INFO are discarded by the logger before any handler sees them.
        logger.setLevel(DEFAULT_LEVEL);
        // This stops records from also reaching the root logger's console handler.
        logger.setUseParentHandlers(false);
        return logger;
    }
    
    /**
     * Setup the handler with the default level and a simple formatter.
     * 
     * @param handler The handler to adjust.
     * @return The handler after it has been modified.
     */
    private Handler setDefaultLevelAndFormatter(Handler handler) {
        handler.setLevel(DEFAULT_LEVEL);
        handler.setFormatter(new SimpleFormatter());
        return handler;
    }

}
