/*
 * Event object carrying a notification's identifier and parameter string, both null until
 * assigned.
 */
package obnorix;

import java.util.EventObject;

public class OTPClientNotificationEvent extends EventObject
{
   public String eventID = null;
   public String eventParam = null;
   public OTPClientNotificationEvent(Object source)
   {
      super(source);
   }
}
