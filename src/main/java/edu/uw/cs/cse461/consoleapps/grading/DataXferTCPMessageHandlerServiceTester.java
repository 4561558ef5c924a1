/*
 * Checks a TCP data-transfer server by asking it, over a TCPMessageHandler connection, for each
 * byte count in AMTS and adding up the bytes it returns. run reads the team and server IP from
 * config, opens the output stream and calls testTCPPort once per amount. testTCPPort opens
 * NUM_TRIALS fresh connections. Each one sends a JSON request carrying transferSize, then reads
 * byte messages until the total reaches the requested length. bufSize is shared state: it stays -1
 * unless a message that is not the last one has a length other than 1000. Once set, it fails every
 * later trial for that amount until run resets it.
 */
package edu.uw.cs.cse461.consoleapps.grading;

import edu.uw.cs.cse461.net.base.NetBase;
import edu.uw.cs.cse461.net.tcpmessagehandler.TCPMessageHandler;
import edu.uw.cs.cse461.util.ConfigManager;

import java.io.IOException;
import java.net.Socket;

import org.json.JSONObject;

public class DataXferTCPMessageHandlerServiceTester extends AbstractTester {
  public static final String TAG="DataXferTCPMessageHandlerServiceTester";
  public static final int NUM_TRIALS = 5;
  /**
   * -1 means no wrongly sized message has been seen; otherwise it holds the length of the latest
   * message that was not 1000 bytes while at least 1000 bytes were still owed.
   */
  public int bufSize = -1;
  public static final int[] AMTS = new int[]{10000,10100,20000,25303};
  
  public DataXferTCPMessageHandlerServiceTester() {super("dataxfertcpmessagehandlerservicetester"); }
  
  @Override
  public void run() {
    try {
      ConfigManager config = NetBase.theNetBase().config();
      String team = config.getProperty("test.team");
      String targetIP = config.getProperty("net.server.ip");
      int targetTCPPort = 11411;
      int socketTimeout = 2000;
      
      
      // targetTCPPort and socketTimeout are constants, so in practice only team or targetIP can
      // trip this check; an empty team counts as missing.
      if(team == null || team.length() == 0 || targetIP == null ||
          targetTCPPort < 0 || socketTimeout < 0) {
        System.out.println("Some required config entry missing.  See source.");
        return;
      }
      
      openOutputStream(team, "clientservice");
      
        
      remark("\n----- DataXferTCPMessageHandlerService\n");
      for(int i = 0; i < AMTS.length; ++i) {
        testTCPPort(targetIP, targetTCPPort, socketTimeout, AMTS[i]);
        // Reset so that a bad message size seen for one amount does not fail every trial of the
        // next amount.
        bufSize = -1;
      }
    } catch (Exception e) {
      // failures end the run silently
    } finally {
      closeOutputStream();
    }
  }
  
  /**
   * Reports PASS only when all NUM_TRIALS connections deliver exactly xferLength bytes with no
   * wrongly sized message; otherwise it writes one line per failed try.
   */
  public void testTCPPort(String targetIP, int targetTCPPort, int socketTimeout, int xferLength) throws IOException {
    remark("[PROJ2TEST] port = " + targetTCPPort + ":");

    int successCount = 0;
  
    for (int i = 0; i < NUM_TRIALS; i++) {
      Socket socket = null;
      TCPMessageHandler messageHandler = null;
      int receivedLen = 0;
      try {
        socket = new Socket(targetIP, targetTCPPort);
        messageHandler = new TCPMessageHandler(socket);
        // The timeout is set after the connection is made, so it limits the reads, not the
        // connect.
        socket.setSoTimeout(socketTimeout);
    
        JSONObject request = new JSONObject();
        request.put("transferSize", xferLength);
        messageHandler.sendMessage(request);
        // For 10100 bytes the expected sequence is ten 1000-byte messages and then one 100-byte
        // message. That last one is not flagged, because only 100 bytes remain when it arrives. If
        // the server overshoots, the loop still ends and the check below fails.
        while(receivedLen < xferLength) {
          byte[] buf = messageHandler.readMessageAsBytes();
          // every message except the last one should carry 1000 bytes
          if(buf.length != 1000 && xferLength - receivedLen >= 1000) {
            bufSize = buf.length;
          }
          receivedLen += buf.length;
          
       }
       // The throw lands in the catch below, which reports how many of the requested bytes
       // arrived.
       if(receivedLen != xferLength) {
         throw new Exception("Expected " + xferLength + " bytes, got " + receivedLen);
       }
       // bufSize may have been set by an earlier trial of the same amount, so that trial's bad
       // size also fails this one.
       if(bufSize < 0) {
         ++successCount;
       }
       else {
         remark("\n    Try " + i +" failed: buffer sent of size " + bufSize);
       }
      } 
      catch (Exception e) {
        // This also catches connect failures and read timeouts; receivedLen shows how far the
        // transfer got.
        remark("\n    Try " + i + " failed: " +  receivedLen + "/" + xferLength );
      }
      finally {
        if(socket!=null)socket.close();  
      }
    }
    // "success" goes to the console once for each amount where all five trials passed.
    if(successCount == NUM_TRIALS) {
      remark(" PASS\n");
      System.out.println("success");
    } else {
      remark("\n");
    }
  }
  
}
