/*
 * Receives the three SSHKeyManager callbacks: errors, notifications and core intercepts.
 */
package obnorix;

import java.util.EventListener;

public interface SSHKeyManagerEventListener extends EventListener {
  void error(SSHKeyManagerErrorEvent event);
  void notification(SSHKeyManagerNotificationEvent event);
  void supercoreIntercept(SSHKeyManagerSupercoreInterceptEvent event);
}
