/*
 * Loads key-value properties from a classpath resource. A missing resource leaves the set empty
 * instead of failing.
 */
package com.torbetix.products.datamasker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Properties;

public class ClasspathPropertyConfig {
  private final Properties prop = new Properties();

  public ClasspathPropertyConfig(String fileName) throws IOException {
    // Resolved relative to this class's package unless the name starts with "/".
    try (InputStream configStream = this.getClass().getResourceAsStream(fileName)) {
        if (Objects.nonNull(configStream)) {
            prop.load(configStream);
        }
    }
  }
  
   public String getProperty(String key, String defaultValue) {
       String tmpStr = prop.getProperty(key);
       // An empty value is treated like an absent key, so the default is returned.
       if (tmpStr == null || tmpStr.isEmpty())
           return defaultValue;
       else
           return tmpStr;
   }
}
