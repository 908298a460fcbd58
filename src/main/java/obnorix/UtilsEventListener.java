/*
 * Callbacks for errors, notifications and intercepted operations, each taking its own event type.
 */
package obnorix;

import java.util.EventListener;

public abstract interface UtilsEventListener extends EventListener {

  public void error(UtilsErrorEvent e);

  public void notification(UtilsNotificationEvent e);

  public void supercoreIntercept(UtilsSupercoreInterceptEvent e);
}
