package edu.uw.cs.cse461.consoleapps;

import edu.uw.cs.cse461.consoleapps.grading.AbstractTester;
import edu.uw.cs.cse461.net.base.NetBase;
import edu.uw.cs.cse461.util.ConfigManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

// Starts the node from the config file named by its argument, then runs the console apps typed.
public class ConsoleStart {
  public static void main(String[] args) throws Exception {
    // args[0] is the path of the properties file that both the node and the app list are read
    // from.
    ConfigManager config = new ConfigManager(args[0]);
    NetBase.theNetBase().init(config);
    Map<String, AbstractTester> apps = new TreeMap<>();
    for (String name : config.getProperty("console.apps").split(",")) {
      // Each class named in console.apps needs a no-argument constructor; any failure here ends
      // startup.
      AbstractTester app = (AbstractTester)Class.forName(name.trim()).getDeclaredConstructor().newInstance();
      // The TreeMap keeps the names listed for an unknown entry sorted; two apps with the same
      // name keep only the later.
      apps.put(app.appName(), app);
    }
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    while (true) {
      System.out.print("Enter app name (exit to quit): ");
      String line = in.readLine();
      // A null line means standard input has ended.
      if (line == null || line.trim().equals("exit")) break;
      AbstractTester app = apps.get(line.trim());
      if (app == null) System.out.println("No app named '" + line.trim() + "'. Apps: " + apps.keySet());
      else app.run();
    }
    // the services' threads keep listening until the node stops
    System.exit(0);
  }
}
