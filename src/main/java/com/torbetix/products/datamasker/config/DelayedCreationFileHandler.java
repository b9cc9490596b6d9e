package com.torbetix.products.datamasker.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This extended handler is used to prevent a file being created on disk until the first message is written.
 */
class DelayedCreationFileHandler extends Handler {

    /**
     * Level and formatter are only held here and copied onto the wrapped FileHandler when it is
     * created, so values set after the first publish never reach the file.
     */
    private FileHandler fileHandler;
    private String filename;
    private Formatter newFormatter;
    private Level newLevel;

    /**
     * Constructor to setup the DelayedCreationFileHandler.
     * 
     * @param filenameIn
     *            The filename that may be used.
     */
    public DelayedCreationFileHandler(String filenameIn) {
        filename = filenameIn;
    }

    /** Used to write any log messages. The fileHandler will not be created until this method is called. */
    @Override
    public void publish(LogRecord record) {
        // The file is opened on the first record, so a run that logs nothing leaves no file
        // behind.
        isLoggerInitialised();
        fileHandler.publish(record);
    }

    /** Check if the file logger is configured if not create it now. */
    private void isLoggerInitialised() {
        if (Objects.isNull(fileHandler)) {
            try {
                fileHandler = new FileHandler(filename);
                fileHandler.setLevel(newLevel);
                fileHandler.setFormatter(newFormatter);
            } catch (IOException e) {
                // A file that cannot be opened surfaces as an unchecked exception from publish, at
                // the caller's log statement.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** If a fileHandler has been created, flush to file now. */
    @Override
    public void flush() {
        // Flush and close before any record was published do nothing and create no file.
        if (Objects.nonNull(fileHandler)) {
            fileHandler.flush();
        }
    }

    /** If a fileHandler has been created, close and flush all for this class. */
    @Override
    public void close() throws SecurityException {
        if (Objects.nonNull(fileHandler)) {
            fileHandler.close();
        }
    }

    /** Update the formatter with the supplied instance. */
    @Override
    public synchronized void setFormatter(Formatter newFormatter) throws SecurityException {
        this.newFormatter = newFormatter;
    }

    /** Update the level with the supplied instance. */
    @Override
    public synchronized void setLevel(Level newLevel) throws SecurityException {
        this.newLevel = newLevel;
    }
}
