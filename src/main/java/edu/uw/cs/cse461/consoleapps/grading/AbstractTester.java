package edu.uw.cs.cse461.consoleapps.grading;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

// A console app that writes a report of PASS and FAIL lines; nothing here throws a checked exception.
public abstract class AbstractTester {
  private final String appName;
  private PrintStream out;
  private int nPassed;
  private int nFailed;

  protected AbstractTester(String appName) {
    this.appName = appName;
  }

  public String appName() {
    return appName;
  }

  public abstract void run();

  protected void openOutputStream(String team, String kind) {
    // Example: team "team1", app "PingRaw", kind "client" gives team1.PingRaw.client.txt in the
    // working directory.
    File file = new File(team + "." + appName + "." + kind + ".txt").getAbsoluteFile();
    try {
      out = new PrintStream(file);
      System.out.println("Report: " + file);
    } catch (IOException e) {
      // out is left as it was, so if no report was opened, remarks keep going to the console.
      System.out.println("Can't write report " + file + ": " + e.getMessage());
    }
  }

  // Until the report is open, remarks go to the console.
  protected void remark(String text) {
    (out == null ? System.out : out).print(text);
  }

  protected void remarkError(String text) {
    remark("ERROR: " + text + "\n");
  }

  protected void closeOutputStream() {
    // Clearing out sends later remarks to the console and makes a second close do nothing.
    if (out != null) out.close();
    out = null;
  }

  /**
   * Counts keep adding up until this is called.
   */
  protected void clearPassFailCounts() {
    nPassed = 0;
    nFailed = 0;
  }

  protected void passed() {
    nPassed++;
  }

  protected void failed() {
    nFailed++;
  }

  protected String statusString() {
    // Example: 3 passed, 1 failed gives "3 of 4 tests passed".
    return nPassed + " of " + (nPassed + nFailed) + " tests passed";
  }
}
