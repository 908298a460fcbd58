package obnorix;

import java.util.EventObject;

/**
 * Carries the notification id and an optional parameter string.
 */
public class OfficeEncryptorNotificationEvent extends EventObject {
  /** The identifier of this notification. */
  public String eventID = null;
  /** The notification parameter, if any. */
  public String eventParam = null;
  
  public OfficeEncryptorNotificationEvent(Object source) {
    super(source);
  }
}
