/*
 * Runs each grading tester against the services that the node starts from config.ini, then reads
 * the report file the tester wrote and requires no FAIL and an exact count of PASS. The node is
 * initialised once for the class, and all tests share its services and its singleton config.
 */
package edu.uw.cs.cse461.consoleapps.grading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.uw.cs.cse461.net.base.NetBase;
import edu.uw.cs.cse461.util.ConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

// Each job as the node runs it: services from config.ini, then the tester, then its report.
public class TestersTest {
  @BeforeClass
  public static void startNode() throws Exception {
    NetBase.theNetBase().init(new ConfigManager("config.ini"));
  }

  private static void assertAllPass(AbstractTester tester, String kind, int nTests) throws Exception {
    tester.run();
    String team = NetBase.theNetBase().config().getProperty("test.team");
    // This path must match the name openOutputStream builds, resolved against the same working
    // directory.
    String report = Files.readString(Path.of(team + "." + tester.appName() + "." + kind + ".txt"));
    assertFalse(report, report.contains("FAIL"));
    // With limit -1, split keeps trailing empty pieces, so pieces minus one counts the PASS
    // occurrences, e.g. "PASS a PASS" gives 3 pieces and a count of 2.
    assertEquals(report, nTests, report.split("PASS", -1).length - 1);
  }

  @Test
  public void pingRawTester() throws Exception {
    assertAllPass(new PingRawTester(), "client", 8);
  }

  @Test
  public void pingTCPMessageHandlerTester() throws Exception {
    assertAllPass(new PingTCPMessageHandlerTester(), "client", 4);
  }

  @Test
  public void pingRPCTester() throws Exception {
    assertAllPass(new PingRPCTester(), "client", 4);
  }

  @Test
  public void dataXferTCPMessageHandlerTester() throws Exception {
    assertAllPass(new DataXferTCPMessageHandlerTester(), "client", 12);
  }

  @Test
  public void dataXferTCPMessageHandlerServiceTester() throws Exception {
    assertAllPass(new DataXferTCPMessageHandlerServiceTester(), "clientservice", 4);
  }
}
