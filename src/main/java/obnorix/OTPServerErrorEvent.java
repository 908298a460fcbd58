/*
 * Event object carrying an error code and its description, defaulting to zero and null.
 */
package obnorix;

import java.util.EventObject;

public class OTPServerErrorEvent extends EventObject
{
   public int errorCode = 0;
   public String description = null;
   public OTPServerErrorEvent(Object source)
   {
      super(source);
   }
}
