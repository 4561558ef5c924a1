/*
 * Checks TCPMessageHandler framing over a real loopback connection, writing raw bytes from the
 * accepted peer socket and reading them through the handler on the client side.
 */
package edu.uw.cs.cse461.net.tcpmessagehandler;

import static org.junit.Assert.assertEquals;

import java.io.EOFException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TCPMessageHandlerTest {
  // A little-endian length and body that TCP delivers in pieces is one message; a stream that ends mid-message is EOF.
  @Test
  public void readsSplitMessageThenEOF() throws Exception {
    try (ServerSocket server = new ServerSocket(0);
         Socket client = new Socket("127.0.0.1", server.getLocalPort());
         Socket peer = server.accept()) {
      TCPMessageHandler handler = new TCPMessageHandler(client);
      OutputStream out = peer.getOutputStream();
      // The little-endian length 5 is split across writes as 5,0 then 0,0; the sleeps make
      // separate arrivals likely.
      out.write(new byte[]{5, 0});
      out.flush();
      Thread.sleep(50);
      out.write(new byte[]{0, 0, 'h', 'e'});
      out.flush();
      Thread.sleep(50);
      // After hello, a second header announces 9 bytes but only one follows before the close, so
      // the second read hits end of stream.
      out.write(new byte[]{'l', 'l', 'o', 9, 0, 0, 0, 'x'});
      peer.close();
      assertEquals("hello", handler.readMessageAsString());
      try {
        handler.readMessageAsBytes();
        throw new AssertionError("expected EOFException");
      } catch (EOFException expected) {
      }
    }
  }
}
