/*
 * An OfficeDecryptorEventListener whose four handlers do nothing, so a subclass overrides just the
 * events it wants and the rest are dropped.
 */
package obnorix;

public class DefaultOfficeDecryptorEventListener implements OfficeDecryptorEventListener {
  /**
   * Leaves the event as it arrived, so any value the caller reads back from it has to be set by an
   * override.
   */
  public void decryptionPasswordNeeded(OfficeDecryptorDecryptionPasswordNeededEvent e) {}
  public void error(OfficeDecryptorErrorEvent e) {}
  public void notification(OfficeDecryptorNotificationEvent e) {}
  public void supercoreIntercept(OfficeDecryptorSupercoreInterceptEvent e) {}
}
