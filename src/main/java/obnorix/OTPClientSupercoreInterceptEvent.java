/*
 * Event object carrying an operation code, an identifier and an arbitrary payload, all set after
 * construction.
 */
package obnorix;

import java.util.EventObject;

public class OTPClientSupercoreInterceptEvent extends EventObject
{
   public int opId;
   public String id;
   public Object obj;
   public OTPClientSupercoreInterceptEvent(Object source)
   {
      super(source);
   }
}
