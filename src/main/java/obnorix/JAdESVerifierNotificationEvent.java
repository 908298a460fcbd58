package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierNotificationEvent record.
 *
 * The component generates this event when some low level events occur during the validation
 * process. The EventID parameter tells which event has occurred.
 */
public class JAdESVerifierNotificationEvent extends java.util.EventObject {

  /**
   * 
   * The ID of the notification event.
   */
  public String eventID = null;
  /**
   * 
   * Either empty, or contains relevant details about the event case.
   */
  public String eventParam = null;

  /**
   * eventID and eventParam start null. The source must not be null.
   */
  public JAdESVerifierNotificationEvent(Object source) {
    super(source);
  }
}
