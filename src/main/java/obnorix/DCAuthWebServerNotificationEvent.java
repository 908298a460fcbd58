package obnorix;

/**
  *  Notification for simple events.
  *
  *  This is a notification to standard interface events not leading to an error.
  *
 **/
public class DCAuthWebServerNotificationEvent extends java.util.EventObject {

  /**
  *  The ID of an event triggered.
  *
 **/
  public String eventID;

  /**
  *  Additional details on this event.
  *
 **/
  public String eventParam;

  /**
   * The source must not be null, since EventObject rejects a null source with
   * IllegalArgumentException.
   */
  public DCAuthWebServerNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;
  }
}
