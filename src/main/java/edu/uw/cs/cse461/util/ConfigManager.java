/*
 * Loads a Java properties file once, at construction. getAsInt returns the default only when the
 * key is absent; a present value that is not an integer throws NumberFormatException.
 */
package edu.uw.cs.cse461.util;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class ConfigManager {
  private final Properties props = new Properties();

  public ConfigManager(String path) throws IOException {
    try (FileReader in = new FileReader(path)) {
      props.load(in);
    }
  }

  public String getProperty(String key) {
    return props.getProperty(key);
  }

  public int getAsInt(String key, int defaultValue) {
    String value = props.getProperty(key);
    return value == null ? defaultValue : Integer.parseInt(value.trim());
  }
}
