package edu.uw.cs.cse461.net.tcpmessagehandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

// A message on the wire: a 4-byte little-endian length, then that many bytes.
public class TCPMessageHandler {
  private final DataInputStream in;
  private final OutputStream out;

  public TCPMessageHandler(Socket sock) throws IOException {
    in = new DataInputStream(sock.getInputStream());
    out = sock.getOutputStream();
  }

  public void sendMessage(byte[] buf) throws IOException {
    // Example: a 3-byte body goes out as 03 00 00 00 then the 3 bytes, all in one write.
    out.write(ByteBuffer.allocate(4 + buf.length).order(ByteOrder.LITTLE_ENDIAN).putInt(buf.length).put(buf).array());
    out.flush();
  }

  public void sendMessage(String str) throws IOException {
    // The length counts UTF-8 bytes, not chars: "é" is one char but 2 bytes.
    sendMessage(str.getBytes(StandardCharsets.UTF_8));
  }

  public void sendMessage(JSONObject obj) throws IOException {
    sendMessage(obj.toString());
  }

  // readFully waits for the whole message, throws EOFException at the end of the stream
  // and SocketTimeoutException when the socket's timeout passes.
  public byte[] readMessageAsBytes() throws IOException {
    byte[] len = new byte[4];
    in.readFully(len);
    // A negative length makes this allocation throw NegativeArraySizeException.
    byte[] buf = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
    in.readFully(buf);
    return buf;
  }

  public String readMessageAsString() throws IOException {
    return new String(readMessageAsBytes(), StandardCharsets.UTF_8);
  }

  public JSONObject readMessageAsJSONObject() throws IOException {
    // Text that is not a JSON object throws the unchecked JSONException.
    return new JSONObject(readMessageAsString());
  }
}
