/*
 * An OfficeEncryptorEventListener whose three handlers ignore their events, so a subclass need
 * only override the ones it uses.
 */
package obnorix;

public class DefaultOfficeEncryptorEventListener implements OfficeEncryptorEventListener {
  /**
   * Errors delivered here are discarded unless a subclass overrides this method.
   */
  public void error(OfficeEncryptorErrorEvent e) {}
  public void notification(OfficeEncryptorNotificationEvent e) {}
  public void supercoreIntercept(OfficeEncryptorSupercoreInterceptEvent e) {}
}
