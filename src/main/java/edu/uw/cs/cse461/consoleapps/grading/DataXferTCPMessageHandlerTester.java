/*
 * Grades a DataXferTCPMessageHandler client against the test server on port 11411. run walks every
 * test description in DataXferTCPMessageHandlerTesterService and, within each, every XFER_AMOUNT,
 * clearing the shared TransferRate statistic before each call to DataXferRate. An exception from a
 * single call is caught and passed to verify with a null result, so the loops carry on. verify
 * judges pass or fail from the number of samples in the returned interval and writes a report
 * block. The finally block writes the tally that passed and failed have built up.
 */
package edu.uw.cs.cse461.consoleapps.grading;

import edu.uw.cs.cse461.consoleapps.solution.DataXferTCPMessageHandler;
import edu.uw.cs.cse461.net.base.NetBase;
import edu.uw.cs.cse461.service.grading.AbstractTesterService;
import edu.uw.cs.cse461.service.grading.DataXferRawTesterService;
import edu.uw.cs.cse461.service.grading.DataXferTCPMessageHandlerTesterService;
import edu.uw.cs.cse461.util.ConfigManager;
import edu.uw.cs.cse461.util.SampledStatistic;

import java.io.IOException;

public class DataXferTCPMessageHandlerTester extends AbstractTester {
  private static final String TAG="DataXferTCPMessageHandlerTester";
  
  public DataXferTCPMessageHandlerTester() {super("dataxfertcpmessagehandlertester"); }
  
  @Override
  public void run() {
    try {
      DataXferTCPMessageHandler dxfr = new DataXferTCPMessageHandler();
      ConfigManager config = NetBase.theNetBase().config();

      try {
        clearPassFailCounts();
        String targetIP = config.getProperty("net.server.ip");
        // A missing IP throws before the output stream is opened; the catch below reports it, and
        // the finally block still writes the status.
        if(targetIP == null) throw new Exception("Required config entry net.server.ip is missing");
        int socketTimeout = 2000;
        int targetTCPPort = 11411;
        String team = config.getProperty("test.team");

        // Reassigned on every call, and set to null when the call throws, so verify never sees a
        // result left over from an earlier transfer.
        SampledStatistic.TransferRateInterval tcpResult = null;

        openOutputStream(team, "client");
        remark("\n----- DataXferTCPMessageHandler\n");

        for(int testNum = 0 ; testNum < DataXferTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC.length; testNum++) {
          // The header depends only on the test number, so every amount within one test sends the
          // same tag.
          String tag = AbstractTesterService.createTCPMHCallHeader(testNum);

          for(int amtIndex = 0; amtIndex < DataXferTCPMessageHandlerTesterService.XFER_AMOUNT.length; amtIndex++) {
            int amount = DataXferTCPMessageHandlerTesterService.XFER_AMOUNT[amtIndex];
            // The shared transfer-rate statistic is reset before each transfer, so each call
            // starts with no samples.
            SampledStatistic.TransferRate.clear();

            Exception exceptThrown = null;
            try {
              // Column 1 of the description row is the trial count; verify reads the same column
              // to know how many completions to expect.
              tcpResult = dxfr.DataXferRate(tag, targetIP, targetTCPPort, socketTimeout,
                            amount, DataXferTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC[testNum][1]);
            } catch(Exception e) {
              tcpResult = null;
              exceptThrown = e;
            }
            verify(tcpResult, testNum, amount, exceptThrown);
          }
        }
      } catch (Exception e) {
        remarkError("Exception: " + e.getMessage());
        e.printStackTrace(System.err);
      }
    } catch(Exception e) {
      remarkError("DataXferTCPMessageHandlerTester.run() caught exception: " + e.getMessage());
    }
    finally {
      remark("\n" + statusString() + "\n\n");
      closeOutputStream();
    }
  }
  
  /**
   * Reads column 0 as the server's response amount and column 1 as the trial count, then writes
   * PASS or FAIL followed by the CLIENT, SERVER and RESULT lines.
   */
  private void verify(SampledStatistic.TransferRateInterval result, int testNum, int amount, Exception e) throws IOException {
    int responseAmount = DataXferTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC[testNum][0];
    int trials = DataXferTCPMessageHandlerTesterService.TEST_DESCRIPTION_VEC[testNum][1];
    int transfersComplete = (result != null ? result.nSamples() : 0);
    // A response amount of -1 or 0 means no transfer can complete; for example, a row with amount
    // 0 and 5 trials expects 0 of 5.
    boolean expectFail = responseAmount == -1 || responseAmount == 0;
    int expectedTransfersComplete = (expectFail ? 0 : trials);
    boolean pass = false;

    remark("[PROJ3TEST] Xfer test: ");
    // A null result always fails, even when zero completions were expected, because the call must
    // still return an interval.
    if (result != null && transfersComplete == expectedTransfersComplete) {
      remark("PASS\n"); passed(); pass = true;
    } else {
      remark("FAIL\n");
      failed();
    }
    if (e != null) remark("    ERROR:  Exception thrown: " + e.getMessage() + "\n");

    remark("    CLIENT: Your client requests " + amount + " bytes of data.\n");
    remark("    SERVER: Our server " + DataXferRawTesterService.amountString(responseAmount) + "\n");
    remark("    RESULT: " + transfersComplete + " of " + trials + " transfers were completed. \n");

    // The EXPECT line appears only on failure and only with a result; a call that threw shows the
    // ERROR line instead.
    if (pass) return;
    if(result != null)
    remark("    EXPECT: We expected to complete " + expectedTransfersComplete + " of " + trials + " transfers.\n");
  }
  
}
