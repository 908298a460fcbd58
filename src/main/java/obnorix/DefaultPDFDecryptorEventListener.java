/*
 * A PDFDecryptorEventListener whose six handlers all do nothing, so a subclass overrides only the
 * events it wants to handle.
 */
package obnorix;

public class DefaultPDFDecryptorEventListener implements PDFDecryptorEventListener {
  public void documentLoaded(PDFDecryptorDocumentLoadedEvent e) {}
  public void encrypted(PDFDecryptorEncryptedEvent e) {}
  public void error(PDFDecryptorErrorEvent e) {}
  /**
   * Sets nothing on the event; any result the caller expects back must come from an override.
   */
  public void externalDecrypt(PDFDecryptorExternalDecryptEvent e) {}
  public void notification(PDFDecryptorNotificationEvent e) {}
  public void supercoreIntercept(PDFDecryptorSupercoreInterceptEvent e) {}
}
