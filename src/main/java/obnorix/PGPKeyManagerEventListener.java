/*
 * Callbacks PGPKeyManager invokes on its one registered listener; exceptions from the other
 * handlers are reported through error.
 */
package obnorix;

import java.util.EventListener;

public interface PGPKeyManagerEventListener extends EventListener {


  void error(PGPKeyManagerErrorEvent e);

  /**
   * After this returns, passphrase and skip are copied back to the requesting operation.
   */
  void keyPassphraseNeeded(PGPKeyManagerKeyPassphraseNeededEvent e);

  void notification(PGPKeyManagerNotificationEvent e);

  void supercoreIntercept(PGPKeyManagerSupercoreInterceptEvent e);

}
