package com.torbetix.products.datamasker.config;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * The info logger configuration is used to setup the default info logger, which will log to standard out by default.
 * 
 */
public class InfoLoggerConfiguration {

    private LoggingConfiguration loggingConfiguration;

    /**
     * Formatter that outputs only the message, without the level or any class or method information, and adds no extra
     * lines to the end of a message.
     */
    public class MyFormatter extends Formatter {
        @Override
        public String format(LogRecord record) {
            // Only the raw message is returned: parameters are not substituted and no line break
            // is added, so callers supply their own.
            return record.getMessage();
        }
    }

    /**
     * Constructor to setup the logging configuration.
     * 
     * @param loggingConfigurationIn
     *            The generic configuration for the logging setup and access.
     */
    public InfoLoggerConfiguration(LoggingConfiguration loggingConfigurationIn) {
        loggingConfiguration = loggingConfigurationIn;
    }

    /**
     * Setup the default info logger.
     * 
     * @param filename
     *            Nullable filename that, if supplied the messages will be written to as well as standard out.
     */
    public void initInfoLogger(String filename) {
        // Standard out is always attached. StreamHandler buffers, so text shows up on flush or
        // close. Calling this twice attaches a second set of handlers and duplicates every
        // message.
        loggingConfiguration.initConsoleHandler(AppLoggers.INFO, new StreamHandler(System.out, new MyFormatter()));
        // A null filename means console output only.
        loggingConfiguration.initFileHandler(AppLoggers.INFO, filename);
    }

}
