/*
 * Callback interface for OTPClient with three methods: errors, notifications and supercore
 * interceptions.
 */
package obnorix;

import java.util.EventListener;

public interface OTPClientEventListener extends EventListener
{
  void error( OTPClientErrorEvent event );
  void notification( OTPClientNotificationEvent event );
  void supercoreIntercept(OTPClientSupercoreInterceptEvent event);
}
