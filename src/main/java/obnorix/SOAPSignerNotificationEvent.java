/*
 * Carries a notification's ID and parameter as strings to the listener's notification callback;
 * both start as null.
 */
package obnorix;

public class SOAPSignerNotificationEvent extends java.util.EventObject
{
  /**
   * Notification ID.
   */
  public String eventID;
  /**
   * Notification parameter.
   */
  public String eventParam;

  public SOAPSignerNotificationEvent(Object s)
  {
    super(s);
    eventID = null;
    eventParam = null;
  }
}
