/*
 * Runs the raw ping test server on one port for both UDP and TCP. The constructor starts a UDP
 * receive loop on a daemon thread, handing each datagram to its own thread, then listens on TCP.
 * Both paths look up the delay by the header's test number; text that is not a test header gives
 * index -1 and throws, so nothing is sent.
 */
package edu.uw.cs.cse461.service.grading;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;

// Echoes the raw header after the test's delay, over UDP and TCP.
public class PingRawTesterService extends AbstractTesterService {
  // {server delay in ms, number of pings}; -1: never answers
  public static final int[][] TEST_DESCRIPTION_VEC = {{0, 3}, {300, 2}, {-1, 1}, {2500, 1}};
  private static final int PORT = 13122;

  public PingRawTesterService() throws IOException {
    DatagramSocket udp = new DatagramSocket(PORT);
    spawn(() -> {
      while (true) {
        // A new packet for each datagram, since the spawned task keeps and resends it while the
        // loop receives the next.
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        try {
          udp.receive(packet);
        } catch (IOException e) {
          return;
        }
        spawn(() -> {
          try {
            if (waitDelay(delayOf(packet.getData(), packet.getLength()), null)) udp.send(packet);
          } catch (Exception e) {
            // not a test header
          }
        });
      }
    });
    listenTCP(PORT);
  }

  @Override
  protected void serve(Socket sock) throws Exception {
    byte[] buf = new byte[64];
    int len = sock.getInputStream().read(buf);
    if (waitDelay(delayOf(buf, len), sock)) sock.getOutputStream().write(buf, 0, len);
  }

  private static int delayOf(byte[] header, int len) {
    return TEST_DESCRIPTION_VEC[testNum(new String(header, 0, len))][0];
  }
}
