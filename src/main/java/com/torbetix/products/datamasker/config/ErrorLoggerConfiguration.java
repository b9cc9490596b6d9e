package com.torbetix.products.datamasker.config;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Class to setup error logger.
 */
public class ErrorLoggerConfiguration {

    private LoggingConfiguration loggingConfiguration;

    /**
     * Constructor to set the error logging configuration.
     * 
     * @param loggingConfigurationIn
     *            The main configuration for the logger, that has been pre setup.
     */
    public ErrorLoggerConfiguration(LoggingConfiguration loggingConfigurationIn) {
        loggingConfiguration = loggingConfigurationIn;
    }

    /**
     * This method will overwrite any default filename or directory with default or supplied values.
     * 
     * @param errorDir
     *            The directory that all error logs will be written to.
     * @param errorFilename
     *            The filename for any error records.
     */
    public void initErrorLogger(String errorDir, String errorFilename) {
        String overrideErrorDir;
        // Null, blank or exactly "/" all fall back to the working directory.
        if (!Objects.isNull(errorDir) && !errorDir.equalsIgnoreCase("/") && !errorDir.trim().isEmpty()) {
            overrideErrorDir = errorDir;
        } else {
            // default the error path to the working directory
            overrideErrorDir = System.getProperty("user.dir");
        }

        String overrideErrorFilename;
        if (!Objects.isNull(errorFilename) && !errorFilename.trim().isEmpty()) {
            overrideErrorFilename = errorFilename;
        } else {
            overrideErrorFilename = "connection.err"; // default the error file if not supplied
        }

        // With null inputs this gives <user.dir>/connection.err, and normalize turns "logs/../err"
        // into "err". The filename is never null here, so the error logger always gets a file
        // handler.
        Path errorFilePath = Paths.get(overrideErrorDir, overrideErrorFilename);
        loggingConfiguration.initFileHandler(AppLoggers.ERROR, errorFilePath.normalize().toString());
    }
}
