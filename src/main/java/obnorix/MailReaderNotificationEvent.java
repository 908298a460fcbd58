package obnorix;

import java.util.EventObject;

/**
 * Contains notification data sent by the component.
 */
@SuppressWarnings("serial")
public class MailReaderNotificationEvent extends EventObject {
  /** Notification ID. */
  public String eventID = null;

  /** Notification string. */
  public String eventParam = null;

  /**
   * MailReader creates this with itself as source and then sets both fields.
   */
  public MailReaderNotificationEvent(Object source) {
    super(source);
  }

}
