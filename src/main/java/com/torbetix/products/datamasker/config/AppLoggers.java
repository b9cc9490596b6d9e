package com.torbetix.products.datamasker.config;

/**
 * This enum is used to manage which logger is being used or accessed.
 * 
 */
public enum AppLoggers {
    /**
     * The error logger will log any error messages to file if the error logger is configured.
     */
    ERROR,
    /**
     * The info logger will print to standard out regardless of any file configuration.
     */
    INFO,
    /** 
     * The invalid data logger will write the row that has faced an error to an invalid data file if configured, otherwise 
     * no record will be written.   
     */
    INVALID_DATA
}
