package obnorix;

import java.util.EventObject;

/**
 * Same shape as the SOAP verifier notification event: two strings, both null until the sender
 * fills them.
 */
public class SSHClientNotificationEvent extends EventObject
{
  public SSHClientNotificationEvent(Object source)
  {
    super(source);
  }

  /**
   * Identifier of the target event to be fired.
   * <p>
   * This property contains the internal ID of the event to be intercepted.
   */
  public String eventID = null;

  /**
   * Parameter of an event currently being sent.
   * <p>
   * This property contains the event parameter that caused the event to raise.
   */
  public String eventParam = null;
}
