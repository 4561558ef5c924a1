package edu.uw.cs.cse461.service.grading;

// What a data transfer service does with a request, by a test row's response value.
public abstract class DataXferRawTesterService extends AbstractTesterService {
  /**
   * Example: 700 gives "sends the requested amount in messages of 700 bytes."
   */
  public static String amountString(int response) {
    if (response < 0) return "reads your request and never answers.";
    if (response == 0) return "closes the connection without sending data.";
    return "sends the requested amount in messages of " + response + " bytes.";
  }
}
