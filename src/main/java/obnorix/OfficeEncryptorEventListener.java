/*
 * Receives the component's error, notification and supercore intercept events; the component holds
 * one listener.
 */
package obnorix;

import java.util.EventListener;

public interface OfficeEncryptorEventListener extends EventListener { 
  public void error(OfficeEncryptorErrorEvent e);
  public void notification(OfficeEncryptorNotificationEvent e);
  public void supercoreIntercept(OfficeEncryptorSupercoreInterceptEvent e);
}
