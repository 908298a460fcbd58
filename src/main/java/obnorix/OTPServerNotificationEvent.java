/*
 * Event object that OTPServer.fireNotification fills with an identifier and a parameter before
 * delivery.
 */
package obnorix;

import java.util.EventObject;

public class OTPServerNotificationEvent extends EventObject
{
   public String eventID = null;
   public String eventParam = null;
   public OTPServerNotificationEvent(Object source)
   {
      super(source);
   }
}
