/*
 * A PDFEncryptorEventListener whose four handlers ignore their events, so a subclass can override
 * just the needed ones.
 */
package obnorix;

public class DefaultPDFEncryptorEventListener implements PDFEncryptorEventListener {
  public void documentLoaded(PDFEncryptorDocumentLoadedEvent e) {}
  public void error(PDFEncryptorErrorEvent e) {}
  public void notification(PDFEncryptorNotificationEvent e) {}
  public void supercoreIntercept(PDFEncryptorSupercoreInterceptEvent e) {}
}
