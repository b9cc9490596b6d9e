/*
 * Reads the whole character content of a JDBC Clob into a String through a buffered reader, using
 * a char buffer whose size is set at construction (8192 by default). A null Clob gives null. SQL
 * or read errors are printed, passed to Datamasker.processErrors and then to
 * Datamasker.FDMExit(1), and the finally block frees the Clob afterwards.
 */
package com.torbetix.products.datamasker.db.converter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Objects;

import com.torbetix.products.datamasker.Datamasker;

public class ClobToStringConverter {
    private static final String EMPTY = "";
    private static final int ZERO_INDEX = 0;
    /**
     * Must be at least 1: with an empty buffer read returns 0, never -1, and the loop does not
     * end, while a negative size throws when the array is created.
     */
    private int bufferSize;

    public ClobToStringConverter(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public ClobToStringConverter() {
        this.bufferSize = 8192;
    }

    public String clobToString(Clob clob){
        if (Objects.isNull(clob)) return null;
        char[] buffer = new char[bufferSize];
        try {
            try (final Reader reader = clob.getCharacterStream();
                 final BufferedReader bufferedReader = new BufferedReader(reader)){
                StringBuilder stringBuilder = new StringBuilder();
                int readBytes;
                // A read may fill only part of the buffer, so just readBytes chars are appended;
                // -1 marks the end of the stream.
                while ((readBytes = bufferedReader.read(buffer)) != -1)
                    stringBuilder.append(buffer, ZERO_INDEX, readBytes);
                return stringBuilder.toString();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Datamasker.processErrors(e.getMessage());
            Datamasker.FDMExit(1);
        } catch (IOException e) {
            e.printStackTrace();
            Datamasker.processErrors(e.getMessage());
            Datamasker.FDMExit(1);
        } finally {
            try {
                // Runs after the result String is built, so freeing the driver's resources cannot
                // affect the returned text.
                clob.free();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (AbstractMethodError e) {
                // driver does not implement Clob.free()
            }
        }
        // Reached only after a read error, which has already ended the run.
        return EMPTY;
    }
}
