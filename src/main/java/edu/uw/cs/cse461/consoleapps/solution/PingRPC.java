/*
 * Times RPC-style pings: each trial connects, sends {"method":"ping","args":request} as one
 * message and waits for one JSON message back, whose content is not checked.
 */
package edu.uw.cs.cse461.consoleapps.solution;

import edu.uw.cs.cse461.net.tcpmessagehandler.TCPMessageHandler;
import edu.uw.cs.cse461.util.SampledStatistic.ElapsedTimeInterval;

import java.net.Socket;

import org.json.JSONObject;

public class PingRPC {
  public ElapsedTimeInterval ping(JSONObject request, String hostIP, int port, int timeout, int nTrials) {
    JSONObject call = new JSONObject().put("method", "ping").put("args", request);
    return PingRaw.time("PingRPC", nTrials, () -> {
      try (Socket sock = PingRaw.connect(hostIP, port, timeout)) {
        TCPMessageHandler handler = new TCPMessageHandler(sock);
        handler.sendMessage(call);
        handler.readMessageAsJSONObject();
      }
    });
  }
}
