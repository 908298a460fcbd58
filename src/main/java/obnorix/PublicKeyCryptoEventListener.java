/*
 * Callbacks PublicKeyCrypto invokes. One listener receives errors, notifications and intercept
 * events.
 */
package obnorix;

import java.util.EventListener;

public interface PublicKeyCryptoEventListener extends EventListener {

  void error(PublicKeyCryptoErrorEvent arg);
  void notification(PublicKeyCryptoNotificationEvent arg);
  void supercoreIntercept(PublicKeyCryptoSupercoreInterceptEvent arg);

}
