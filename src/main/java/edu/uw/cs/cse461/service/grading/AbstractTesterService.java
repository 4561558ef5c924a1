package edu.uw.cs.cse461.service.grading;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

// A grading service: a header names the test, whose row in the service's table decides the answer.
public abstract class AbstractTesterService {
  public static byte[] createRawCallHeader(int testNum) {
    // Example: test 2 gives the UTF-8 bytes of "test2".
    return createTCPMHCallHeader(testNum).getBytes(StandardCharsets.UTF_8);
  }

  public static String createTCPMHCallHeader(int testNum) {
    return "test" + testNum;
  }

  // The test number of a header, or -1 for text that is not one.
  protected static int testNum(String header) {
    // Example: "test12" gives 12; "test" and "test-1" give -1. Nine digits at most keeps parseInt
    // within int range.
    return header.matches("test\\d{1,9}") ? Integer.parseInt(header.substring(4)) : -1;
  }

  public static String delayString(int delay) {
    // Any negative delay means no answer.
    if (delay < 0) return "never answers.";
    return delay == 0 ? "answers at once." : "answers after " + delay + " ms.";
  }

  protected static void spawn(Runnable task) {
    Thread thread = new Thread(task);
    // Daemon threads do not keep the JVM running.
    thread.setDaemon(true);
    thread.start();
  }

  // Waits a row's delay; for a row whose server never answers, holds the connection until the client closes it.
  protected static boolean waitDelay(int delay, Socket sock) throws Exception {
    if (delay < 0) {
      // Reads and discards until the client closes; with no socket (UDP) this returns at once.
      if (sock != null) while (sock.getInputStream().read() >= 0);
      return false;
    }
    // Example: delay 400 sleeps 400 ms before the caller answers.
    Thread.sleep(delay);
    return true;
  }

  // Listens on port on all addresses and serves each connection on its own thread.
  protected void listenTCP(int port) throws IOException {
    // Throws if the port is taken; port 0 binds any free port.
    ServerSocket server = new ServerSocket(port);
    spawn(() -> {
      while (true) {
        try {
          Socket sock = server.accept();
          spawn(() -> {
            try (sock) {
              // Closes the connection after serve returns or throws.
              serve(sock);
            } catch (Exception e) {
              // the client went away or sent what is not a test
            }
          });
        } catch (IOException e) {
          // A failed accept ends this loop, and the service takes no more connections.
          return;
        }
      }
    });
  }

  protected abstract void serve(Socket sock) throws Exception;
}
