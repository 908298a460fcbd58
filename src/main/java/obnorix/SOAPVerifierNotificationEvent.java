package obnorix;

import java.util.EventObject;

public class SOAPVerifierNotificationEvent extends EventObject
{
  public SOAPVerifierNotificationEvent(Object source)
  {
    super(source);
  }

  /**
   * Both strings start null until the sender assigns them.
   */
  public String eventID = null;

  /**
   * Parameter of an event currently being sent.
   * <p>
   * This property contains the event parameter that caused the event to raise.
   */
  public String eventParam = null;
}
