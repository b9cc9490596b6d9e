/*
 * Loads a properties resource once, at construction, and answers lookups with a fallback default.
 */
package com.torbetix.products.datamasker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
* This class is called to access the configuration file
*
*/
public class propertyConfig
{

    Properties prop = new Properties();

    public propertyConfig(String fileName) throws FileNotFoundException, IOException
    {
    	// Class.getResourceAsStream resolves a name without a leading slash relative to this
    	// class's package.
    	InputStream configStream = getClass().getResourceAsStream(fileName);
        prop.load(configStream);
        configStream.close();
    }

    public String getProperty(String key, String defaultValue)
    {
        // Absent keys and empty values both return the default, so a line reading "key=" with
        // nothing after it behaves like a missing key.
        String tmpStr = prop.getProperty(key);
        if (tmpStr != null && !tmpStr.isEmpty())
            return tmpStr;
        return defaultValue;
    }

}
