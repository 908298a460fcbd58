package obnorix;

import java.util.EventObject;

/**
 * Passed to the listener's notification method with an event name and its parameter.
 */
public class PGPKeyManagerNotificationEvent extends EventObject {

  /**
   * The name of the event.
   */
  public String eventID = null;

  /**
   * A string supplied by the notification event.
   */
  public String eventParam = null;

  public PGPKeyManagerNotificationEvent(Object source) {
    super(source);
  }

}
