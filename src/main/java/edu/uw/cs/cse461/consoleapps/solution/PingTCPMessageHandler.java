/*
 * Times pings through TCPMessageHandler: each trial connects, sends the header as one string
 * message and expects the same string back, so a wrong or missing answer adds no sample under the
 * fixed name.
 */
package edu.uw.cs.cse461.consoleapps.solution;

import edu.uw.cs.cse461.net.tcpmessagehandler.TCPMessageHandler;
import edu.uw.cs.cse461.util.SampledStatistic.ElapsedTimeInterval;

import java.io.IOException;
import java.net.Socket;

public class PingTCPMessageHandler {
  public ElapsedTimeInterval ping(String header, String hostIP, int port, int timeout, int nTrials) {
    return PingRaw.time("PingTCPMessageHandler", nTrials, () -> {
      try (Socket sock = PingRaw.connect(hostIP, port, timeout)) {
        TCPMessageHandler handler = new TCPMessageHandler(sock);
        handler.sendMessage(header);
        if (!header.equals(handler.readMessageAsString())) throw new IOException("wrong answer");
      }
    });
  }
}
