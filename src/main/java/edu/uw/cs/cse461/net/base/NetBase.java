package edu.uw.cs.cse461.net.base;

import edu.uw.cs.cse461.util.ConfigManager;

public class NetBase {
  /**
   * One instance per JVM; calling init again creates the listed services again.
   */
  private static final NetBase theNetBase = new NetBase();
  private ConfigManager config;

  public static NetBase theNetBase() {
    return theNetBase;
  }

  // Keeps the config, then creates the services it lists; each starts listening in its constructor.
  public void init(ConfigManager config) throws Exception {
    // Set before the services are created, since their constructors may read it through config().
    this.config = config;
    // Each class needs a no-argument constructor; an exception stops the remaining services from
    // starting.
    for (String name : config.getProperty("net.services").split(",")) {
      Class.forName(name.trim()).getDeclaredConstructor().newInstance();
    }
  }

  public ConfigManager config() {
    return config;
  }
}
