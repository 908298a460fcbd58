package obnorix;

import java.util.EventObject;

/*
 * A notification from the component.
 */
public class MessageVerifierNotificationEvent extends EventObject
{
  /*
   * Notification ID.
   */
  public String eventID = null;
  /*
   * Notification parameter string. Its contents depend on EventID.
   */
  public String eventParam = null;

  /**
   * The fire method sets eventID and eventParam after construction.
   */
  public MessageVerifierNotificationEvent(Object source)
  {
    super(source);
  }
}
