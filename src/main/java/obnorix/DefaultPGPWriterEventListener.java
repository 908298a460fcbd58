/*
 * A PGPWriterEventListener whose six handlers return immediately, so a subclass overrides only the
 * events it needs.
 */
package obnorix;

public class DefaultPGPWriterEventListener implements PGPWriterEventListener {
  public void error(PGPWriterErrorEvent e) {}
  public void externalSign(PGPWriterExternalSignEvent e) {}
  /**
   * Puts nothing into the event; a subclass must override this to fill it in.
   */
  public void keyPassphraseNeeded(PGPWriterKeyPassphraseNeededEvent e) {}
  public void notification(PGPWriterNotificationEvent e) {}
  public void progress(PGPWriterProgressEvent e) {}
  public void supercoreIntercept(PGPWriterSupercoreInterceptEvent e) {}
}
