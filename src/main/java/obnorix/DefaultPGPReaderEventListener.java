/*
 * A PGPReaderEventListener with twelve empty handlers, so a subclass overrides just the reading
 * events it handles and the others do nothing.
 */
package obnorix;

public class DefaultPGPReaderEventListener implements PGPReaderEventListener {
  public void encryptionInfo(PGPReaderEncryptionInfoEvent e) {}
  public void error(PGPReaderErrorEvent e) {}
  /**
   * Writes nothing into the event, so any result must be set by an override.
   */
  public void externalDecrypt(PGPReaderExternalDecryptEvent e) {}
  public void fileExtractionFinish(PGPReaderFileExtractionFinishEvent e) {}
  public void fileExtractionStart(PGPReaderFileExtractionStartEvent e) {}
  public void keyPassphraseNeeded(PGPReaderKeyPassphraseNeededEvent e) {}
  public void multipleFilesFound(PGPReaderMultipleFilesFoundEvent e) {}
  public void notification(PGPReaderNotificationEvent e) {}
  /**
   * Leaves the event unchanged; it is separate from keyPassphraseNeeded, so each needs its own
   * override.
   */
  public void passphraseNeeded(PGPReaderPassphraseNeededEvent e) {}
  public void progress(PGPReaderProgressEvent e) {}
  public void signed(PGPReaderSignedEvent e) {}
  public void supercoreIntercept(PGPReaderSupercoreInterceptEvent e) {}
}
