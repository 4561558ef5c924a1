package edu.uw.cs.cse461.service.grading;

import edu.uw.cs.cse461.net.tcpmessagehandler.TCPMessageHandler;

import java.io.IOException;
import java.net.Socket;

// Echoes the header message after the test's delay.
public class PingTCPMessageHandlerTesterService extends AbstractTesterService {
  // {server delay in ms, number of pings}; -1: never answers
  public static final int[][] TEST_DESCRIPTION_VEC = {{0, 3}, {200, 2}, {-1, 1}, {2500, 1}};

  public PingTCPMessageHandlerTesterService() throws IOException {
    listenTCP(11322);
  }

  @Override
  protected void serve(Socket sock) throws Exception {
    TCPMessageHandler handler = new TCPMessageHandler(sock);
    String header = handler.readMessageAsString();
    // A non-test header gives index -1, which throws, so the connection closes with no reply.
    if (waitDelay(TEST_DESCRIPTION_VEC[testNum(header)][0], sock)) handler.sendMessage(header);
  }
}
