package edu.uw.cs.cse461.service.grading;

import edu.uw.cs.cse461.net.base.NetBase;
import edu.uw.cs.cse461.net.tcpmessagehandler.TCPMessageHandler;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

// Answers the call {"method":"ping","args":{"testnum":n,...}} with its args after the test's delay.
public class PingRPCTesterService extends AbstractTesterService {
  // {server delay in ms, number of pings}; -1: never answers
  public static final int[][] TEST_DESCRIPTION_VEC = {{0, 3}, {400, 2}, {-1, 1}, {2500, 1}};

  public PingRPCTesterService() throws IOException {
    // A missing key gives port 0, that is, any free port.
    listenTCP(NetBase.theNetBase().config().getAsInt("test.rpc.server.port", 0));
  }

  @Override
  protected void serve(Socket sock) throws Exception {
    TCPMessageHandler handler = new TCPMessageHandler(sock);
    // A call without an args object throws, closing the connection with no reply.
    JSONObject args = handler.readMessageAsJSONObject().getJSONObject("args");
    // testnum must index the table; echoing args returns testnum to the caller.
    if (waitDelay(TEST_DESCRIPTION_VEC[args.getInt("testnum")][0], sock)) handler.sendMessage(args);
  }
}
