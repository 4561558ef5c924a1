/*
 * Measures TCP transfer rate against a data transfer service. Each trial connects, sends the
 * header message and then a JSON request for xferLength bytes, and reads length-prefixed messages
 * until that many bytes have come. A trial that finishes adds one TransferRate sample under a
 * single fixed name; samples from earlier calls stay in that interval unless TransferRate.clear is
 * called.
 */
package edu.uw.cs.cse461.consoleapps.solution;

import edu.uw.cs.cse461.net.tcpmessagehandler.TCPMessageHandler;
import edu.uw.cs.cse461.util.SampledStatistic.TransferRate;
import edu.uw.cs.cse461.util.SampledStatistic.TransferRateInterval;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public class DataXferTCPMessageHandler {
  private static final String NAME = "DataXferTCPMessageHandler";

  // A trial counts only when exactly xferLength bytes arrive, in messages of any size.
  public TransferRateInterval DataXferRate(String header, String hostIP, int port, int timeout, int xferLength, int nTrials) {
    for (int i = 0; i < nTrials; i++) {
      TransferRate.start(NAME);
      try (Socket sock = PingRaw.connect(hostIP, port, timeout)) {
        TCPMessageHandler handler = new TCPMessageHandler(sock);
        handler.sendMessage(header);
        handler.sendMessage(new JSONObject().put("transferSize", xferLength));
        int received = 0;
        while (received < xferLength) received += handler.readMessageAsBytes().length;
        // The loop stops once received reaches xferLength, so a last message that overshoots, say
        // 1000-byte messages for 2500 bytes giving 3000, fails the trial here.
        if (received != xferLength) throw new IOException("got " + received + " of " + xferLength + " bytes");
        TransferRate.stop(NAME, received);
      } catch (Exception e) {
        // Timeouts, refusals and end of stream from a closing server also land here and add no
        // sample.
        TransferRate.abort(NAME);
      }
    }
    return TransferRate.get(NAME);
  }
}
