/*
 * Callbacks UserManager makes for errors, notifications and intercepted operations, each with its
 * own event type.
 */
package obnorix;

import java.util.EventListener;

public abstract interface UserManagerEventListener extends EventListener {

  public void error(UserManagerErrorEvent e);

  public void notification(UserManagerNotificationEvent e);

  public void supercoreIntercept(UserManagerSupercoreInterceptEvent e);
}
