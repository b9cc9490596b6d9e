package com.torbetix.products.datamasker.config;

// Configuration of the invalid record logger as this will only exist if the filename is supplied.

/**
 * Class to setup invalid data logger.
 */
public class InvalidDataLoggerConfiguration {

    private LoggingConfiguration loggingConfiguration;

    /**
     * Constructor to set the invalid data logging configuration.
     * 
     * @param loggingConfigurationIn
     *            The main configuration for the logger, that has been pre setup.
     */
    public InvalidDataLoggerConfiguration(LoggingConfiguration loggingConfigurationIn) {
        loggingConfiguration = loggingConfigurationIn;
    }

    /**
     * This method will setup the file logger and filename.
     * 
     * @param filename
     *            Used to record any invalid data records that are found.
     */
    public void initInvalidDataLogger(String filename) {
        // A null filename attaches no handler and creates no invalid data file.
        loggingConfiguration.initFileHandler(AppLoggers.INVALID_DATA, filename);   
    }
}
