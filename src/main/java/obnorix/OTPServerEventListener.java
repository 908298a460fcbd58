/*
 * Callbacks OTPServer invokes for errors, notifications and intercepts; one listener receives all
 * three kinds.
 */
package obnorix;

import java.util.EventListener;

public interface OTPServerEventListener extends EventListener
{
   public void error(OTPServerErrorEvent oe);
   public void notification(OTPServerNotificationEvent oe);
   public void supercoreIntercept(OTPServerSupercoreInterceptEvent oe);
}
