/*
 * Grades a PingTCPMessageHandler client by pinging port 11322 of the configured test server once
 * per row of PingTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC. Each row gets a string
 * header built from the test number, a 2000 ms timeout and the row's trial count, and the shared
 * ElapsedTime statistic is cleared first. verify turns the returned interval, or the exception
 * caught, into a PASS or FAIL entry. The status summary goes to the console after the output
 * stream has been closed, not into the report.
 */
package edu.uw.cs.cse461.consoleapps.grading;

import edu.uw.cs.cse461.consoleapps.solution.PingTCPMessageHandler;
import edu.uw.cs.cse461.net.base.NetBase;
import edu.uw.cs.cse461.service.grading.AbstractTesterService;
import edu.uw.cs.cse461.service.grading.PingRawTesterService;
import edu.uw.cs.cse461.service.grading.PingTCPMessageHandlerTesterService;
import edu.uw.cs.cse461.util.ConfigManager;
import edu.uw.cs.cse461.util.SampledStatistic;

import java.io.IOException;

public class PingTCPMessageHandlerTester extends AbstractTester {

  private static final String TAG="PingTCPMessageHandlerTester";
  
  public PingTCPMessageHandlerTester() {super("pingtcpmessagehandlertester"); }

  @Override
  public void run() {
    try {
      PingTCPMessageHandler pingTCPMH = new PingTCPMessageHandler();
      ConfigManager config = NetBase.theNetBase().config();

      try {
        SampledStatistic.ElapsedTime.clear();
        clearPassFailCounts();

        String targetIP = config.getProperty("test.server.ip");
        // A missing IP throws before the stream is opened; the inner catch prints it to the
        // console.
        if (targetIP == null) throw new Exception("Missing required config field test.server.ip");
        int targetTCPPort = 11322;
        String team = config.getProperty("test.team");

        SampledStatistic.ElapsedTimeInterval tcpResult = null;

        openOutputStream(team, "client");
        remark("\n----- PingTCPMessageHandler\n");
        remark("Team: " + team + "\n");

        for(int testNum = 0; testNum < PingTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC.length; testNum++) {
          String tag = AbstractTesterService.createTCPMHCallHeader(testNum);
          SampledStatistic.ElapsedTime.clear();

          Exception exceptThrown = null;
          try {
            // The 2000 ms timeout must match the value passed to verify, since expected failures
            // are judged against it.
            tcpResult = pingTCPMH.ping(tag, targetIP, targetTCPPort, 2000,
                PingTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC[testNum][1]);
          } catch (Exception e) {
            tcpResult = null;
            exceptThrown = e;
          }
          verify(tcpResult, testNum, 2000, exceptThrown);
        }
      } catch (Exception e) {
        System.out.println("Exception: " + e.getMessage());
      }
    } catch (Exception e) {
      System.out.println("PingTCPMessageHandlerTester.run() caught exception: " + e.getMessage());
    } finally {
      // The stream is closed before the summary is printed, so the summary never appears in the
      // report file.
      closeOutputStream();
    }
    // This line sits outside the try, so the summary is printed even when the run ended early on
    // an error.
    System.out.println("Summary: " + statusString());
  }

  /**
   * Reads the delay and trial count from this service's table; the SERVER line's wording comes
   * from PingRawTesterService.delayString.
   */
  private void verify(SampledStatistic.ElapsedTimeInterval result, int testNum, int socketTimeout, Exception e) throws IOException {
    int serverDelay = PingTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC[testNum][0];
    int numTrials = PingTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC[testNum][1];
    // For example, a delay of 3000 with 5 trials expects 0 completions, so a returned interval
    // with 0 samples passes.
    boolean expectFail = serverDelay < 0 || serverDelay > socketTimeout;
    int expectedSamples = (expectFail ? 0 : numTrials);
    int pingsCompleted = result == null ? 0 : result.nSamples();
    boolean pass = false;
    
    remark("[PROJ2TEST] ping test: ");
    // A null result fails even when zero pings were expected.
    if (result == null || pingsCompleted != expectedSamples) {
      remark("FAIL\n"); failed();
    } else {
      remark("PASS\n"); passed(); pass = true;
    }
    if (e != null) remark("    ERROR:  Exception thrown: " + e.getMessage() + "\n");

    remark("    CLIENT: Your client pings our server.\n");
    remark("    SERVER: Our server " + PingRawTesterService.delayString(serverDelay) + "\n");
    remark("    RESULT: " + pingsCompleted + " of " + numTrials + " pings were completed. \n");
    if (!pass) remark("    EXPECT: We expected to complete " + expectedSamples + " of " + numTrials + " pings.\n");
  }
  
  
}
