package edu.uw.cs.cse461.service.grading;

import edu.uw.cs.cse461.net.tcpmessagehandler.TCPMessageHandler;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

// Sends the amount requested by {"transferSize": n}, in messages of the test row's size;
// without a test header, in 1000-byte messages.
public class DataXferTCPMessageHandlerTesterService extends DataXferRawTesterService {
  // {response, number of transfers}; response -1: never answers, 0: closes without data, n: n-byte messages
  public static final int[][] TEST_DESCRIPTION_VEC = {{1000, 2}, {700, 1}, {0, 1}, {-1, 1}};
  public static final int[] XFER_AMOUNT = {1000, 2500, 10000};

  public DataXferTCPMessageHandlerTesterService() throws IOException {
    listenTCP(11411);
  }

  @Override
  protected void serve(Socket sock) throws Exception {
    TCPMessageHandler handler = new TCPMessageHandler(sock);
    String request = handler.readMessageAsString();
    int testNum = testNum(request);
    // Used when the first message is not a test header.
    int response = 1000;
    if (testNum >= 0) {
      // A test number outside the table throws here, and the connection is closed without data.
      response = TEST_DESCRIPTION_VEC[testNum][0];
      // With a test header, the JSON request is the second message.
      request = handler.readMessageAsString();
    }
    int size = new JSONObject(request).getInt("transferSize");
    if (response <= 0) {
      // Response 0 returns at once and the connection closes empty; -1 holds it until the client
      // closes.
      waitDelay(response, sock);
      return;
    }
    // Example: size 2500 at 1000 sends 1000, 1000, 500; size 0 sends nothing.
    for (int sent = 0; sent < size; sent += response) handler.sendMessage(new byte[Math.min(response, size - sent)]);
  }
}
