/*
 * Grades a PingRPC client against an RPC test server whose IP and port come from the config keys
 * test.server.ip and test.rpc.server.port. For each row of
 * PingRPCTesterService.TEST_DESCRIPTION_VEC, run clears the shared ElapsedTime statistic and sends
 * a JSON ping request tagged with the test number. It then passes the returned interval, or the
 * exception thrown, to verify. verify compares the number of completed pings with what the row's
 * server delay allows and records pass or fail. The finally block writes the tally and closes the
 * output stream whatever happened.
 */
package edu.uw.cs.cse461.consoleapps.grading;

import edu.uw.cs.cse461.consoleapps.solution.PingRPC;
import edu.uw.cs.cse461.net.base.NetBase;
import edu.uw.cs.cse461.service.grading.PingRPCTesterService;
import edu.uw.cs.cse461.util.ConfigManager;
import edu.uw.cs.cse461.util.SampledStatistic;

import java.io.IOException;

import org.json.JSONObject;

public class PingRPCTester extends AbstractTester {
  private static final String TAG="PingRPCTester";
  
  public PingRPCTester() {super("pingrpctester"); }
  
  @Override
  public void run() {
    try {
      PingRPC pingRPC = new PingRPC();
      ConfigManager config = NetBase.theNetBase().config();
      try {
        SampledStatistic.ElapsedTime.clear();
        clearPassFailCounts();
        
        String targetIP = config.getProperty("test.server.ip");
        if(targetIP == null) throw new Exception(TAG + ": Config file is missing required entry test.server.ip");

        // getAsInt falls back to 0 here, so 0 means missing; an explicitly configured port of 0 is
        // rejected the same way.
        int targetTCPPort = config.getAsInt("test.rpc.server.port", 0);
        if(targetTCPPort == 0) throw new Exception(TAG + ": Config file is missing required entry test.rpc.server.port");
        String team = config.getProperty("test.team");

        openOutputStream(team, "client");
        remark("\n----- PingRPC\n");

        remark("Team: " + team + "\n");
        SampledStatistic.ElapsedTimeInterval tcpResult = null;

        int socketTimeout = 2000;

        for(int testNum = 0 ; testNum < PingRPCTesterService.TEST_DESCRIPTION_VEC.length; testNum++) {
          SampledStatistic.ElapsedTime.clear();

          Exception exceptThrown = null;
          try {
            // A new request is built for every test; put returns the object itself, which is what
            // lets the calls chain.
            JSONObject request = new JSONObject()
                .put("tag", "test")
                .put("testnum", testNum);
            // Column 1 of the row is the number of pings to attempt.
            tcpResult = pingRPC.ping(request, targetIP, targetTCPPort, socketTimeout, PingRPCTesterService.TEST_DESCRIPTION_VEC[testNum][1]);
          } catch(Exception e) {
            tcpResult = null;
            exceptThrown = e;
          }
          verify(tcpResult, testNum, socketTimeout, exceptThrown);
        }
      } catch (Exception e) {
        // Config errors and failures to open the output stream end up here and are printed to the
        // console rather than to the report.
        System.out.println("Exception: " + e.getMessage());
      }
    } catch(Exception e) {
      System.out.println("PingRPCTester.run() caught exception: " + e.getMessage());
    } finally {
      remark("\n" + statusString() + "\n\n");
      closeOutputStream();
    }
  }
  
  /**
   * Writes one report block per test and counts it as passed or failed.
   */
  private void verify(SampledStatistic.ElapsedTimeInterval result, int testNum, int socketTimeout, Exception e) throws IOException {
    int serverDelay = PingRPCTesterService.TEST_DESCRIPTION_VEC[testNum][0];
    int numTrials = PingRPCTesterService.TEST_DESCRIPTION_VEC[testNum][1];
    // A negative delay, or one longer than the 2000 ms timeout, means every ping should time out:
    // a delay of 3000 expects 0 of numTrials, while a delay of 500 expects all of them.
    boolean expectFail = serverDelay < 0 || serverDelay > socketTimeout;
    int expectedSamples = (expectFail ? 0 : numTrials);
    int pingsCompleted = result == null ? 0 : result.nSamples();
    boolean pass = false;

    remark("[PROJ3TEST] ping test: ");
    // A null result fails even when zero pings were expected.
    if (result == null || pingsCompleted != expectedSamples) {
      remark("FAIL\n"); failed();
    } else {
      remark("PASS\n"); passed(); pass = true;
    }
    if (e != null) remark("    ERROR:  Exception thrown: " + e.getMessage() + "\n");

    remark("    CLIENT: Your client pings our server.\n");
    remark("    SERVER: Our server " + PingRPCTesterService.delayString(serverDelay) + "\n");
    remark("    RESULT: " + pingsCompleted + " of " + numTrials + " pings were completed. \n");
    if (!pass) remark("    EXPECT: We expected to complete " + expectedSamples + " of " + numTrials + " pings.\n");
  }
}
