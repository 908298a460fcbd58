package obnorix;

import java.util.EventObject;

/**
 * Carries a notification ID and its parameter. Both stay null until the sender sets them.
 */
public class SMTPClientNotificationEvent extends EventObject {
  /**
   * ID of the notification.
   */
  public String eventID = null;

  /**
   * Notification parameter.
   */
  public String eventParam = null;

  /**
   * Creates an event for the given sender.
   *
   * @param source the sender
   */
  public SMTPClientNotificationEvent(Object source) {
    super(source);
  }
}
