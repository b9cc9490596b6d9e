package com.torbetix.products.datamasker.config;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class to parse, store configuration properties. */
public class FDMOptionsFileConfig {

    private final static Logger logger = LoggerFactory.getLogger(FDMOptionsFileConfig.class);

    // Always store the property key in upper case allowing get and check methods to always be case insensitive
    private final Properties properties = new Properties() {
        // Only getProperty upper-cases its key, so containsProperty upper-cases separately. A null
        // key throws NullPointerException.
        @Override
        public String getProperty(String key) {
            return super.getProperty(key.toUpperCase(Locale.ENGLISH));
        }
    };

    /**
     * A missing or unreadable file is logged, not thrown, and leaves the configuration empty, so
     * every getProperty returns null.
     */
    public FDMOptionsFileConfig(Path optionsFileName) {
        Objects.requireNonNull(optionsFileName, "Supplied options file cannot be null");

        if (Files.isDirectory(optionsFileName)) {
            throw new IllegalArgumentException("File was expected, but received directory:" + optionsFileName.toString());
        }

        parse(optionsFileName);
    }

    private void parse(Path optionsFileName) {
        // Lines starting with "--" are comments and are skipped
        Function<Stream<String>, String> filterPropertiesFunction = lines -> lines.filter(line -> !line.startsWith("--"))
                .collect(Collectors.joining(System.lineSeparator()));

        // With this approach resources will be closed if any are opened regardless if an exception is thrown
        try (Stream<String> lines = Files.lines(optionsFileName, StandardCharsets.UTF_8)) {
            // Lines are rejoined with line breaks so that Properties.load still sees the original
            // lines and backslash continuations.
            String filteredProperties = filterPropertiesFunction.apply(lines);

            // store properties in temp for any post processing
            Properties backedProperties = new Properties();
            backedProperties.load(new StringReader(filteredProperties));
            transformPropertiesToUpperCase(backedProperties, properties);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }

    // Copy the properties with upper case keys so lookups are case insensitive
    private static void transformPropertiesToUpperCase(Properties from, Properties to) {
        // Keys differing only in case collapse into one entry, and the value that survives does
        // not follow file order.
        from.stringPropertyNames().forEach(key -> to.setProperty(key.toUpperCase(Locale.ENGLISH), from.getProperty(key)));
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public boolean containsProperty(String key) {
        return properties.containsKey(key.toUpperCase(Locale.ENGLISH));
    }

}
