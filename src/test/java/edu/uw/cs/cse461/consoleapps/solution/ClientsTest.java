package edu.uw.cs.cse461.consoleapps.solution;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class ClientsTest {
  // Refused trials count nothing: the result has 0 samples, never null or an exception.
  @Test
  public void portWithNoListenerGivesNoSamples() throws Exception {
    int port;
    // Binding port 0 picks a free port; closing it leaves nothing listening, so connects are
    // refused.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // 2 trials with a 500 ms timeout.
    assertEquals(0, new PingRaw().tcpPing(new byte[]{1}, "127.0.0.1", port, 500, 2).nSamples());
    assertEquals(0, new DataXferTCPMessageHandler().DataXferRate("test0", "127.0.0.1", port, 500, 1000, 2).nSamples());
  }
}
