/*
 * A PGPKeyringEventListener whose three handlers ignore their events, so a subclass overrides only
 * what it uses.
 */
package obnorix;

public class DefaultPGPKeyringEventListener implements PGPKeyringEventListener {
  public void error(PGPKeyringErrorEvent e) {}
  public void notification(PGPKeyringNotificationEvent e) {}
  public void supercoreIntercept(PGPKeyringSupercoreInterceptEvent e) {}
}
