/*
 * Times pings over raw UDP and TCP, and holds the trial loop and connect helper that the other
 * ping and transfer clients share. time runs each trial between ElapsedTime start and stop, all
 * under the given name. udpPing waits for a datagram equal to the header; tcpPing waits for the
 * same bytes echoed back on the stream.
 */
package edu.uw.cs.cse461.consoleapps.solution;

import edu.uw.cs.cse461.util.SampledStatistic.ElapsedTime;
import edu.uw.cs.cse461.util.SampledStatistic.ElapsedTimeInterval;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class PingRaw {
  interface Trial {
    void run() throws Exception;
  }

  // Times nTrials trials under name; a trial that throws (times out, is refused, ends early) counts nothing.
  static ElapsedTimeInterval time(String name, int nTrials, Trial trial) {
    for (int i = 0; i < nTrials; i++) {
      ElapsedTime.start(name);
      try {
        trial.run();
        ElapsedTime.stop(name);
      } catch (Exception e) {
        // abort drops the pending start, so no partial time is recorded.
        ElapsedTime.abort(name);
      }
    }
    return ElapsedTime.get(name);
  }

  // A connection whose connect and reads give up after timeout ms.
  static Socket connect(String hostIP, int port, int timeout) throws IOException {
    Socket sock = new Socket();
    sock.connect(new InetSocketAddress(hostIP, port), timeout);
    // connect's timeout covers only the handshake; without this read timeout a server that never
    // answers would block the trial forever.
    sock.setSoTimeout(timeout);
    return sock;
  }

  public ElapsedTimeInterval udpPing(byte[] header, String hostIP, int udpPort, int timeout, int nTrials) {
    return time("PingRaw_UDP", nTrials, () -> {
      try (DatagramSocket sock = new DatagramSocket()) {
        sock.setSoTimeout(timeout);
        sock.send(new DatagramPacket(header, header.length, InetAddress.getByName(hostIP), udpPort));
        // One byte larger than the header, so a longer reply keeps a length that fails the
        // comparison instead of being cut to the header's size.
        DatagramPacket reply = new DatagramPacket(new byte[header.length + 1], header.length + 1);
        do {
          sock.receive(reply);
        } while (!Arrays.equals(header, Arrays.copyOf(reply.getData(), reply.getLength())));
      }
    });
  }

  public ElapsedTimeInterval tcpPing(byte[] header, String hostIP, int tcpPort, int timeout, int nTrials) {
    return time("PingRaw_TCP", nTrials, () -> {
      try (Socket sock = connect(hostIP, tcpPort, timeout)) {
        sock.getOutputStream().write(header);
        // readNBytes returns fewer bytes if the stream ends first, which then fails the
        // comparison.
        if (!Arrays.equals(header, sock.getInputStream().readNBytes(header.length))) throw new IOException("wrong answer");
      }
    });
  }
}
