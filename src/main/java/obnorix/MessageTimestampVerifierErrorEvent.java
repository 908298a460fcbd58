/*
 * Event with an errorCode that starts at zero and a description that starts as null.
 */
package obnorix;

public class MessageTimestampVerifierErrorEvent extends java.util.EventObject {

  public int errorCode;

  public String description;

  public MessageTimestampVerifierErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }
}
