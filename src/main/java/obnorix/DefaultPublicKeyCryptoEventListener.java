/*
 * A PublicKeyCryptoEventListener whose three handlers ignore their events, so a subclass overrides
 * only what it uses.
 */
package obnorix;

public class DefaultPublicKeyCryptoEventListener implements PublicKeyCryptoEventListener {
  public void error(PublicKeyCryptoErrorEvent e) {}
  public void notification(PublicKeyCryptoNotificationEvent e) {}
  public void supercoreIntercept(PublicKeyCryptoSupercoreInterceptEvent e) {}
}
