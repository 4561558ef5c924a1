/*
 * Grades a PingRaw client by running every row of PingRawTesterService.TEST_DESCRIPTION_VEC
 * against port 13122 of the configured test server, first over UDP and then over TCP. Each call
 * gets a raw byte header built from the test number, a 2000 ms timeout and the row's trial count,
 * and the shared ElapsedTime statistic is cleared first. The result or exception goes to verify,
 * which labels the report line with the protocol and counts a pass or fail. A failure inside one
 * ping call is caught for that test only. Config or output errors skip the remaining tests and
 * fall through to the finally block, which writes the status tally.
 */
package edu.uw.cs.cse461.consoleapps.grading;

import edu.uw.cs.cse461.consoleapps.solution.PingRaw;
import edu.uw.cs.cse461.net.base.NetBase;
import edu.uw.cs.cse461.service.grading.AbstractTesterService;
import edu.uw.cs.cse461.service.grading.PingRawTesterService;
import edu.uw.cs.cse461.util.ConfigManager;
import edu.uw.cs.cse461.util.SampledStatistic;

import java.io.IOException;

public class PingRawTester extends AbstractTester {
  private static final String TAG="PingRawTester";
  
  public PingRawTester() {super("pingrawtester"); }
  
  @Override public void run() {
    try {
      PingRaw pr = new PingRaw();
      ConfigManager config = NetBase.theNetBase().config();
      try {
        SampledStatistic.ElapsedTime.clear();
        clearPassFailCounts();
        
        String targetIP = config.getProperty("test.server.ip");
        if (targetIP == null) throw new Exception("Config file has no value for test.server.ip");
        // A port of 0 skips that protocol's loop (see the checks below); with both ports fixed at
        // 13122, both loops always run.
        int targetUDPPort = 13122;
        int targetTCPPort = 13122;
        String team = config.getProperty("test.team");

        SampledStatistic.ElapsedTimeInterval udpResult = null;
        SampledStatistic.ElapsedTimeInterval tcpResult = null;

        openOutputStream(team, "client");
        remark("\n----- PingRaw\n");
        remark("Group: " + team + "\n");
      
        if(targetUDPPort != 0) {
          for(int testNum = 0; testNum < PingRawTesterService.TEST_DESCRIPTION_VEC.length; testNum++) {
            byte[] tag = AbstractTesterService.createRawCallHeader(testNum);
            // Cleared before each call so that elapsed-time samples from the previous test are not
            // counted toward this one.
            SampledStatistic.ElapsedTime.clear();

            Exception exceptThrown = null;
            try {
              // The 2000 ms timeout here must match the value given to verify, because expected
              // failures are judged against it.
              udpResult = pr.udpPing(tag, targetIP, targetUDPPort, 2000, PingRawTesterService.TEST_DESCRIPTION_VEC[testNum][1]);
            } catch (Exception e) {
              udpResult = null;
              exceptThrown = e;
            }
            verify(udpResult, testNum, 2000, "UDP", exceptThrown);
          }
        }

        if(targetTCPPort != 0) { // 0 means skip the test.
          for (int testNum = 0; testNum < PingRawTesterService.TEST_DESCRIPTION_VEC.length; testNum++) {
            byte[] tag = AbstractTesterService.createRawCallHeader(testNum);
            SampledStatistic.ElapsedTime.clear();
            // Kept in a variable so that the TCP call and verify are sure to use the same timeout.
            int socketTimeout = 2000;
            Exception exceptThrown = null;
            try {
              tcpResult = pr.tcpPing(tag, targetIP, targetTCPPort, socketTimeout, PingRawTesterService.TEST_DESCRIPTION_VEC[testNum][1]);
            } catch(Exception e) {
              tcpResult = null;
              exceptThrown = e;
            }
            verify(tcpResult, testNum, socketTimeout, "TCP", exceptThrown);
          }
        }
      } catch (Exception e) {
        System.out.println("Exception: " + e.getMessage());
      }
    } catch(Exception e) {
      System.out.println("PingRawTester.run() caught exception: " + e.getMessage());
    } finally {
      remark("\n" + statusString() + "\n\n");
      closeOutputStream();
    }
  }

  /**
   * Works out the expected ping count from the row's delay and the timeout, then writes PASS or
   * FAIL under a protocol label.
   */
  private void verify(SampledStatistic.ElapsedTimeInterval result, int testNum, int socketTimeout, String protocol, Exception e) throws IOException {
    int pingsCompleted;
    int numTrials;
    int serverDelay;
    int expectedPingsCompleted;

    serverDelay = PingRawTesterService.TEST_DESCRIPTION_VEC[testNum][0];
    numTrials = PingRawTesterService.TEST_DESCRIPTION_VEC[testNum][1];
    pingsCompleted = result == null ? 0 : result.nSamples();
    // With the 2000 ms timeout, a delay of -1 or 2500 expects 0 of numTrials, and a delay of 1000
    // expects all numTrials.
    boolean expectFail = serverDelay < 0 || serverDelay > socketTimeout;
    expectedPingsCompleted = (expectFail ? 0 : numTrials);
    boolean pass = false;

    remark("[PROJ1TEST] " + protocol + ", ping test: ");
    // A null result counts as a failure even when zero pings were expected.
    if (result == null || pingsCompleted != expectedPingsCompleted) {
      remark("FAIL\n"); failed();
    } else {
      remark("PASS\n"); passed(); pass = true;
    }
    // A thrown exception always leaves the result null, so this line only ever appears together
    // with FAIL.
    if (e != null) remark("    ERROR:  Exception thrown: " + e.getMessage() + "\n");

    remark("    CLIENT: Your client pings our server.\n");
    remark("    SERVER: Our server " + PingRawTesterService.delayString(serverDelay) + "\n");
    remark("    RESULT: " + pingsCompleted + " of " + numTrials + " pings were completed. \n");
    if (!pass) remark("    EXPECT: We expected to complete " + expectedPingsCompleted + " of " + numTrials + " pings.\n");
  }
  
}
