/*
 * A PGPKeyManagerEventListener whose four handlers return at once, so a subclass overrides only
 * those it needs.
 */
package obnorix;

public class DefaultPGPKeyManagerEventListener implements PGPKeyManagerEventListener {
  public void error(PGPKeyManagerErrorEvent e) {}
  /**
   * Puts nothing into the event; a subclass must override this to fill it in.
   */
  public void keyPassphraseNeeded(PGPKeyManagerKeyPassphraseNeededEvent e) {}
  public void notification(PGPKeyManagerNotificationEvent e) {}
  public void supercoreIntercept(PGPKeyManagerSupercoreInterceptEvent e) {}
}
