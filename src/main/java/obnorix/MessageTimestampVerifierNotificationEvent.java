/*
 * Event with an eventID and an eventParam string, both null when created.
 */
package obnorix;

public class MessageTimestampVerifierNotificationEvent extends java.util.EventObject {

  public String eventID;

  public String eventParam;

  public MessageTimestampVerifierNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;
  }
}
